/*
 * Points the fragment's elvExer field at the R.id.elv_exer view under the given root, throwing if
 * the id is missing or not an ExpandableListView. unbind clears the field and the target, and a
 * second call throws.
 */
package cn.net.eldatia.zjt.units.user_question_set.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class UserQuestionExerListFragment_ViewBinding<T extends UserQuestionExerListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UserQuestionExerListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.elvExer = Utils.findRequiredViewAsType(source, R.id.elv_exer, "field 'elvExer'", ExpandableListView.class);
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
