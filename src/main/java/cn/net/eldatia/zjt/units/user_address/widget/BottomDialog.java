package cn.net.eldatia.zjt.units.user_address.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.utils.DensityUtil;

/**
 * 此文件为专门为{@link AddressSelector}弹窗定制的Dialog,
 * 无论你放在什么地方都能在Window底部弹起
 */
public class BottomDialog extends Dialog {

    private AddressSelector selector;

    public BottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
        setupView(context);
    }

    private void setupView(Context context) {
        selector = new AddressSelector(context);
        setContentView(selector.getRootView());

        // This runs after setContentView. The window spans the full width, takes a fixed height
        // from DensityUtil.dip2px(context, 420) and sits at the bottom of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height =  DensityUtil.dip2px(context,420);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        selector.setOnAddressSelectedListener(listener);
    }

    public void setOnDialogCloseListener(AddressSelector.OnDialogCloseListener listener) {
        selector.setOnDialogCloseListener(listener);
    }

    /**
     * These setters only forward to the selector's setters of the same names.
     */
    public void setTabColor(int color) {
        selector.setTabColor(color);
    }

    public void setSelectedTabColor(int color) {
        selector.setSelectedTabColor(color);
    }

    public void setTabTextSize(float tabTextSize) {
        selector.setTabTextSize(tabTextSize);
    }

    public void setIndicatorColor(int color) {
        selector.setIndicatorColor(color);
    }

}
