/*
 * Binds the three view fields of StartupActivity to views found by id under a root view, and
 * clears them again on unbind.
 */
package cn.net.eldatia.zjt.units.startup.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class StartupActivity_ViewBinding<T extends StartupActivity> implements Unbinder {
  protected T target;

  @UiThread
  public StartupActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the layout or if the view has a different type.
    target.shuaxinText = Utils.findRequiredViewAsType(source, R.id.shuaxin_text, "field 'shuaxinText'", TextView.class);
    target.shuaxinButton = Utils.findRequiredViewAsType(source, R.id.shuaxin_button, "field 'shuaxinButton'", Button.class);
    target.shuaxinLinear = Utils.findRequiredViewAsType(source, R.id.shuaxin_linear, "field 'shuaxinLinear'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.shuaxinText = null;
    target.shuaxinButton = null;
    target.shuaxinLinear = null;

    this.target = null;
  }
}
