/*
 * Assigns views from a home fragment's inflated layout to the fragment's fields and clears them
 * again on unbind. Unlike the activity binding, this class has only a constructor that takes an
 * explicit root view, so the caller must pass the fragment's inflated view, and every lookup
 * searches beneath it. Sixteen views are bound, including a rolling pager, two cards, a tab strip,
 * a view pager, a floating button and three badge text views.
 */
package cn.edu.brarador.cqutprint.module.home.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.badgeview.BGABadgeTextView;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.uilib.RollViwePager.RollPagerView;

public class HomeFragment2_ViewBinding implements Unbinder {
  private HomeFragment2 target;

  @UiThread
  public HomeFragment2_ViewBinding(HomeFragment2 target, View source) {
    // The target is kept only so that unbind can reach the same fragment; a null target would fail
    // on the first field assignment below.
    this.target = target;

    // Several ids differ from their field names (poll_pager_view feeds pollPagerView, tablayout
    // feeds tabLayout, vp_card feeds mViewCard), so a layout id and its field must be renamed
    // together here.
    target.pollPagerView = Utils.findRequiredViewAsType(source, R.id.poll_pager_view, "field 'pollPagerView'", RollPagerView.class);
    target.tvSign = Utils.findRequiredViewAsType(source, R.id.tv_sign, "field 'tvSign'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.terminal_detail = Utils.findRequiredViewAsType(source, R.id.terminal_detail, "field 'terminal_detail'", TextView.class);
    target.changeSchool = Utils.findRequiredViewAsType(source, R.id.changeSchool, "field 'changeSchool'", TextView.class);
    target.signCardview = Utils.findRequiredViewAsType(source, R.id.sign_cardview, "field 'signCardview'", CardView.class);
    target.nearbyPrintorCardview = Utils.findRequiredViewAsType(source, R.id.nearby_printor_cardview, "field 'nearbyPrintorCardview'", CardView.class);
    target.tvPrint = Utils.findRequiredViewAsType(source, R.id.tv_print, "field 'tvPrint'", TextView.class);
    target.tvCopy = Utils.findRequiredViewAsType(source, R.id.tv_copy, "field 'tvCopy'", TextView.class);
    target.tvScan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tvScan'", TextView.class);
    target.fbKefu = Utils.findRequiredViewAsType(source, R.id.fb_kefu, "field 'fbKefu'", FloatingActionButton.class);
    // These three are looked up as a badge text view class rather than TextView, so the layout
    // must declare that class at these ids or the lookup throws.
    target.tvPrintList = Utils.findRequiredViewAsType(source, R.id.tv_print_list, "field 'tvPrintList'", BGABadgeTextView.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", BGABadgeTextView.class);
    target.tv_sign_bt = Utils.findRequiredViewAsType(source, R.id.tv_sign_bt, "field 'tv_sign_bt'", BGABadgeTextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", TabLayout.class);
    target.mViewCard = Utils.findRequiredViewAsType(source, R.id.vp_card, "field 'mViewCard'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment2 target = this.target;
    // The cleared target makes any second unbind throw, so a binding cannot be reused once
    // unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here; a field added to the constructor must
    // also be cleared here, or the fragment keeps a view reference after unbind.
    target.pollPagerView = null;
    target.tvSign = null;
    target.location = null;
    target.terminal_detail = null;
    target.changeSchool = null;
    target.signCardview = null;
    target.nearbyPrintorCardview = null;
    target.tvPrint = null;
    target.tvCopy = null;
    target.tvScan = null;
    target.fbKefu = null;
    target.tvPrintList = null;
    target.tvMsg = null;
    target.tv_sign_bt = null;
    target.tabLayout = null;
    target.mViewCard = null;
  }
}
