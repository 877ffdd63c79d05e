/*
 * Binds the activity's view fields to views looked up by id in the given root, and clears them
 * again on unbind. Each lookup goes through Butter Knife's findRequiredViewAsType, which fails
 * with a message naming the field when the view is missing or has another type, so the layout must
 * contain all eleven ids. The binding keeps its target until unbind sets every bound field and the
 * target to null.
 */
package cn.net.eldatia.zjt.units.user_course_vod.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.dl7.player.media.IjkPlayerView;

public class UserCourseVodActivity_ViewBinding<T extends UserCourseVodActivity> implements Unbinder {

    /**
     * Held from construction until unbind; null afterwards marks the bindings as cleared.
     */
    protected T target;

    @UiThread
    public UserCourseVodActivity_ViewBinding(T target, View source) {
        this.target = target;
        // Assigns the activity's package-private fields directly, so those fields must not become
        // private.
        target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'",
                ViewPager.class);
        target.activityUserCourseVod = Utils.findRequiredViewAsType(source, R.id.activity_user_course_vod,
                "field 'activityUserCourseVod'", LinearLayout.class);
        target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'mPlayerView'",
                IjkPlayerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvTitle'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.tvCacheLabel = Utils.findRequiredViewAsType(source, R.id.tv_cache_label, "field 'tvCacheLabel'",
                TextView.class);
        target.ivCache = Utils.findRequiredViewAsType(source, R.id.iv_cache, "field 'ivCache'",
                ImageView.class);
        target.tvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvCache'", TextView.class);
        target.stlLabel = Utils.findRequiredViewAsType(source, R.id.stl_label, "field 'stlLabel'",
                TabLayout.class);
        target.llCache = Utils.findRequiredViewAsType(source, R.id.ll_cache, "field 'llCache'",
                LinearLayout.class);
        target.llView = Utils.findRequiredViewAsType(source, R.id.ll_no_item, "field 'llView'",
                LinearLayout.class);

    }


    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.vpContent = null;
        target.activityUserCourseVod = null;
        target.mPlayerView = null;
        target.tvTitle = null;
        target.tvDesc = null;
        target.tvCacheLabel = null;
        target.ivCache = null;
        target.tvCache = null;
        target.stlLabel = null;
        target.llCache = null;
        target.llView = null;

        // Clearing the target last keeps the check above working and drops the reference to the
        // activity.
        this.target = null;
    }
}
