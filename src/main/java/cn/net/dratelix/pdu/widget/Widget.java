/*
 * Declares a class whose only constructor is private, so outside code cannot call new Widget().
 */
package cn.net.dratelix.pdu.widget;

public class Widget {
    private Widget() {

    }
}
