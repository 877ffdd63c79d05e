/*
 * Builds its whole view tree in code inside a plain Dialog. builder() must run first: it creates
 * every view and the Dialog, so any setter or show() called before it meets null fields. The
 * layout field is kept protected so a subclass can insert its own view into the column after
 * builder() has built it.
 */
package cn.edu.brarador.cqutprint.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title and a message over two buttons: builder(), then setTitle / setMsg / setNegativeButton /
 * setPositiveButton, then show(). Each button runs its listener and closes the dialog; a button
 * that is never set stays hidden.
 */
public class AlertDialog {
    protected final Context context;
    protected Dialog dialog;
    protected LinearLayout layout;
    private TextView titleView;
    private TextView msgView;
    private Button negativeButton;
    private Button positiveButton;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        // 16 dp in pixels, truncated: at density 2.0 this is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        // The title stays GONE until setTitle, so a dialog without a title leaves no empty gap
        // above the message.
        titleView.setVisibility(View.GONE);
        layout.addView(titleView);

        msgView = new TextView(context);
        msgView.setTextColor(Color.DKGRAY);
        msgView.setPadding(0, padding, 0, padding);
        msgView.setVisibility(View.GONE);
        layout.addView(msgView);

        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row equally between visible buttons; a GONE button
        // takes no space, so a single set button fills the whole row.
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(negativeButton, weight);
        // A copy, so the two buttons do not share one LayoutParams object.
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(weight));
        layout.addView(buttons);

        dialog = new Dialog(context);
        // Has to come before setContentView, since Android refuses window features once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return this;
    }

    public AlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
        return this;
    }

    /**
     * A null listener is allowed: the button then only closes the dialog. Binding the same button
     * again replaces its text and listener.
     */
    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismissed after the listener returns, so the listener still runs while the
                // dialog is showing.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
