/*
 * Binds the CouponDetailActivity fields to views found in the content view, and routes clicks on
 * tv_use and ll_topbar_Left to onViewClicked. The constructor looks up each required view in
 * source; a missing view, or one of the wrong class, raises an error whose text names the field or
 * method that needed it. Both click listeners are DebouncingOnClickListener instances, which
 * ignore a second click that arrives before the first has been handled on the main thread. unbind
 * reverses all of this: it nulls every field it set on the activity, detaches both listeners and
 * then drops its own target. A second call to unbind throws, because the target is already null.
 * Any view field added to the activity needs a matching lookup here and a matching reset in
 * unbind.
 */
package cn.net.eldatia.zjt.units.coupon_details.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

public class CouponDetailActivity_ViewBinding<T extends CouponDetailActivity> implements Unbinder {
    /**
     * The activity being bound. It is set in the constructor and cleared last in unbind, so null
     * means the bindings have already been released.
     */
    protected T target;

    /**
     * Kept only so unbind can detach the listener; the top-bar container has no matching field on
     * the activity.
     */
    private View viewLlTopbarLeft;

    /**
     * Holds the same view as target.tvUse, so unbind can detach its listener after the field is
     * cleared.
     */
    private View viewTvUse;

    @UiThread
    public CouponDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
        target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
        target.topbarUnderline = Utils.findRequiredView(source, R.id.topbar_underline, "field 'topbarUnderline'");
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.ivDashed = Utils.findRequiredViewAsType(source, R.id.iv_dashed, "field 'ivDashed'", ImageView.class);
        target.tvValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'tvValue'", TextView.class);
        target.tvValueunit = Utils.findRequiredViewAsType(source, R.id.tv_valueunit, "field 'tvValueunit'", TextView.class);
        target.tvPreq = Utils.findRequiredViewAsType(source, R.id.tv_preq, "field 'tvPreq'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        // tv_use is looked up once as a plain View, then cast for the field, so the field and the
        // listener share one view.
        viewTvUse = Utils.findRequiredView(source, R.id.tv_use, "field 'tvUse' and method 'onViewClicked'");
        target.tvUse = Utils.castView(viewTvUse, R.id.tv_use, "field 'tvUse'", TextView.class);
        viewTvUse.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Each anonymous listener captures target, so the views keep the activity
                // reachable until the listeners are removed in unbind.
                target.onViewClicked(v);
            }
        });
        target.llViewTheme = Utils.findRequiredViewAsType(source, R.id.ll_view_theme, "field 'llViewTheme'", LinearLayout.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
        target.tvLabelDesc = Utils.findRequiredViewAsType(source, R.id.tv_label_desc, "field 'tvLabelDesc'", TextView.class);
        target.tvLabel2 = Utils.findRequiredViewAsType(source, R.id.tv_label2, "field 'tvLabel2'", TextView.class);
        target.tvLabel2Desc = Utils.findRequiredViewAsType(source, R.id.tv_label2_desc, "field 'tvLabel2Desc'", TextView.class);
        target.llViewWhite = Utils.findRequiredViewAsType(source, R.id.ll_view_white, "field 'llViewWhite'", LinearLayout.class);
        // The message names only the method, because this view is used for clicks and not stored
        // on the activity.
        viewLlTopbarLeft = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
        viewLlTopbarLeft.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind, or one after a failed bind, stops here rather than clearing fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivTopbarLeft = null;
        target.tvTopbarTitle = null;
        target.topbarUnderline = null;
        target.tvName = null;
        target.tvDesc = null;
        target.tvType = null;
        target.ivDashed = null;
        target.tvValue = null;
        target.tvValueunit = null;
        target.tvPreq = null;
        target.tvTime = null;
        target.tvUse = null;
        target.llViewTheme = null;
        target.tvLabel = null;
        target.tvLabelDesc = null;
        target.tvLabel2 = null;
        target.tvLabel2Desc = null;
        target.llViewWhite = null;

        // Listeners are removed before the references are dropped, so the views no longer point
        // back at the activity.
        viewTvUse.setOnClickListener(null);
        viewTvUse = null;
        viewLlTopbarLeft.setOnClickListener(null);
        viewLlTopbarLeft = null;

        // Cleared last; this is the value the null check above tests on any later call.
        this.target = null;
    }
}
