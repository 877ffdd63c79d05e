/*
 * Butter Knife binding for the detail activity. The constructor looks up each of the fifteen views
 * by id in the source view and assigns it to the matching field of the activity. unbind nulls
 * those same fields and drops the target, so a binding can be unbound once.
 */
package cn.net.eldatia.zjt.units.user_course.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.appbar.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.ViewPagerForScrollView;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * The type parameter lets subclasses of the activity reuse this binding.
 */
public class UserCourseDetailActivity_ViewBinding<T extends UserCourseDetailActivity> implements Unbinder {
    protected T target;

    @UiThread
    public UserCourseDetailActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
        target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
        // Uses the untyped lookup because topbarUnderline is declared as a plain View.
        target.topbarUnderline = Utils.findRequiredView(source, R.id.topbar_underline, "field 'topbarUnderline'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvViewNum = Utils.findRequiredViewAsType(source, R.id.tv_view_num, "field 'tvViewNum'", TextView.class);
        target.ivAdv = Utils.findRequiredViewAsType(source, R.id.iv_adv, "field 'ivAdv'", ImageView.class);
        target.llAreaInfo = Utils.findRequiredViewAsType(source, R.id.ll_area_info, "field 'llAreaInfo'", LinearLayout.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.stlLabel = Utils.findRequiredViewAsType(source, R.id.stl_label, "field 'stlLabel'", SlidingTabLayout.class);
        target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPagerForScrollView.class);
        target.tvSupName = Utils.findRequiredViewAsType(source, R.id.tv_sup_name, "field 'tvSupName'", TextView.class);
        target.tvSupSummary = Utils.findRequiredViewAsType(source, R.id.tv_sup_summary, "field 'tvSupSummary'", TextView.class);
        target.tv_school = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'tv_school'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // The target is cleared at the end of the first call, so a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivTopbarLeft = null;
        target.tvTopbarTitle = null;
        target.topbarUnderline = null;
        target.tvTitle = null;
        target.tvSubtitle = null;
        target.tvTime = null;
        target.tvViewNum = null;
        target.ivAdv = null;
        target.llAreaInfo = null;
        target.appBarLayout = null;
        target.stlLabel = null;
        target.vpContent = null;
        target.tvSupName = null;
        target.tvSupSummary = null;
        target.tv_school = null;

        // Clearing the target is what makes a repeated unbind detectable.
        this.target = null;
    }
}
