// Stand-in for Android-PickerView 4.x (not served): the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * A dialog holding either the caller's layout (setLayoutRes, handed to its CustomListener) or a
 * cancel / title / submit bar, and below it a row of wheels (NumberPickers) made by the subclass.
 */
public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final LinearLayout wheelRow;
    private final LinearLayout root;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColor);
        // With a layout given, the real library inflates it as the picker's content and expects
        // that layout to contain the container the wheels are placed in; this stub instead puts
        // the inflated layout above its own separate wheel row.
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(options.context).inflate(options.layoutRes, root, false);
            root.addView(custom);
            if (options.customListener != null) {
                options.customListener.customLayout(custom);
            }
        } else {
            root.addView(titleBar(options));
        }
        wheelRow = new LinearLayout(options.context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        root.addView(wheelRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View titleBar(PickerOptions options) {
        LinearLayout bar = new LinearLayout(options.context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(options.titleBgColor);
        int pad = (int) (12 * options.context.getResources().getDisplayMetrics().density);
        TextView cancel = new TextView(options.context);
        cancel.setText(options.cancelText);
        cancel.setTextColor(options.cancelColor);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = new TextView(options.context);
        title.setText(options.titleText);
        title.setTextColor(options.titleColor);
        title.setTextSize(options.titleSize);
        title.setGravity(Gravity.CENTER);
        TextView submit = new TextView(options.context);
        submit.setText(options.submitText);
        submit.setTextColor(options.submitColor);
        submit.setPadding(pad, pad, pad, pad);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(submit);
        return bar;
    }

    /** Hands the wheels' current values to the select listener. */
    public abstract void returnData();

    /**
     * This stub always opens an Android Dialog and, when isDialog is false, pins it to the bottom
     * of the screen. The real library uses a Dialog only in dialog mode and otherwise lays the
     * picker over the activity's decor view.
     */
    public void show() {
        if (dialog == null) {
            dialog = new Dialog(mPickerOptions.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(mPickerOptions.outSideCancelable);
            Window window = dialog.getWindow();
            if (window != null && !mPickerOptions.isDialog) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
