/*
 * Drives the purse screen, where the user recharges points, picks a price tier and sees coupons.
 * The presenter is itself the listener for most MyPurseModel calls, and it forwards each success
 * to MyPurseFragment. It keeps two pieces of shared state. The price list from the latest rate
 * response is read later by setPoints. The recharge rule list is bound to the adapter. Payment
 * runs in order: addPointsOrder, then onAddOrderSuccess passes the order id to the fragment's pay,
 * then the WeChat or Alipay result returns here.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.presenter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.PointAccount;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityBgImage;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatusResult;
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponFirstModel;
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponRechargeModel;
import cn.edu.brarador.cqutprint.api.domain.pay.Money2Points;
import cn.edu.brarador.cqutprint.api.domain.pay.RMB2Points;
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId;
import cn.edu.brarador.cqutprint.base.BeanAdapter;
import cn.edu.brarador.cqutprint.module.pay.PayFactory;
import cn.edu.brarador.cqutprint.module.personalCenter.MyPurseContract;
import cn.edu.brarador.cqutprint.module.personalCenter.model.MyPurseModel;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyPurseFragment;
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class MyPursePresenter implements MyPurseContract.IPursePresenter ,
        MyPurseContract.onGetIntegrationFinishListener,
        MyPurseContract.onGetRmb2PointListener,
        MyPurseContract.onRechagerFinishListener,
        PayFactory.OnWeiXinAddOrderFinishListener,
        PayFactory.OnAliPayFinishListener,
        MyPurseContract.onCountPointsListener,
        MyPurseContract.onGetCouponListListener,
        MyPurseContract.onRechargeCouponListListener{
    MyPurseFragment myPurseFragment;
    MyPurseModel myPurseModel;
    private IWXAPI iwxapi;
    private int points_cardinal_number;
    private int pointsproportion;
    private int integralnumber;
    private BeanAdapter adapter;
    /**
     * This list is shared with the adapter built in initAdapter. It must be changed in place, not
     * replaced, so that notifyDataSetChanged reaches the list view.
     */
    private List<MyPurseFragment.RechargeRule> rechargeRuleList = new ArrayList<>();

    /**
     * Set from promotion_type on each rate response. It decides whether the recharge rule layout
     * and list are filled.
     */
    private boolean hasPromotion=false;
    /**
     * Field initializers have already created rechargeRuleList when initAdapter runs here, so the
     * adapter is bound to that list from the start.
     */
    public MyPursePresenter(MyPurseFragment myPurseFragment) {
        this.myPurseFragment = myPurseFragment;
        myPurseModel = new MyPurseModel(myPurseFragment.getDbManager());
        // The WeChat API handle is kept for onWeiXinPaySuccess, which sends the prepared PayReq
        // through it.
        iwxapi = WXAPIFactory.createWXAPI(myPurseFragment.getActivity(), null);
        initAdapter();
    }

    private void initAdapter() {
        // Each row shows the rule's scope in the first text view, and its points with a
        // two-character unit suffix in the second.
        adapter = new BeanAdapter(myPurseFragment.getActivity(), rechargeRuleList, (holder, item, position) -> {
            MyPurseFragment.RechargeRule rechargeRule = (MyPurseFragment.RechargeRule) item;
            holder.tvs.get(0).setText(rechargeRule.getScope());
            SpannableString stringSpan = new SpannableString(rechargeRule.getPoints() + "鱼籽");
            // The span stops two characters before the end, so only the number is colored. For 120
            // points the text has length 5, and characters 0 to 3, "120", take the color.
            stringSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7D50")), 0, stringSpan.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tvs.get(1).setText(stringSpan);
        }, R.layout.list_item_recharge_rule);
    }

    public BeanAdapter getAdapter() {
        return adapter;
    }

    /**
     * 获取用户活动图片背景
     *
     * @param retrofit
     */
    @Override
    public void getActivityImageBg(Retrofit retrofit) {
        myPurseModel.getActivityImageBg(retrofit, new MyPurseContract.getActivityImageBgListener() {
            @Override
            public void getActivityImageBgListenerSuccess(ActivityBgImage activityBgImage) {
                myPurseFragment.setActivityImageBg(activityBgImage);
            }

            @Override
            public void getActivityImageBgListenerError(String error) {

            }
        });
    }

    /**
     * 获取用户活动状态
     *
     * @param retrofit
     * @param appId
     * @param schoolId
     */
    @Override
    public void getWishStatus(Retrofit retrofit, String appId, String schoolId) {

        myPurseModel.getWishStatus(retrofit, appId, schoolId, new MyPurseContract.onGetWishStatusListener() {
            @Override
            public void onGetWishStatusSuccess(ActivityStatusResult result) {
                //设置 活动状态显示
                myPurseFragment.setWishStatus(result);

            }

            @Override
            public void onGetWishStatusError(String error) {

            }
        });
    }


    /**
     * 获取用户积分
     *
     * @param retrofit
     */
    @Override
    public void getIntegration(Retrofit retrofit) {
        // The presenter is the listener, so the result returns through onGetIntegrationSuccess,
        // which passes only the points count to the fragment.
        myPurseModel.getIntegration(retrofit, this);
    }

    @Override
    public void onGetIntegrationSuccess(PointAccount pointAccount) {
        int myPoints = pointAccount.getPoints();
        myPurseFragment.setMyPoints(myPoints);


    }

    @Override
    public void onGetIntegrationError(String msg) {

    }

    @Override
    public void onGetIntegrationFailed(String msg) {

    }

    /**
     * 获取充值规则数据
     *
     * @param schoolId
     * @param retrofit
     */
    @Override
    public void getRmb2Point(int schoolId, String chargePrice, Retrofit retrofit) {
        myPurseModel.getRmb2Point(schoolId, chargePrice, retrofit, this);
    }

    @Override
    public void onGetRmb2PointSuccess(RMB2Points rmb2Points) {
        // Only promotion_type 1 counts as a promotion; any other value clears the flag.
        int promotion_type = rmb2Points.getPromotion_type();


        //有活动特权
        hasPromotion = promotion_type == 1;

        // Positions 0 to 4 fill the five fixed price slots. The response must therefore carry at
        // least five price entries, or get throws IndexOutOfBoundsException. The list is also kept
        // for setPoints.
        priceListBeen = rmb2Points.getCharge_price_list();
        myPurseFragment.setTv5yuan(priceListBeen.get(0).getPrice());
        myPurseFragment.setTv5yuanPoints(priceListBeen.get(0).getPoints());
        myPurseFragment.setTv10yuan(priceListBeen.get(1).getPrice());
        myPurseFragment.setTv10yuanPoints(priceListBeen.get(1).getPoints());
        myPurseFragment.setTv20yuan(priceListBeen.get(2).getPrice());
        myPurseFragment.setTv20yuanPoints(priceListBeen.get(2).getPoints());
        myPurseFragment.setTv30yuan(priceListBeen.get(3).getPrice());
        myPurseFragment.setTv30yuanPoints(priceListBeen.get(3).getPoints());
        myPurseFragment.setTv50yuan(priceListBeen.get(4).getPrice());
        myPurseFragment.setTv50yuanPoints(priceListBeen.get(4).getPoints());

        //模拟点击事件
        myPurseFragment.performClick5Yuan();

        // The first slot is clicked only after the slots are filled and priceListBeen is stored.
        // Without a promotion, the rule layout is not shown and the previous rule list is left as
        // it was.
        if (hasPromotion) {

            myPurseFragment.showLayout();

            List<RMB2Points.ChargeProportionListBean> charge_proportion_list = rmb2Points.getCharge_proportion_list();

            // Clearing first keeps repeated responses from appending a second copy of the rules.
            rechargeRuleList.clear();

            for (int i = 0; i < charge_proportion_list.size(); i++) {
                MyPurseFragment.RechargeRule rechargeRule = new MyPurseFragment.RechargeRule();
                RMB2Points.ChargeProportionListBean chargeProportionListBean = charge_proportion_list.get(i);

                // A step with floor 10 and upper 50 shows as the scope "10-50", with the step's
                // proportion as its points.
                rechargeRule.setScope(chargeProportionListBean.getStep_floor() + "-" + chargeProportionListBean.getStep_upper());
                rechargeRule.setPoints(chargeProportionListBean.getProportion());
                rechargeRuleList.add(rechargeRule);
            }
            // Called once, after the whole list is rebuilt, so the adapter redraws every row.
            adapter.notifyDataSetChanged();


        }

    }

    @Override
    public void onGetRmb2PointError(String msg) {

    }

    //记录定价列表
    List<RMB2Points.ChargePriceListBean> priceListBeen;

    /**
     * 根据价格 选择点击 获得积分
     *
     * @param price
     */

    public void setPoints(int price) {
        // priceListBeen stays null until the first successful rate response, so calls before then
        // change nothing.
        if (priceListBeen == null) {
            return;
        }
        // The loop does not stop at the first match. If two entries share a price, the fragment is
        // updated for each one, and the last entry's points stay shown.
        for (RMB2Points.ChargePriceListBean bean : priceListBeen) {
            if (bean.getPrice() == price) {
                myPurseFragment.setGetPoints(bean.getPoints(), bean.getExtra_points());
            }
        }
    }


    /**
     * 获取充值积分
     *
     * @param inputMoney
     */

    public int getMoney2Points(float inputMoney) {
        //充值获得的通用积分
        float points = integralnumber * inputMoney;
        int specialPoints = (int) (points / points_cardinal_number) * pointsproportion;
        return (int) (points + specialPoints);
    }

    /**
     * 充值积分
     * 发出请求  获取订单id
     *
     * @param retrofit
     * @param money
     */
    @Override
    public void addPointsOrder(Retrofit retrofit, float money) {

        // The new order comes back to onAddOrderSuccess, which hands its id to the fragment to
        // start payment.
        myPurseModel.addOrder(retrofit, money, this);

    }


    @Override
    public void onAddOrderSuccess(OrderId orderId) {
        myPurseFragment.pay(orderId);
    }

    @Override
    public void onAddOrderFailed(String message) {

        Log.e("AppLog", "下单失败>" + message);
    }

    @Override
    public void onAddOrderError(String message) {

    }

    @Override
    public void onWeiXinPaySuccess(PayReq payReq) {
        // The PayReq prepared by the pay flow is sent to the WeChat client through the handle
        // created in the constructor.
        iwxapi.sendReq(payReq);
    }

    @Override
    public void onWeiXinPayFailed(String message) {

    }

    @Override
    public void onWeiXinPayError(String message) {

    }

    /**
     * Alipay success and failure are passed to the fragment, while an Alipay error is only logged.
     */
    @Override
    public void onAliPaySuccess(String message) {
        myPurseFragment.onAliyPaySuccess();
    }

    @Override
    public void onAliPayFailed(String message) {
        myPurseFragment.onAliyPayFaild(message);
    }

    @Override
    public void onAliPayError(String message) {
        Log.e("AppLog", "支付宝支付失败>" + message);
    }

    @Override
    public void countPoints(int schoolId, int price, Retrofit retrofit) {
        // The server computes the points for this price. onCountPointsSuccess shows them through
        // the same setGetPoints call that the local lookup in setPoints uses.
        myPurseModel.countPoints(schoolId,price,retrofit,this);
    }

    @Override
    public void onCountPointsSuccess(Money2Points money2Points) {
        myPurseFragment.setGetPoints(money2Points.getPoints(),money2Points.getExtra_points());
    }

    @Override
    public void onCountPointsFailed(String message) {

    }

    @Override
    public void onCountPointsError(String error) {

    }

    /**
     * 获取优惠券列表
     *
     * @param retrofit
     */
    public void getCouponList(Retrofit retrofit) {
        myPurseModel.getCouponList(retrofit, this);
    }

    /**
     * 获取充值成功优惠券列表
     * @param retrofit
     */

    public void getCouponRechargeSuccessList(Retrofit retrofit){
        // Both coupon lists report back to this presenter. A failed coupon list is ignored, while
        // a failed recharge-success list triggers the fragment's failure display.
        myPurseModel.getRechargeCouponSuccessList(retrofit, this);
    }


    @Override
    public void onGetCouponListSuccess(CouponRechargeModel couponListInfo) {
        myPurseFragment.setCouponListDisplay(couponListInfo);
    }

    @Override
    public void onGetCouponListError(String error) {

    }



    @Override
    public void onRechargeCouponListSuccess(CouponFirstModel couponFirstModel) {
        myPurseFragment.setRechargeSuccessCouponListDisplay(couponFirstModel);
    }

    @Override
    public void onRechargeCouponListError(String error) {
        myPurseFragment.rechargeFaildDisplay();
    }


    /**
     * 检查是否已经支付
     *  @param retrofit
     * @param orderId
     * @param listener
     */
    @Override
    public void checkOrderPay(Retrofit retrofit, int orderId, ForPrintListConstract.OncheckOrderPayListener listener) {
        // The caller's listener goes straight to the model, so the result of the payment check
        // bypasses this presenter.
        myPurseModel.checkOrderPay(retrofit, orderId, listener);
    }


}
