/*
 * Connects UserFavoFragment's three @BindView fields to the views with matching ids in the
 * inflated layout, and clears them again. The constructor looks up each view and checks its type;
 * unbind sets the fields to null and then drops the target, so a second unbind throws.
 */
package cn.net.eldatia.zjt.units.user_favorite.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.NestedExpandaleListView;

public class UserFavoFragment_ViewBinding<T extends UserFavoFragment> implements Unbinder {
    protected T target;

    @UiThread
    public UserFavoFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type, naming
        // the field in the message.
        target.expandListView = Utils.findRequiredViewAsType(source, R.id.expand_list_view, "field 'expandListView'", NestedExpandaleListView.class);
        target.flUserNoteContainer = Utils.findRequiredViewAsType(source, R.id.fl_user_note_container, "field 'flUserNoteContainer'", FrameLayout.class);
        target.elvContainer = Utils.findRequiredViewAsType(source, R.id.elv_container, "field 'elvContainer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran once on this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.expandListView = null;
        target.flUserNoteContainer = null;
        target.elvContainer = null;

        this.target = null;
    }
}
