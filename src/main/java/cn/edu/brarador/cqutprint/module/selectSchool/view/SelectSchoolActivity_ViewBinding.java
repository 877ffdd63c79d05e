/*
 * Fills six view fields of SelectSchoolActivity (a top bar, two ScrollListViews, two LinearLayouts
 * and a TextView) from a view tree, and unbind sets all six back to null. The lookups happen once,
 * so views swapped into the layout later do not show up in the fields.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.uilib.ScrollListView;
import cn.edu.brarador.cqutprint.uilib.TopBar;

public class SelectSchoolActivity_ViewBinding implements Unbinder {

  private SelectSchoolActivity target;

  @UiThread
  public SelectSchoolActivity_ViewBinding(SelectSchoolActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectSchoolActivity_ViewBinding(SelectSchoolActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", TopBar.class);
    // listView and listViewNearby use separate ids, so both lists must be in the layout even when
    // one is hidden. A missing one throws here.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ScrollListView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", LinearLayout.class);
    target.tvReLocation = Utils.findRequiredViewAsType(source, R.id.tv_reLocation, "field 'tvReLocation'", TextView.class);
    target.location_failed = Utils.findRequiredViewAsType(source, R.id.location_failed, "field 'location_failed'", LinearLayout.class);
    target.listViewNearby = Utils.findRequiredViewAsType(source, R.id.listViewNearby, "field 'listViewNearby'", ScrollListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectSchoolActivity target = this.target;
    // Guards against unbinding twice. Target is cleared before the view fields, so this check
    // alone decides whether a call proceeds.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.topBar = null;
    target.listView = null;
    target.searchLayout = null;
    target.tvReLocation = null;
    target.location_failed = null;
    target.listViewNearby = null;
  }
}
