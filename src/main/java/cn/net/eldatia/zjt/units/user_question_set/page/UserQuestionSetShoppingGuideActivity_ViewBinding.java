/*
 * Binds the shopping-guide activity's views into the target's fields and routes taps on four views
 * to the target's onClick(View). The constructor runs once against the inflated root `source`. It
 * looks up each required id, stores the view on `target`, and attaches a debouncing click listener
 * where a click handler is needed. unbind() reverses this in a fixed order: it nulls every target
 * field, detaches and drops the four listener views, then clears `target`. A second unbind() call
 * therefore throws.
 */
package cn.net.eldatia.zjt.units.user_question_set.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.StateButton;
import cn.net.eldatia.zjt.widgets.ViewPagerForScrollView;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * The type parameter lets the same binding serve the activity or a subclass of it, with fields
 * assigned directly on that instance.
 */
public class UserQuestionSetShoppingGuideActivity_ViewBinding<T extends UserQuestionSetShoppingGuideActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind() runs; unbind() uses null here to detect that
   * bindings are already cleared.
   */
  protected T target;

  /**
   * Each of these four references exists only so unbind() can remove the click listener from that
   * view.
   */
  private View topbarLeftView;

  private View topbarRightView;

  private View areaBuyLeftView;

  private View buyButtonView;

  @UiThread
  public UserQuestionSetShoppingGuideActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception if the id is absent from `source` or the view
    // is not of the given class. The quoted text only names the member in that error message.
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
    // No class is given because the field is a plain View, so no cast is needed.
    target.topbarUnderline = Utils.findRequiredView(source, R.id.topbar_underline, "field 'topbarUnderline'");
    target.barLayout = Utils.findRequiredViewAsType(source, R.id.bar_layout, "field 'barLayout'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvViewNum = Utils.findRequiredViewAsType(source, R.id.tv_view_num, "field 'tvViewNum'", TextView.class);
    target.ivAdv = Utils.findRequiredViewAsType(source, R.id.iv_adv, "field 'ivAdv'", ImageView.class);
    target.llAreaInfo = Utils.findRequiredViewAsType(source, R.id.ll_area_info, "field 'llAreaInfo'", LinearLayout.class);
    target.stlLabel = Utils.findRequiredViewAsType(source, R.id.stl_label, "field 'stlLabel'", SlidingTabLayout.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPagerForScrollView.class);
    target.tvBuyInfo = Utils.findRequiredViewAsType(source, R.id.tv_buy_info, "field 'tvBuyInfo'", TextView.class);
    target.ivArrowT = Utils.findRequiredViewAsType(source, R.id.iv_arrow_t, "field 'ivArrowT'", ImageView.class);
    // Found once and cast separately because the same view becomes both a field and a click
    // source; the description names both uses.
    view = Utils.findRequiredView(source, R.id.ll_area_buy_left, "field 'llAreaBuyLeft' and method 'onClick'");
    target.llAreaBuyLeft = Utils.castView(view, R.id.ll_area_buy_left, "field 'llAreaBuyLeft'", LinearLayout.class);
    areaBuyLeftView = view;
    // Every listener forwards the tapped view itself, so the target's single onClick(View) must
    // tell the four sources apart, presumably by id. DebouncingOnClickListener drops a second tap
    // that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvBuyInfo2 = Utils.findRequiredViewAsType(source, R.id.tv_buy_info2, "field 'tvBuyInfo2'", TextView.class);
    target.tvSupName = Utils.findRequiredViewAsType(source, R.id.tv_sup_name, "field 'tvSupName'", TextView.class);
    target.tvSupSummary = Utils.findRequiredViewAsType(source, R.id.tv_sup_summary, "field 'tvSupSummary'", TextView.class);
    target.llAreaBuyLeft2 = Utils.findRequiredViewAsType(source, R.id.ll_area_buy_left2, "field 'llAreaBuyLeft2'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'btnBuy' and method 'onClick'");
    target.btnBuy = Utils.castView(view, R.id.btn_buy, "field 'btnBuy'", StateButton.class);
    buyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llAreaBuy = Utils.findRequiredViewAsType(source, R.id.ll_area_buy, "field 'llAreaBuy'", LinearLayout.class);
    target.areaBuyUnderline = Utils.findRequiredView(source, R.id.area_buy_underline, "field 'areaBuyUnderline'");
    target.activityUserCourseShoppingGuide = Utils.findRequiredViewAsType(source, R.id.activity_user_course_shopping_guide, "field 'activityUserCourseShoppingGuide'", LinearLayout.class);
    target.tv_school = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'tv_school'", TextView.class);
    // This id is bound only for its click; the target has no field for it, so `view` is the only
    // reference kept.
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onClick'");
    topbarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Last binding; the right top-bar container gets the same forwarding listener as the other
    // three.
    view = Utils.findRequiredView(source, R.id.ll_topbar_right, "method 'onClick'");
    topbarRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind, since every field below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivTopbarLeft = null;
    target.tvTopbarTitle = null;
    target.topbarUnderline = null;
    target.barLayout = null;
    target.tvTitle = null;
    target.tvSubtitle = null;
    target.tvPrice = null;
    target.tvViewNum = null;
    target.ivAdv = null;
    target.llAreaInfo = null;
    target.stlLabel = null;
    target.vpContent = null;
    target.tvBuyInfo = null;
    target.ivArrowT = null;
    target.llAreaBuyLeft = null;
    target.tvBuyInfo2 = null;
    target.tvSupName = null;
    target.tvSupSummary = null;
    target.llAreaBuyLeft2 = null;
    target.btnBuy = null;
    target.llAreaBuy = null;
    target.areaBuyUnderline = null;
    target.activityUserCourseShoppingGuide = null;
    target.tv_school = null;

    // Removing the listeners drops the anonymous classes that capture `target`. These views are
    // non-null here because the constructor assigned all four before it returned.
    areaBuyLeftView.setOnClickListener(null);
    areaBuyLeftView = null;
    buyButtonView.setOnClickListener(null);
    buyButtonView = null;
    topbarLeftView.setOnClickListener(null);
    topbarLeftView = null;
    topbarRightView.setOnClickListener(null);
    topbarRightView = null;

    // Cleared last, so the null check above only trips after a complete unbind.
    this.target = null;
  }
}
