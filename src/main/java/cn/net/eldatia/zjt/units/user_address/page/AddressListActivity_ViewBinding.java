/*
 * Binds the views of AddressListActivity to its fields and connects the top bar's left area and
 * the add button to its onClick. The constructor looks up each view by id in the given root and
 * assigns it into the target, keeping the two clickable views so unbind can detach their
 * listeners. unbind reverses all of this, clearing every field and listener, and may run only once
 * per binding.
 */
package cn.net.eldatia.zjt.units.user_address.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.widgets.StateButton;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class AddressListActivity_ViewBinding<T extends AddressListActivity>
        implements Unbinder {
    /**
     * Set to null by unbind; a null target marks the binding as already released.
     */
    protected T target;

    /**
     * Held only so unbind can remove the click listener set on it.
     */
    private View llTopbarLeftView;

    private View btnAddView;

    @UiThread
    public AddressListActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, if the id is missing or the view has
        // another type, so layout and fields must stay in step.
        target.ivTopbarLeft = Utils.findRequiredViewAsType(
                source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
        // For a view that also gets a click handler, the view is found first and then cast, so the
        // same reference can carry the listener.
        View view = Utils.findRequiredView(
                source, R.id.ll_topbar_Left, "field 'llTopbarLeft' and method 'onClick'");
        target.llTopbarLeft = Utils.castView(
                view,
                R.id.ll_topbar_Left,
                "field 'llTopbarLeft'", LinearLayout.class);
        llTopbarLeftView = view;
        // The debouncing listener ignores clicks arriving in quick succession, so a fast double
        // tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvTopbarTitle = Utils.findRequiredViewAsType(
                source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
        target.ivTopbarMiddle = Utils.findRequiredViewAsType(
                source, R.id.iv_topbar_middle, "field 'ivTopbarMiddle'", ImageView.class);
        target.llMiddleType1 = Utils.findRequiredViewAsType(
                source, R.id.ll_middle_type1, "field 'llMiddleType1'", LinearLayout.class);
        target.stlMiddle = Utils.findRequiredViewAsType(
                source, R.id.stl_middle, "field 'stlMiddle'", SmartTabLayout.class);
        target.llMiddleType2 = Utils.findRequiredViewAsType(
                source, R.id.ll_middle_type2, "field 'llMiddleType2'", LinearLayout.class);
        target.flTopbarMiddle = Utils.findRequiredViewAsType(
                source, R.id.fl_topbar_middle, "field 'flTopbarMiddle'", FrameLayout.class);
        target.ivTopbarRight = Utils.findRequiredViewAsType(
                source, R.id.iv_topbar_right, "field 'ivTopbarRight'", ImageView.class);
        target.tvTopbarRight = Utils.findRequiredViewAsType(
                source, R.id.tv_topbar_right, "field 'tvTopbarRight'", TextView.class);
        target.llTopbarRight = Utils.findRequiredViewAsType(
                source, R.id.ll_topbar_right, "field 'llTopbarRight'", LinearLayout.class);
        // topbarUnderline is a plain View, so no cast is needed.
        target.topbarUnderline = Utils.findRequiredView(
                source, R.id.topbar_underline, "field 'topbarUnderline'");
        target.barLayout = Utils.findRequiredViewAsType(
                source, R.id.bar_layout, "field 'barLayout'", RelativeLayout.class);
        target.ervAddress = Utils.findRequiredViewAsType(
                source, R.id.erv_address, "field 'ervAddress'", EasyRecyclerView.class);
        // The local variable view is reused for the second clickable view.
        view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onClick'");
        target.btnAdd = Utils.castView(
                view,
                R.id.btn_add,
                "field 'btnAdd'", StateButton.class);
        btnAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.activityAddressList = Utils.findRequiredViewAsType(
                source, R.id.activity_address_list, "field 'activityAddressList'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivTopbarLeft = null;
        target.llTopbarLeft = null;
        target.tvTopbarTitle = null;
        target.ivTopbarMiddle = null;
        target.llMiddleType1 = null;
        target.stlMiddle = null;
        target.llMiddleType2 = null;
        target.flTopbarMiddle = null;
        target.ivTopbarRight = null;
        target.tvTopbarRight = null;
        target.llTopbarRight = null;
        target.topbarUnderline = null;
        target.barLayout = null;
        target.ervAddress = null;
        target.btnAdd = null;
        target.activityAddressList = null;

        // Listeners are removed before the references are dropped, so the views no longer hold
        // callbacks into the activity.
        llTopbarLeftView.setOnClickListener(null);
        llTopbarLeftView = null;
        btnAddView.setOnClickListener(null);
        btnAddView = null;

        // Dropping the target last is what makes a repeated unbind fail the check above.
        this.target = null;
    }
}
