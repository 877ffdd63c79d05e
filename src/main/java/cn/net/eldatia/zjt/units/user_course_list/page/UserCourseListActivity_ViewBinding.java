/*
 * Connects UserCourseListActivity's annotated fields to views under the given root and wires three
 * views to onViewClicked; unbind undoes all of it. The constructor looks up each id in turn, and
 * the Utils lookups throw if a view is missing or of the wrong type. unbind nulls the fields,
 * removes the listeners and clears target, so a second unbind throws.
 */
package cn.net.eldatia.zjt.units.user_course_list.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.flyco.tablayout.SlidingTabLayout;

public class UserCourseListActivity_ViewBinding<T extends UserCourseListActivity> implements Unbinder {
  protected T target;

  /**
   * References to the clickable views are kept so unbind can detach their listeners.
   */
  private View viewTvMy;

  private View viewTabMenu;

  private View viewTopbarLeft;

  @UiThread
  public UserCourseListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.locationText = Utils.findRequiredViewAsType(source, R.id.locationText, "field 'locationText'", TextView.class);
    target.homeTabmarkline = Utils.findRequiredViewAsType(source, R.id.home_tabmarkline, "field 'homeTabmarkline'", TextView.class);
    target.tabTitle = Utils.findRequiredViewAsType(source, R.id.tabTitle, "field 'tabTitle'", TextView.class);
    target.ivSelectSubject = Utils.findRequiredViewAsType(source, R.id.iv_select_subject, "field 'ivSelectSubject'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", SlidingTabLayout.class);
    // tv_my is both a field and a click target, so it is found once, cast for the field, and then
    // given a listener.
    view = Utils.findRequiredView(source, R.id.tv_my, "field 'tvMy' and method 'onViewClicked'");
    target.tvMy = Utils.castView(view, R.id.tv_my, "field 'tvMy'", TextView.class);
    viewTvMy = view;
    // The debouncing listener suppresses clicks that arrive too close together before forwarding
    // to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAll = Utils.findRequiredViewAsType(source, R.id.iv_all, "field 'ivAll'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivBack'", ImageView.class);
    target.homeTabline = Utils.findRequiredView(source, R.id.home_tabline, "field 'homeTabline'");
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.flProgress = Utils.findRequiredViewAsType(source, R.id.fl_progress, "field 'flProgress'", FrameLayout.class);
    // tabMenu has a click handler but no field, so it is found without a type cast.
    view = Utils.findRequiredView(source, R.id.tabMenu, "method 'onViewClicked'");
    viewTabMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
    viewTopbarLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; repeating it is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.locationText = null;
    target.homeTabmarkline = null;
    target.tabTitle = null;
    target.ivSelectSubject = null;
    target.tabLayout = null;
    target.tvMy = null;
    target.ivAll = null;
    target.ivBack = null;
    target.homeTabline = null;
    target.appbar = null;
    target.viewPager = null;
    target.flProgress = null;

    // Removing the listeners means the views no longer hold the activity through these anonymous
    // classes.
    viewTvMy.setOnClickListener(null);
    viewTvMy = null;
    viewTabMenu.setOnClickListener(null);
    viewTabMenu = null;
    viewTopbarLeft.setOnClickListener(null);
    viewTopbarLeft = null;

    this.target = null;
  }
}
