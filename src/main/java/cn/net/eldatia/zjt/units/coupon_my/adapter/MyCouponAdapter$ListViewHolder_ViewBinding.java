/*
 * Connects a MyCouponAdapter row holder to its layout. The constructor looks up each view id in
 * the row's root view and stores the result in the matching holder field. unbind later sets those
 * same fields back to null. The target reference is the state the two calls share: binding sets
 * it, and unbind clears it. Because of that, unbind works once per binding, and a second call
 * throws.
 */
package cn.net.eldatia.zjt.units.coupon_my.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

/**
 * T is bound to MyCouponAdapter.ListViewHolder so this class can write that holder's
 * package-private view fields directly.
 */
public class MyCouponAdapter$ListViewHolder_ViewBinding<T extends MyCouponAdapter.ListViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public MyCouponAdapter$ListViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an error carrying the quoted field description if the
        // id is missing from the layout or the view is not of the given class.
        target.llView = Utils.findRequiredViewAsType(source, R.id.ll_view, "field 'llView'", LinearLayout.class);
        target.llShowClick = Utils.findRequiredViewAsType(source, R.id.ll_show_click, "field 'llShowClick'", LinearLayout.class);
        // This field is declared as a plain View, so findRequiredView is used and no type check is
        // needed.
        target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
        target.ivDashed = Utils.findRequiredViewAsType(source, R.id.iv_dashed, "field 'ivDashed'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.tvPreq = Utils.findRequiredViewAsType(source, R.id.tv_preq, "field 'tvPreq'", TextView.class);
        target.tvValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'tvValue'", TextView.class);
        target.tvValueUnit = Utils.findRequiredViewAsType(source, R.id.tv_valueunit, "field 'tvValueUnit'", TextView.class);
        target.tvBtn = Utils.findRequiredViewAsType(source, R.id.tv_btn, "field 'tvBtn'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a repeated call ends here with an exception
        // rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.llView = null;
        target.llShowClick = null;
        target.view = null;
        target.ivDashed = null;
        target.tvName = null;
        target.tvDesc = null;
        target.tvTime = null;
        target.tvType = null;
        target.tvPreq = null;
        target.tvValue = null;
        target.tvValueUnit = null;
        target.tvBtn = null;

        // Clearing the reference is what makes the guard above catch any later unbind call.
        this.target = null;
    }
}
