/*
 * Tests what each kind of scanned QR code leads to, from terminal printing and points payments to
 * PC login. Each test starts an OrdersApp and sets up server state such as paid orders, points or
 * a PC login code. It then feeds a URL to the scanner with scan() and follows the opened activity
 * through app.next. Finally it checks toasts, screen text, the clipboard and the state's order
 * statuses, points and terminals. Direct writes to that state are made inside
 * synchronized(app.state). tearDown stops the app after every test.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.myorder2.OrdersApp;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintListActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintingActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.PayDetailsActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ScanLoginActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ScanToGetPrintlistActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ZxingCaptureActivity;
import cn.edu.brarador.cqutprint.module.scores.views.ScoreNextActivity;
import cn.edu.brarador.cqutprint.module.scores.views.ScoresActivity;
import cn.edu.brarador.cqutprint.module.smalldevice.views.DeviceErrorActivity;
import cn.edu.brarador.cqutprint.module.smalldevice.views.PickOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.printservice.Orders;
import standin.printservice.ScanRoutes;

import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.await;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.file;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.scan;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.settle;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.text;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.toast;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What a scanned QR code leads to. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private OrdersApp app;

    @Before
    public void setUp() throws Exception {
        app = OrdersApp.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private ScanRoutes.Scan scanArea() {
        // The scan part of the shared state, holding terminals and PC logins.
        return app.state.area(ScanRoutes.Scan.class);
    }

    @Test
    public void bindAtTerminalPrintsThePaidOrders() throws Exception {
        Orders.Order here = app.paidOrder(1001, file(21, "作业.pdf", 2, 1, false));
        Orders.Order elsewhere = app.paidOrder(1002, file(22, "简历.pdf", 1, 1, false));
        ZxingCaptureActivity scanner = app.scanner();
        // Only the order made with 1001 starts printing, as the toast's count of 1 shows; the 1002
        // order stays PAID.
        scan(scanner, "https://print.vendor.example/scan?machine_name=YL-N-01");
        app.next(ScanToGetPrintlistActivity.class);
        assertTrue(toast(), toast().contains("1个订单开始打印"));
        waitUntil("the terminal printing", () -> app.status(here) == Orders.PRINTED);
        assertEquals(Orders.PAID, app.status(elsewhere));
    }

    @Test
    public void unknownTerminalIsRefused() throws Exception {
        ZxingCaptureActivity scanner = app.scanner();
        scan(scanner, "https://print.vendor.example/scan?machine_name=XX-404");
        waitUntil("the refusal", () -> toast().contains("终端不存在"));
        // After the refusal the scanner stays open, so the user can scan again.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void microTerminalReleasesAnOrder() throws Exception {
        Orders.Order o = app.paidOrder(1001, file(23, "周报.pdf", 3, 1, false));
        ZxingCaptureActivity scanner = app.scanner();
        scan(scanner, "https://print.vendor.example/scan?type=micro&machine_name=YL-M-01");
        MicroPrintListActivity list = app.next(MicroPrintListActivity.class);
        // The order_ids getter is polled until it returns non-null, meaning an order has been
        // chosen.
        await("the order chosen", () -> list.getOrder_ids());
        assertEquals(String.valueOf(o.id), list.getOrder_ids());
        Finger.tap(list.findViewById(R.id.btn_print));
        app.next(PickOrderActivity.class);
        waitUntil("the micro terminal printing", () -> app.status(o) == Orders.PRINTED);
        synchronized (app.state) {
            // The micro terminal's paper drops from 60 by the order's 3 pages; it is read under
            // the state lock.
            assertEquals(60 - 3, scanArea().terminal("YL-M-01").paper);
        }
    }

    @Test
    public void microPrintingListsTheFilesThenTheFailedOne() throws Exception {
        Orders.Order o = app.paidOrder(1001, file(23, "周报.pdf", 40, 1, false), file(24, "海报.pdf", 3, 1, false));
        synchronized (app.state) {
            // the terminal runs out of paper after the first file
            app.orders.print(o, "YL-M-01", 1001, 40);
        }
        // the printing screen as the price-difference page opens it once the order is queued
        Intent printing = new Intent(app.main, MicroPrintingActivity.class);
        // The status of 1 and the order id as a string are the extras the price-difference page
        // sends.
        printing.putExtra("status", 1);
        printing.putExtra("order_id", String.valueOf(o.id));
        app.main.startActivity(printing);
        MicroPrintingActivity screen = app.next(MicroPrintingActivity.class);
        ListView files = screen.findViewById(R.id.listView1);
        // The screen first lists both files under 打印中, then only the failed second file under
        // 打印失败.
        waitUntil("the files printing", () -> text(screen, R.id.textView1).equals("打印中") && files.getChildCount() == 2);
        assertEquals("周报.pdf", text(files.getChildAt(0), R.id.textView1));
        assertEquals("海报.pdf", text(files.getChildAt(1), R.id.textView1));
        waitUntil("the failed file", () -> text(screen, R.id.textView1).equals("打印失败") && files.getChildCount() == 1);
        assertEquals("海报.pdf", text(files.getChildAt(0), R.id.textView1));
        // The failed file's amount is shown as ¥ with two decimals, formatted here the same way.
        assertEquals(String.format("¥%.2f", o.files.get(1).amount), text(files.getChildAt(0), R.id.textView2));
    }

    @Test
    public void brokenMicroTerminalShowsOthersAndItsContacts() throws Exception {
        ZxingCaptureActivity scanner = app.scanner();
        scan(scanner, "https://print.vendor.example/scan?type=micro&machine_name=YL-M-03");
        DeviceErrorActivity error = app.next(DeviceErrorActivity.class);
        android.widget.ListView others = error.findViewById(R.id.recycleViewer);
        // The error screen lists four other terminals.
        waitUntil("the terminals nearby", () -> others.getAdapter() != null && others.getAdapter().getCount() == 4);
        // the terminal's phone and QQ group (scan.json); a tap on the phone asks to call it, and yes copies the number
        waitUntil("the contacts", () -> text(error, R.id.textView19).equals("023-60000013"));
        assertEquals("600000013", text(error, R.id.textView21));
        // settle(100) comes before the tap on the phone number.
        settle(100);
        Finger.tap(error.findViewById(R.id.textView19));
        DialogFragment ask = await("the question", () -> (DialogFragment) error.getSupportFragmentManager().findFragmentByTag("smallDevice"));
        settle(100);
        // The dialog title is the call_isornot string followed by the number.
        assertEquals(error.getString(R.string.call_isornot) + "023-60000013",
                ((TextView) ask.getDialog().findViewById(R.id.tvTitle)).getText().toString());
        Finger.tap(ask.getDialog().findViewById(R.id.tvConfirm));
        ClipboardManager clip = (ClipboardManager) error.getSystemService(Context.CLIPBOARD_SERVICE);
        // Confirming copies the number to the clipboard and shows copy_already.
        assertEquals("023-60000013", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(error.getString(R.string.copy_already), toast());
    }

    @Test
    public void scanToPayWithPoints() throws Exception {
        int before = app.points();
        ZxingCaptureActivity scanner = app.scanner();
        scan(scanner, "https://pay-terminal.vendor.example/pay?x=TO1001A");
        PayDetailsActivity details = app.next(PayDetailsActivity.class);
        waitUntil("the paid page", () -> details.findViewById(R.id.tv_need_pay) != null);
        // Paying shows 130鱼籽, and the balance drops by the same 130.
        assertEquals("130鱼籽", text(details, R.id.tv_need_pay));
        assertEquals(before - 130, app.points());
    }

    @Test
    public void scanToPayWithTooFewPoints() throws Exception {
        synchronized (app.state) {
            // With only 10 points the payment fails: the scanner finishes with pay_failed and the
            // balance stays at 10.
            app.user.points = 10;
        }
        ZxingCaptureActivity scanner = app.scanner();
        scan(scanner, "https://pay-terminal.vendor.example/pay?x=TO1001B");
        waitUntil("the failure", () -> scanner.isFinishing());
        assertEquals(scanner.getString(R.string.pay_failed), toast());
        assertEquals(10, app.points());
    }

    @Test
    public void scanToLogInOnAPc() throws Exception {
        String qr;
        synchronized (app.state) {
            // newPcLogin makes a fresh login code, scanned twice below. The first login binds it
            // to the user, and the second is refused with 二维码已失效 while the screen stays open.
            qr = scanArea().newPcLogin();
        }
        ZxingCaptureActivity scanner = app.scanner();
        scan(scanner, qr);
        ScanLoginActivity login = app.next(ScanLoginActivity.class);
        Finger.tap(login.findViewById(R.id.btn_login));
        waitUntil("the login", () -> login.isFinishing());
        assertEquals("登录成功", toast());
        assertEquals(app.user.id, scanArea().pcLogin(qr).userId);

        ZxingCaptureActivity again = app.scanner();
        scan(again, qr);
        ScanLoginActivity second = app.next(ScanLoginActivity.class);
        Finger.tap(second.findViewById(R.id.btn_login));
        waitUntil("the refusal", () -> toast().contains("二维码已失效"));
        assertFalse(second.isFinishing());
    }

    @Test
    public void payAPartnerStoreWithPoints() throws Exception {
        int before = app.points();
        ZxingCaptureActivity scanner = app.scanner();
        scan(scanner, "https://home.vendor.example/pay?newhigh_home_id=9001");
        ScoresActivity scores = app.next(ScoresActivity.class);
        waitUntil("the store", () -> text(scores, R.id.shopLocation).contains("北校区店"));
        waitUntil("the balance", () -> text(scores, R.id.rest_scores).equals(String.valueOf(before)));
        ((EditText) scores.findViewById(R.id.pay_nums)).setText("1.5");
        Finger.tap(scores.findViewById(R.id.pay_order));
        DialogFragment d = await("the confirmation", () -> (DialogFragment) scores.getSupportFragmentManager().findFragmentByTag("score"));
        settle(100);
        Finger.tap(d.getDialog().findViewById(R.id.tvConfirm));
        ScoreNextActivity result = app.next(ScoreNextActivity.class);
        assertEquals(result.getString(R.string.pay_success), text(result, R.id.textView11));
        assertEquals(before - 150, app.points());
    }

    @Test
    public void aPartnerStoreAmountOverTheBalanceIsRefused() throws Exception {
        synchronized (app.state) {
            app.user.points = 50;
        }
        ZxingCaptureActivity scanner = app.scanner();
        scan(scanner, "https://home.vendor.example/pay?newhigh_home_id=9001");
        ScoresActivity scores = app.next(ScoresActivity.class);
        waitUntil("the balance", () -> text(scores, R.id.rest_scores).equals("50"));
        // the user types 1 (100 points, more than the 50 held): the digit is taken back with a warning
        EditText amount = scores.findViewById(R.id.pay_nums);
        // The field is focused first, as it would be while a user types into it.
        amount.requestFocus();
        amount.getText().append("1");
        assertEquals(scores.getString(R.string.money_warn), toast());
        assertEquals("", amount.getText().toString());
        assertEquals("50", text(scores, R.id.rest_scores));
    }
}
