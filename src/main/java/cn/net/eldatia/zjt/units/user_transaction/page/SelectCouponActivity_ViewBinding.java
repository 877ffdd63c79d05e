/*
 * Connects SelectCouponActivity's layout to its fields and click handler, following the
 * ButterKnife binding pattern. The constructor looks up each view by id and stores it in the
 * target's field. It also routes clicks on the bottom button and the top-bar left container to
 * onViewClicked. unbind undoes all of this and can run only once.
 */
package cn.net.eldatia.zjt.units.user_transaction.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class SelectCouponActivity_ViewBinding<T extends SelectCouponActivity> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept so unbind can detach their listeners.
   */
  private View tvBtnView;

  private View topbarLeftView;

  @UiThread
  public SelectCouponActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
    target.tvLabel1 = Utils.findRequiredViewAsType(source, R.id.tv_label1, "field 'tvLabel1'", TextView.class);
    target.rvMoney = Utils.findRequiredViewAsType(source, R.id.rv_money, "field 'rvMoney'", RecyclerView.class);
    target.tvLabel2 = Utils.findRequiredViewAsType(source, R.id.tv_label2, "field 'tvLabel2'", TextView.class);
    target.rvDiscount = Utils.findRequiredViewAsType(source, R.id.rv_discount, "field 'rvDiscount'", RecyclerView.class);
    target.activitySelectCoupon = Utils.findRequiredViewAsType(source, R.id.activity_select_coupon, "field 'activitySelectCoupon'", LinearLayout.class);
    target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tvSelect'", TextView.class);
    // tv_btn is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.tv_btn, "field 'tvBtn' and method 'onViewClicked'");
    target.tvBtn = Utils.castView(view, R.id.tv_btn, "field 'tvBtn'", TextView.class);
    tvBtnView = view;
    // The debouncing listener ignores a further click that arrives before the previous one has
    // been handled, so a double tap submits only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.llMoney = Utils.findRequiredViewAsType(source, R.id.ll_money, "field 'llMoney'", LinearLayout.class);
    target.llDiscount = Utils.findRequiredViewAsType(source, R.id.ll_discount, "field 'llDiscount'", LinearLayout.class);
    // The top-bar left container has no field; it is looked up only to attach the close handler.
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
    topbarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivTopbarLeft = null;
    target.tvTopbarTitle = null;
    target.tvLabel1 = null;
    target.rvMoney = null;
    target.tvLabel2 = null;
    target.rvDiscount = null;
    target.activitySelectCoupon = null;
    target.tvSelect = null;
    target.tvBtn = null;
    target.llMoney = null;
    target.llDiscount = null;

    tvBtnView.setOnClickListener(null);
    tvBtnView = null;
    topbarLeftView.setOnClickListener(null);
    topbarLeftView = null;

    this.target = null;
  }
}
