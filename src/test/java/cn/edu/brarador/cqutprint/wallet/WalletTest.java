/*
 * Robolectric tests of the wallet (CardActivity), the purse, top-up, histories, coupons, buying a
 * print card and coupon links. Each test drives the UI with Finger and checks the results against
 * the User record and the WalletRoutes.Wallet area of the service state. openWallet is the common
 * path: it starts the app, opens the me tab and taps tv_my_purse to reach CardActivity. wallet()
 * reads the wallet area through driver.service.state() on each call. usable counts the coupons a
 * screen should show as usable, and fillsAndPullsNextPage with pull drives the paged lists.
 * Payments are cancelled in these runs, so the top-up and card tests check the order created and
 * the cancel message.
 */
package cn.edu.brarador.cqutprint.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.List;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.CardActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.CardStoreActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyCouponActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyPurseFragment;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalCenterFragment;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PointsRecordActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.RechargeSuccessActivity;
import cn.edu.brarador.cqutprint.module.print.view.ShareSuccessActivity;
import standin.printservice.User;
import standin.printservice.WalletRoutes;

import static cn.edu.brarador.cqutprint.wallet.AppDriver.text;
import static cn.edu.brarador.cqutprint.wallet.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Wallet overview, top-up, histories, coupons, print card, coupons from a shared link. */
public class WalletTest extends AppTest {

    private CardActivity openWallet() {
        MainNewActivity main = driver.startApp();
        PersonalCenterFragment me = openMe(main);
        Finger.tap(me.requireView().findViewById(R.id.tv_my_purse));
        return driver.follow(main, CardActivity.class);
    }

    /**
     * Looked up again on each call instead of being held in a field, so each check reads the area
     * as the service state holds it at that moment.
     */
    private WalletRoutes.Wallet wallet() {
        return driver.service.state().area(WalletRoutes.Wallet.class);
    }

    /** The wallet shows the print card, the usable coupons and the points. */
    @Test
    public void walletShowsCardAndCoupons() {
        CardActivity wallet = openWallet();
        User u = driver.user(PHONE);
        WalletRoutes.UserCard card = wallet().card(u);
        // Once the card number has arrived, the page count is asserted directly in the form
        // 剩余页数：N页; for example, 30 pages left reads 剩余页数：30页.
        until("the card", () -> card.number.contentEquals(((TextView) wallet.findViewById(R.id.card_number)).getText()));
        assertEquals("剩余页数：" + card.pagesLeft + "页", ((TextView) wallet.findViewById(R.id.rest_page)).getText().toString());
        // For a user who already holds a card, renew_card is GONE and no 购买打印卡 text appears
        // anywhere on the page.
        assertEquals(View.GONE, wallet.findViewById(R.id.renew_card).getVisibility());
        assertFalse(text(wallet).contains("购买打印卡"));
        // The shown count must equal usable(u), computed from the same user's coupons. The later
        // check of at least 2 keeps an empty result from passing.
        until("the coupons", () -> ((TextView) wallet.findViewById(R.id.my_coupon_item)).getText().toString()
                .equals("可用优惠券：" + usable(u) + "张"));
        assertTrue(usable(u) >= 2);
    }

    /** The purse's 鱼籽记录 is seen and opens the points record; the purse's and the wallet's back buttons leave them. */
    @Test
    public void pointsRecordAndBackSeen() {
        CardActivity wallet = openWallet();
        Finger.tap(wallet.findViewById(R.id.my_yuzi_item));
        MyFragmentActivity purse = driver.follow(wallet, MyFragmentActivity.class);
        until("the purse", () -> AppDriver.viewWithText(purse.getWindow().getDecorView(), "鱼籽记录") != null);
        TextView record = (TextView) AppDriver.viewWithText(purse.getWindow().getDecorView(), "鱼籽记录");
        // The alpha check requires that the record link is actually drawn in a visible colour.
        assertTrue(Color.alpha(record.getCurrentTextColor()) > 0);
        Finger.tap(record);
        driver.startedIntent(purse, PointsRecordActivity.class);
        // The first child of each topBar is the back button. Each tap must finish its own
        // activity: the purse first, then the wallet.
        Finger.tap(((ViewGroup) purse.findViewById(R.id.topBar)).getChildAt(0));
        assertTrue(purse.isFinishing());
        Finger.tap(((ViewGroup) wallet.findViewById(R.id.topBar)).getChildAt(0));
        assertTrue(wallet.isFinishing());
    }

    /** The user's coupons that are neither used nor expired. */
    private int usable(User u) {
        // Both sides of the time comparison are strings, with now produced by State.formatTime, so
        // the order is lexical. A coupon counts when its status is not 3 and its end_time is not
        // before now; a coupon ending exactly now still counts, since compareTo gives 0.
        // Integer.valueOf(3).equals also treats a missing status as usable.
        String now = standin.printservice.State.formatTime(driver.service.state().now());
        int n = 0;
        for (java.util.Map<String, Object> c : u.coupons) {
            if (!Integer.valueOf(3).equals(c.get("status")) && now.compareTo(String.valueOf(c.get("end_time"))) <= 0) n++;
        }
        return n;
    }

    /** Top up points: each amount tapped shows the points it gives; no amount is refused, a 10-yuan order (tapped after typing an amount) goes to Alipay, which can't be had here. */
    @Test
    public void topUpPoints() {
        CardActivity wallet = openWallet();
        Finger.tap(wallet.findViewById(R.id.my_yuzi_item));
        MyFragmentActivity purse = driver.follow(wallet, MyFragmentActivity.class);
        MyPurseFragment f = AppDriver.fragment(purse, MyPurseFragment.class);
        // Before any tap, the purse must show the seeded balance of 200 and the 10-yuan price
        // label 100鱼籽.
        until("the balance", () -> "200".contentEquals(((TextView) f.requireView().findViewById(R.id.tv_personal_points)).getText()));
        until("the prices", () -> "100鱼籽".contentEquals(((TextView) f.requireView().findViewById(R.id.tv_10_yuan_points)).getText()));
        User u = driver.user(PHONE);
        // Each pair is a row to tap and the label that shows that row's points. After each tap,
        // tv_equas_points must read 获得鱼籽: followed by that label; the 10-yuan row, for example,
        // gives 获得鱼籽:100鱼籽.
        int[][] amounts = {{R.id.ly_5yuan, R.id.tv_5_yuan_points}, {R.id.ly_10yuan, R.id.tv_10_yuan_points},
                {R.id.ly_20yuan, R.id.tv_20_yuan_points}, {R.id.ly_30yuan, R.id.tv_30_yuan_points}, {R.id.ly_50yuan, R.id.tv_50_yuan_points}};
        for (int[] amount : amounts) {
            Finger.tap(f.requireView().findViewById(amount[0]));
            String points = "获得鱼籽:" + ((TextView) f.requireView().findViewById(amount[1])).getText();
            until(points, () -> points.contentEquals(((TextView) f.requireView().findViewById(R.id.tv_equas_points)).getText()));
        }

        // "other" with nothing typed: the amount is asked for and no order is made
        Finger.tap(f.requireView().findViewById(R.id.ly_other));
        // With ly_other chosen and edt_money empty, tapping the rl_wxpay row only shows the
        // 请输入充值金额 toast, and no "points" order is created.
        Finger.tap(f.requireView().findViewById(R.id.rl_wxpay));
        until("the amount toast", () -> AppDriver.toast().equals("请输入充值金额"));
        assertEquals(0, wallet().orders(u, "points").size());

        // an amount typed, then a preset tapped: the preset is what is ordered
        TextView gets = f.requireView().findViewById(R.id.tv_equas_points);
        // The text before typing is kept so that any change counts as the typed amount's points
        // having shown up.
        String before = gets.getText().toString();
        ((TextView) Finger.reach(f.requireView().findViewById(R.id.edt_money))).setText("12");
        until("the typed amount's points", () -> !before.contentEquals(gets.getText()));
        // The preset is tapped after typing 12, and the order's amount below must be 10.0, so the
        // last choice wins.
        Finger.tap(f.requireView().findViewById(R.id.ly_10yuan));
        Finger.tap(f.requireView().findViewById(R.id.rl_alipay));
        until("the top-up order", () -> wallet().orders(u, "points").size() == 1);
        WalletRoutes.Order order = wallet().orders(u, "points").get(0);
        assertEquals(10.0, order.amount, 0.001);
        // For the 10-yuan order, base plus extra points must total 110, i.e. the 100 shown on the
        // price label plus 10. Only the sum is checked, not how it splits.
        assertEquals(100 + 10, order.points + order.extraPoints);
        until("the cancelled payment", () -> AppDriver.dialogText(purse, "RechargeFailedDialog").contains("支付取消，充值失败"));
        // The payment was cancelled, so the balance stays at the seeded 200.
        assertEquals(200, u.points);
    }

    /** The points history and the print card's history. */
    @Test
    public void pointsAndCardHistory() {
        CardActivity wallet = openWallet();
        User u = driver.user(PHONE);
        // The card history is opened only after the card has loaded on the wallet.
        until("the card", () -> wallet().card(u).number.contentEquals(((TextView) wallet.findViewById(R.id.card_number)).getText()));
        Finger.tap(wallet.findViewById(R.id.card_history));
        PointsRecordActivity cardHistory = driver.follow(wallet, PointsRecordActivity.class);
        // The card history must list both a print charge (打印消费) and the card purchase (购卡), and
        // show an amount of -12.
        until("the card changes", () -> text(cardHistory).contains("打印消费") && text(cardHistory).contains("购卡"));
        assertTrue(text(cardHistory).contains("-12"));

        Finger.tap(wallet.findViewById(R.id.my_yuzi_item));
        MyFragmentActivity purse = driver.follow(wallet, MyFragmentActivity.class);
        until("the purse", () -> AppDriver.viewWithText(purse.getWindow().getDecorView(), "鱼籽记录") != null);
        Finger.tap(AppDriver.viewWithText(purse.getWindow().getDecorView(), "鱼籽记录"));
        PointsRecordActivity points = driver.follow(purse, PointsRecordActivity.class);
        until("the points changes", () -> text(points).contains("每日签到") && text(points).contains("新人礼包"));
        assertTrue(text(points).contains("打印抵扣"));
        // The record must still hold exactly the three seeded point records, the ones whose kinds
        // are shown above.
        assertEquals(3, u.pointRecords.size());
    }

    /** Usable coupons on the first tab, used and expired ones on the second. */
    @Test
    public void myCoupons() {
        CardActivity wallet = openWallet();
        Finger.tap(wallet.findViewById(R.id.my_coupon_item));
        MyCouponActivity coupons = driver.follow(wallet, MyCouponActivity.class);
        // The first tab shows the usable coupons and must not show 满5元打8折. That coupon appears
        // only on the second tab, together with 无门槛立减1元 and the used_text label, while the usable
        // 2-yuan coupon is gone from there.
        until("the usable coupons", () -> text(coupons).contains("无门槛立减2元") && text(coupons).contains("满3元减1元"));
        assertTrue(!text(coupons).contains("满5元打8折"));
        TabLayout tabs = coupons.findViewById(R.id.tablayout);
        Finger.tap(tabs.getTabAt(1).view);
        until("the used and expired coupons", () -> text(coupons).contains("满5元打8折") && text(coupons).contains("无门槛立减1元")
                && !text(coupons).contains("无门槛立减2元"));
        assertTrue(text(coupons).contains(coupons.getString(R.string.used_text)));
    }

    /** My coupons and the points record: the list fills the screen below the bars; pulled up past its last row it loads the next page, pulled down the first again. */
    @Test
    public void listsFillTheScreenAndPull() {
        User u = driver.user(PHONE);
        // the stand-in holds 3 usable coupons and 3 point records, less than a page of 10: it hands out more, as it does for gifts and sign-ins
        for (int i = 0; i < 10; i++) {
            // Ten rounds add ten coupons and ten point records, so each list holds more than the
            // first page of 10 rows and a second page exists.
            driver.service.state().issueCoupon(u, "APP_CASH_1");
            driver.service.state().addPoints(u, 5, "每日签到");
        }
        CardActivity wallet = openWallet();
        Finger.tap(wallet.findViewById(R.id.my_coupon_item));
        MyCouponActivity coupons = driver.follow(wallet, MyCouponActivity.class);
        RecyclerView couponList = coupons.findViewById(R.id.recyclerView);
        // The first load must hold exactly one page of 10 rows.
        until("a page of coupons", () -> couponList.getAdapter().getItemCount() == 10);
        // usable(u) is counted after the extra coupons were issued, so it is the full total the
        // list should reach after the next page.
        fillsAndPullsNextPage(couponList, usable(u));

        Finger.tap(wallet.findViewById(R.id.my_yuzi_item));
        MyFragmentActivity purse = driver.follow(wallet, MyFragmentActivity.class);
        until("the purse", () -> AppDriver.viewWithText(purse.getWindow().getDecorView(), "鱼籽记录") != null);
        Finger.tap(AppDriver.viewWithText(purse.getWindow().getDecorView(), "鱼籽记录"));
        PointsRecordActivity points = driver.follow(purse, PointsRecordActivity.class);
        RecyclerView records = points.findViewById(R.id.listView);
        until("a page of records", () -> records.getAdapter() != null && records.getAdapter().getItemCount() == 10);
        AppDriver.barOnTop(points, R.id.toptop_bar);
        // Pulled down afterwards, the records list must drop back to the 10 rows of the first
        // page.
        fillsAndPullsNextPage(records, u.pointRecords.size());
        pull(records, 1);
        until("the first page again", () -> records.getAdapter().getItemCount() == 10);
    }

    /**
     * First the list must take up more than three quarters of the content area (integer maths:
     * content 1600 px needs a list over 1200 px), and its last row must reach the list's bottom.
     * The upward pull must then grow the adapter to all, the first page plus the rest.
     */
    private static void fillsAndPullsNextPage(RecyclerView list, int all) {
        View content = list.getRootView().findViewById(android.R.id.content);
        assertTrue(list.getHeight() + " of " + content.getHeight() + " px", list.getHeight() > content.getHeight() * 3 / 4);
        assertTrue(list.getChildAt(list.getChildCount() - 1).getBottom() >= list.getHeight());
        pull(list, -1);
        until("the next page", () -> list.getAdapter().getItemCount() == all);
    }

    /** The finger runs the list to its end that way (-1 up, 1 down), lifts, and pulls it once more. */
    private static void pull(RecyclerView list, int way) {
        // The sign of the drag comes from way. For a 1800 px list pulled up, the drags are -5400
        // px and then -600 px: the long one reaches the end, advance(1000) lets the list settle,
        // and the short one is the pull itself.
        Finger.drag(list, way * list.getHeight() * 3);
        AppDriver.advance(1000);
        Finger.drag(list, way * list.getHeight() / 3);
    }

    /** A paid top-up's wish steps (opened with its caller's Intent: payments can't be had here): 下一步 shows the wish, a wish sent the last step. */
    @Test
    public void rechargeSuccessSteps() {
        // The extra order_number is all the activity is given. wish_desc must stay hidden until
        // button5 (下一步) is tapped.
        RechargeSuccessActivity done = driver.launch(RechargeSuccessActivity.class,
                new Intent(driver.app, RechargeSuccessActivity.class).putExtra("order_number", "1"));
        assertFalse(done.findViewById(R.id.wish_desc).isShown());
        AppDriver.barOnTop(done, R.id.topBar);
        Finger.tap(done.findViewById(R.id.button5));
        // Advancing the clock 100 ms gives the step change time to happen before button5 is
        // checked as hidden.
        AppDriver.advance(100);
        assertFalse(done.findViewById(R.id.button5).isShown());
        ((TextView) Finger.reach(done.findViewById(R.id.wish_desc))).setText("多一台彩印机");
        Finger.tap(done.findViewById(R.id.post_wish_bt));
        // The bar's text must be wish_success_i followed by a single newline, so the bar holds
        // that string alone.
        until("the last step", () -> text(done.findViewById(R.id.topBar)).equals(done.getString(R.string.wish_success_i) + "\n"));
        assertFalse(done.findViewById(R.id.wish_desc).isShown());
    }

    /** A user without a card buys one (Alipay can't be had: cancelled); one with a card can't buy another. */
    @Test
    public void buyPrintCard() throws Exception {
        // A second user is registered and logged in, so PHONE's existing card plays no part in
        // this test.
        driver.service.state().register("13800000002", 1001);
        driver.login("13800000002");
        CardActivity wallet = openWallet();
        until("the card guide", () -> wallet.findViewById(R.id.guide_card_layout).getVisibility() == View.VISIBLE);
        Finger.tap(wallet.findViewById(R.id.to_buy_card));
        CardStoreActivity store = driver.follow(wallet, CardStoreActivity.class);
        // The card's price shows as 9.90, and the order created from it must carry 9.9.
        until("the cards", () -> "9.90".contentEquals(((TextView) store.findViewById(R.id.card_money)).getText()));
        Finger.tap(store.findViewById(R.id.pay_method_alipay));
        Finger.tap(store.findViewById(R.id.buy_card));
        User u = driver.user("13800000002");
        until("the card order", () -> wallet().orders(u, "card").size() == 1);
        assertEquals(9.9, wallet().orders(u, "card").get(0).amount, 0.001);
        until("the cancelled payment", () -> AppDriver.toast().equals("支付取消"));
        // After the cancelled payment, the service still holds no card for the user.
        assertEquals(null, wallet().card(u));
    }

    /** A coupon is claimed from a shared link; a used-up link gives nothing. */
    @Test
    public void couponFromSharedLink() {
        // The link enters through SplashActivity and lands on the main screen, where
        // share_success_dialog appears. Its click_open opens ShareSuccessActivity.
        MainNewActivity main = driver.startApp(new Intent(driver.app, SplashActivity.class)
                .setData(Uri.parse("newhigh://app/share?url_key=k7f3a9c2")));
        until("the share dialog", () -> main.getSupportFragmentManager().findFragmentByTag("share_success_dialog") != null);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("share_success_dialog");
        until("the share dialog's view", () -> dialog.getView() != null);
        Finger.tap(dialog.requireView().findViewById(R.id.click_open));
        ShareSuccessActivity success = driver.follow(main, ShareSuccessActivity.class);
        User u = driver.user(PHONE);
        until("the coupon", () -> text(success).contains("新版APP专享1元券"));
        // held is the count after the claim, and the newest coupon (the last one) must be the one
        // from the link.
        int held = u.coupons.size();
        assertEquals("新版APP专享1元券", u.coupons.get(held - 1).get("coupon_name"));

        // The second key is a used-up link. Its page shows 您来晚了, and the user's coupon count stays
        // at held.
        MainNewActivity again = driver.startApp(new Intent(driver.app, SplashActivity.class)
                .setData(Uri.parse("newhigh://app/share?url_key=k0full00")));
        ShareSuccessActivity late = driver.follow(again, ShareSuccessActivity.class);
        until("the used-up link", () -> text(late).contains("您来晚了"));
        assertEquals(held, u.coupons.size());
    }

    /** A user without a card opens a coupon link: the card guide and the link's share dialog each show their own. */
    @Test
    public void couponLinkWithoutCard() {
        // A card-less user opens the same link. Both the card guide's card_dialog and the share
        // dialog must be up at once, each with its own view.
        driver.service.state().register("13800000002", 1001);
        driver.login("13800000002");
        MainNewActivity main = driver.startApp(new Intent(driver.app, SplashActivity.class)
                .setData(Uri.parse("newhigh://app/share?url_key=k7f3a9c2")));
        until("both dialogs", () -> dialogView(main, "share_success_dialog") != null && dialogView(main, "card_dialog") != null);
        assertTrue(dialogView(main, "share_success_dialog").findViewById(R.id.click_open) != null);
        assertTrue(dialogView(main, "card_dialog").findViewById(R.id.imageView44) != null);
    }

    /**
     * Returns null while the fragment is absent or its view is not yet created, so the result can
     * be checked repeatedly inside until.
     */
    private static View dialogView(MainNewActivity main, String tag) {
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    /** The first-recharge reward from the purse: its coupon shows its dates, and 去充值 (the dialog's confirm) closes it. */
    @Test
    public void firstRechargeReward() {
        CardActivity wallet = openWallet();
        // The coupon count must have arrived before the purse is opened, so the wallet's first
        // answers are in.
        until("the coupons", () -> ((TextView) wallet.findViewById(R.id.my_coupon_item)).getText().toString().startsWith("可用优惠券"));
        // The wallet asks for the reward's status as it opens; a purse opened before that answer has no reward, and the user comes back.
        MyFragmentActivity opened = null;
        // At most three tries. Each try opens the purse, keeps it if first_recharge is shown, and
        // otherwise goes back through topBar's first child; the assertion then fails if no try
        // succeeded.
        for (int tries = 0; opened == null && tries < 3; tries++) {
            Finger.tap(wallet.findViewById(R.id.my_yuzi_item));
            MyFragmentActivity p = driver.follow(wallet, MyFragmentActivity.class);
            until("the purse", () -> p.findViewById(R.id.first_recharge) != null);
            if (p.findViewById(R.id.first_recharge).isShown()) opened = p;
            else Finger.tap(((ViewGroup) p.findViewById(R.id.topBar)).getChildAt(0));
        }
        assertNotNull("the first-recharge reward", opened);
        MyFragmentActivity purse = opened;
        Finger.tap(purse.findViewById(R.id.first_recharge));
        until("the reward", () -> AppDriver.dialogText(purse, "CouponsDialog").contains("首充奖励"));
        // The first 10 characters of the formatted current time are taken as today, and the
        // dialog's 有效期: text must start with them.
        String today = standin.printservice.State.formatTime(driver.service.state().now()).substring(0, 10);
        assertTrue(AppDriver.dialogText(purse, "CouponsDialog").contains("有效期:" + today));
        android.app.Dialog d = ((androidx.fragment.app.DialogFragment) purse.getSupportFragmentManager().findFragmentByTag("CouponsDialog")).getDialog();
        TextView confirm = (TextView) Finger.reach(d.findViewById(R.id.btn_confirm));
        assertEquals("去充值", confirm.getText().toString());
        // The confirm text itself is not clickable, so its parent is the view that is tapped to
        // close the dialog.
        assertFalse(confirm.isClickable());
        Finger.tap((View) confirm.getParent());
        until("the reward closed", () -> !d.isShowing());
    }
}
