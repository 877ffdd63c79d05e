/*
 * Connects PortfolioListFragment to its layout. The constructor finds each annotated view by id in
 * the given root, casts it to the field's type and stores it on the fragment. It also routes
 * clicks on tv_reset and ll_cmd_process to onViewClicked. unbind undoes all of this, nulling the
 * fields and removing both listeners, and may run only once per binding.
 */
package cn.net.eldatia.zjt.units.user_portfolio.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class PortfolioListFragment_ViewBinding<T extends PortfolioListFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View viewTvReset;

  private View viewLlCmdProcess;

  @UiThread
  public PortfolioListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup: a missing id makes binding fail at once instead of leaving a null field.
    target.tvQuestionSum = Utils.findRequiredViewAsType(source, R.id.tv_question_sum, "field 'tvQuestionSum'", TextView.class);
    target.tvCorrect = Utils.findRequiredViewAsType(source, R.id.tv_correct, "field 'tvCorrect'", TextView.class);
    target.tvSchedule = Utils.findRequiredViewAsType(source, R.id.tv_schedule, "field 'tvSchedule'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_reset, "field 'tvReset' and method 'onViewClicked'");
    target.tvReset = Utils.castView(view, R.id.tv_reset, "field 'tvReset'", TextView.class);
    viewTvReset = view;
    // The debouncing listener drops a click that follows too closely on one just handled, so a
    // fast double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvProcessTitle = Utils.findRequiredViewAsType(source, R.id.tv_process_title, "field 'tvProcessTitle'", TextView.class);
    target.tvProcessText = Utils.findRequiredViewAsType(source, R.id.tv_process_text, "field 'tvProcessText'", TextView.class);
    target.hometvMark = Utils.findRequiredViewAsType(source, R.id.hometv_mark, "field 'hometvMark'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_cmd_process, "field 'llCmdProcess' and method 'onViewClicked'");
    target.llCmdProcess = Utils.castView(view, R.id.ll_cmd_process, "field 'llCmdProcess'", LinearLayout.class);
    viewLlCmdProcess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llProcess = Utils.findRequiredViewAsType(source, R.id.ll_process, "field 'llProcess'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvQuestionSum = null;
    target.tvCorrect = null;
    target.tvSchedule = null;
    target.tvReset = null;
    target.tvProcessTitle = null;
    target.tvProcessText = null;
    target.hometvMark = null;
    target.llCmdProcess = null;
    target.llProcess = null;
    target.recyclerView = null;

    // Listeners are cleared so the views stop calling back into the fragment.
    viewTvReset.setOnClickListener(null);
    viewTvReset = null;
    viewLlCmdProcess.setOnClickListener(null);
    viewLlCmdProcess = null;

    // Clearing target marks this binding as spent.
    this.target = null;
  }
}
