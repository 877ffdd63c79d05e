/*
 * Shows a small two-button alert whose title, content, button labels, confirm text color and
 * content centering come from the fragment arguments. The layout's own text is kept for any value
 * that is missing or empty. onCreateDialog builds a title-less window that wraps its content, and
 * onCreateView then fills the inflated layout and wires the buttons. The visibility flags are read
 * only while the view is built, so setConfirmVisiable and setCancleVisiable must run before the
 * dialog is shown. The click listeners are read at click time and may be set at any point, and
 * each visible button runs its listener, if any, and then dismisses.
 */
package cn.edu.brarador.cqutprint.uilib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.edu.brarador.cqutprint.R;

public class MyAlertDialog2 extends DialogFragment {
    private View.OnClickListener tvCancleListener;
    private View.OnClickListener tvConfirmListener;
    /**
     * Both buttons start visible; a false value makes onCreateView hide that button with GONE
     * instead of wiring a click handler to it.
     */
    private boolean isConfirmVisiable = true;
    private boolean isCancleVisiable = true;

    public MyAlertDialog2() {
    }

    public static MyAlertDialog2 newInstance() {
        return new MyAlertDialog2();
    }

    public void setConfirmVisiable(boolean visiable) {
        isConfirmVisiable = visiable;
    }

    public void setCancleVisiable(boolean visiable) {
        isCancleVisiable = visiable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the window size comes from the layout params set in
        // onCreateDialog rather than from a container.
        View mainView = inflater.inflate(R.layout.dialog_alertdialog2, null);
        TextView tvTitle = mainView.findViewById(R.id.tvTitle);
        TextView tvCancle = mainView.findViewById(R.id.tvCancel);
        TextView tvConfirm = mainView.findViewById(R.id.tvConfirm);
        TextView tvContent = mainView.findViewById(R.id.tvContent);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("title"))) {
                tvTitle.setText(bundle.getString("title"));
            }
            if (!TextUtils.isEmpty(bundle.getString("cancel"))) {
                tvCancle.setText(bundle.getString("cancel"));
            }
            if (!TextUtils.isEmpty(bundle.getString("confirm"))) {
                tvConfirm.setText(bundle.getString("confirm"));
            }
            // Bundle.getInt yields 0 for a missing key, so 0 means "keep the layout color"; a
            // color whose int value is 0 therefore cannot be requested through this key.
            if (bundle.getInt("textColor") != 0) {
                tvConfirm.setTextColor(bundle.getInt("textColor"));
            }
            if (!TextUtils.isEmpty(bundle.getString("content"))) {
                tvContent.setText(bundle.getString("content"));
            }
            // A missing "center" key reads as false and leaves the content gravity as the layout
            // defines it.
            if (bundle.getBoolean("center")) {
                tvContent.setGravity(Gravity.CENTER);
            }

        }

        if (isCancleVisiable) {
            tvCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs first, then the dialog closes whether or not a
                    // listener was set.
                    if (tvCancleListener != null) {
                        tvCancleListener.onClick(v);
                    }
                    dismiss();
                }
            });
        } else {
            tvCancle.setVisibility(View.GONE);
        }
        if (isConfirmVisiable) {
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tvConfirmListener != null) {
                        tvConfirmListener.onClick(v);
                    }
                    dismiss();
                }
            });
        } else {
            tvConfirm.setVisibility(View.GONE);
        }

        return mainView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Width and height are both WRAP_CONTENT, so the dialog is only as large as the inflated
        // layout.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        dialog.getWindow().setAttributes(lp);
        dialog.onWindowAttributesChanged(lp);
        return dialog;
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        this.tvConfirmListener = listener;
    }

    public void setNegtiveClickListener(View.OnClickListener listener) {
        this.tvCancleListener = listener;
    }
}
