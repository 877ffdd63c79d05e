package cn.net.eldatia.zjt;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;

import cn.net.eldatia.zjt.ui.MainActivity;
import cn.net.eldatia.zjt.units.user_course.page.UserCourseShoppingGuideActivity;
import cn.net.eldatia.zjt.units.user_question_set.page.UserQuestionSetShoppingGuideActivity;
import cn.net.eldatia.zjt.units.user_transaction.page.UserTransactionActivity;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Buying goods: paid from the wallet, and an online payment that is not completed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class PayTest {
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
        click(guide, R.id.btn_buy);
        UserTransactionActivity pay = d.follow(guide, UserTransactionActivity.class);
        shows(pay, "确认购买");
        shows(pay, "余额抵扣\t¥30");
        click(pay, R.id.tv_pay);
        until("the purchase", () -> d.user().ownsGoods("question_set", "qs2"));
        assertEquals(0, new BigDecimal("70").compareTo(d.user().balance()));
        until("the result", () -> text(dialog()).contains("支付成功"));
        tap(dialog(), "去学习");
        d.back(pay);
        shows(guide, "已购买");
        guide.finish();
        d.back(guide);

        tap(home, "计算机基础精讲");
        UserCourseShoppingGuideActivity course = d.follow(home, UserCourseShoppingGuideActivity.class);
        click(course, R.id.btn_buy);
        pay = d.follow(course, UserTransactionActivity.class);
        shows(pay, "¥29");
        tap(pay, "支付宝");
        click(pay, R.id.tv_pay);
        until("the cancelled payment", () -> "用户取消".equals(toast()));
        assertEquals(2, d.user().orders().size());
        assertEquals("unpaid", d.user().orders().get(1).getString("status"));
        assertEquals("29", d.user().orders().get(1).getString("amount"));
        assertFalse(d.user().ownsGoods("course", "c2"));
        assertEquals(0, new BigDecimal("70").compareTo(d.user().balance()));
    }
}
