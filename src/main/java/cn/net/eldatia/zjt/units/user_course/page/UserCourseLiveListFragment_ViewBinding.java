/*
 * Connects the fragment's ervLive field to the view with id erv_live inside the given root,
 * failing if that view is absent or of another type, and clears the field on unbind; a second
 * unbind throws IllegalStateException.
 */
package cn.net.eldatia.zjt.units.user_course.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.jude.easyrecyclerview.EasyRecyclerView;

public class UserCourseLiveListFragment_ViewBinding<T extends UserCourseLiveListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UserCourseLiveListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.ervLive = Utils.findRequiredViewAsType(source, R.id.erv_live, "field 'ervLive'", EasyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ervLive = null;

    this.target = null;
  }
}
