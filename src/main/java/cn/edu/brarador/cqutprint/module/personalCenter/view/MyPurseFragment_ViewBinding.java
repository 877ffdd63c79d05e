/*
 * Connects MyPurseFragment's view fields to the views of an inflated layout, routes clicks on
 * seven of those views to the fragment, and undoes both in unbind. The constructor looks up each
 * view under source by id, casts it, and stores it in the matching fragment field. Each clickable
 * view is also kept in a field of this class, so unbind can still detach its listener after the
 * fragment's fields are cleared. Construction and unbind are marked for the UI thread, and unbind
 * succeeds only once per instance.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.uilib.ResizableImageView;
import cn.edu.brarador.cqutprint.uilib.ScrollListView;
import cn.edu.brarador.cqutprint.uilib.TopBar;

public class MyPurseFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to reject a second call.
   */
  private MyPurseFragment target;

  /**
   * Kept apart from target.ly5yuan so unbind can still reach this view to detach its listener
   * after that fragment field is nulled; the next six fields serve the other clickable views the
   * same way.
   */
  private View view2131756345;

  private View view2131756348;

  private View view2131756351;

  private View view2131756354;

  private View view2131756357;

  private View view2131756360;

  private View view2131755850;

  /**
   * Every lookup is required: if source has no view with the id, or the view has the wrong class,
   * the call throws with the field name in its message, so the layout must hold every id below.
   * target is final because the anonymous listeners capture it.
   */
  @UiThread
  public MyPurseFragment_ViewBinding(final MyPurseFragment target, View source) {
    this.target = target;

    // Reused for each clickable view so one lookup can be cast into the fragment field, saved for
    // unbind and given a listener.
    View view;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", TopBar.class);
    target.tvPersonalPoints = Utils.findRequiredViewAsType(source, R.id.tv_personal_points, "field 'tvPersonalPoints'", TextView.class);
    target.tv5Yuan = Utils.findRequiredViewAsType(source, R.id.tv_5_yuan, "field 'tv5Yuan'", TextView.class);
    target.tv5YuanPoints = Utils.findRequiredViewAsType(source, R.id.tv_5_yuan_points, "field 'tv5YuanPoints'", TextView.class);
    target.tv10Yuan = Utils.findRequiredViewAsType(source, R.id.tv_10_yuan, "field 'tv10Yuan'", TextView.class);
    target.tv10YuanPoints = Utils.findRequiredViewAsType(source, R.id.tv_10_yuan_points, "field 'tv10YuanPoints'", TextView.class);
    target.tv20Yuan = Utils.findRequiredViewAsType(source, R.id.tv_20_yuan, "field 'tv20Yuan'", TextView.class);
    target.tv20YuanPoints = Utils.findRequiredViewAsType(source, R.id.tv_20_yuan_points, "field 'tv20YuanPoints'", TextView.class);
    target.tv30Yuan = Utils.findRequiredViewAsType(source, R.id.tv_30_yuan, "field 'tv30Yuan'", TextView.class);
    target.tv30YuanPoints = Utils.findRequiredViewAsType(source, R.id.tv_30_yuan_points, "field 'tv30YuanPoints'", TextView.class);
    target.tv50Yuan = Utils.findRequiredViewAsType(source, R.id.tv_50_yuan, "field 'tv50Yuan'", TextView.class);
    target.tv50YuanPoints = Utils.findRequiredViewAsType(source, R.id.tv_50_yuan_points, "field 'tv50YuanPoints'", TextView.class);
    target.tvOther = Utils.findRequiredViewAsType(source, R.id.tv_other, "field 'tvOther'", TextView.class);
    target.edtMoney = Utils.findRequiredViewAsType(source, R.id.edt_money, "field 'edtMoney'", EditText.class);
    // The description names both the field and the handler, so an error for a missing view reports
    // both.
    view = Utils.findRequiredView(source, R.id.ly_5yuan, "field 'ly5yuan' and method 'onClick'");
    target.ly5yuan = Utils.castView(view, R.id.ly_5yuan, "field 'ly5yuan'", LinearLayout.class);
    view2131756345 = view;
    // The debouncing listener drops a click that arrives before an earlier click's handling has
    // been re-enabled, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six amount rows share this one onClick and pass the clicked view, so the fragment
        // must tell the rows apart from p0.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_10yuan, "field 'ly10yuan' and method 'onClick'");
    target.ly10yuan = Utils.castView(view, R.id.ly_10yuan, "field 'ly10yuan'", LinearLayout.class);
    view2131756348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_20yuan, "field 'ly20yuan' and method 'onClick'");
    target.ly20yuan = Utils.castView(view, R.id.ly_20yuan, "field 'ly20yuan'", LinearLayout.class);
    view2131756351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_30yuan, "field 'ly30yuan' and method 'onClick'");
    target.ly30yuan = Utils.castView(view, R.id.ly_30yuan, "field 'ly30yuan'", LinearLayout.class);
    view2131756354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_50yuan, "field 'ly50yuan' and method 'onClick'");
    target.ly50yuan = Utils.castView(view, R.id.ly_50yuan, "field 'ly50yuan'", LinearLayout.class);
    view2131756357 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound between the rows but given no listener, so it needs no saved reference of its own.
    target.tvOtherPoints = Utils.findRequiredViewAsType(source, R.id.tv_other_points, "field 'tvOtherPoints'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ly_other, "field 'lyOther' and method 'onClick'");
    target.lyOther = Utils.castView(view, R.id.ly_other, "field 'lyOther'", LinearLayout.class);
    view2131756360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlAlipay = Utils.findRequiredViewAsType(source, R.id.rl_alipay, "field 'rlAlipay'", RelativeLayout.class);
    target.rlWxpay = Utils.findRequiredViewAsType(source, R.id.rl_wxpay, "field 'rlWxpay'", RelativeLayout.class);
    target.tvEquasPoints = Utils.findRequiredViewAsType(source, R.id.tv_equas_points, "field 'tvEquasPoints'", TextView.class);
    target.tvGitPoints = Utils.findRequiredViewAsType(source, R.id.tv_git_points, "field 'tvGitPoints'", TextView.class);
    target.rlInputMoney = Utils.findRequiredViewAsType(source, R.id.rl_input_money, "field 'rlInputMoney'", RelativeLayout.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ScrollListView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.ly1 = Utils.findRequiredViewAsType(source, R.id.ly1, "field 'ly1'", LinearLayout.class);
    target.ly2 = Utils.findRequiredViewAsType(source, R.id.ly2, "field 'ly2'", LinearLayout.class);
    target.activities_charge = Utils.findRequiredViewAsType(source, R.id.activities_charge, "field 'activities_charge'", LinearLayout.class);
    target.activities_charge_dtl = Utils.findRequiredViewAsType(source, R.id.activities_charge_dtl, "field 'activities_charge_dtl'", LinearLayout.class);
    target.activity_dtl = Utils.findRequiredViewAsType(source, R.id.activity_dtl, "field 'activity_dtl'", ResizableImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.rechargeView = Utils.findRequiredViewAsType(source, R.id.first_recharge, "field 'rechargeView'", ImageView.class);
    // Unlike the amount rows, this handler takes no argument, so the clicked view is not passed
    // on.
    view = Utils.findRequiredView(source, R.id.rl_more_pay, "field 'rl_more_pay' and method 'onMoreCilck'");
    target.rl_more_pay = Utils.castView(view, R.id.rl_more_pay, "field 'rl_more_pay'", RelativeLayout.class);
    view2131755850 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreCilck();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPurseFragment target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before any other step, so the check above rejects every later call even if a step
    // below fails.
    this.target = null;

    // Nulling these fields stops the fragment from keeping references to the views of this layout.
    target.topBar = null;
    target.tvPersonalPoints = null;
    target.tv5Yuan = null;
    target.tv5YuanPoints = null;
    target.tv10Yuan = null;
    target.tv10YuanPoints = null;
    target.tv20Yuan = null;
    target.tv20YuanPoints = null;
    target.tv30Yuan = null;
    target.tv30YuanPoints = null;
    target.tv50Yuan = null;
    target.tv50YuanPoints = null;
    target.tvOther = null;
    target.edtMoney = null;
    target.ly5yuan = null;
    target.ly10yuan = null;
    target.ly20yuan = null;
    target.ly30yuan = null;
    target.ly50yuan = null;
    target.tvOtherPoints = null;
    target.lyOther = null;
    target.rlAlipay = null;
    target.rlWxpay = null;
    target.tvEquasPoints = null;
    target.tvGitPoints = null;
    target.rlInputMoney = null;
    target.listview = null;
    target.scrollView = null;
    target.ly1 = null;
    target.ly2 = null;
    target.activities_charge = null;
    target.activities_charge_dtl = null;
    target.activity_dtl = null;
    target.container = null;
    target.rechargeView = null;
    target.rl_more_pay = null;

    // The listeners captured the constructor's target parameter, not this.target, so they would
    // keep calling the fragment after the step above. Removing them drops each view's reference to
    // the fragment. This step reads the saved view fields because the fragment's own fields are
    // already null.
    view2131756345.setOnClickListener(null);
    view2131756345 = null;
    view2131756348.setOnClickListener(null);
    view2131756348 = null;
    view2131756351.setOnClickListener(null);
    view2131756351 = null;
    view2131756354.setOnClickListener(null);
    view2131756354 = null;
    view2131756357.setOnClickListener(null);
    view2131756357 = null;
    view2131756360.setOnClickListener(null);
    view2131756360 = null;
    view2131755850.setOnClickListener(null);
    view2131755850 = null;
  }
}
