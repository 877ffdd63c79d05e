/*
 * Binds ExerSummaryActivity's view fields to their layout IDs and connects the top-left bar and
 * the back row to its onClick; unbind undoes all of this. Every lookup uses ButterKnife's
 * required-view helpers, which throw if an ID is missing from the inflated layout. The two
 * clickable views are also kept here so that their listeners can be removed later.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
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

import com.jude.easyrecyclerview.EasyRecyclerView;

/**
 * Generic over T, so a subclass of ExerSummaryActivity can be bound with the same field
 * assignments.
 */
public class ExerSummaryActivity_ViewBinding<T extends ExerSummaryActivity> implements Unbinder {
  /**
   * Set to null by unbind, which lets a second unbind call be detected.
   */
  protected T target;

  /**
   * Kept only so that unbind can detach the click listener.
   */
  private View llTopbarLeftView;

  private View llBackContainerView;

  @UiThread
  public ExerSummaryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    // The view is looked up once, cast into the field, kept for unbind, and given the click
    // handler.
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "field 'llTopbarLeft' and method 'onClick'");
    target.llTopbarLeft = Utils.castView(view, R.id.ll_topbar_Left, "field 'llTopbarLeft'", LinearLayout.class);
    llTopbarLeftView = view;
    // ButterKnife's debouncing listener drops a click that follows another too quickly, so a
    // double tap cannot run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
    target.ivTopbarMiddle = Utils.findRequiredViewAsType(source, R.id.iv_topbar_middle, "field 'ivTopbarMiddle'", ImageView.class);
    target.flTopbarMiddle = Utils.findRequiredViewAsType(source, R.id.fl_topbar_middle, "field 'flTopbarMiddle'", FrameLayout.class);
    target.ivTopbarRight = Utils.findRequiredViewAsType(source, R.id.iv_topbar_right, "field 'ivTopbarRight'", ImageView.class);
    target.tvTopbarRight = Utils.findRequiredViewAsType(source, R.id.tv_topbar_right, "field 'tvTopbarRight'", TextView.class);
    target.llTopbarRight = Utils.findRequiredViewAsType(source, R.id.ll_topbar_right, "field 'llTopbarRight'", LinearLayout.class);
    // Divider and spacer views are bound as plain View with no type cast.
    target.topbarUnderline = Utils.findRequiredView(source, R.id.topbar_underline, "field 'topbarUnderline'");
    target.barLayout = Utils.findRequiredViewAsType(source, R.id.bar_layout, "field 'barLayout'", RelativeLayout.class);
    target.tvSheetTitle = Utils.findRequiredViewAsType(source, R.id.tv_sheet_title, "field 'tvSheetTitle'", TextView.class);
    target.ervGroup = Utils.findRequiredViewAsType(source, R.id.erv_group, "field 'ervGroup'", EasyRecyclerView.class);
    target.tvNexttext = Utils.findRequiredViewAsType(source, R.id.tv_nexttext, "field 'tvNexttext'", TextView.class);
    target.ervBtn = Utils.findRequiredViewAsType(source, R.id.erv_btn, "field 'ervBtn'", EasyRecyclerView.class);
    target.activityExerSummary = Utils.findRequiredViewAsType(source, R.id.activity_exer_summary, "field 'activityExerSummary'", LinearLayout.class);
    target.tvCorrectNum = Utils.findRequiredViewAsType(source, R.id.tv_correct_num, "field 'tvCorrectNum'", TextView.class);
    target.tvQuestionSum = Utils.findRequiredViewAsType(source, R.id.tv_question_sum, "field 'tvQuestionSum'", TextView.class);
    target.llHeaderContainer = Utils.findRequiredViewAsType(source, R.id.ll_header_container, "field 'llHeaderContainer'", LinearLayout.class);
    target.tvSpecialPractice = Utils.findRequiredViewAsType(source, R.id.tv_special_practice, "field 'tvSpecialPractice'", TextView.class);
    target.underline1 = Utils.findRequiredView(source, R.id.underline1, "field 'underline1'");
    target.spaceBlock1 = Utils.findRequiredView(source, R.id.space_block1, "field 'spaceBlock1'");
    target.underline2 = Utils.findRequiredView(source, R.id.underline2, "field 'underline2'");
    target.underline3 = Utils.findRequiredView(source, R.id.underline3, "field 'underline3'");
    target.spaceBlock2 = Utils.findRequiredView(source, R.id.space_block2, "field 'spaceBlock2'");
    target.underline4 = Utils.findRequiredView(source, R.id.underline4, "field 'underline4'");
    target.underline5 = Utils.findRequiredView(source, R.id.underline5, "field 'underline5'");
    target.underline6 = Utils.findRequiredView(source, R.id.underline6, "field 'underline6'");
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    // Bound and connected the same way as the top-left bar, sharing the activity's onClick.
    view = Utils.findRequiredView(source, R.id.ll_back_container, "field 'llBackContainer' and method 'onClick'");
    target.llBackContainer = Utils.castView(view, R.id.ll_back_container, "field 'llBackContainer'", LinearLayout.class);
    llBackContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.flSheetContainer = Utils.findRequiredViewAsType(source, R.id.fl_sheet_container, "field 'flSheetContainer'", FrameLayout.class);
    target.flNexttextContainer = Utils.findRequiredViewAsType(source, R.id.fl_nexttext_container, "field 'flNexttextContainer'", FrameLayout.class);
    target.underline7 = Utils.findRequiredView(source, R.id.underline7, "field 'underline7'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivTopbarLeft = null;
    target.llTopbarLeft = null;
    target.tvTopbarTitle = null;
    target.ivTopbarMiddle = null;
    target.flTopbarMiddle = null;
    target.ivTopbarRight = null;
    target.tvTopbarRight = null;
    target.llTopbarRight = null;
    target.topbarUnderline = null;
    target.barLayout = null;
    target.tvSheetTitle = null;
    target.ervGroup = null;
    target.tvNexttext = null;
    target.ervBtn = null;
    target.activityExerSummary = null;
    target.tvCorrectNum = null;
    target.tvQuestionSum = null;
    target.llHeaderContainer = null;
    target.tvSpecialPractice = null;
    target.underline1 = null;
    target.spaceBlock1 = null;
    target.underline2 = null;
    target.underline3 = null;
    target.spaceBlock2 = null;
    target.underline4 = null;
    target.underline5 = null;
    target.underline6 = null;
    target.tvBack = null;
    target.llBackContainer = null;
    target.flSheetContainer = null;
    target.flNexttextContainer = null;
    target.underline7 = null;

    // Listeners are removed before the kept view references are dropped.
    llTopbarLeftView.setOnClickListener(null);
    llTopbarLeftView = null;
    llBackContainerView.setOnClickListener(null);
    llBackContainerView = null;

    // Clearing target here makes a repeated unbind throw.
    this.target = null;
  }
}
