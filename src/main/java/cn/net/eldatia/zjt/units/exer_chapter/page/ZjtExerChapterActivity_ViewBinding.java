/*
 * Connects ZjtExerChapterActivity's annotated fields to views in a given view tree, wires click
 * handling, and undoes both in unbind. The constructor fills each field by id, failing with a
 * message that names the field when a view is missing or of the wrong type. It gives the back
 * area, the tab menu and the home icon a debouncing listener that forwards to onViewClicked. Those
 * three views are kept so unbind can detach their listeners; unbind clears every field and may run
 * only once per binding.
 */
package cn.net.eldatia.zjt.units.exer_chapter.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.flyco.tablayout.SlidingTabLayout;

public class ZjtExerChapterActivity_ViewBinding<T extends ZjtExerChapterActivity> implements Unbinder {
  protected T target;

  /**
   * Clickable views held only so unbind can remove their listeners.
   */
  private View homeImage1View;

  private View topbarLeftView;

  private View tabMenuView;

  @UiThread
  public ZjtExerChapterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.locationText = Utils.findRequiredViewAsType(source, R.id.locationText, "field 'locationText'", TextView.class);
    target.homeTabmarkline = Utils.findRequiredViewAsType(source, R.id.home_tabmarkline, "field 'homeTabmarkline'", TextView.class);
    target.tabTitle = Utils.findRequiredViewAsType(source, R.id.tabTitle, "field 'tabTitle'", TextView.class);
    target.ivSelectSubject = Utils.findRequiredViewAsType(source, R.id.iv_select_subject, "field 'ivSelectSubject'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", SlidingTabLayout.class);
    // home_image1 is both a bound field and a click target, so it is found once, cast into the
    // field, and then given its listener.
    view = Utils.findRequiredView(source, R.id.home_image1, "field 'homeImage1' and method 'onViewClicked'");
    target.homeImage1 = Utils.castView(view, R.id.home_image1, "field 'homeImage1'", ImageView.class);
    homeImage1View = view;
    // The debouncing listener drops a click that arrives too soon after a previous one, so a quick
    // double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    // ll_topbar_Left and tabMenu have no fields; they are looked up here only to carry the click
    // listener.
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
    topbarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabMenu, "method 'onViewClicked'");
    tabMenuView = view;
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
    // A null target means unbind already ran, so a second call fails instead of acting on cleared
    // state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivTopbarLeft = null;
    target.tvTitle = null;
    target.locationText = null;
    target.homeTabmarkline = null;
    target.tabTitle = null;
    target.ivSelectSubject = null;
    target.tabLayout = null;
    target.homeImage1 = null;
    target.appbar = null;
    target.viewPager = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    homeImage1View.setOnClickListener(null);
    homeImage1View = null;
    topbarLeftView.setOnClickListener(null);
    topbarLeftView = null;
    tabMenuView.setOnClickListener(null);
    tabMenuView = null;

    this.target = null;
  }
}
