/*
 * Connects AddressEditActivity's view fields and click handler to a view tree. The constructor
 * finds each view by id in source, casts it to the field's type and assigns it on the target. Five
 * of these views also get a DebouncingOnClickListener that forwards to target.onClick, and they
 * are kept in private fields. unbind clears every field on the target, removes those five
 * listeners and drops the target, so a second unbind throws.
 */
package cn.net.eldatia.zjt.units.user_address.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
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
import cn.net.eldatia.zjt.widgets.switchbutton.SwitchButton;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Writes the target's fields directly, so those fields must not be private; T lets a subclass of
 * the activity use this binding.
 */
public class AddressEditActivity_ViewBinding<T extends AddressEditActivity> implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * The clickable views are kept here only so that unbind can remove their listeners.
   */
  private View llTopbarLeftView;

  private View etRegionView;

  private View llRegionView;

  private View llDefaultView;

  private View btnSaveView;

  @UiThread
  public AddressEditActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view, which is found, cast into its field, stored for unbind and
    // given a listener.
    View view;
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "field 'llTopbarLeft' and method 'onClick'");
    target.llTopbarLeft = Utils.castView(view, R.id.ll_topbar_Left, "field 'llTopbarLeft'", LinearLayout.class);
    llTopbarLeftView = view;
    // The debouncing listener ignores further clicks until a re-enable posted to the main thread
    // runs, then passes the clicked view to target.onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
    target.ivTopbarMiddle = Utils.findRequiredViewAsType(source, R.id.iv_topbar_middle, "field 'ivTopbarMiddle'", ImageView.class);
    target.llMiddleType1 = Utils.findRequiredViewAsType(source, R.id.ll_middle_type1, "field 'llMiddleType1'", LinearLayout.class);
    target.stlMiddle = Utils.findRequiredViewAsType(source, R.id.stl_middle, "field 'stlMiddle'", SmartTabLayout.class);
    target.llMiddleType2 = Utils.findRequiredViewAsType(source, R.id.ll_middle_type2, "field 'llMiddleType2'", LinearLayout.class);
    target.flTopbarMiddle = Utils.findRequiredViewAsType(source, R.id.fl_topbar_middle, "field 'flTopbarMiddle'", FrameLayout.class);
    target.ivTopbarRight = Utils.findRequiredViewAsType(source, R.id.iv_topbar_right, "field 'ivTopbarRight'", ImageView.class);
    target.tvTopbarRight = Utils.findRequiredViewAsType(source, R.id.tv_topbar_right, "field 'tvTopbarRight'", TextView.class);
    target.llTopbarRight = Utils.findRequiredViewAsType(source, R.id.ll_topbar_right, "field 'llTopbarRight'", LinearLayout.class);
    // Underlines are bound as plain View, so no cast check applies.
    target.topbarUnderline = Utils.findRequiredView(source, R.id.topbar_underline, "field 'topbarUnderline'");
    target.barLayout = Utils.findRequiredViewAsType(source, R.id.bar_layout, "field 'barLayout'", RelativeLayout.class);
    target.tvConsigneeDes = Utils.findRequiredViewAsType(source, R.id.tv_consignee_des, "field 'tvConsigneeDes'", TextView.class);
    target.etConsignee = Utils.findRequiredViewAsType(source, R.id.et_consignee, "field 'etConsignee'", EditText.class);
    target.underline = Utils.findRequiredView(source, R.id.underline, "field 'underline'");
    target.tvPhoneDes = Utils.findRequiredViewAsType(source, R.id.tv_phone_des, "field 'tvPhoneDes'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.underline2 = Utils.findRequiredView(source, R.id.underline2, "field 'underline2'");
    target.tvRegionDes = Utils.findRequiredViewAsType(source, R.id.tv_region_des, "field 'tvRegionDes'", TextView.class);
    // etRegion is bound as a TextView; a tap on it opens the region picker through onClick.
    view = Utils.findRequiredView(source, R.id.et_region, "field 'etRegion' and method 'onClick'");
    target.etRegion = Utils.castView(view, R.id.et_region, "field 'etRegion'", TextView.class);
    etRegionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // ll_region is wired to onClick as well, where its case takes no action.
    view = Utils.findRequiredView(source, R.id.ll_region, "field 'llRegion' and method 'onClick'");
    target.llRegion = Utils.castView(view, R.id.ll_region, "field 'llRegion'", LinearLayout.class);
    llRegionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.underline3 = Utils.findRequiredView(source, R.id.underline3, "field 'underline3'");
    target.tvAddressDes = Utils.findRequiredViewAsType(source, R.id.tv_address_des, "field 'tvAddressDes'", TextView.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    target.underline4 = Utils.findRequiredView(source, R.id.underline4, "field 'underline4'");
    target.tvDefaultDes = Utils.findRequiredViewAsType(source, R.id.tv_default_des, "field 'tvDefaultDes'", TextView.class);
    target.switchDefaultAddress = Utils.findRequiredViewAsType(source, R.id.switch_default_address, "field 'switchDefaultAddress'", SwitchButton.class);
    // Taps on the default row reach onClick, which flips the switch.
    view = Utils.findRequiredView(source, R.id.ll_default, "field 'llDefault' and method 'onClick'");
    target.llDefault = Utils.castView(view, R.id.ll_default, "field 'llDefault'", LinearLayout.class);
    llDefaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.underline5 = Utils.findRequiredView(source, R.id.underline5, "field 'underline5'");
    // A tap on the save button reaches submitAddress through onClick.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", StateButton.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.activityAddressEdit = Utils.findRequiredViewAsType(source, R.id.activity_address_edit, "field 'activityAddressEdit'", LinearLayout.class);
    target.llConsignee = Utils.findRequiredViewAsType(source, R.id.ll_consignee, "field 'llConsignee'", LinearLayout.class);
    target.llPhone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
    target.llAddress = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'llAddress'", LinearLayout.class);
  }

  /**
   * Marked CallSuper, so any overriding binding must call this to clear these fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of passing silently.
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
    target.tvConsigneeDes = null;
    target.etConsignee = null;
    target.underline = null;
    target.tvPhoneDes = null;
    target.etPhone = null;
    target.underline2 = null;
    target.tvRegionDes = null;
    target.etRegion = null;
    target.llRegion = null;
    target.underline3 = null;
    target.tvAddressDes = null;
    target.etAddress = null;
    target.underline4 = null;
    target.tvDefaultDes = null;
    target.switchDefaultAddress = null;
    target.llDefault = null;
    target.underline5 = null;
    target.btnSave = null;
    target.activityAddressEdit = null;
    target.llConsignee = null;
    target.llPhone = null;
    target.llAddress = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // callbacks into the target.
    llTopbarLeftView.setOnClickListener(null);
    llTopbarLeftView = null;
    etRegionView.setOnClickListener(null);
    etRegionView = null;
    llRegionView.setOnClickListener(null);
    llRegionView = null;
    llDefaultView.setOnClickListener(null);
    llDefaultView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;

    // Clearing target last makes any later unbind call hit the check above.
    this.target = null;
  }
}
