/*
 * Looks up the activity's four bound views by id inside source and assigns them to its fields;
 * findRequiredViewAsType fails if a view is missing or has another type. unbind nulls those fields
 * and the stored target, so a second unbind throws IllegalStateException.
 */
package cn.net.eldatia.zjt.units.user_course_live.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.dl7.player.media.IjkPlayerView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class UserCourseLiveActivity_ViewBinding<T extends UserCourseLiveActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public UserCourseLiveActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'mPlayerView'", IjkPlayerView.class);
    target.stlLabel = Utils.findRequiredViewAsType(source, R.id.stl_label, "field 'stlLabel'", SmartTabLayout.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPager.class);
    target.activityUserCourseLive = Utils.findRequiredViewAsType(source, R.id.activity_user_course_live, "field 'activityUserCourseLive'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPlayerView = null;
    target.stlLabel = null;
    target.vpContent = null;
    target.activityUserCourseLive = null;

    this.target = null;
  }
}
