/*
 * Binds UserPortfolioActivity's views by id from a source view and sends taps on the back icon and
 * the subject-group menu to onViewClicked. The constructor fills each annotated field of the
 * activity, failing through Utils when a required view is missing or has the wrong type. It keeps
 * the two clickable views so their listeners can be removed later. unbind reverses all of this and
 * may run only once, because it clears target.
 */
package cn.net.eldatia.zjt.units.user_portfolio.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.flyco.tablayout.SlidingTabLayout;

public class UserPortfolioActivity_ViewBinding<T extends UserPortfolioActivity> implements Unbinder {
    /**
     * Activity being bound; a null target marks the bindings as already cleared.
     */
    protected T target;
    /**
     * Clickable views kept so unbind can detach their listeners.
     */
    private View topbarLeftView;
    private View tabMenuView;
    @UiThread
    public UserPortfolioActivity_ViewBinding(final T target, View source) {
        this.target = target;
        View view1 = Utils.findRequiredView(source, R.id.iv_topbar_left, "field 'ivTopbarLeft' and method 'onViewClicked'");
        target.ivTopbarLeft = Utils.castView(view1, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
        topbarLeftView = view1;
        // The debouncing listener ignores rapid repeated taps, so one quick double tap triggers
        // onViewClicked only once.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.homeLocationtext = Utils.findRequiredViewAsType(source, R.id.home_locationtext, "field 'homeLocationtext'", TextView.class);
        target.homeTabmarkline = Utils.findRequiredViewAsType(source, R.id.home_tabmarkline, "field 'homeTabmarkline'", TextView.class);
        target.homeTabtitle = Utils.findRequiredViewAsType(source, R.id.home_tabtitle, "field 'homeTabtitle'", TextView.class);
        target.ivSelectSubject = Utils.findRequiredViewAsType(source, R.id.iv_select_subject, "field 'ivSelectSubject'", ImageView.class);
        View view2 = Utils.findRequiredView(source, R.id.home_tabmenu, "field 'homeTabmenu' and method 'onViewClicked'");
        target.homeTabmenu = Utils.castView(view2, R.id.home_tabmenu, "field 'homeTabmenu'", LinearLayout.class);
        tabMenuView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
        target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.homeTab = Utils.findRequiredViewAsType(source, R.id.home_tab, "field 'homeTab'", SlidingTabLayout.class);
        target.homeViewpager = Utils.findRequiredViewAsType(source, R.id.home_viewpager, "field 'homeViewpager'", ViewPager.class);
        target.activityUserPortfolio = Utils.findRequiredViewAsType(source, R.id.activity_user_portfolio, "field 'activityUserPortfolio'", LinearLayout.class);
        target.llBg = Utils.findRequiredViewAsType(source, R.id.ll_bg, "field 'llBg'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            // A second unbind finds target already null and fails here.
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.ivTopbarLeft = null;
        target.tvTitle = null;
        target.homeLocationtext = null;
        target.homeTabmarkline = null;
        target.homeTabtitle = null;
        target.ivSelectSubject = null;
        target.homeTabmenu = null;
        target.tvDay = null;
        target.tvNum = null;
        target.tvTime = null;
        target.homeTab = null;
        target.homeViewpager = null;
        target.activityUserPortfolio = null;
        target.llBg = null;
        // Clearing the listeners drops the anonymous classes that capture target, so the views no
        // longer reach the activity.
        topbarLeftView.setOnClickListener(null);
        topbarLeftView = null;
        tabMenuView.setOnClickListener(null);
        tabMenuView = null;

        // Marks the binding as cleared for the check at the top of unbind.
        this.target = null;
    }
}
