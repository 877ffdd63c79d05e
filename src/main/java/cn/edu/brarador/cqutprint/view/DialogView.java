package cn.edu.brarador.cqutprint.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A plain dialog around a view the caller inflated (its buttons are wired by the caller).
 */
public class DialogView extends Dialog {

    public DialogView(Context context, View view) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
}
