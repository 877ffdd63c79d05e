/*
 * Looks up the three views a UserWrongFragment needs in an inflated view and assigns them to its
 * fields. unbind clears them again.
 */
package cn.net.eldatia.zjt.units.user_wrongs.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.NestedExpandaleListView;

public class UserWrongFragment_ViewBinding<T extends UserWrongFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UserWrongFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws when the id is missing or the view has another type; the quoted text names the field
    // in that error.
    target.expandListView = Utils.findRequiredViewAsType(source, R.id.expand_list_view, "field 'expandListView'", NestedExpandaleListView.class);
    target.flUserNoteContainer = Utils.findRequiredViewAsType(source, R.id.fl_user_note_container, "field 'flUserNoteContainer'", FrameLayout.class);
    target.elvContainer = Utils.findRequiredViewAsType(source, R.id.elv_container, "field 'elvContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is nulled at the end, a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.expandListView = null;
    target.flUserNoteContainer = null;
    target.elvContainer = null;

    this.target = null;
  }
}
