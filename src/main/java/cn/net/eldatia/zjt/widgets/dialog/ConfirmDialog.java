/*
 * Builds its whole layout in code: a white vertical panel holding a centred title, the message and
 * a row of two equal-width text buttons, with sizes given in dp and converted by dp(). The setters
 * fill in texts and colours after construction. Both buttons dismiss the dialog and then report to
 * the listener, with confirmed false for the negative button and true for the positive one.
 */
package cn.net.eldatia.zjt.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message and one or two buttons; the listener hears which was pressed
 * (the positive button, or the negative one).
 */
public class ConfirmDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirmed);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    /**
     * listener may be null, in which case the buttons only dismiss the dialog.
     */
    public ConfirmDialog(Context context, int themeResId, final OnCloseListener listener) {
        super(context, themeResId);
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setMinimumWidth(dp(context, 280));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, pad / 2, 0, pad);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = button(context);
        positiveButton = button(context);
        // Hidden until setPositiveButton gives it a label; while it is hidden the negative button,
        // with weight 1, takes the whole row, and once it is shown each button takes half.
        positiveButton.setVisibility(View.GONE);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, dp(context, 44), 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, dp(context, 44), 1));
        root.addView(buttons);
        setContentView(root);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                dismiss();
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, false);
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, true);
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // A null or empty title hides the title line so the message moves up; any other text shows
        // it again.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setNegativeButton(String label) {
        negativeButton.setText(label);
    }

    public void setNegativeButtonColor(String color) {
        setColor(negativeButton, color);
    }

    public void setPositiveButton(String label) {
        positiveButton.setText(label);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setPositiveButtonColor(String color) {
        setColor(positiveButton, color);
    }

    /**
     * Colour strings use Color.parseColor formats, e.g. "#FF0000" or "red".
     */
    private static void setColor(TextView view, String color) {
        try {
            view.setTextColor(Color.parseColor(color));
        } catch (Exception ignored) {
            // a missing or bad colour keeps the default
        }
    }

    private static TextView button(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Default text colour of both buttons until a colour setter changes it.
        button.setTextColor(Color.rgb(0x42, 0x91, 0xF3));
        return button;
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: dp(16) at density 1.5 is 24 + 0.5, truncated to 24, while
        // dp(15) at 1.5 is 22.5 + 0.5, giving 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
