/*
 * Binds the playback-list fragment's single expandable list view by id and clears it on unbind,
 * which may be called only once.
 */
package cn.net.eldatia.zjt.units.user_course.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.NestedExpandaleListView;

public class UserCourseVodListFragment_ViewBinding<T extends UserCourseVodListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UserCourseVodListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if elv_vod is missing from source or is not a NestedExpandaleListView.
    target.elvVod = Utils.findRequiredViewAsType(source, R.id.elv_vod, "field 'elvVod'", NestedExpandaleListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.elvVod = null;

    this.target = null;
  }
}
