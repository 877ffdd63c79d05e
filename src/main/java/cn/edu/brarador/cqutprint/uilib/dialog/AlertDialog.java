package cn.edu.brarador.cqutprint.uilib.dialog;

/**
 * A titled message with two buttons; the same dialog as MyAlertDialog2 (arguments "title",
 * "content", "cancel", "confirm").
 */
public class AlertDialog extends MyAlertDialog2 {

    public static AlertDialog newInstance() {
        return new AlertDialog();
    }
}
