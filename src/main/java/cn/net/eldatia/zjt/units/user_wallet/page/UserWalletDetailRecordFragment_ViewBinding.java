/*
 * Binds UserWalletDetailRecordFragment's record list field to the erv_record view in its layout
 * and clears it again on unbind.
 */
package cn.net.eldatia.zjt.units.user_wallet.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.jude.easyrecyclerview.EasyRecyclerView;

public class UserWalletDetailRecordFragment_ViewBinding<T extends UserWalletDetailRecordFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UserWalletDetailRecordFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if erv_record is missing from the layout or is not an EasyRecyclerView.
    target.ervRecord = Utils.findRequiredViewAsType(source, R.id.erv_record, "field 'ervRecord'", EasyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ervRecord = null;

    this.target = null;
  }
}
