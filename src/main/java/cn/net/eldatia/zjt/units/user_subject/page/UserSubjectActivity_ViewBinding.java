/*
 * Wires the subject page's layout into UserSubjectActivity with ButterKnife. The constructor looks
 * up each required view by id, casts it to the field's type and stores it on the target. The
 * top-bar back row, the exam row and the city row each get a debounced click listener that calls
 * target.onViewClicked with the clicked view. Those three clickable views are also kept here so
 * that unbind can detach their listeners. unbind then clears every view field and the target, so a
 * second call throws, and the target must not use its view fields after unbinding.
 */
package cn.net.eldatia.zjt.units.user_subject.page;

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

public class UserSubjectActivity_ViewBinding<T extends UserSubjectActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove this view's click listener; the same view is also stored on
   * target.llTopbarLeft, which unbind nulls before reaching this field.
   */
  private View viewTopbarLeft;

  private View viewExam;

  private View viewCity;

  @UiThread
  public UserSubjectActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if source has no view with that id or the view has the wrong
    // type; the quoted text names the field in that error.
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "field 'llTopbarLeft' and method 'onViewClicked'");
    target.llTopbarLeft = Utils.castView(view, R.id.ll_topbar_Left, "field 'llTopbarLeft'", LinearLayout.class);
    viewTopbarLeft = view;
    // Debounced so a rapid second tap is dropped; all three rows share one onViewClicked, which
    // has to tell them apart by the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.ivExam = Utils.findRequiredViewAsType(source, R.id.iv_exam, "field 'ivExam'", ImageView.class);
    target.tvExamLabel = Utils.findRequiredViewAsType(source, R.id.tv_exam_label, "field 'tvExamLabel'", TextView.class);
    target.tvExamValue = Utils.findRequiredViewAsType(source, R.id.tv_exam_value, "field 'tvExamValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_exam, "field 'llExam' and method 'onViewClicked'");
    target.llExam = Utils.castView(view, R.id.ll_exam, "field 'llExam'", LinearLayout.class);
    viewExam = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivCity = Utils.findRequiredViewAsType(source, R.id.iv_city, "field 'ivCity'", ImageView.class);
    target.tvCityLabel = Utils.findRequiredViewAsType(source, R.id.tv_city_label, "field 'tvCityLabel'", TextView.class);
    target.tvCityValue = Utils.findRequiredViewAsType(source, R.id.tv_city_value, "field 'tvCityValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_city, "field 'llCity' and method 'onViewClicked'");
    target.llCity = Utils.castView(view, R.id.ll_city, "field 'llCity'", LinearLayout.class);
    viewCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivSubject = Utils.findRequiredViewAsType(source, R.id.iv_subject, "field 'ivSubject'", ImageView.class);
    target.tvSubjectLabel = Utils.findRequiredViewAsType(source, R.id.tv_subject_label, "field 'tvSubjectLabel'", TextView.class);
    target.rvSubject = Utils.findRequiredViewAsType(source, R.id.rv_subject, "field 'rvSubject'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run; this check turns a second call into an
    // IllegalStateException instead of a NullPointerException on the listener views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivTopbarLeft = null;
    target.llTopbarLeft = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.ivExam = null;
    target.tvExamLabel = null;
    target.tvExamValue = null;
    target.llExam = null;
    target.ivCity = null;
    target.tvCityLabel = null;
    target.tvCityValue = null;
    target.llCity = null;
    target.ivSubject = null;
    target.tvSubjectLabel = null;
    target.rvSubject = null;

    // Clearing the listeners drops the anonymous classes' hold on target, so these views no longer
    // keep the activity reachable.
    viewTopbarLeft.setOnClickListener(null);
    viewTopbarLeft = null;
    viewExam.setOnClickListener(null);
    viewExam = null;
    viewCity.setOnClickListener(null);
    viewCity = null;

    this.target = null;
  }
}
