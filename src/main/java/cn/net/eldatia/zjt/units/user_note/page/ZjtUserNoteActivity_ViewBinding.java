/*
 * Connects the views of a ZjtUserNoteActivity layout to the activity's fields and routes two click
 * sources to its onViewClicked method, then reverses all of it in unbind. The constructor searches
 * the given root view for each id, and ButterKnife's Utils lookups throw if a required view is
 * missing or has the wrong type. Both the tab menu and the top-left area pass the clicked view to
 * the same handler, so the activity can tell them apart by id. Call unbind at most once, when the
 * views are no longer used.
 */
package cn.net.eldatia.zjt.units.user_note.page;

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

public class ZjtUserNoteActivity_ViewBinding<T extends ZjtUserNoteActivity> implements Unbinder {
  /**
   * The bound activity; set to null by unbind, and that null is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from the tab menu.
   */
  private View tabMenuView;

  /**
   * The top-left area has no field on the activity, so this reference is the only way unbind can
   * reach it to remove its listener.
   */
  private View topbarLeftView;

  /**
   * Runs on the UI thread; source is the root view that every id is searched under.
   */
  @UiThread
  public ZjtUserNoteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.locationText = Utils.findRequiredViewAsType(source, R.id.locationText, "field 'locationText'", TextView.class);
    target.homeTabmarkline = Utils.findRequiredViewAsType(source, R.id.home_tabmarkline, "field 'homeTabmarkline'", TextView.class);
    target.tabTitle = Utils.findRequiredViewAsType(source, R.id.tabTitle, "field 'tabTitle'", TextView.class);
    target.ivSelectSubject = Utils.findRequiredViewAsType(source, R.id.iv_select_subject, "field 'ivSelectSubject'", ImageView.class);
    // tabMenu is both a field and a click source, so it is found once as a plain View, cast for
    // the field, and the same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.tabMenu, "field 'tabMenu' and method 'onViewClicked'");
    target.tabMenu = Utils.castView(view, R.id.tabMenu, "field 'tabMenu'", LinearLayout.class);
    tabMenuView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, which keeps
    // quick double taps from reaching the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", SlidingTabLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.flProgress = Utils.findRequiredViewAsType(source, R.id.fl_progress, "field 'flProgress'", FrameLayout.class);
    // Bound only for its click; nothing on the activity stores this view.
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
    topbarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Nulls every bound field, detaches both listeners and drops the target; a second call finds
   * target null and throws.
   */
  @CallSuper
  @Override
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

    // Removing the listeners drops the anonymous handlers that still hold the activity.
    tabMenuView.setOnClickListener(null);
    tabMenuView = null;
    topbarLeftView.setOnClickListener(null);
    topbarLeftView = null;

    this.target = null;
  }
}
