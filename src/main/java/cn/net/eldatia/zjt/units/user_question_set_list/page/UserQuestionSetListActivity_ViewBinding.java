/*
 * Binds the views of the question-set list activity's layout into that activity's fields, and
 * sends clicks on three views to its onViewClicked method, in the pattern ButterKnife generates.
 * The constructor looks up each view in source by id, and ButterKnife's required lookups fail when
 * an id is absent. The views that only carry clicks are kept in private fields so that unbind can
 * detach their listeners later. unbind clears every bound field and listener and works once: a
 * second call throws.
 */
package cn.net.eldatia.zjt.units.user_question_set_list.page;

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

public class UserQuestionSetListActivity_ViewBinding<T extends UserQuestionSetListActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how unbind knows the bindings
   * were already cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View tvMyView;

  private View tabMenuView;

  private View topbarLeftView;

  @UiThread
  public UserQuestionSetListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.locationText = Utils.findRequiredViewAsType(source, R.id.locationText, "field 'locationText'", TextView.class);
    target.homeTabmarkline = Utils.findRequiredViewAsType(source, R.id.home_tabmarkline, "field 'homeTabmarkline'", TextView.class);
    target.tabTitle = Utils.findRequiredViewAsType(source, R.id.tabTitle, "field 'tabTitle'", TextView.class);
    target.ivSelectSubject = Utils.findRequiredViewAsType(source, R.id.iv_select_subject, "field 'ivSelectSubject'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", SlidingTabLayout.class);
    // tv_my is both a field and a click source, so it is first found as a plain View, then cast
    // for the field, and the raw view is stored for unbind.
    view = Utils.findRequiredView(source, R.id.tv_my, "field 'tvMy' and method 'onViewClicked'");
    target.tvMy = Utils.castView(view, R.id.tv_my, "field 'tvMy'", TextView.class);
    tvMyView = view;
    // ButterKnife's debouncing listener drops extra clicks that arrive before it re-enables
    // itself, so a quick double tap reaches onViewClicked once.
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
    // tabMenu is bound only for its click; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.tabMenu, "method 'onViewClicked'");
    tabMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The listener goes on the ll_topbar_Left layout, separate from the iv_topbar_left image bound
    // to ivBack above.
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
    topbarLeftView = view;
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
    // This guard makes unbind single-use.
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

    // Listeners are detached before the references are dropped, because each anonymous listener
    // captures target and would otherwise keep the activity reachable through its view.
    tvMyView.setOnClickListener(null);
    tvMyView = null;
    tabMenuView.setOnClickListener(null);
    tabMenuView = null;
    topbarLeftView.setOnClickListener(null);
    topbarLeftView = null;

    // Cleared last, which marks this binder as spent for the guard above.
    this.target = null;
  }
}
