/*
 * Binds HomeFragment's @BindView fields to views in a given root and clears them again.
 * ButterKnife.bind in HomeFragment.onCreateView builds this class and returns it as the Unbinder.
 */
package cn.net.eldatia.zjt.units.home.page;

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
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.StateButton;

import com.flyco.tablayout.SlidingTabLayout;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled; it is set to null by unbind.
   */
  protected T target;

  @UiThread
  public HomeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup finds the view by ID and casts it. A missing ID or wrong type throws, and the
    // quoted field name appears in the message.
    target.flProgress = Utils.findRequiredViewAsType(source, R.id.fl_progress, "field 'flProgress'", FrameLayout.class);
    target.homeLocationtext = Utils.findRequiredViewAsType(source, R.id.home_locationtext, "field 'homeLocationtext'", TextView.class);
    target.homeTabmarkline = Utils.findRequiredViewAsType(source, R.id.home_tabmarkline, "field 'homeTabmarkline'", TextView.class);
    target.homeTabtitle = Utils.findRequiredViewAsType(source, R.id.home_tabtitle, "field 'homeTabtitle'", TextView.class);
    target.homeTabmenu = Utils.findRequiredViewAsType(source, R.id.home_tabmenu, "field 'homeTabmenu'", LinearLayout.class);
    target.homeTab = Utils.findRequiredViewAsType(source, R.id.home_tab, "field 'homeTab'", SlidingTabLayout.class);
    target.homeImage1 = Utils.findRequiredViewAsType(source, R.id.home_image1, "field 'homeImage1'", ImageView.class);
    target.ivSelectSubject = Utils.findRequiredViewAsType(source, R.id.iv_select_subject, "field 'ivSelectSubject'", ImageView.class);
    target.homeViewpager = Utils.findRequiredViewAsType(source, R.id.home_viewpager, "field 'homeViewpager'", ViewPager.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.btnSelect = Utils.findRequiredViewAsType(source, R.id.btn_select, "field 'btnSelect'", StateButton.class);
    target.llSelect = Utils.findRequiredViewAsType(source, R.id.ll_select, "field 'llSelect'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every bound field is set to null so the fragment no longer holds the views after teardown.
    target.flProgress = null;
    target.homeLocationtext = null;
    target.homeTabmarkline = null;
    target.homeTabtitle = null;
    target.homeTabmenu = null;
    target.homeTab = null;
    target.homeImage1 = null;
    target.ivSelectSubject = null;
    target.homeViewpager = null;
    target.appbar = null;
    target.btnSelect = null;
    target.llSelect = null;

    this.target = null;
  }
}
