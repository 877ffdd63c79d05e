package cn.edu.brarador.cqutprint.uilib.dialog;

import android.view.View;

/**
 * Tells the user the sign-in has expired; its confirm button leads to signing in again. The same
 * dialog as MyAlertDialog2 (argument "title" holds the message).
 */
public class AuthFailedDialog extends MyAlertDialog2 {

    public static AuthFailedDialog newInstance() {
        return new AuthFailedDialog();
    }

    public void setOnPosBtnClickListener(View.OnClickListener listener) {
        setPositiveClickListener(listener);
    }
}
