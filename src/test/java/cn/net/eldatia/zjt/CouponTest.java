/*
 * Robolectric UI tests of the coupon pages that the host opens through
 * ZJTManager.openCouponActivity, run with the main looper paused, so every step goes through the
 * driver helpers (tap, click, shows, until, follow, back) that move the looper on instead of
 * touching views and expecting an instant result. open() builds the driver for learner 91, opens
 * the my-coupons list and checks it has loaded before any test runs, and stop() ends the driver
 * after every test. redeem() goes from that list to the redeem page, types a code and submits it,
 * and leaves it to the caller to decide whether the page should close or stay.
 */
package cn.net.eldatia.zjt;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.units.coupon_details.page.CouponDetailActivity;
import cn.net.eldatia.zjt.units.coupon_my.page.ConvertCouponActivity;
import cn.net.eldatia.zjt.units.coupon_my.page.MyCouponActivity;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Coupons from ZJTManager.openCouponActivity: redeeming a code, an experience coupon, a coupon's details. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class CouponTest {
    /**
     * Created in open() and ended in stop(), so each test gets a fresh driver and learner data.
     */
    private ZjtDriver d;
    private MyCouponActivity coupons;

    @Before
    public void open() throws Exception {
        d = ZjtDriver.start("91");
        Activity host = d.host();
        // The host activity and d.uid are handed to openCouponActivity as the host app would, and
        // follow then takes the coupon list it starts.
        ZJTManager.getInstance().openCouponActivity(host, d.uid);
        coupons = d.follow(host, MyCouponActivity.class);
        // Both a valid and an expired coupon must be listed before a test starts, so a failure
        // here points at loading rather than at the test's own steps.
        shows(coupons, "满 20 减 10 元");
        shows(coupons, "已失效");
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Returns the redeem page still open after submitting; a test either waits for it to close
     * with d.back or checks that it stayed open with an error.
     */
    private ConvertCouponActivity redeem(String code) {
        tap(coupons, "兑换卡券");
        ConvertCouponActivity convert = d.follow(coupons, ConvertCouponActivity.class);
        ((EditText) convert.findViewById(R.id.et_code)).setText(code);
        click(convert, R.id.btn_convert);
        return convert;
    }

    @Test
    public void aRedeemedCodeGivesACouponOnceOnly() {
        // The first use of the code is accepted and the page closes back to the list, which then
        // shows the coupon gained by redeeming.
        d.back(redeem("ZJT2024"));
        shows(coupons, "兑换所得");
        // The learner's coupon count after this one redemption, read from the stored data rather
        // than from the list.
        assertEquals(5, d.user().coupons().size());
        // The same code in lower case is refused as already used and the page stays open, so the
        // second attempt leaves the count at 5.
        ConvertCouponActivity again = redeem("zjt2024");
        shows(again, "该兑换码已使用");
        assertFalse(again.isFinishing());
        assertEquals(5, d.user().coupons().size());
    }

    @Test
    public void anExperienceCouponOpensItsGoods() {
        tap(coupons, "立即体验");
        // The coupon's use reaches the server first; the test waits for set qs2 to be owned, then
        // for the toast, before reading its text.
        until("the set", () -> d.user().ownsGoods("question_set", "qs2"));
        until("the message", () -> toast() != null);
        assertEquals("体验券已使用，已为你开通", toast());
        // The used coupon no longer offers its try-now button on the list.
        assertTrue(!text(coupons).contains("立即体验"));
    }

    @Test
    public void couponDetails() {
        tap(coupons, "满 20 减 10 元");
        CouponDetailActivity details = d.follow(coupons, CouponDetailActivity.class);
        shows(details, "卡券详情");
        shows(details, "可与其他券叠加");
        shows(details, "满20可用");
    }
}
