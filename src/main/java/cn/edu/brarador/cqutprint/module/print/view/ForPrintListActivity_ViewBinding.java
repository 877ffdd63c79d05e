/*
 * Looks up eleven views of the activity by id under a root view, casts each to the type of its
 * field, and stores it in that field; unbind() nulls the same fields again. The one-argument
 * constructor uses the window's decor view as the root, so it can only find views once the
 * activity's content view has been set. Each lookup is required, so a missing id or a view of
 * another class fails while binding, with a message naming the field.
 */
package cn.edu.brarador.cqutprint.module.print.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;

/**
 * Fills the activity's eleven bound view fields from its layout and clears them again in unbind().
 * The footer views (money, coupons, select-all) are looked up by the activity itself.
 */
public class ForPrintListActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null after unbind(), which is how a second unbind() is detected.
   */
  private ForPrintListActivity target;

  @UiThread
  public ForPrintListActivity_ViewBinding(ForPrintListActivity target) {
    // The decor view holds the whole window content, so every id in the activity's layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForPrintListActivity_ViewBinding(ForPrintListActivity target, View source) {
    this.target = target;

    // Each call throws if the id is absent under source or the view is not of the given class; the
    // quoted string only goes into that error message.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvSchool = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'tvSchool'", TextView.class);
    target.ivDropDown = Utils.findRequiredViewAsType(source, R.id.iv_drop_down, "field 'ivDropDown'", ImageView.class);
    target.tv_complete = Utils.findRequiredViewAsType(source, R.id.tv_complete, "field 'tv_complete'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'btnPay'", Button.class);
    target.paymethod_status = Utils.findRequiredViewAsType(source, R.id.paymethod_status, "field 'paymethod_status'", TextView.class);
    target.rl1 = Utils.findRequiredViewAsType(source, R.id.rl1, "field 'rl1'", RelativeLayout.class);
    target.tvRealPay = Utils.findRequiredViewAsType(source, R.id.tv_real_pay, "field 'tvRealPay'", TextView.class);
    target.tvRealPayPoints = Utils.findRequiredViewAsType(source, R.id.tv_real_pay_points, "field 'tvRealPayPoints'", TextView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForPrintListActivity target = this.target;
    // The target is cleared before the fields are, so calling unbind() a second time throws
    // instead of quietly nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvSchool = null;
    target.ivDropDown = null;
    target.tv_complete = null;
    target.recyclerView = null;
    target.btnPay = null;
    target.paymethod_status = null;
    target.rl1 = null;
    target.tvRealPay = null;
    target.tvRealPayPoints = null;
    target.tvEmpty = null;
  }
}
