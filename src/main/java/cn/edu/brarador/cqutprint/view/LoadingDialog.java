/*
 * Builds its content in code each time the fragment's view is created. setMsg can come before or
 * after that: the text is kept in msg, copied into the view when onCreateView builds it, and set
 * on the view directly once it exists.
 */
package cn.edu.brarador.cqutprint.view;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "please wait" dialog of the older screens (platform DialogFragment, shown with the
 * activity's getFragmentManager()): a spinner over the message given by setMsg.
 */
public class LoadingDialog extends DialogFragment {
    private TextView msgView;
    private String msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 20 dp in pixels: 40 px at density 2.0.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // A translucent black backdrop behind the spinner and the white text.
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        layout.addView(new ProgressBar(getActivity()));
        msgView = new TextView(getActivity());
        msgView.setTextColor(Color.WHITE);
        msgView.setText(msg);
        layout.addView(msgView);
        return layout;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        // msgView is null until onCreateView has run, so an early message is only stored for
        // later.
        if (msgView != null) {
            msgView.setText(msg);
        }
    }
}
