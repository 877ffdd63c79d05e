/*
 * Connects a DisableFragment to its inflated layout. The constructor looks up the recycler view
 * and the empty-state frame in the source view and stores them in the fragment's fields. unbind
 * clears those fields and then its own target reference.
 */
package cn.net.eldatia.zjt.units.coupon_my.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class DisableFragment_ViewBinding<T extends DisableFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DisableFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rv'", RecyclerView.class);
    target.flNoItem = Utils.findRequiredViewAsType(source, R.id.fl_no_item, "field 'flNoItem'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of this method, so a second unbind call throws here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rv = null;
    target.flNoItem = null;

    this.target = null;
  }
}
