/*
 * Butter Knife view binding for UserCourseVodListDetailFragment: the constructor finds the list,
 * container and no-item views in source by id and stores them in the fragment's fields, and unbind
 * sets those fields back to null. Each lookup throws when a view is missing or of the wrong type.
 */
package cn.net.eldatia.zjt.ui.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class UserCourseVodListDetailFragment_ViewBinding<T extends UserCourseVodListDetailFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UserCourseVodListDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.elvVod = Utils.findRequiredViewAsType(source, R.id.elv_vod, "field 'elvVod'", ExpandableListView.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.fl_no_item = Utils.findRequiredViewAsType(source, R.id.no_item, "field 'fl_no_item'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.elvVod = null;
    target.flContainer = null;
    target.fl_no_item = null;

    this.target = null;
  }
}
