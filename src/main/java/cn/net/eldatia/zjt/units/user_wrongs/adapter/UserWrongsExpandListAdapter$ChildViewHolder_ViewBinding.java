/*
 * Finds each view that a child-row holder needs in an inflated row, stores it in the holder's
 * fields, and clears those fields again on request. The constructor resolves every view by id from
 * the source row and fails at once if a required view is missing or has the wrong type. It keeps
 * the holder as its target. unbind then sets the same fields and the target to null, so it can
 * succeed only once per binding.
 */
package cn.net.eldatia.zjt.units.user_wrongs.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.NumberProgressBar;

/**
 * T is bounded by ChildViewHolder, so the binding writes directly into that holder's
 * package-visible fields.
 */
public class UserWrongsExpandListAdapter$ChildViewHolder_ViewBinding<T extends UserWrongsExpandListAdapter.ChildViewHolder> implements Unbinder {
  /**
   * This is the holder being filled. The constructor sets it and unbind clears it, and a null
   * value here is how a repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public UserWrongsExpandListAdapter$ChildViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes a field description, which goes into the error message if the id is
    // missing from the row or the view cannot be cast to the requested class.
    target.ivDot = Utils.findRequiredViewAsType(source, R.id.iv_dot, "field 'ivDot'", ImageView.class);
    // The two line views are looked up without a type, so any View in the layout is accepted for
    // them.
    target.bottomLine = Utils.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
    target.topLine = Utils.findRequiredView(source, R.id.top_line, "field 'topLine'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tvLeftConsolidate = Utils.findRequiredViewAsType(source, R.id.tv_left_consolidate, "field 'tvLeftConsolidate'", TextView.class);
    target.tvLeftConsolidateCount = Utils.findRequiredViewAsType(source, R.id.tv_left_consolidate_count, "field 'tvLeftConsolidateCount'", TextView.class);
    target.tvLeftConsolidateUnit = Utils.findRequiredViewAsType(source, R.id.tv_left_consolidate_unit, "field 'tvLeftConsolidateUnit'", TextView.class);
    target.llWrongLeftConsolidate = Utils.findRequiredViewAsType(source, R.id.ll_wrong_left_consolidate, "field 'llWrongLeftConsolidate'", LinearLayout.class);
    target.tvRightConsolidate = Utils.findRequiredViewAsType(source, R.id.tv_right_consolidate, "field 'tvRightConsolidate'", TextView.class);
    target.tvRightConsolidateCount = Utils.findRequiredViewAsType(source, R.id.tv_right_consolidate_count, "field 'tvRightConsolidateCount'", TextView.class);
    target.tvRightConsolidateUnit = Utils.findRequiredViewAsType(source, R.id.tv_right_consolidate_unit, "field 'tvRightConsolidateUnit'", TextView.class);
    target.llWrongRightConsolidate = Utils.findRequiredViewAsType(source, R.id.ll_wrong_right_consolidate, "field 'llWrongRightConsolidate'", LinearLayout.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
    target.npbConsolidate = Utils.findRequiredViewAsType(source, R.id.npb_consolidate, "field 'npbConsolidate'", NumberProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds the target already null and throws here, instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivDot = null;
    target.bottomLine = null;
    target.topLine = null;
    target.title = null;
    target.tvLeftConsolidate = null;
    target.tvLeftConsolidateCount = null;
    target.tvLeftConsolidateUnit = null;
    target.llWrongLeftConsolidate = null;
    target.tvRightConsolidate = null;
    target.tvRightConsolidateCount = null;
    target.tvRightConsolidateUnit = null;
    target.llWrongRightConsolidate = null;
    target.llContainer = null;
    target.npbConsolidate = null;

    // The holder reference is dropped last, after every field is cleared, so the null check above
    // catches any later call.
    this.target = null;
  }
}
