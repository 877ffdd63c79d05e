/*
 * Connects the user transaction screen's layout to the activity: the constructor finds each
 * required view under source by id, stores it in the matching field of target, and attaches
 * debounced click listeners to five views that all call target.onViewClicked. The five clickable
 * views are also kept in this object's own fields so that unbind can detach their listeners later.
 * unbind must come after the constructor and only once: it clears every view field on target,
 * removes the listeners, then nulls target, and a second call throws.
 */
package cn.net.eldatia.zjt.units.user_transaction.page;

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
import cn.net.eldatia.zjt.widgets.MyDividLine;
import cn.net.eldatia.zjt.widgets.edittext.MaterialEditText;

import com.jude.easyrecyclerview.EasyRecyclerView;

/**
 * The type parameter lets a subclass of UserTransactionActivity be bound with the same lookups,
 * since every field is written through T.
 */
public class UserTransactionActivity_ViewBinding<T extends UserTransactionActivity> implements Unbinder {
  /**
   * Holds the activity between binding and unbinding; unbind sets it to null, and that null is how
   * a repeated unbind is detected.
   */
  protected T target;

  /**
   * The clickable views are held here as plain View references because ll_topbar_Left has no field
   * on target, yet its listener still has to be removed in unbind.
   */
  private View viewLlAreaAddress;

  private View viewTvPay;

  private View viewLlWx;

  private View viewLlAlipay;

  private View viewLlTopbarLeft;

  @UiThread
  public UserTransactionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch reference reused for each clickable view, so that the same view can be cast into a
    // field, remembered and given a listener.
    View view;
    // Each findRequiredViewAsType call fails with an exception if the id is missing or the view
    // has another type; the quoted text names the field in that error message.
    target.ivTopbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'ivTopbarLeft'", ImageView.class);
    target.tvTopbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'tvTopbarTitle'", TextView.class);
    target.topbarUnderline = Utils.findRequiredView(source, R.id.topbar_underline, "field 'topbarUnderline'");
    target.tvTransactionTitle = Utils.findRequiredViewAsType(source, R.id.tv_transaction_title, "field 'tvTransactionTitle'", TextView.class);
    target.ervTransaction = Utils.findRequiredViewAsType(source, R.id.erv_transaction, "field 'ervTransaction'", EasyRecyclerView.class);
    target.llAreaTransaction = Utils.findRequiredViewAsType(source, R.id.ll_area_transaction, "field 'llAreaTransaction'", LinearLayout.class);
    target.llChongzhi = Utils.findRequiredViewAsType(source, R.id.ll_chongzhi, "field 'llChongzhi'", LinearLayout.class);
    target.tvAddressLabel = Utils.findRequiredViewAsType(source, R.id.tv_address_label, "field 'tvAddressLabel'", TextView.class);
    target.tvUserNamePhone = Utils.findRequiredViewAsType(source, R.id.tv_user_name_phone, "field 'tvUserNamePhone'", TextView.class);
    target.ivDashed = Utils.findRequiredViewAsType(source, R.id.iv_dashed, "field 'ivDashed'", MyDividLine.class);
    target.tvUserAddress = Utils.findRequiredViewAsType(source, R.id.tv_user_address, "field 'tvUserAddress'", TextView.class);
    target.ivAddressBack = Utils.findRequiredViewAsType(source, R.id.iv_address_back, "field 'ivAddressBack'", ImageView.class);
    target.tvPaymentTitle = Utils.findRequiredViewAsType(source, R.id.tv_payment_title, "field 'tvPaymentTitle'", TextView.class);
    target.tvAmountUnit = Utils.findRequiredViewAsType(source, R.id.tv_amount_unit, "field 'tvAmountUnit'", TextView.class);
    // The field etAmountDefault is looked up under the id met_amount_default, not an id spelled
    // like the field.
    target.etAmountDefault = Utils.findRequiredViewAsType(source, R.id.met_amount_default, "field 'etAmountDefault'", MaterialEditText.class);
    target.tvAmountDefault = Utils.findRequiredViewAsType(source, R.id.tv_amount_default, "field 'tvAmountDefault'", TextView.class);
    target.tvPaymentLabel = Utils.findRequiredViewAsType(source, R.id.tv_payment_label, "field 'tvPaymentLabel'", TextView.class);
    target.tvWx = Utils.findRequiredViewAsType(source, R.id.tv_wx, "field 'tvWx'", TextView.class);
    target.ivWxRight = Utils.findRequiredViewAsType(source, R.id.iv_wx_right, "field 'ivWxRight'", ImageView.class);
    target.tvAlipay = Utils.findRequiredViewAsType(source, R.id.tv_alipay, "field 'tvAlipay'", TextView.class);
    target.ivAlipayRight = Utils.findRequiredViewAsType(source, R.id.iv_alipay_right, "field 'ivAlipayRight'", ImageView.class);
    // A view that has both a field and a click handler is first found as a plain View, then cast
    // to its declared type, so one lookup serves the field, the saved reference and the listener.
    view = Utils.findRequiredView(source, R.id.ll_area_address, "field 'llAreaAddress' and method 'onViewClicked'");
    target.llAreaAddress = Utils.castView(view, R.id.ll_area_address, "field 'llAreaAddress'", LinearLayout.class);
    viewLlAreaAddress = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five listeners call the same handler and pass the clicked view, so the view v is
        // what the handler receives to tell the clicks apart.
        target.onViewClicked(v);
      }
    });
    target.llView = Utils.findRequiredViewAsType(source, R.id.ll_view, "field 'llView'", LinearLayout.class);
    target.tvPriceLabel = Utils.findRequiredViewAsType(source, R.id.tv_price_label, "field 'tvPriceLabel'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvCouponValue = Utils.findRequiredViewAsType(source, R.id.tv_coupon_value, "field 'tvCouponValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_pay, "field 'tvPay' and method 'onViewClicked'");
    target.tvPay = Utils.castView(view, R.id.tv_pay, "field 'tvPay'", TextView.class);
    viewTvPay = view;
    // The pay view gets the same single-handler listener as the address area.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.activityUserTranscation = Utils.findRequiredViewAsType(source, R.id.activity_user_transcation, "field 'activityUserTranscation'", LinearLayout.class);
    target.llAreaPaymentOap = Utils.findRequiredViewAsType(source, R.id.ll_area_payment_oap, "field 'llAreaPaymentOap'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_wx, "field 'llWx' and method 'onViewClicked'");
    target.llWx = Utils.castView(view, R.id.ll_wx, "field 'llWx'", LinearLayout.class);
    viewLlWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_alipay, "field 'llAlipay' and method 'onViewClicked'");
    target.llAlipay = Utils.castView(view, R.id.ll_alipay, "field 'llAlipay'", LinearLayout.class);
    viewLlAlipay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivWxLeft = Utils.findRequiredViewAsType(source, R.id.iv_wx_left, "field 'ivWxLeft'", ImageView.class);
    target.ivAlipayLeft = Utils.findRequiredViewAsType(source, R.id.iv_alipay_left, "field 'ivAlipayLeft'", ImageView.class);
    target.tvExplainTitle = Utils.findRequiredViewAsType(source, R.id.tv_explain_title, "field 'tvExplainTitle'", TextView.class);
    target.tvExplainContent = Utils.findRequiredViewAsType(source, R.id.tv_explain_content, "field 'tvExplainContent'", TextView.class);
    target.llAreaExplain = Utils.findRequiredViewAsType(source, R.id.ll_area_explain, "field 'llAreaExplain'", LinearLayout.class);
    // This view only has a click handler and no field on target, so there is no castView step and
    // the message mentions only the method.
    view = Utils.findRequiredView(source, R.id.ll_topbar_Left, "method 'onViewClicked'");
    viewLlTopbarLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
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
    // Reading target into a local first means a second unbind fails here with
    // IllegalStateException instead of writing to a null activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields stops the activity from holding references to its views once they are
    // unbound.
    target.ivTopbarLeft = null;
    target.tvTopbarTitle = null;
    target.topbarUnderline = null;
    target.tvTransactionTitle = null;
    target.ervTransaction = null;
    target.llAreaTransaction = null;
    target.llChongzhi = null;
    target.tvAddressLabel = null;
    target.tvUserNamePhone = null;
    target.ivDashed = null;
    target.tvUserAddress = null;
    target.ivAddressBack = null;
    target.tvPaymentTitle = null;
    target.tvAmountUnit = null;
    target.etAmountDefault = null;
    target.tvAmountDefault = null;
    target.tvPaymentLabel = null;
    target.tvWx = null;
    target.ivWxRight = null;
    target.tvAlipay = null;
    target.ivAlipayRight = null;
    target.llAreaAddress = null;
    target.llView = null;
    target.tvPriceLabel = null;
    target.tvPrice = null;
    target.tvCouponValue = null;
    target.tvPay = null;
    target.activityUserTranscation = null;
    target.llAreaPaymentOap = null;
    target.llWx = null;
    target.llAlipay = null;
    target.ivWxLeft = null;
    target.ivAlipayLeft = null;
    target.tvExplainTitle = null;
    target.tvExplainContent = null;
    target.llAreaExplain = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // keeps target and would otherwise keep the activity reachable from its views.
    viewLlAreaAddress.setOnClickListener(null);
    viewLlAreaAddress = null;
    viewTvPay.setOnClickListener(null);
    viewTvPay = null;
    viewLlWx.setOnClickListener(null);
    viewLlWx = null;
    viewLlAlipay.setOnClickListener(null);
    viewLlAlipay = null;
    viewLlTopbarLeft.setOnClickListener(null);
    viewLlTopbarLeft = null;

    // Done last, after every field and listener is cleared; this is the null that the check at the
    // start of unbind looks for.
    this.target = null;
  }
}
