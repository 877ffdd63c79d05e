/*
 * Connects the summary fragment to its layout. The constructor fills each annotated view field
 * from the given root, and the two parse buttons call the fragment's onClick through debouncing
 * listeners. unbind clears those fields, detaches both listeners, and drops the target. A required
 * lookup throws if the id is missing from the layout or has the wrong view type, so the layout and
 * the fields must stay in step. unbind may be called only once; a second call throws
 * IllegalStateException.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.MyGridView;

/**
 * 大题组成绩单  exercise页面下的
 */

public class ExerGroupsummaryFragmentExer_ViewBinding<T extends ExerGroupsummaryFragmentExer> implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * The two clickable views are kept so unbind can detach their listeners after the matching
   * fragment fields have been cleared.
   */
  private View parseLeftView;
  private View parseRightView;

  @UiThread
  public ExerGroupsummaryFragmentExer_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTopTitle = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tvTopTitle'", TextView.class);
    target.flLoading = Utils.findRequiredViewAsType(source, R.id.fl_loading, "field 'flLoading'", FrameLayout.class);
    target.tvLabel1 = Utils.findRequiredViewAsType(source, R.id.tv_label1, "field 'tvLabel1'", TextView.class);
    target.tvLabel2 = Utils.findRequiredViewAsType(source, R.id.tv_label2, "field 'tvLabel2'", TextView.class);
    target.tvNexttext = Utils.findRequiredViewAsType(source, R.id.tv_nexttext, "field 'tvNexttext'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
    target.llGroupCover = Utils.findRequiredViewAsType(source, R.id.ll_group_cover, "field 'llGroupCover'", LinearLayout.class);
    target.tvSheetTitle = Utils.findRequiredViewAsType(source, R.id.tv_sheet_title, "field 'tvSheetTitle'", TextView.class);
    target.gridQuestionNumber = Utils.findRequiredViewAsType(source, R.id.grid_question_number, "field 'gridQuestionNumber'", MyGridView.class);
    target.llGroupSummary = Utils.findRequiredViewAsType(source, R.id.ll_group_summary, "field 'llGroupSummary'", LinearLayout.class);
    target.tvAllGroup = Utils.findRequiredViewAsType(source, R.id.tv_all_group, "field 'tvAllGroup'", TextView.class);
    target.tvAnswerCorrect = Utils.findRequiredViewAsType(source, R.id.tv_answer_correct, "field 'tvAnswerCorrect'", TextView.class);
    target.tvAnswerSum = Utils.findRequiredViewAsType(source, R.id.tv_answer_sum, "field 'tvAnswerSum'", TextView.class);
    target.tvCorrect = Utils.findRequiredViewAsType(source, R.id.tv_correct, "field 'tvCorrect'", TextView.class);
    target.tvCorrectUnit = Utils.findRequiredViewAsType(source, R.id.tv_correct_unit, "field 'tvCorrectUnit'", TextView.class);
    target.tvParse1 = Utils.findRequiredViewAsType(source, R.id.tv_parse1, "field 'tvParse1'", TextView.class);
    target.tvParse2 = Utils.findRequiredViewAsType(source, R.id.tv_parse2, "field 'tvParse2'", TextView.class);
    target.underline = Utils.findRequiredView(source, R.id.underline, "field 'underline'");
    // One lookup serves both the field and the click binding, so the error message names both. A
    // missing ll_parse_left fails before any listener is set.
    view = Utils.findRequiredView(source, R.id.ll_parse_left, "field 'llParseLeft' and method 'onClick'");
    target.llParseLeft = Utils.castView(view, R.id.ll_parse_left, "field 'llParseLeft'", LinearLayout.class);
    parseLeftView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // been handled, so a quick double tap does not launch the parse activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_parse_right, "field 'llParseRight' and method 'onClick'");
    target.llParseRight = Utils.castView(view, R.id.ll_parse_right, "field 'llParseRight'", LinearLayout.class);
    parseRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.ivSelection1 = Utils.findRequiredViewAsType(source, R.id.iv_selection1, "field 'ivSelection1'", ImageView.class);
    target.ivSelection2 = Utils.findRequiredViewAsType(source, R.id.iv_selection2, "field 'ivSelection2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reads the field into a local first, so the check and the clearing below act on the same
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTopTitle = null;
    target.flLoading = null;
    target.tvLabel1 = null;
    target.tvLabel2 = null;
    target.tvNexttext = null;
    target.line = null;
    target.tvTitle = null;
    target.tvSubtitle = null;
    target.llGroupCover = null;
    target.tvSheetTitle = null;
    target.gridQuestionNumber = null;
    target.llGroupSummary = null;
    target.tvAllGroup = null;
    target.tvAnswerCorrect = null;
    target.tvAnswerSum = null;
    target.tvCorrect = null;
    target.tvCorrectUnit = null;
    target.tvParse1 = null;
    target.tvParse2 = null;
    target.underline = null;
    target.llParseLeft = null;
    target.llParseRight = null;
    target.flContainer = null;
    target.ivSelection1 = null;
    target.ivSelection2 = null;

    // Detaching the listeners removes the views' references to the fragment through the anonymous
    // classes.
    parseLeftView.setOnClickListener(null);
    parseLeftView = null;
    parseRightView.setOnClickListener(null);
    parseRightView = null;

    this.target = null;
  }
}
