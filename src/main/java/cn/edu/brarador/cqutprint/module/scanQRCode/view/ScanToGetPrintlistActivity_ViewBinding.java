/*
 * Binds the single TopBar of ScanToGetPrintlistActivity into its field, from either the activity's
 * window root or a given view, and nulls it in unbind.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.uilib.TopBar;

public class ScanToGetPrintlistActivity_ViewBinding implements Unbinder {
  private ScanToGetPrintlistActivity target;

  @UiThread
  public ScanToGetPrintlistActivity_ViewBinding(ScanToGetPrintlistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanToGetPrintlistActivity_ViewBinding(ScanToGetPrintlistActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", TopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanToGetPrintlistActivity target = this.target;
    // Rejects a second unbind; target is reset just below, so only the first call gets past this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
  }
}
