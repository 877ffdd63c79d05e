/*
 * Binds the views of the note-list screen into ExerMoreNoteActivity fields, and sends clicks on
 * the two top-bar containers to its onClick. The constructor resolves each view by id from the
 * source view. It also holds the two clickable views so unbind can remove their listeners. unbind
 * nulls the target's fields, detaches the listeners and clears the target, and throws if it runs a
 * second time.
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

public class ExerMoreNoteActivity_ViewBinding<T extends ExerMoreNoteActivity> implements Unbinder {
  /**
   * Receives the views. unbind nulls it, and that null marks the bindings as cleared.
   */
  protected T target;

  /**
   * Same view as target.llTopbarLeft. It is kept here so unbind can still clear the listener after
   * the target field is nulled.
   */
  private View viewTopbarLeft;

  private View viewTopbarRight;

  @UiThread
  public ExerMoreNoteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "field 'llTopbarLeft' and method 'onClick'");
    target.llTopbarLeft = Utils.castView(view, R.id.ll_topbar_Left, "field 'llTopbarLeft'", LinearLayout.class);
    viewTopbarLeft = view;
    // Debounced clicks from both top-bar containers go to the same onClick, which switches on the
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
    target.ivTopbarMiddle = Utils.findRequiredViewAsType(source, R.id.iv_topbar_middle, "field 'ivTopbarMiddle'", ImageView.class);
    target.flTopbarMiddle = Utils.findRequiredViewAsType(source, R.id.fl_topbar_middle, "field 'flTopbarMiddle'", FrameLayout.class);
    target.ivTopbarRight = Utils.findRequiredViewAsType(source, R.id.iv_topbar_right, "field 'ivTopbarRight'", ImageView.class);
    target.tvTopbarRight = Utils.findRequiredViewAsType(source, R.id.tv_topbar_right, "field 'tvTopbarRight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_topbar_right, "field 'llTopbarRight' and method 'onClick'");
    target.llTopbarRight = Utils.castView(view, R.id.ll_topbar_right, "field 'llTopbarRight'", LinearLayout.class);
    viewTopbarRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.topbarUnderline = Utils.findRequiredView(source, R.id.topbar_underline, "field 'topbarUnderline'");
    target.barLayout = Utils.findRequiredViewAsType(source, R.id.bar_layout, "field 'barLayout'", RelativeLayout.class);
    target.ervMoreNote = Utils.findRequiredViewAsType(source, R.id.erv_more_note, "field 'ervMoreNote'", EasyRecyclerView.class);
    target.activityExerMoreNote = Utils.findRequiredViewAsType(source, R.id.activity_exer_more_note, "field 'activityExerMoreNote'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target was already set to null the first time.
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
    target.ervMoreNote = null;
    target.activityExerMoreNote = null;

    // Detaching the listeners stops the views from keeping the activity reachable through the
    // anonymous listeners.
    viewTopbarLeft.setOnClickListener(null);
    viewTopbarLeft = null;
    viewTopbarRight.setOnClickListener(null);
    viewTopbarRight = null;

    this.target = null;
  }
}
