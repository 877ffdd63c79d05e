/*
 * Sets ConvertCouponActivity's annotated view fields from the given layout. Clicks on the convert
 * button and the top bar back area go to onViewClicked through debouncing listeners that ignore
 * rapid repeat taps. Every lookup is required, so a missing id or wrong view class fails at bind
 * time with the field name in the message. unbind reverses all of this and throws
 * IllegalStateException if called a second time.
 */
package cn.net.eldatia.zjt.units.coupon_my.page;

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
import cn.net.eldatia.zjt.widgets.StateButton;
import cn.net.eldatia.zjt.widgets.edittext.VerificationCodeEditText;

public class ConvertCouponActivity_ViewBinding<T extends ConvertCouponActivity> implements Unbinder {
  protected T activity;

  /**
   * Back area view, kept so unbind can detach its click listener.
   */
  private View view2131689791;

  /**
   * Convert button view, kept for the same reason.
   */
  private View view2131689715;

  @UiThread
  public ConvertCouponActivity_ViewBinding(final T activity, View view) {
    this.activity = activity;

    View view2;
    activity.ivTopbarLeft = Utils.findRequiredViewAsType(view, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    activity.tvTopbarTitle = Utils.findRequiredViewAsType(view, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
    activity.tvLabel = Utils.findRequiredViewAsType(view, R.id.tv_label, "field 'tvLabel'", TextView.class);
    activity.tvTip = Utils.findRequiredViewAsType(view, R.id.tv_tip, "field 'tvTip'", TextView.class);
    activity.ivTip = Utils.findRequiredViewAsType(view, R.id.iv_tip, "field 'ivTip'", ImageView.class);
    activity.ivSan = Utils.findRequiredViewAsType(view, R.id.iv_san, "field 'ivSan'", ImageView.class);
    activity.tvExplainTitle = Utils.findRequiredViewAsType(view, R.id.tv_explain_title, "field 'tvExplainTitle'", TextView.class);
    activity.tvExplainContent = Utils.findRequiredViewAsType(view, R.id.tv_explain_content, "field 'tvExplainContent'", TextView.class);
    activity.etCode = Utils.findRequiredViewAsType(view, R.id.et_code, "field 'etCode'", VerificationCodeEditText.class);
    activity.llError = Utils.findRequiredViewAsType(view, R.id.ll_error, "field 'llError'", LinearLayout.class);
    // Looked up once as a plain View so the same reference is cast into btnConvert and also given
    // the click listener.
    view2 = Utils.findRequiredView(view, R.id.btn_convert, "field 'btnConvert' and method 'onViewClicked'");
    activity.btnConvert = Utils.castView(view2, R.id.btn_convert, "field 'btnConvert'", StateButton.class);
    view2131689715 = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onViewClicked(p0);
      }
    });
    view2 = Utils.findRequiredView(view, R.id.ll_topbar_Left, "method 'onViewClicked'");
    view2131689791 = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling the fields, detaching both listeners and dropping the activity reference releases
    // the views; the null check above turns a repeated unbind into an immediate error.
    T activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");

    activity.ivTopbarLeft = null;
    activity.tvTopbarTitle = null;
    activity.tvLabel = null;
    activity.tvTip = null;
    activity.ivTip = null;
    activity.ivSan = null;
    activity.tvExplainTitle = null;
    activity.tvExplainContent = null;
    activity.etCode = null;
    activity.llError = null;
    activity.btnConvert = null;

    view2131689715.setOnClickListener(null);
    view2131689715 = null;
    view2131689791.setOnClickListener(null);
    view2131689791 = null;

    this.activity = null;
  }
}
