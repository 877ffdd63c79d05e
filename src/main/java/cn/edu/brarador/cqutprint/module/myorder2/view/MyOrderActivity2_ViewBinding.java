/*
 * Fills MyOrderActivity2's three annotated view fields by looking up their ids in a source view,
 * by default the activity's window decor view, and sets them back to null on unbind.
 */
package cn.edu.brarador.cqutprint.module.myorder2.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.uilib.TopBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class MyOrderActivity2_ViewBinding implements Unbinder {
  private MyOrderActivity2 target;

  @UiThread
  public MyOrderActivity2_ViewBinding(MyOrderActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyOrderActivity2_ViewBinding(MyOrderActivity2 target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.expandableListView = Utils.findRequiredViewAsType(source, R.id.expandableListView, "field 'expandableListView'", ExpandableListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", RefreshLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", TopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyOrderActivity2 target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandableListView = null;
    target.refreshLayout = null;
    target.topBar = null;
  }
}
