package cn.edu.brarador.cqutprint.uilib.dialog;

/**
 * The confirm/cancel dialog; the same dialog as MyAlertDialog2 (arguments "title", "cancel",
 * "confirm", "content", "textColor", "center"), under the name most screens use.
 */
public class MyAlertDialog extends MyAlertDialog2 {

    public static MyAlertDialog newInstance() {
        return new MyAlertDialog();
    }
}
