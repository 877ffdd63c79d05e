/*
 * Shows one image at the full dialog width, loaded with Glide from the "img" field of the data
 * JSON, plus an optional close mark in the top-right corner. The data passed to setData is kept,
 * and the click handler reads whatever data is current at tap time.
 */
package cn.net.eldatia.zjt.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

/**
 * Dialog showing one image. data: {"img": url, "cmd_click": {"cmdType", "param"}}; tapping the
 * image closes the dialog and runs the command. A dismissible dialog shows a close mark.
 */
public class ImageDialog extends Dialog {
    private final ImageView imageView;
    private final TextView closeView;
    private JSONObject data;

    public ImageDialog(final Context context, int themeResId) {
        super(context, themeResId);
        FrameLayout root = new FrameLayout(context);
        imageView = new ImageView(context);
        // Keeps the image's aspect ratio while its width matches the dialog, so the height follows
        // the picture.
        imageView.setAdjustViewBounds(true);
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        closeView = new TextView(context);
        closeView.setText("\u00d7");
        closeView.setTextSize(24);
        closeView.setTextColor(Color.WHITE);
        // Padding is in raw pixels, while the text size 24 is in sp.
        closeView.setPadding(24, 8, 24, 8);
        closeView.setVisibility(View.GONE);
        root.addView(closeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cmdType = JsonUtil.getStringByPath(data, "cmd_click.cmdType");
                // A tap does nothing, and the dialog stays open, when there is no command type or
                // the context is not an Activity; otherwise the dialog closes first, and then the
                // command runs with its param string.
                if (!cmdType.isEmpty() && context instanceof Activity) {
                    dismiss();
                    Pdu.commandExecutor.execute(context, cmdType, JsonUtil.getStringByPath(data, "cmd_click.param"));
                }
            }
        });
    }

    public void setDismissible(boolean dismissible) {
        // Cancelable governs the back key and taps outside the dialog; the close mark is shown
        // only for a dismissible dialog.
        setCancelable(dismissible);
        closeView.setVisibility(dismissible ? View.VISIBLE : View.GONE);
    }

    public void setData(JSONObject data) {
        this.data = data;
        String img = JsonUtil.getStringByPath(data, "img");
        // With no image URL, any image shown before stays.
        if (!img.isEmpty()) {
            Glide.with(getContext()).load(img).into(imageView);
        }
    }
}
