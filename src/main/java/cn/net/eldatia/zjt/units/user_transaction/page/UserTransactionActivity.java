/*
 * Builds a recharge or checkout screen from server JSON, lets the user pick an address, coupons
 * and a payment method, then starts payment and waits for a result. initData reads the action from
 * the unit's construct param. onConstructUnitData stores labels, commands and pay-result texts,
 * then hands the "areas" array to processAreas, which fills each section. Tapping pay hands
 * payCmdType and payCmdParam to the command executor; the public prepared_pay and buy methods take
 * the activity as an argument and send its state to the server. prepared_pay passes the order to
 * the WeChat or Alipay SDK and starts a five-second poll of check_pay_result. The poll, the WeChat
 * broadcast receiver and the Alipay callback all end in showResult, whose resultShown flag lets
 * only one result dialog open per pay tap.
 */
package cn.net.eldatia.zjt.units.user_transaction.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.AddressBean;
import cn.net.eldatia.zjt.pdu.utils.NotProguard;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.pdu.widget.Confirm;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.units.coupon_my.model.MyCouponModel;
import cn.net.eldatia.zjt.units.user_transaction.adapter.UserTransactionAdapter;
import cn.net.eldatia.zjt.units.user_transaction.model.AlipayResult;
import cn.net.eldatia.zjt.units.user_transaction.model.UserTransactionAreaBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.RotateTransformation;
import cn.net.eldatia.zjt.widgets.MyDividLine;
import cn.net.eldatia.zjt.widgets.edittext.MaterialEditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The screen's state lives in the fields below; the two public server-call methods read it through
 * the activity they are given rather than through this.
 */
public class UserTransactionActivity extends BaseActivity {

	/**
	 * JSON array text of the chosen coupon IDs, set from the coupon picker's result; it is sent
	 * back to the picker and parsed into the "coupons" field of the prepared_pay and buy bodies.
	 */
	public String couponIds = "";
	/**
	 * The page's "btn" object: labels text1 to text3 plus recharge, buy and recharge_buy entries,
	 * each with a label and a cmd_click; updatePayButton reads it again after a coupon change.
	 */
	private JSONObject buttons;
	/**
	 * The page's "moneys" object; cost_payment picks the pay button and cost_balance fills the
	 * coupon-value text.
	 */
	private JSONObject moneys;
	private String coupon;
	private String priceLabel;
	private String couponLabel;
	private String currencySymbol;
	/**
	 * Either "recharge" or "transaction", read from the unit's construct param;
	 * onConstructUnitData switches on it to set up the pay button.
	 */
	private String action;
	private String voucherUseable;
	private String balanceUseable;
	/**
	 * Command run when pay is tapped; set by the recharge branch or by updatePayButton.
	 */
	private String payCmdType;
	private String payCmdParam;
	/**
	 * Order number from the prepared_pay response; checkPayResult sends it as "no".
	 */
	private String orderNo;
	/**
	 * Command run when the address row is tapped; addressParam is rewritten with the select
	 * action, a type of 1 or 2 and the chosen address fields.
	 */
	private String addressCmdType;
	private String addressParam;
	/**
	 * Chosen address serialized by applyAddress and sent as address_data; it stays null until an
	 * address is applied.
	 */
	private String addressJson;
	private String paymentMethod = "";
	/**
	 * Parsed from the amount field on each pay tap and sent as "amount" for a recharge.
	 */
	private float payAmount = 0;
	/**
	 * Minimum payable amount from amount_mini; it stays 0 when that key is empty, so any amount of
	 * zero or more passes the check.
	 */
	private float minAmount = 0;
	/**
	 * Raw JSON of d.parameter; prepared_pay and buy parse it again on each call, so fields they
	 * add never build up in this string.
	 */
	private String parameter;
	private String checkedIcon;
	private String uncheckedIcon;
	private String backIcon;
	private IWXAPI wxApi;
	/**
	 * The running poll of check_pay_result; startPolling replaces it, and result handling, cancel
	 * paths and onDestroy unsubscribe it.
	 */
	private Subscriber<Long> pollSubscriber;
	/**
	 * Registered once in initViews and unregistered in onDestroy.
	 */
	PayBroadCastRecevier payReceiver;
	/**
	 * Title and button config that showResult passes to Confirm for the failed and success cases.
	 */
	private String failedTitle;
	private String successTitle;
	private String failedBtns;
	private String successBtns;
	/**
	 * Command shared by the top-left button and the back key.
	 */
	private String leftCmdType;
	private String leftCmdParam;
	private UserTransactionAdapter adapter;
	/**
	 * Product rows from area_transaction; buildItems turns them into list rows and the coupon
	 * picker receives them as JSON text.
	 */
	private JSONArray products;
	/**
	 * 支付结果弹窗是否已经显示
	 */
	private boolean resultShown = false;
	/**
	 * Saved addresses from the data pool key p.user.address, read when the address area is built.
	 */
	List<AddressBean> addressList;

	@BindView(R.id.iv_topbar_left)
	ImageView ivTopbarLeft;
	@BindView(R.id.tv_topbar_title)
	TextView tvTopbarTitle;
	@BindView(R.id.topbar_underline)
	View topbarUnderline;
	@BindView(R.id.iv_address_back)
	ImageView ivAddressBack;
	@BindView(R.id.tv_user_name_phone)
	TextView tvUserNamePhone;
	@BindView(R.id.tv_user_address)
	TextView tvUserAddress;
	@BindView(R.id.ll_area_address)
	LinearLayout llAreaAddress;
	@BindView(R.id.tv_address_label)
	TextView tvAddressLabel;
	@BindView(R.id.tv_transaction_title)
	TextView tvTransactionTitle;
	@BindView(R.id.erv_transaction)
	EasyRecyclerView ervTransaction;
	@BindView(R.id.ll_area_transaction)
	LinearLayout llAreaTransaction;
	@BindView(R.id.tv_amount_unit)
	TextView tvAmountUnit;
	/**
	 * The pay tap parses this field's text in every action, even while it is set INVISIBLE.
	 */
	@BindView(R.id.et_amount_default)
	MaterialEditText etAmountDefault;
	@BindView(R.id.tv_payment_title)
	TextView tvPaymentTitle;
	@BindView(R.id.ll_chongzhi)
	LinearLayout llChongzhi;
	@BindView(R.id.tv_payment_label)
	TextView tvPaymentLabel;
	@BindView(R.id.tv_amount_default)
	TextView tvAmountDefault;
	@BindView(R.id.iv_alipay_left)
	ImageView ivAlipayLeft;
	@BindView(R.id.tv_alipay)
	TextView tvAlipay;
	@BindView(R.id.iv_alipay_right)
	ImageView ivAlipayRight;
	@BindView(R.id.ll_alipay)
	LinearLayout llAlipay;
	@BindView(R.id.iv_wx_left)
	ImageView ivWxLeft;
	@BindView(R.id.tv_wx)
	TextView tvWx;
	@BindView(R.id.iv_wx_right)
	ImageView ivWxRight;
	@BindView(R.id.ll_wx)
	LinearLayout llWx;
	@BindView(R.id.ll_area_payment_oap)
	LinearLayout llAreaPaymentOap;
	@BindView(R.id.tv_explain_title)
	TextView tvExplainTitle;
	@BindView(R.id.tv_explain_content)
	TextView tvExplainContent;
	@BindView(R.id.ll_area_explain)
	LinearLayout llAreaExplain;
	@BindView(R.id.iv_dashed)
	MyDividLine ivDashed;
	@BindView(R.id.tv_price)
	TextView tvPrice;
	@BindView(R.id.tv_price_label)
	TextView tvPriceLabel;
	@BindView(R.id.tv_coupon_value)
	TextView tvCouponValue;
	@BindView(R.id.tv_pay)
	TextView tvPay;
	@BindView(R.id.activity_user_transcation)
	LinearLayout activityUserTranscation;
	@BindView(R.id.ll_view)
	LinearLayout llView;

	@Override
	public void initData(Bundle bundleSaveInstance) {
		// Icon names are resolved through the app style before the page loads; updatePaymentMethod
		// uses the first two and the address arrow uses the third.
		checkedIcon = SkbApp.style.icon("xuanzhong");
		uncheckedIcon = SkbApp.style.icon("no_xuanzhong");
		backIcon = SkbApp.style.icon("back");
		// Read during data init, before any page response, because onConstructUnitData switches on
		// it.
		action = JsonUtil.getStringByPath(JsonUtil.parseJsonObject(unit.constructParam), "action");

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_user_transaction_zjt;
	}

	@Override
	public void initViews(Bundle savedInstanceState, View parentView) {
		ButterKnife.bind(this, parentView);
		// Rounded white card with a 3 dp corner radius.
		EasyShapeUtils.setRoundBackground(llView, Style.white1, DensityUtil.dip2px(this, 3));
		tvPay.setBackgroundColor(Style.themeA1);
		tvPrice.setTextColor(Style.themeA1);
		// The recycler never scrolls vertically by itself; its rows sit inside the outer page
		// layout.
		ervTransaction.setLayoutManager(new LinearLayoutManager(this) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});
		adapter = new UserTransactionAdapter(UserTransactionActivity.this);
		ervTransaction.setAdapter(adapter);

		// A tap on the coupon row opens SelectCouponActivity with request code 1; products must
		// already be set, which processAreas does for area_transaction.
		adapter.setOnItemCouponListener(new UserTransactionAdapter.OnItemCouponListener() {
			@Override
			public void onCouponSelected(String select) {
				Intent intent = new Intent(UserTransactionActivity.this, SelectCouponActivity.class);
				intent.putExtra("products", products.toJSONString());
				intent.putExtra("unit", unit);
				intent.putExtra("coupon", coupon);
				intent.putExtra("coupons", couponIds);
				startActivityForResult(intent, 1);

			}
		});
		// Registered here, once per activity; registerPayReceiver skips the call if a receiver
		// already exists.
		registerPayReceiver();
		// Mirrors the typed amount into the total; for example, symbol "¥" and typed "30" show
		// "¥30".
		etAmountDefault.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				tvPrice.setText(currencySymbol + editable.toString());
			}
		});
	}

	@Override
	public void initListeners() {
		constructUnitData();
	}

	@Override
	public void onConstructUnitData(String key, boolean s, String json) {
		// Only a successful load is handled; otherwise nothing is shown and the loading view is
		// left as it is.
		if (s) {
			loading.finish();
			JSONObject responseJson = JsonUtil.parseJsonObject(json);
			if (responseJson == null) {
				Alert.open("服务器忙");
				finish();
			} else {
				JSONObject rt = responseJson.getJSONObject("rt");
				// When rt.s is false no field is filled, but passivecmd below still runs.
				if (rt.getBooleanValue("s")) {
					JSONObject d = rt.getJSONObject("d");
					JSONObject page = JsonUtil.parseJsonObject(JsonUtil.getStringByPath(d, "page"));
					balanceUseable = JsonUtil.getStringByPath(d, "options.balance_useable");
					voucherUseable = JsonUtil.getStringByPath(d, "options.voucher_useable");
					parameter = JsonUtil.getStringByPath(d, "parameter");
					//json对象
					JSONObject parameterJson = JsonUtil.parseJsonObject(parameter);
					//获取支付结果提示和按钮信息
					JSONObject payResultJson = JsonUtil.parseJsonObject(JsonUtil.getStringByPath(d, "pay_result"));
					failedTitle = JsonUtil.getStringByPath(payResultJson, "failed.title");
					failedBtns = JsonUtil.getStringByPath(payResultJson, "failed.btns");
					successTitle = JsonUtil.getStringByPath(payResultJson, "success.title");
					successBtns = JsonUtil.getStringByPath(payResultJson, "success.btns");
					leftCmdType = JsonUtil.getStringByPath(page, "topbar.btn_left.cmd_click.cmdType");
					leftCmdParam = JsonUtil.getStringByPath(page, "topbar.btn_left.cmd_click.param");
					String title = JsonUtil.getStringByPath(page, "topbar.title");
					tvTopbarTitle.setText(title);
					//设置左上角图标
					String leftIcon = JsonUtil.getStringByPath(page, "topbar.btn_left.icon");
					CommonUtil.loadBitmapInto(SkbApp.style.iconStr(leftIcon), Style.gray2, ivTopbarLeft);
					buttons = JSON.parseObject(JsonUtil.getStringByPath(page, "btn"));
					moneys = JSON.parseObject(JsonUtil.getStringByPath(page, "moneys"));
					coupon = JsonUtil.getStringByPath(page, "coupon");
					priceLabel = JsonUtil.getStringByPath(buttons, "text1");
					couponLabel = JsonUtil.getStringByPath(buttons, "text2");
					currencySymbol = JsonUtil.getStringByPath(buttons, "text3");
					String areas = JsonUtil.getStringByPath(page, "areas");
					// processAreas runs before the action switch, so the area_payment_oap case may
					// already have set tvPrice; the empty check below then keeps that value.
					processAreas(areas);
					// Recharge uses the fixed recharge button and hides the coupon text with
					// INVISIBLE, which keeps its space. Transaction picks buy or recharge_buy from
					// cost_payment and shows cost_balance after the coupon label.
					switch (action) {
						case "recharge":
							String text = JsonUtil.getStringByPath(buttons, "recharge.label");
							payCmdType = JsonUtil.getStringByPath(buttons, "recharge.cmd_click.cmdType");
							payCmdParam = JsonUtil.getStringByPath(buttons, "recharge.cmd_click.param");
							tvPay.setText(text);
							tvCouponValue.setVisibility(View.INVISIBLE);
							llChongzhi.setVisibility(View.VISIBLE);
							break;
						case "transaction":
							String buyMoney = JsonUtil.getStringByPath(moneys, "cost_payment");
							updatePayButton(buttons, buyMoney);
							tvCouponValue.setVisibility(View.VISIBLE);
							String couponMoney = JsonUtil.getStringByPath(moneys, "cost_balance");
							tvCouponValue.setText(couponLabel + "\t" + currencySymbol + couponMoney);
							break;
					}
					tvPriceLabel.setText(priceLabel);
					// Fallback total when no area set a price; for example, symbol "¥" and
					// cost_payment "12" give "¥12".
					String buyMoney = JsonUtil.getStringByPath(moneys, "cost_payment");
					if (tvPrice.getText().toString().equals("")) {
						tvPrice.setText(currencySymbol + buyMoney);
					}
					// A transaction that costs exactly "0" hides the payment-method area and its
					// dashed divider.
					if (buyMoney.equals("0") && action.equals("transaction")) {
						llAreaPaymentOap.setVisibility(View.GONE);
						ivDashed.setVisibility(View.GONE);
					} else {
						llAreaPaymentOap.setVisibility(View.VISIBLE);
						ivDashed.setVisibility(View.VISIBLE);

					}
				}
				// Runs after every response that parses, whether or not rt.s is true.
				passivecmd();
			}
		}
	}

	/**
	 * Walks the "areas" array and fills the section named by each item's key; a section's
	 * container is made visible only when its key appears, and unknown keys are ignored.
	 */
	private void processAreas(String areas) {
		JSONArray jsonArray = JsonUtil.parseJsonArray(areas);
		for (int i = 0; i < jsonArray.size(); i++) {
			final JSONObject jObject = jsonArray.getJSONObject(i);
			String key = jObject.getString("key");
			switch (key) {
				//交易信息
				case "area_transaction":
					llAreaTransaction.setVisibility(View.VISIBLE);
					String tTitle = jObject.getString("areatitle");
					tvTransactionTitle.setText(tTitle);
					final JSONArray parray = jObject.getJSONArray("products");
					products = parray;
					final JSONObject moneyObject = jObject.getJSONObject("money");
					final JSONObject couponObject = jObject.getJSONObject("coupon");
					// buildItems runs on the io scheduler; the rows are swapped into the adapter
					// on the main thread, with clear before addAll so a rebuild replaces the old
					// rows.
					Observable.create(new Observable.OnSubscribe<List<Object>>() {
						@Override
						public void call(Subscriber<? super List<Object>> subscriber) {
							subscriber.onNext(buildItems(products, moneyObject, couponObject));
						}
					}).subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<List<Object>>() {
								@Override
								public void call(List<Object> UserTransactionAreaBeen) {
									adapter.clear();
									adapter.addAll(UserTransactionAreaBeen);
								}
							});
					break;

				//收货地址
				case "area_address":
					llAreaAddress.setVisibility(View.VISIBLE);
					JSONObject aObject = jObject.getJSONObject("area_address");
					String addressTitle = aObject.getString("areatitle");
					tvAddressLabel.setText(addressTitle);
					addressCmdType = JsonUtil.getStringByPath(aObject, "cmd_click.cmdType");
					addressParam = JsonUtil.getStringByPath(aObject, "cmd_click.param");

					// Draws the address row's arrow by rotating the back icon 180 degrees and
					// tinting it gray.
					Glide.with(this).asBitmap().load(backIcon)
							.transform(new RotateTransformation(this, 180))
							.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> anim) {
									Drawable bitmapDrawable = DrawableUtil.bitmapToDrawable(bitmap);
									bitmapDrawable = DrawableUtil.tintDrawable(bitmapDrawable, Style.gray2);
									ivAddressBack.setImageDrawable(bitmapDrawable);
								}
							});

					//用户地址列表
					String p_user_address = Pdu.dataPool.getString("p.user.address");
					addressList = JsonUtil.parseArray(p_user_address, AddressBean.class);
					addressParam = Pdu.dataPool.setValueByPath(addressParam, "options.constructParam.action", "select");
					if (addressList.size() > 0) {
						addressParam = Pdu.dataPool.setValueByPath(addressParam, "options.constructParam.type", 2);
						boolean isDefault = false;
						for (int i1 = 0; i1 < addressList.size(); i1++) {
							AddressBean addressBean = addressList.get(i1);
							// Only the first address with defaultX equal to 1 is applied.
							if (addressBean.defaultX == 1) {
								isDefault = true;
								applyAddress(addressBean);
								break;
							}
						}
						// Without a default address, the name row is hidden when text1 is empty
						// and the placeholders are shown.
						if (!isDefault) {
							String text1 = aObject.getString("text1");
							if (android.text.TextUtils.isEmpty(text1)) {
								tvUserNamePhone.setVisibility(View.GONE);
							} else {
								tvUserNamePhone.setVisibility(View.VISIBLE);
							}
							tvUserNamePhone.setText(text1);
							String text2 = aObject.getString("text2");
							tvUserAddress.setText(text2);
						}
					} else {
						String text1 = aObject.getString("text1");
						if (android.text.TextUtils.isEmpty(text1)) {
							tvUserNamePhone.setVisibility(View.GONE);
						} else {
							tvUserNamePhone.setVisibility(View.VISIBLE);
						}
						tvUserNamePhone.setText(text1);
						String text2 = aObject.getString("text2");
						tvUserAddress.setText(text2);
						addressParam = Pdu.dataPool.setValueByPath(addressParam, "options.constructParam.type", 1);
					}
					break;

				//交易金额
				case "area_payment_oap":
					llAreaPaymentOap.setVisibility(View.VISIBLE);
					JSONObject pObject = jObject.getJSONObject("area_amount");
					String title = pObject.getString("areatitle");
					String amountDefault = pObject.getString("amount_default");
					String amountMini = pObject.getString("amount_mini");
					// An empty amount_mini leaves minAmount unchanged; any other value goes
					// through Float.parseFloat.
					if (!TextUtils.isEmpty(amountMini)) {
						minAmount = Float.parseFloat(amountMini);
					}
					String currency = pObject.getString("currency");
					boolean changeable = pObject.getBooleanValue("changeable");
					tvPaymentTitle.setText(title);
					tvAmountUnit.setText(currency);
					// The edit field always gets the default amount, because the pay tap reads it
					// even when the fixed text view is the one shown.
					etAmountDefault.setText(amountDefault);
					tvPrice.setText(currencySymbol + amountDefault);
					// Changeable amounts show the edit field; otherwise the same value is shown in
					// a plain text view.
					if (changeable) {
						etAmountDefault.setVisibility(View.VISIBLE);
						tvAmountDefault.setVisibility(View.INVISIBLE);
					} else {
						tvAmountDefault.setText(amountDefault);
						etAmountDefault.setVisibility(View.INVISIBLE);
						tvAmountDefault.setVisibility(View.VISIBLE);
					}

					JSONObject pmObject = jObject.getJSONObject("area_paymentmethod");
					final String methodTitle = pmObject.getString("areatitle");
					// The server's default method is stored and its tick icons are drawn by
					// updatePaymentMethod at the end of this case.
					paymentMethod = pmObject.getString("default");
					JSONObject listObject = pmObject.getJSONObject("list");
					JSONObject alipayObject = listObject.getJSONObject("alipay");
					// Each method row is shown only when its entry exists under "list"; Glide
					// loads the icon with the application context.
					if (alipayObject != null) {
						llAlipay.setVisibility(View.VISIBLE);
						String aIcon = alipayObject.getString("icon");
						String aIconUrl = SkbApp.style.iconStr(aIcon);
						String aLabel = alipayObject.getString("label");
						Glide.with(SkbApp.getAppContext()).load(aIconUrl).into(ivAlipayLeft);
						tvAlipay.setText(aLabel);
					} else {
						llAlipay.setVisibility(View.GONE);
					}
					JSONObject weixinObject = listObject.getJSONObject("weixin");
					if (weixinObject != null) {
						llWx.setVisibility(View.VISIBLE);
						String wIcon = weixinObject.getString("icon");
						String wIconUrl = SkbApp.style.iconStr(wIcon);
						String aLabel = weixinObject.getString("label");
						Glide.with(SkbApp.getAppContext()).load(wIconUrl).into(ivWxLeft);
						tvWx.setText(aLabel);
					} else {
						llWx.setVisibility(View.GONE);
					}
					tvPaymentLabel.setText(methodTitle);
					updatePaymentMethod(paymentMethod);
					break;

				//说明文字
				case "area_explain":
					llAreaExplain.setVisibility(View.VISIBLE);
					String uTitle = jObject.getString("title");
					tvExplainTitle.setText(uTitle);
					JSONArray content = jObject.getJSONArray("content");
					StringBuilder sb = new StringBuilder();
					// Lines are joined with a newline between them and none after the last; for
					// example, ["a","b"] becomes "a\nb".
					for (int j = 0; j < content.size(); j++) {
						sb.append(content.getString(j));
						if (j < content.size() - 1) {
							sb.append('\n');
						}
					}
					tvExplainContent.setText(sb.toString());
					break;
			}
		}

	}

	/**
	 * A cost above zero selects recharge_buy, and zero or less selects buy; for example, "0" gives
	 * buy and "12.5" gives recharge_buy. Float.parseFloat throws on null or non-numeric text.
	 */
	private void updatePayButton(JSONObject buttons, String money) {
		float f = Float.parseFloat(money);
		boolean isCostZero = f > 0 ? false : true;
		if (isCostZero) {
			String text = JsonUtil.getStringByPath(buttons, "buy.label");
			payCmdType = JsonUtil.getStringByPath(buttons, "buy.cmd_click.cmdType");
			payCmdParam = JsonUtil.getStringByPath(buttons, "buy.cmd_click.param");
			tvPay.setText(text);
		} else {
			String text = JsonUtil.getStringByPath(buttons, "recharge_buy.label");
			payCmdType = JsonUtil.getStringByPath(buttons, "recharge_buy.cmd_click.cmdType");
			payCmdParam = JsonUtil.getStringByPath(buttons, "recharge_buy.cmd_click.param");
			tvPay.setText(text);
		}
	}

	/**
	 * Applies an address to the screen and to the address command. addressParam ends with type 2
	 * and the four address fields under options.constructParam, and addressJson holds the
	 * serialized bean for the pay requests.
	 */
	private void applyAddress(AddressBean addressBean) {
		addressParam = Pdu.dataPool.setValueByPath(addressParam, "options.constructParam.type", 2);
		addressJson = JSON.toJSONString(addressBean);
		tvUserNamePhone.setVisibility(View.VISIBLE);
		tvUserNamePhone.setText(addressBean.consignee + "  " + addressBean.phone);
		// Commas in the region text are removed before the street is appended; for example, text
		// "A,B" and address "C" show "ABC".
		tvUserAddress.setText(addressBean.text.replace(",", "") + addressBean.address);
		// setValueByPath returns a JSON string, so it is parsed again here to add the address
		// fields.
		JSONObject jsonObject = JsonUtil.parseJsonObject(addressParam);
		JSONObject jo = jsonObject.getJSONObject("options").getJSONObject("constructParam");
		jo.put("consignee", addressBean.consignee);
		jo.put("phone", addressBean.phone);
		jo.put("text", addressBean.text);
		jo.put("address", addressBean.address);
		addressParam = jsonObject.toJSONString();
	}

	/**
	 * Stores the method and swaps the tick icons; any value other than alipay or weixin is stored
	 * but leaves both icons as they were.
	 */
	private void updatePaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
		switch (paymentMethod) {
			case "alipay":
				CommonUtil.loadBitmapInto(checkedIcon, Style.themeA1, ivAlipayRight);
				CommonUtil.loadBitmapInto(uncheckedIcon, Style.gray2, ivWxRight);
				break;
			case "weixin":
				CommonUtil.loadBitmapInto(checkedIcon, Style.themeA1, ivWxRight);
				CommonUtil.loadBitmapInto(uncheckedIcon, Style.gray2, ivAlipayRight);
				break;
		}
	}

	/**
	 * Row order is each product bean, a "" separator, the money bean, then the coupon bean; for
	 * example, two products give five rows. onActivityResult skips the "" row by its text.
	 */
	private List<Object> buildItems(JSONArray arry, JSONObject mObj, JSONObject cObj) {
		List<Object> UserTransactionAreaBeen = new ArrayList<>();
		for (int i = 0; i < arry.size(); i++) {
			UserTransactionAreaBeen.add(JsonUtil.parseObject(arry.getJSONObject(i).toJSONString(), UserTransactionAreaBean.class));
		}
		UserTransactionAreaBeen.add("");

		UserTransactionAreaBean UserTransactionAreaBean = JsonUtil.toJavaObject(mObj, UserTransactionAreaBean.class);
		UserTransactionAreaBean.type = "money";
		UserTransactionAreaBeen.add(UserTransactionAreaBean);

		addCouponItem(UserTransactionAreaBeen, cObj, arry);
		return UserTransactionAreaBeen;
	}

	/**
	 * Builds the coupon row and sets canCoupon from hasUsableCoupon, using a fresh MyCouponModel
	 * on each call.
	 */
	private void addCouponItem(List<Object> UserTransactionAreaBeen, JSONObject cObj, JSONArray arry) {
		UserTransactionAreaBean userTransactionAreaBean = JsonUtil.toJavaObject(cObj, UserTransactionAreaBean.class);
		userTransactionAreaBean.type = "coupon";
		MyCouponModel myCouponModel = new MyCouponModel();
		if (hasUsableCoupon(myCouponModel, arry)) {
			userTransactionAreaBean.canCoupon = true;
		} else {
			userTransactionAreaBean.canCoupon = false;
		}
		UserTransactionAreaBeen.add(userTransactionAreaBean);
	}

	/**
	 * amount sums the "amount" of each cart row whose product can take a coupon. A cash coupon
	 * then needs amount >= preq, while other types need no threshold. pd_from is in seconds and is
	 * multiplied by 1000 to compare with currentTimeMillis. A coupon whose start is still in the
	 * future is skipped. Example: preq 50 with cart rows 30 and 25 that both accept
	 * coupons gives amount 55, which passes.
	 */
	private boolean hasUsableCoupon(MyCouponModel myCouponModel, JSONArray cartRows) {
		boolean usable1 = false;
		double amount = 0.0;

		JSONArray addArray = new JSONArray();
		JSONArray noaddArray = new JSONArray();
		// Fresh arrays are attached to the model so that getDataByIsAdd below fills them for this
		// check only.
		myCouponModel.setAddArray(addArray);
		myCouponModel.setNoAddArray(noaddArray);
		JSONArray couponsArray = Pdu.dataPool.getJsonArray("p.user.coupon");
		// Each cart row's "no" and coupon_tag go to the model together with the user's coupon list
		// from the data pool.
		for (int i = 0; i < cartRows.size(); i++) {
			myCouponModel.getDataByIsAdd(couponsArray, cartRows.getJSONObject(i).getString("no"), cartRows.getJSONObject(i).getJSONArray("coupon_tag"));
		}
		JSONArray array = myCouponModel.getAddArray();
		JSONArray array2 = myCouponModel.getNoAddArray();
		JSONArray totalArray = myCouponModel.getTotalArray();
		// Only rows for which productCanUseCoupon returns true add their amount to the threshold
		// sum.
		for (int i = 0; i < cartRows.size(); i++) {
			if (myCouponModel.productCanUseCoupon(totalArray, cartRows.getJSONObject(i).getString("no"), cartRows.getJSONObject(i).getJSONArray("coupon_tag"))) {
				amount = amount + cartRows.getJSONObject(i).getDouble("amount");
			}
		}
		// Coupons in the add list; any one that qualifies sets the result, and the loop does not
		// stop early.
		for (int j = 0; j < array.size(); j++) {
			Float preq = array.getJSONObject(j).getFloatValue("preq");
			String type = array.getJSONObject(j).getString("type");
			//现金券要求商品金额不低于使用门槛
			long pd_from = array.getJSONObject(j).getLongValue("pd_from") * 1000;
			if (pd_from > System.currentTimeMillis()) {
				continue;
			}
			if (type.equals("cash")) {
				if (amount >= preq) {
					usable1 = true;
				}
			} else {
				usable1 = true;
			}
		}
		// The no-add list is checked with the same start-time and threshold rule as the add list.
		for (int j = 0; j < array2.size(); j++) {
			Float preq = array2.getJSONObject(j).getFloatValue("preq");
			String type = array2.getJSONObject(j).getString("type");
			long pd_from = array2.getJSONObject(j).getLongValue("pd_from") * 1000;
			if (pd_from > System.currentTimeMillis()) {
				continue;
			}
			if (type.equals("cash")) {
				if (amount >= preq) {
					usable1 = true;
				}
			} else {
				usable1 = true;
			}
		}
		return usable1;

	}

	@Override
	public void reload(String jsonString) {
		AddressBean addressBean = JsonUtil.parseObject(jsonString, AddressBean.class);
		if (addressBean != null) {
			applyAddress(addressBean);
		}
	}

	/**
	 * The pay tap checks, in order: both address lines are filled when the address area is
	 * visible, the amount is non-empty and numeric, WeChat is installed when chosen, and the
	 * amount is at least minAmount. For example, minAmount 10 with "5" typed opens the
	 * minimum-amount alert.
	 */
	@OnClick({R.id.ll_topbar_Left, R.id.ll_wx, R.id.ll_alipay, R.id.ll_area_address, R.id.tv_pay})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			//返回
			case R.id.ll_topbar_Left:
				Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
				break;

			//选微信
			case R.id.ll_wx:
				updatePaymentMethod("weixin");
				break;

			//选支付宝
			case R.id.ll_alipay:
				updatePaymentMethod("alipay");
				break;

			//地址栏
			case R.id.ll_area_address:
				Pdu.commandExecutor.execute(this, addressCmdType, addressParam);
				break;

			//支付
			case R.id.tv_pay:
				//判断收货地址是否为空
				if (llAreaAddress.getVisibility() == View.VISIBLE && (tvUserAddress.getText().toString().equals("") || tvUserNamePhone.getText().toString().equals(""))){
					Alert.open("请填写收货地址");
				}else {
					String payateValue = etAmountDefault.getText().toString().trim();
					if (TextUtils.isEmpty(payateValue)) {
						Alert.open("金额不能为空");
					} else {
						try {
							payAmount = Float.parseFloat(payateValue);
						} catch (NumberFormatException e) {
							Alert.open("金额格式不正确");
							break;
						}
						if (paymentMethod.equals("weixin") && !CommonUtil.isWeChatInstalled(UserTransactionActivity.this)) {
							Alert.open("请先安装微信");
						} else {
							if (minAmount <= payAmount) {
								// Cleared before each pay command so the next result can open its
								// dialog.
								resultShown = false;
								Pdu.commandExecutor.execute(this, payCmdType, payCmdParam);
							} else {
								Alert.open("充值金额不能低于" + minAmount + "元");
							}
						}
						break;
					}
				}
		}
	}

	/**
	 * Works on the activity passed in. The "reason" in parameter picks the extra fields: recharge
	 * adds amount and method, transaction adds method, address and coupons, and any other reason
	 * sends parameter unchanged.
	 */
	@NotProguard
	public void prepared_pay(Activity activity) {
		final UserTransactionActivity context = (UserTransactionActivity) activity;
		final JSONObject jsonObject = JsonUtil.parseJsonObject(context.parameter);
		String reason = jsonObject.getString("reason");
		switch (reason) {
			case "recharge":
				jsonObject.put("amount", context.payAmount);
				jsonObject.put("paymentmethod", context.paymentMethod);
				break;
			case "transaction":
				jsonObject.put("paymentmethod", context.paymentMethod);
				jsonObject.put("address_data", context.addressJson);
				//优惠券参数
				jsonObject.put("coupons", JsonUtil.parseJsonArray(context.couponIds));
				break;
		}

		String parameter = jsonObject.toJSONString();
		// Loading starts before the request; each path in the callback ends it or leaves it to
		// showResult.
		context.loading.start();
		new Api(context.unit.unitKey, "prepared_pay", parameter, new ApiCallBack() {
			@Override
			public void onResponse(String json, boolean success) {
				LogUtil.logVerbose("success_result=" + json);
				JSONObject responseJson = JsonUtil.parseJsonObject(json);
				if (responseJson == null) {
					context.loading.finish();
				} else {
					JSONObject rt = responseJson.getJSONObject("rt");
					if (rt != null) {
						JSONObject d = rt.getJSONObject("d");
						context.loading.finish();
					}
					// On success the order number is saved and polling starts before the payment
					// SDK is called, so the server is checked every five seconds whatever the SDK
					// callback does.
					if (rt.getBooleanValue("s")) {
						switch (context.paymentMethod) {
							//微信支付
							case "weixin":
								JSONObject dWX = rt.getJSONObject("d");
								JSONObject dcWX = dWX.getJSONObject("create_data");
								context.orderNo = dWX.getString("no");
								context.startPolling();
								String appid = dcWX.getString("appid");
								// The WeChat request is built from the create_data fields and sent
								// after the app registers with the returned appid.
								context.wxApi = WXAPIFactory.createWXAPI(context, "zjt");
								context.wxApi.registerApp(appid);
								PayReq request = new PayReq();
								request.appId = appid;
								request.partnerId = dcWX.getString("partnerid");
								request.prepayId = dcWX.getString("prepayid");
								request.nonceStr = dcWX.getString("noncestr");
								request.timeStamp = dcWX.getString("timestamp");
								request.packageValue = dcWX.getString("package");
								request.sign = dcWX.getString("paysign");
								Alert.open("正在调起支付，请稍后...");
								context.wxApi.sendReq(request);
								break;
							case "alipay":
								JSONObject dA = rt.getJSONObject("d");
								final String dcA = dA.getString("create_data");
								context.orderNo = dA.getString("no");
								context.startPolling();
								//子线程调起支付宝支付
								Observable.create(new Observable.OnSubscribe<AlipayResult>() {
									@Override
									public void call(Subscriber<? super AlipayResult> subscriber) {
										PayTask pt = new PayTask(context);
										Map<String, String> map = pt.payV2(dcA, true);
										subscriber.onNext(new AlipayResult(map));
									}
								}).subscribeOn(Schedulers.io())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new Action1<AlipayResult>() {
											//处理支付宝支付结果
											@Override
											public void call(AlipayResult alipayResult) {
												String resultInfo = alipayResult.getResult();// 同步返回需要验证的信息
												String resultStatus = alipayResult.getResultStatus();
												// Status "6001" stops the poll and the loading view
												// without a server check; any other status triggers
												// one immediate checkPayResult alongside the poll.
												if (TextUtils.equals(resultStatus, "6001")) {
													Alert.open("用户取消");
													context.pollSubscriber.unsubscribe();
													context.loading.finish();
												} else {
													context.checkPayResult();
												}
											}
										});
								break;
						}
					} else {
						// Order creation that returns rt.s false shows an alert and ends loading.
						Alert.open("创建订单失败");
						context.loading.finish();
					}
				}
			}

			@Override
			public void onError(String msg) {
				Alert.open(msg);
				context.loading.finish();
			}
		}, activity).request();
	}

	@NotProguard
	public void buy(Activity activity) {
		final UserTransactionActivity context = (UserTransactionActivity) activity;
		JSONObject jsonObject = JsonUtil.parseJsonObject(context.parameter);
		jsonObject.put("address_data", context.addressJson);
		jsonObject.put("coupons", JsonUtil.parseJsonArray(context.couponIds));
		String parameter = jsonObject.toJSONString();
		Api buy = new Api(context.unit.unitKey, "buy",
				parameter, new ApiCallBack() {
			@Override
			public void onResponse(String json, boolean success) {
				Log.e("TAG", "onResponse: " + json);
				JSONObject responseJson = JsonUtil.parseJsonObject(json);
				if (responseJson == null) {
					context.loading.finish();
					Alert.open("服务器忙");
				} else {
					JSONObject rt = responseJson.getJSONObject("rt");
					if (rt.getBooleanValue("s")) {
						context.showResult(true);
					} else {
						context.showResult(false);
					}
				}
			}

			@Override
			public void onError(String msg) {
				context.loading.finish();
				Alert.open(msg);
			}
		}, activity);
		// Loading starts before the request; showResult or onError ends it.
		context.loading.start();
		buy.request();

	}

	/**
	 * Each call stops the subscriber stored in pollSubscriber, if still running, then builds a new
	 * one and stores it there, so only one poll runs at a time.
	 */
	private void startPolling() {
		if (pollSubscriber != null && !pollSubscriber.isUnsubscribed()) {
			pollSubscriber.unsubscribe();
		}
		Observable<Long> observable = createPollObservable();
		// Each tick calls checkPayResult on the main thread, the first one five seconds after
		// subscribing.
		pollSubscriber = new Subscriber<Long>() {
			@Override
			public void onNext(Long aLong) {
				LogUtil.logDebug("interval:" + aLong);
				checkPayResult();
			}

			@Override
			public void onCompleted() {
				LogUtil.logDebug("onCompleted");
			}

			@Override
			public void onError(Throwable e) {
				LogUtil.logDebug("onError:" + e.getMessage());
			}
		};
		observable.subscribe(pollSubscriber);
	}

	/**
	 * The receiver listens for the "WXPayCallBack" broadcast action.
	 */
	private void registerPayReceiver() {
		if (payReceiver == null) {
			payReceiver = new PayBroadCastRecevier();
			IntentFilter filter = new IntentFilter("WXPayCallBack");
			registerReceiver(payReceiver, filter);
		}
	}

	/**
	 * Asks the server for the status of orderNo. Status 1 stops the poll and shows success, 3
	 * stops it and shows failure, and 2 or any other status keeps polling. rt.s false stops it and
	 * shows failure, while onError only shows an alert and the poll continues.
	 */
	private void checkPayResult() {
		Map<String, Object> map = new HashMap<>();
		map.put("no", orderNo);
		JSONObject jsonObject = new JSONObject(map);
		String parameter = jsonObject.toJSONString();
		new Api(unit.unitKey, "check_pay_result", parameter, new ApiCallBack() {
			@Override
			public void onResponse(String json, boolean success) {
				LogUtil.logDebug("success_result:" + json);
				JSONObject responseJson = JsonUtil.parseJsonObject(json);
				if (responseJson == null) {
					// A response that cannot be parsed stops the poll and ends loading without a
					// result dialog.
					if (pollSubscriber != null && !pollSubscriber.isUnsubscribed()) {
						pollSubscriber.unsubscribe();
					}
					loading.finish();
					Alert.open("服务器忙");
				} else {
					JSONObject rt = responseJson.getJSONObject("rt");
					if (rt.getBooleanValue("s")) {
						JSONObject d = rt.getJSONObject("d");
						int status = d.getIntValue("status");
						switch (status) {
							case 1:
								if (pollSubscriber != null && !pollSubscriber.isUnsubscribed()) {
									pollSubscriber.unsubscribe();
								}
								showResult(true);
								break;
							case 2:
								break;
							case 3:
								if (pollSubscriber != null && !pollSubscriber.isUnsubscribed()) {
									pollSubscriber.unsubscribe();
								}
								showResult(false);
								break;
						}
					} else {
						if (pollSubscriber != null && !pollSubscriber.isUnsubscribed()) {
							pollSubscriber.unsubscribe();
						}
						showResult(false);
					}
				}
			}

			@Override
			public void onError(String msg) {
				Alert.open(msg);
			}
		}, this).request();

	}

	@Override
	protected void onDestroy() {
		// Removes the receiver and stops the poll so no check runs after the activity is gone.
		if (payReceiver != null) {
			unregisterReceiver(payReceiver);
		}
		if (pollSubscriber != null && !pollSubscriber.isUnsubscribed()) {
			pollSubscriber.unsubscribe();
		}
		super.onDestroy();
	}

	/**
	 * interval emits 0, 1, 2 and so on every five seconds and never completes by itself, so the
	 * subscriber has to be unsubscribed.
	 */
	private Observable<Long> createPollObservable() {
		return Observable.interval(5, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Poll ticks and SDK callbacks can each produce a result. The flag, checked under the lock,
	 * lets the first one open Confirm, and later calls return until onViewClicked clears it. For
	 * example, a poll tick and a WeChat callback that both report status 1 open one dialog.
	 */
	private void showResult(boolean isSuccess) {
		synchronized (this) {
			if (resultShown) {
				return;
			}
			resultShown = true;
			loading.finish();
			if (isSuccess) {
				Confirm.open(this, successTitle, "", successBtns);
			} else {
				Confirm.open(this, failedTitle, "", failedBtns);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key runs the same command as the top-left button; super is not called, so the
		// activity does not close on its own.
		Pdu.commandExecutor.execute(this, leftCmdType, leftCmdParam);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 2) {
			String couponMoney = data.getStringExtra("cost_coupons");
			String payMoney = data.getStringExtra("cost_payment");
			String balanceMoney = data.getStringExtra("cost_balance");
			couponIds = data.getStringExtra("coupons");

			tvPrice.setText(currencySymbol + payMoney);
			if (payMoney.equals("0")) {
				llAreaPaymentOap.setVisibility(View.GONE);
				ivDashed.setVisibility(View.GONE);
			} else {
				llAreaPaymentOap.setVisibility(View.VISIBLE);
				ivDashed.setVisibility(View.VISIBLE);
			}
			tvCouponValue.setText(couponLabel + "\t" + currencySymbol + balanceMoney);

			List<Object> data1 = adapter.getAllData();
			for (int i = 0; i < data1.size(); i++) {
				// The "" separator row is skipped because casting it to the bean would throw.
				if (!data1.get(i).toString().equals("")) {
					UserTransactionAreaBean bean = (UserTransactionAreaBean) data1.get(i);
					if (bean.type.equals("coupon")) {
						// The coupon row is cleared only when the discount is "0" and no IDs are
						// chosen; otherwise it shows the discount with a minus sign, for example
						// "5" becomes "-5".
						if (couponMoney.equals("0") && JsonUtil.parseJsonArray(couponIds).size() == 0) {
							bean.couponMoney = "";
							adapter.notifyItemChanged(i);
						} else {
							bean.couponMoney = "-" + couponMoney;
							adapter.notifyItemChanged(i);
						}
						break;
					}
				}

			}

			updatePayButton(buttons, payMoney);


		}

	}

	/**
	 * Reacts to the "code" extra, which is -1 when missing. Codes 0 and -1 run one result check,
	 * -2 stops loading and the poll and shows an alert, and other codes are ignored.
	 */
	class PayBroadCastRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int code = intent.getIntExtra("code", -1);
			switch (code) {
				case 0:
					checkPayResult();
					break;
				case -1:
					checkPayResult();
					break;
				case -2:
					loading.finish();
					if (pollSubscriber != null && !pollSubscriber.isUnsubscribed()) {
						pollSubscriber.unsubscribe();
					}
					Alert.open("取消支付");
					break;
			}
		}
	}
}
