/*
 * Connects the views of one coupon row to the fields of SelectCouponAdapter.ListViewHolder and
 * disconnects them again. ButterKnife.bind in the holder's constructor creates this class, whose
 * constructor fills each field from the row view by id. unbind later nulls the same fields and
 * drops the holder, so a binding can be cleared only once.
 */
package cn.net.eldatia.zjt.units.user_transaction.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class SelectCouponAdapter$ListViewHolder_ViewBinding<T extends SelectCouponAdapter.ListViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SelectCouponAdapter$ListViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the quoted field if the id is missing from
    // the row view or the view is not of the given class, so these ids must stay in step with the
    // layout and with the holder's @BindView annotations.
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'ivSelect'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.ivDashed = Utils.findRequiredViewAsType(source, R.id.iv_dashed, "field 'ivDashed'", ImageView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'tvValue'", TextView.class);
    target.tvValueunit = Utils.findRequiredViewAsType(source, R.id.tv_valueunit, "field 'tvValueunit'", TextView.class);
    target.tvPreq = Utils.findRequiredViewAsType(source, R.id.tv_preq, "field 'tvPreq'", TextView.class);
    target.llView = Utils.findRequiredViewAsType(source, R.id.ll_view, "field 'llView'", LinearLayout.class);
    target.llLinearlayout = Utils.findRequiredViewAsType(source, R.id.ll_linearlayout, "field 'llLinearlayout'", LinearLayout.class);
    target.flMask = Utils.findRequiredViewAsType(source, R.id.fl_mask, "field 'flMask'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A cleared binding has a null target, so a second unbind throws instead of silently doing
    // nothing.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivSelect = null;
    target.tvName = null;
    target.tvType = null;
    target.tvDesc = null;
    target.tvTime = null;
    target.ivDashed = null;
    target.tvValue = null;
    target.tvValueunit = null;
    target.tvPreq = null;
    target.llView = null;
    target.llLinearlayout = null;
    target.flMask = null;

    this.target = null;
  }
}
