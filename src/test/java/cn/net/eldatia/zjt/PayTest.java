/*
 * Robolectric tests of buying goods from the home page: a question set paid from the wallet, a
 * course whose online payment is not completed, coupons picked for an order, and a delivery
 * address chosen for it. Each test starts its own learner, some after editing the loaded data (a
 * coupon added, an empty wallet, a second address) and building the service from it, and then
 * checks both the order page and the learner's stored orders, balance and owned goods. The order
 * comes before the result in each test: submit with tv_pay, wait with until for the server side,
 * then read the dialog or toast.
 */
package cn.net.eldatia.zjt;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import cn.net.eldatia.zjt.ui.MainActivity;
import cn.net.eldatia.zjt.units.user_address.page.AddressListActivity;
import cn.net.eldatia.zjt.units.user_course.page.UserCourseShoppingGuideActivity;
import cn.net.eldatia.zjt.units.user_question_set.page.UserQuestionSetShoppingGuideActivity;
import cn.net.eldatia.zjt.units.user_transaction.page.SelectCouponActivity;
import cn.net.eldatia.zjt.units.user_transaction.page.UserTransactionActivity;
import standin.zjt.ZjtService;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Buying goods: paid from the wallet, and an online payment that is not completed, with its delivery address. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class PayTest {
    /**
     * Set by each test, since they start from differently prepared data; stop() ends it.
     */
    private ZjtDriver d;

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void theWalletPaysASetAnUnpaidOrderGrantsNoCourse() throws Exception {
        d = ZjtDriver.startWithSubjects("81");
        MainActivity home = d.home();
        tap(home, "计算机基础冲刺卷");
        UserQuestionSetShoppingGuideActivity guide = d.follow(home, UserQuestionSetShoppingGuideActivity.class);
        shows(guide, "题库介绍");
        readsOnLight(guide, "题库介绍");
        click(guide, R.id.btn_buy);
        UserTransactionActivity pay = d.follow(guide, UserTransactionActivity.class);
        shows(pay, "确认购买");
        // The whole price of 30 is taken from the wallet; the tab between label and amount is part
        // of the row's text.
        shows(pay, "余额抵扣\t¥30");
        wraps(pay, R.id.erv_transaction);
        click(pay, R.id.tv_pay);
        until("the purchase", () -> d.user().ownsGoods("question_set", "qs2"));
        // compareTo rather than equals, so a balance of 70 with another scale, such as 70.00,
        // still passes.
        assertEquals(0, new BigDecimal("70").compareTo(d.user().balance()));
        // The success dialog comes after the purchase is stored, and 去学习 closes the order page
        // back to the guide.
        until("the result", () -> text(dialog()).contains("支付成功"));
        tap(dialog(), "去学习");
        d.back(pay);
        // The guide now shows the set as bought.
        shows(guide, "已购买");
        guide.finish();
        d.back(guide);

        tap(home, "计算机基础精讲");
        UserCourseShoppingGuideActivity course = d.follow(home, UserCourseShoppingGuideActivity.class);
        shows(course, "课程介绍");
        readsOnLight(course, "课程介绍");
        click(course, R.id.btn_buy);
        pay = d.follow(course, UserTransactionActivity.class);
        shows(pay, "¥29");
        // With 支付宝 chosen the payment is left unfinished, and the toast 用户取消 reports it.
        tap(pay, "支付宝");
        click(pay, R.id.tv_pay);
        until("the cancelled payment", () -> "用户取消".equals(toast()));
        // The order is still stored as the second one, unpaid and for 29, yet grants no course and
        // leaves the balance at 70.
        assertEquals(2, d.user().orders().size());
        assertEquals("unpaid", d.user().orders().get(1).getString("status"));
        assertEquals("29", d.user().orders().get(1).getString("amount"));
        assertFalse(d.user().ownsGoods("course", "c2"));
        assertEquals(0, new BigDecimal("70").compareTo(d.user().balance()));
    }

    @Test
    public void aCouponAboveThePriceStaysUnchosenAfterADiscountIsPicked() throws Exception {
        JSONObject data = ZjtService.load("zjt.json");
        // Adds a stackable cash coupon taking 15 off an order of at least 50.
        data.getJSONObject("user").getJSONArray("coupons").add(JSON.parseObject("{\"id\":\"cp5\",\"tid\":\"t_cash15\",\"type\":\"cash\","
                + "\"name\":\"满 50 减 15 元\",\"intro\":\"全场通用\",\"value\":\"15\",\"preq\":\"50\",\"superposition\":\"1\",\"used\":0,"
                + "\"days\":365,\"range\":{\"item\":[],\"type\":[],\"tag\":[]},\"desc\":\"\"}"));
        d = ZjtDriver.start("83", withSubjects(new ZjtService(data), "83", "s_base,s_prog"));
        MainActivity home = d.home();
        tap(home, "计算机基础冲刺卷");
        UserQuestionSetShoppingGuideActivity guide = d.follow(home, UserQuestionSetShoppingGuideActivity.class);
        click(guide, R.id.btn_buy);
        UserTransactionActivity pay = d.follow(guide, UserTransactionActivity.class);
        tap(pay, "选择优惠券");
        SelectCouponActivity select = d.follow(pay, SelectCouponActivity.class);
        tap(select, "题库 8 折券");
        // The set costs 30, under the 50 minimum, so this coupon stays unchosen; 题库 8 折券 alone
        // gives 30×0.8=24.
        tap(select, "满 50 减 15 元");
        click(select, R.id.tv_btn);
        d.back(select);
        shows(pay, "余额抵扣\t¥24");
    }

    @Test
    public void anAddressChosenInTheOrderGoesWithTheOnlinePayment() throws Exception {
        JSONObject data = ZjtService.load("zjt.json");
        // An empty wallet, so the order has to go to online payment.
        data.getJSONObject("user").getJSONObject("wallet").put("balance", "0");
        // A second address that is not the default.
        data.getJSONObject("user").getJSONArray("addresses").add(JSON.parseObject("{\"id\":\"a2\",\"consignee\":\"李四\","
                + "\"phone\":\"13900000002\",\"code\":\"400010\",\"text\":\"重庆市,渝中区\",\"address\":\"解放碑 2 号\",\"default\":0}"));
        d = ZjtDriver.start("82", withSubjects(new ZjtService(data), "82", "s_base,s_prog"));
        MainActivity home = d.home();
        tap(home, "计算机基础精讲");
        UserCourseShoppingGuideActivity course = d.follow(home, UserCourseShoppingGuideActivity.class);
        click(course, R.id.btn_buy);
        UserTransactionActivity pay = d.follow(course, UserTransactionActivity.class);
        // The default address is chosen when the order page opens.
        shows(pay, "张三  13800000001");
        click(pay, R.id.ll_area_address);
        AddressListActivity list = d.follow(pay, AddressListActivity.class);
        tap(list, "李四  13900000002");
        d.back(list);
        // The chosen address shows its area text with the comma dropped, followed by the street.
        shows(pay, "重庆市渝中区解放碑 2 号");
        click(pay, R.id.tv_pay);
        // The order is stored before the payment is cancelled, and it carries the consignee of the
        // address that was picked.
        until("the payment order", () -> d.user().orders().size() == 1);
        until("the cancelled payment", () -> "用户取消".equals(toast()));
        assertEquals("李四", d.user().orders().get(0).getJSONObject("address").getString("consignee"));
    }
}
