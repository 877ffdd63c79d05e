/*
 * Binds the activity's annotated view fields to their views by id and routes clicks on the tab
 * menu and on the top bar back area to onViewClicked. The constructor fills each field;
 * ButterKnife's findRequired helpers throw if a view is missing or has the wrong type. unbind
 * reverses the work: it nulls each field, detaches both click listeners and drops the target. A
 * second unbind throws, so each binding must be cleared exactly once.
 */
package cn.net.eldatia.zjt.units.user_wrongs.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.flyco.tablayout.SlidingTabLayout;

public class UserWrongsActivity_ViewBinding<T extends UserWrongsActivity> implements Unbinder {
  /**
   * Set to null by unbind; the null is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener later.
   */
  private View viewTabMenu;

  private View viewTopbarLeft;

  @UiThread
  public UserWrongsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.locationText = Utils.findRequiredViewAsType(source, R.id.locationText, "field 'locationText'", TextView.class);
    target.homeTabmarkline = Utils.findRequiredViewAsType(source, R.id.home_tabmarkline, "field 'homeTabmarkline'", TextView.class);
    target.tabTitle = Utils.findRequiredViewAsType(source, R.id.tabTitle, "field 'tabTitle'", TextView.class);
    target.ivSelectSubject = Utils.findRequiredViewAsType(source, R.id.iv_select_subject, "field 'ivSelectSubject'", ImageView.class);
    // tabMenu is both a bound field and a click source, so it is looked up as a plain View and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.tabMenu, "field 'tabMenu' and method 'onViewClicked'");
    target.tabMenu = Utils.castView(view, R.id.tabMenu, "field 'tabMenu'", LinearLayout.class);
    viewTabMenu = view;
    // The debouncing listener drops a second click that arrives while a click is still being
    // handled, so one tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", SlidingTabLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.flProgress = Utils.findRequiredViewAsType(source, R.id.fl_progress, "field 'flProgress'", FrameLayout.class);
    // ll_topbar_Left has no field, only a click handler, so just the view is kept for later
    // detachment.
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
    viewTopbarLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivTopbarLeft = null;
    target.tvTitle = null;
    target.locationText = null;
    target.homeTabmarkline = null;
    target.tabTitle = null;
    target.ivSelectSubject = null;
    target.tabMenu = null;
    target.tabLayout = null;
    target.appbar = null;
    target.viewPager = null;
    target.flProgress = null;

    // Removing the listeners stops the views from keeping the activity reachable through the click
    // callbacks.
    viewTabMenu.setOnClickListener(null);
    viewTabMenu = null;
    viewTopbarLeft.setOnClickListener(null);
    viewTopbarLeft = null;

    this.target = null;
  }
}
