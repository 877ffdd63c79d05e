/*
 * Builds the whole dialog in code: a white vertical layout with a centred title, a fixed-height
 * scrolling message and one button, in a title-less Dialog. builder() must run before any setter
 * or show(), since they all use the views and dialog it creates. Calling builder again makes a
 * fresh dialog and views and drops the old ones.
 */
package cn.edu.brarador.cqutprint.uilib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a long text (the service agreement) under a title with one button that closes it:
 * builder(), then setTitle / setMsg / setNegativeButton, then show().
 */
public class AgreementDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private Button button;

    public AgreementDialog(Context context) {
        this.context = context;
    }

    public AgreementDialog builder() {
        // Turns dp into pixels: 16 dp at density 3 is 48 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);

        ScrollView scrollView = new ScrollView(context);
        msgView = new TextView(context);
        msgView.setTextColor(Color.DKGRAY);
        msgView.setPadding(0, padding, 0, padding);
        scrollView.addView(msgView);
        // The fixed 360 dp height makes long text scroll inside the dialog. Short text leaves
        // empty space under it.
        layout.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (360 * density)));

        button = new Button(context);
        layout.addView(button);

        dialog = new Dialog(context);
        // Must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return this;
    }

    public AgreementDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public AgreementDialog setMsg(String msg) {
        msgView.setText(msg);
        return this;
    }

    /**
     * The button closes the dialog after listener has run.
     */
    public AgreementDialog setNegativeButton(String text, final View.OnClickListener listener) {
        button.setText(text);
        // A null listener is allowed; the button then only closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        // If setNegativeButton was never called, the button has no text and no action.
        dialog.show();
    }
}
