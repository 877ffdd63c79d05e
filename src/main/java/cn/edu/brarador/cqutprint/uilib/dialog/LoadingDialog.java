/*
 * Builds the waiting dialog in code: a spinner and a white message in a rounded dark box on a
 * transparent window. The message is kept in a field, so a value from changeMsg given before the
 * view exists is used over the "msg" argument.
 */
package cn.edu.brarador.cqutprint.uilib.dialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * The "please wait" dialog: a spinner over the message from the "msg" argument.
 */
public class LoadingDialog extends DialogFragment {
    /**
     * Null until onCreateView has run.
     */
    private TextView msgView;
    /**
     * Outlives the view, so the text comes back when the view is built again.
     */
    private String msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        // 20 dp padding round the box; the message gets half of it above, to part it from the
        // spinner.
        int padding = (int) (20 * density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        layout.addView(new ProgressBar(getContext()));
        msgView = new TextView(getContext());
        msgView.setTextColor(Color.WHITE);
        msgView.setPadding(0, padding / 2, 0, 0);
        // The argument is read only when changeMsg has not already set a message.
        if (msg == null && getArguments() != null) {
            msg = getArguments().getString("msg");
        }
        msgView.setText(msg);
        layout.addView(msgView);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Replaces the message, also while the dialog shows.
     */
    public void changeMsg(String msg) {
        this.msg = msg;
        // Before the view exists the message is only stored; onCreateView applies it.
        if (msgView != null) {
            msgView.setText(msg);
        }
    }
}
