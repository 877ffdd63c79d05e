/*
 * Wires UserAreaActivity's four view fields and its left topbar tap to the views found under a
 * root view. unbind undoes all of this and can run only once.
 */
package cn.net.eldatia.zjt.units.user_area.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class UserAreaActivity_ViewBinding<T extends UserAreaActivity> implements Unbinder {
  protected T target;

  private View viewTopbarLeft;

  @UiThread
  public UserAreaActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that id, and the quoted name appears in the
    // message. The AsType variants also check that the view is of the expected class.
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
    target.topbarUnderline = Utils.findRequiredView(source, R.id.topbar_underline, "field 'topbarUnderline'");
    target.usertitleRecyclist = Utils.findRequiredViewAsType(source, R.id.usertitle_recyclist, "field 'usertitleRecyclist'", RecyclerView.class);
    viewTopbarLeft = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so a burst of taps
    // calls onViewClicked only once.
    viewTopbarLeft.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of the first unbind, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivTopbarLeft = null;
    target.tvTopbarTitle = null;
    target.topbarUnderline = null;
    target.usertitleRecyclist = null;

    // The click listener is removed before the reference is dropped, so the view no longer calls
    // into the activity.
    viewTopbarLeft.setOnClickListener(null);
    viewTopbarLeft = null;

    this.target = null;
  }
}
