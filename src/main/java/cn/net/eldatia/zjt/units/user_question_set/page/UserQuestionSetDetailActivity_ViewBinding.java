/*
 * Connects the fields of UserQuestionSetDetailActivity to the views under a root view and routes
 * clicks on five views to the activity's onClick. Each lookup uses findRequiredView or
 * findRequiredViewAsType, which throw if the id is missing or, for the typed call, if the view has
 * another class, so the layout must contain every id listed. unbind reverses the constructor: it
 * nulls every field, removes the five click listeners and drops the target, after which a second
 * unbind throws.
 */
package cn.net.eldatia.zjt.units.user_question_set.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.ObservableScrollView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class UserQuestionSetDetailActivity_ViewBinding<T extends UserQuestionSetDetailActivity> implements Unbinder {
  protected T target;

  /**
   * The five clickable views are kept here, apart from the activity's fields, so unbind can remove
   * their listeners even though it clears the activity's fields first.
   */
  private View viewHeadLeft;

  private View viewHeadRight;

  private View viewLabelRight;

  private View viewNotice;

  private View viewTopRight;

  @UiThread
  public UserQuestionSetDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // view is reused for each clickable lookup: found once, cast into the activity field,
    // remembered, then given a listener.
    View view;
    // findRequiredViewAsType finds the view and checks its class in one call; the description
    // string is used only in its error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
    target.tvValidity = Utils.findRequiredViewAsType(source, R.id.tv_validity, "field 'tvValidity'", TextView.class);
    target.tvLabelLeft1 = Utils.findRequiredViewAsType(source, R.id.tv_label_left1, "field 'tvLabelLeft1'", TextView.class);
    target.tvLabelLeft2 = Utils.findRequiredViewAsType(source, R.id.tv_label_left2, "field 'tvLabelLeft2'", TextView.class);
    target.tvLabelMiddle1 = Utils.findRequiredViewAsType(source, R.id.tv_label_middle1, "field 'tvLabelMiddle1'", TextView.class);
    target.tvLabelMiddle2 = Utils.findRequiredViewAsType(source, R.id.tv_label_middle2, "field 'tvLabelMiddle2'", TextView.class);
    target.tvLabelRight1 = Utils.findRequiredViewAsType(source, R.id.tv_label_right1, "field 'tvLabelRight1'", TextView.class);
    target.tvLabelRight2 = Utils.findRequiredViewAsType(source, R.id.tv_label_right2, "field 'tvLabelRight2'", TextView.class);
    target.llHeaderContainer = Utils.findRequiredViewAsType(source, R.id.ll_header_container, "field 'llHeaderContainer'", LinearLayout.class);
    target.ivTopRight = Utils.findRequiredViewAsType(source, R.id.iv_top_right, "field 'ivTopRight'", ImageView.class);
    target.activityQuestionSetDetail = Utils.findRequiredViewAsType(source, R.id.activity_question_set_detail, "field 'activityQuestionSetDetail'", RelativeLayout.class);
    target.ivHeadLeft = Utils.findRequiredViewAsType(source, R.id.iv_head_left, "field 'ivHeadLeft'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_head_left, "field 'llHeadLeft' and method 'onClick'");
    // castView checks the type after the untyped lookup, because the same view is needed both as a
    // field and as the click source.
    target.llHeadLeft = Utils.castView(view, R.id.ll_head_left, "field 'llHeadLeft'", LinearLayout.class);
    viewHeadLeft = view;
    // DebouncingOnClickListener ignores a click that comes before the main thread has re-enabled
    // clicks after the previous one, across all such listeners, so a quick double tap reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five listeners call the same onClick with the clicked view, so the activity tells
        // them apart by the view it receives.
        target.onClick(p0);
      }
    });
    target.ivHeadRight = Utils.findRequiredViewAsType(source, R.id.iv_head_right, "field 'ivHeadRight'", ImageView.class);
    target.tvHeadRight = Utils.findRequiredViewAsType(source, R.id.tv_head_right, "field 'tvHeadRight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_head_right, "field 'llHeadRight' and method 'onClick'");
    target.llHeadRight = Utils.castView(view, R.id.ll_head_right, "field 'llHeadRight'", LinearLayout.class);
    viewHeadRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_label_right, "field 'llLabelRight' and method 'onClick'");
    target.llLabelRight = Utils.castView(view, R.id.ll_label_right, "field 'llLabelRight'", LinearLayout.class);
    viewLabelRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivNoticeIcon = Utils.findRequiredViewAsType(source, R.id.iv_notice_icon, "field 'ivNoticeIcon'", ImageView.class);
    target.tvNoticeTitle = Utils.findRequiredViewAsType(source, R.id.tv_notice_title, "field 'tvNoticeTitle'", TextView.class);
    target.ivNoticeArrow = Utils.findRequiredViewAsType(source, R.id.iv_notice_arrow, "field 'ivNoticeArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_notice, "field 'llNotice' and method 'onClick'");
    target.llNotice = Utils.castView(view, R.id.ll_notice, "field 'llNotice'", LinearLayout.class);
    viewNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvNoticeContent = Utils.findRequiredViewAsType(source, R.id.tv_notice_content, "field 'tvNoticeContent'", TextView.class);
    // underline and title_bar_underline are bound as plain View, so any view class is accepted at
    // those ids.
    target.underline = Utils.findRequiredView(source, R.id.underline, "field 'underline'");
    target.flHeaderContainer = Utils.findRequiredViewAsType(source, R.id.fl_header_container, "field 'flHeaderContainer'", FrameLayout.class);
    // scrollview is bound as the app's ObservableScrollView, so the layout must use that class at
    // this id.
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ObservableScrollView.class);
    target.tvLabelLeft1Sub = Utils.findRequiredViewAsType(source, R.id.tv_label_left1_sub, "field 'tvLabelLeft1Sub'", TextView.class);
    target.tvLabelMiddle1Sub = Utils.findRequiredViewAsType(source, R.id.tv_label_middle1_sub, "field 'tvLabelMiddle1Sub'", TextView.class);
    target.tvLabelRight1Sub = Utils.findRequiredViewAsType(source, R.id.tv_label_right1_sub, "field 'tvLabelRight1Sub'", TextView.class);
    target.rlHeadTop = Utils.findRequiredViewAsType(source, R.id.rl_head_top, "field 'rlHeadTop'", RelativeLayout.class);
    target.title_bar_underline = Utils.findRequiredView(source, R.id.title_bar_underline, "field 'title_bar_underline'");
    target.tv_head_title = Utils.findRequiredViewAsType(source, R.id.tv_head_title, "field 'tv_head_title'", TextView.class);
    target.stlLabel = Utils.findRequiredViewAsType(source, R.id.stl_label, "field 'stlLabel'", SmartTabLayout.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPager.class);
    // ll_top_right has no field in the activity; it is bound only for its click and is held only
    // in viewTopRight.
    view = Utils.findRequiredView(source, R.id.ll_top_right, "method 'onClick'");
    viewTopRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; a second call throws rather than touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields stops the activity from pointing at views after unbind.
    target.tvTitle = null;
    target.tvSubtitle = null;
    target.tvValidity = null;
    target.tvLabelLeft1 = null;
    target.tvLabelLeft2 = null;
    target.tvLabelMiddle1 = null;
    target.tvLabelMiddle2 = null;
    target.tvLabelRight1 = null;
    target.tvLabelRight2 = null;
    target.llHeaderContainer = null;
    target.ivTopRight = null;
    target.activityQuestionSetDetail = null;
    target.ivHeadLeft = null;
    target.llHeadLeft = null;
    target.ivHeadRight = null;
    target.tvHeadRight = null;
    target.llHeadRight = null;
    target.llLabelRight = null;
    target.ivNoticeIcon = null;
    target.tvNoticeTitle = null;
    target.ivNoticeArrow = null;
    target.llNotice = null;
    target.tvNoticeContent = null;
    target.underline = null;
    target.flHeaderContainer = null;
    target.scrollview = null;
    target.tvLabelLeft1Sub = null;
    target.tvLabelMiddle1Sub = null;
    target.tvLabelRight1Sub = null;
    target.rlHeadTop = null;
    target.title_bar_underline = null;
    target.tv_head_title = null;
    target.stlLabel = null;
    target.vpContent = null;

    // Listeners are removed so these views can no longer call onClick on the target after
    // unbinding.
    viewHeadLeft.setOnClickListener(null);
    viewHeadLeft = null;
    viewHeadRight.setOnClickListener(null);
    viewHeadRight = null;
    viewLabelRight.setOnClickListener(null);
    viewLabelRight = null;
    viewNotice.setOnClickListener(null);
    viewNotice = null;
    viewTopRight.setOnClickListener(null);
    viewTopRight = null;

    // The target is cleared last, which is what makes the next unbind fail the null check.
    this.target = null;
  }
}
