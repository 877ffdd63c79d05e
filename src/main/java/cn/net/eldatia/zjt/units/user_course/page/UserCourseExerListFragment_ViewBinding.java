/*
 * Connects the fragment's elvExer field to the view with id elv_exer inside the given root,
 * failing if that view is absent or of another type, and clears the field on unbind. A second
 * unbind throws IllegalStateException because the target reference is cleared after the first.
 */
package cn.net.eldatia.zjt.units.user_course.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.NestedExpandaleListView;

public class UserCourseExerListFragment_ViewBinding<T extends UserCourseExerListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UserCourseExerListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.elvExer = Utils.findRequiredViewAsType(source, R.id.elv_exer, "field 'elvExer'", NestedExpandaleListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.elvExer = null;

    this.target = null;
  }
}
