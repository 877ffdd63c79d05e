/*
 * Wires a UsableFragment to its inflated view. The constructor fills the list, the empty-state
 * frame, the redeem text, the header text and the two header icons. It also hooks a debouncing
 * click on the redeem text to onViewClicked. unbind nulls each field, removes that click listener
 * and clears the target, so the same binding cannot be unbound twice.
 */
package cn.net.eldatia.zjt.units.coupon_my.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class UsableFragment_ViewBinding<T extends UsableFragment> implements Unbinder {
  protected T target;

  private View convertCouponView;

  @UiThread
  public UsableFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.flNoItem = Utils.findRequiredViewAsType(source, R.id.fl_no_item, "field 'flNoItem'", FrameLayout.class);
    // The redeem view is found once and serves both as the tvConvertConpon field and as the click
    // source. It is kept in convertCouponView so that unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.tv_convert_conpon, "field 'tvConvertConpon' and method 'onViewClicked'");
    target.tvConvertConpon = Utils.castView(view, R.id.tv_convert_conpon, "field 'tvConvertConpon'", TextView.class);
    convertCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because target is nulled at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rv = null;
    target.flNoItem = null;
    target.tvConvertConpon = null;
    target.tvName = null;
    target.ivLeft = null;
    target.ivRight = null;

    convertCouponView.setOnClickListener(null);
    convertCouponView = null;

    this.target = null;
  }
}
