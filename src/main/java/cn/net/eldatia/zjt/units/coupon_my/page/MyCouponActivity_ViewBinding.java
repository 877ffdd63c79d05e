/*
 * Wires a MyCouponActivity to its layout. The constructor assigns the title-bar icon, title text,
 * tab layout and pager fields from the source view. It also attaches a debouncing click listener
 * on the left title-bar container, which calls onViewClicked. The container is kept in a field so
 * that unbind can remove that listener; unbind then nulls every bound field and the target.
 */
package cn.net.eldatia.zjt.units.coupon_my.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.flyco.tablayout.SlidingTabLayout;

public class MyCouponActivity_ViewBinding<T extends MyCouponActivity> implements Unbinder {
  protected T target;

  private View topbarLeftView;

  @UiThread
  public MyCouponActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTopbarTitle'", TextView.class);
    target.stlLabel = Utils.findRequiredViewAsType(source, R.id.stl_label, "field 'stlLabel'", SlidingTabLayout.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPager.class);
    // The container is only looked up here, never stored on the activity; its click finishes the
    // activity through onViewClicked.
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
    topbarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a repeated call fails here before touching the
    // already-null listener view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivTopbarLeft = null;
    target.tvTopbarTitle = null;
    target.stlLabel = null;
    target.vpContent = null;

    topbarLeftView.setOnClickListener(null);
    topbarLeftView = null;

    this.target = null;
  }
}
