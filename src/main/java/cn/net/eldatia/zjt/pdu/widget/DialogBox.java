/*
 * Shows one of two dialog kinds for an Activity, chosen by a type string. The kind opened last is
 * recorded in status, so isShow can ask that dialog whether it is still visible. "simply" builds
 * an AlertDialog from an inflated layout with icon, title, intro and close button, using Style's
 * static colors and SkbApp.style.fontsize sizes. "image" passes the data to an ImageDialog, while
 * "getcoupon" and unknown types open nothing. The cancelable flag drives the close button,
 * back-key cancel and outside-touch dismissal alike.
 */
package cn.net.eldatia.zjt.pdu.widget;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.ScreenUtils;
import cn.net.eldatia.zjt.widgets.dialog.ImageDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

/**
 * 提示框
 */
public class DialogBox {
    private Activity activity;
    AlertDialog builder;
    ImageDialog imageDialog;
    /**
     * Nothing here sets status back to 0 on dismissal, so it names the last kind opened and isShow
     * asks that dialog for its visibility.
     */
    public int status = 0;//0 = 未打开  1 = 简单dialog  2 = 图片dialog

    public DialogBox(Activity activity) {
        this.activity = activity;
    }


    public void open(boolean cancelable, String type, JSONObject data) {
        // The type must not be null, because switching on a null String throws
        // NullPointerException.
        switch (type) {
            case "simply"://简单样式
                openSimpleDialog(data, cancelable);
                break;
            case "getcoupon"://获取优惠券样式，不做处理
                break;
            case "image"://显示图片样式
                openImageDialog(data, cancelable);
                break;
            default:

                break;

        }
    }

    /**
     * 是否被显示了
     *
     * @return
     */
    public boolean isShow() {
        // status 0, or any value other than 1 or 2, reports false.
        boolean b = false;
        if (status == 1) {
            b = builder.isShowing();
        } else if (status == 2) {
            b = imageDialog.isShowing();
        } else if (status == 3) {
        }
        return b;
    }

    /**
     * 打开图片dialog
     *
     * @param data
     * @param cancelable
     */
    private void openImageDialog(JSONObject data, boolean cancelable) {

        // Each call builds a new ImageDialog and replaces the reference, so isShow then reports on
        // the newest one.
        imageDialog = new ImageDialog(activity, R.style.bottom_dialog);
        imageDialog.setCanceledOnTouchOutside(cancelable);
        imageDialog.setDismissible(cancelable);
        imageDialog.setData(data);
        imageDialog.show();
        status = 2;
    }

    /**
     * 打开简单Dialog
     *
     * @param object
     */
    private void openSimpleDialog(JSONObject object, boolean cancelable) {
        // Null data shows nothing and leaves status unchanged.
        if (object != null) {
            String icon = object.getString("icon");
            String title = object.getString("title");
            String intro = object.getString("intro");
            JSONArray btnArray = object.getJSONArray("btn");
            builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle).create();

            View inflate = LayoutInflater.from(activity).inflate(R.layout.view_dialog_box_zjt, null);
            ImageView iv_icon = (ImageView) inflate.findViewById(R.id.iv_icon);
            TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
            TextView tv_intro = (TextView) inflate.findViewById(R.id.tv_intro);
            LinearLayout ll_btn_container = (LinearLayout) inflate.findViewById(R.id.ll_btn_container);
            ImageView iv_close = (ImageView) inflate.findViewById(R.id.iv_close);
            //适配样式
            tv_title.setTextColor(Style.gray1);
            // fontsize returns a plain number, and setTextSize(float) treats it as sp.
            tv_title.setTextSize(SkbApp.style.fontsize(32, false));
            tv_intro.setTextColor(Style.gray2);
            tv_intro.setTextSize(SkbApp.style.fontsize(24, false));
            // The icon view is made visible and loaded with Glide only when a non-empty icon URL
            // is given.
            if (!TextUtils.isEmpty(icon)) {
                iv_icon.setVisibility(View.VISIBLE);
                Glide.with(iv_icon.getContext()).load(icon).into(iv_icon);
            }
            if (cancelable) {
                iv_close.setVisibility(View.VISIBLE);
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.dismiss();
                    }
                });
            }
            tv_title.setText(title);
            tv_intro.setText(intro);
            //当说明文字大于屏幕1/3的时候，设置一个固定高度，且可以滑动
            tv_intro.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tv_intro.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int height = tv_intro.getMeasuredHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_intro.getLayoutParams();
                    Log.e("TAG", "open: "+height +"       "+ ScreenUtils.getScreenHeight()/3);
                    // Example: on a 1920-pixel-high screen the cap is 640. An intro that measures
                    // 700 is fixed to 640 and made scrollable.
                    if (height >= ScreenUtils.getScreenHeight() / 3) {
                            params.height = ScreenUtils.getScreenHeight() / 3;
                        tv_intro.setLayoutParams(params);
                        tv_intro.setMovementMethod(ScrollingMovementMethod.getInstance());

                    }
                }
            });

            for (int i = 0; btnArray != null && i < btnArray.size(); i++) {
            }
            // The side spacing is 5% of the screen width, for example 54 pixels on a
            // 1080-pixel-wide screen.
            int padding1 = (int) (ScreenUtils.getScreenWidth() * 0.05);
            builder.setView(inflate, padding1, 0, padding1, 0);

            //外部可取消
            builder.setCancelable(cancelable);
            //触摸可取消
            builder.setCanceledOnTouchOutside(cancelable);
            builder.show();

            status = 1;
        }
    }
}
