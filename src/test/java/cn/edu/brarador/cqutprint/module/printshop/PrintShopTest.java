/*
 * Tests the print-shop flows through the OrdersApp driver. setUp starts the app and creates two
 * paid orders: one with a first argument of 1001, kept as campus, and one with 1004, kept as shop.
 * openShop feeds a shop QR to the scanner and waits until PrintShopActivity lists both orders.
 * Each test then taps to_print and follows the activity the app opens next, checking screen text
 * and the order statuses kept in the app's state. tearDown stops the app after every test.
 */
package cn.edu.brarador.cqutprint.module.printshop;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.myorder2.OrdersApp;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ZxingCaptureActivity;
import cn.edu.brarador.cqutprint.wallet.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.printservice.Orders;

import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.await;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.file;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.scan;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.settle;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.text;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.waitUntil;
import static org.junit.Assert.assertEquals;

/** A print shop's QR, its order list, the queue, the print status and result, the price difference. */
@RunWith(RobolectricTestRunner.class)
public class PrintShopTest {
    private OrdersApp app;
    private Orders.Order campus, shop;

    @Before
    public void setUp() throws Exception {
        app = OrdersApp.start();
        campus = app.paidOrder(1001, file(31, "论文.pdf", 2, 1, false));
        shop = app.paidOrder(1004, file(32, "名片.pdf", 1, 2, false));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private PrintShopActivity openShop() throws Exception {
        ZxingCaptureActivity scanner = app.scanner();
        // The code ends in SHOP1004, the same number as the shop order's first argument.
        scan(scanner, "https://shop-scan-order.vendor.example/s?x=SHOP1004");
        PrintShopActivity list = app.next(PrintShopActivity.class);
        // Both orders are listed, the campus one as well as the shop's.
        waitUntil("the shop's orders", () -> list.getMDatas().size() == 2);
        return list;
    }

    @Test
    public void queueAtTheShopAndSeeTheResult() throws Exception {
        PrintShopActivity list = openShop();
        // The shop's own order is listed first, so it is the one to_print queues when nothing else
        // is ticked.
        assertEquals(shop.number, list.getMDatas().get(0).getOrder_number());
        Finger.tap(list.findViewById(R.id.to_print));
        PrintStatusActivity status = app.next(PrintStatusActivity.class);
        // The 1号机 printer number appears once the result has arrived, so the checks below wait for
        // it.
        waitUntil("the print result", () -> text(status, R.id.printer_number).equals("1号机"));
        assertEquals(Orders.PRINTED, app.status(shop));
        // one title on the bar, and the result card's success line
        assertEquals("订单结果\n", AppDriver.text((View) status.findViewById(R.id.topBar).getParent()));
        assertEquals("处理成功", text(status, R.id.status_name));
    }

    @Test
    public void anOrderOfAnotherSchoolNeedsTheDifference() throws Exception {
        PrintShopActivity list = openShop();
        // the user chooses the other order: one order is chosen at a time
        Finger.tap(OrdersApp.shown(list.findViewById(R.id.order_list), ExpandableListView.getPackedPositionForGroup(1)).findViewById(R.id.check_icon));
        Finger.tap(list.findViewById(R.id.to_print));
        // The dialog fragment is found by its differenceDialog tag; settle(100) follows before
        // getDialog is read.
        DialogFragment d = await("the difference", () -> (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("differenceDialog"));
        settle(100);
        Dialog dialog = d.getDialog();
        // 2 pages at the campus 0.20 a page, at the shop 0.30
        assertEquals("¥0.4", text(dialog.getWindow().getDecorView(), R.id.refund_price));
        // Paying the difference means the shop's 0.6 minus the campus 0.4 already paid, which is
        // the 0.2 checked below.
        assertEquals("¥0.6", text(dialog.getWindow().getDecorView(), R.id.pay_amount));
        Finger.tap(dialog.findViewById(R.id.sure));
        Orders.Order difference = await("the difference order", () -> {
            // The order list is read while holding app.state, the lock the tests take around
            // shared state.
            synchronized (app.state) {
                // The difference order is found by its differenceFor link to the campus order's
                // id.
                for (Orders.Order o : app.orders.all()) if (o.differenceFor == campus.id) return o;
                return null;
            }
        });
        assertEquals(0.2, difference.priceAfterDiscount, 0.001);
        // WeChat Pay can't be had here: the difference stays unpaid and the order is not printed
        settle(2000);
        assertEquals(Orders.UNPAID, app.status(difference));
        // The campus order is still only PAID, so it was not printed.
        assertEquals(Orders.PAID, app.status(campus));
    }

    @Test
    public void queueAtAShopTerminal() throws Exception {
        ZxingCaptureActivity scanner = app.scanner();
        // A code on this other host opens NewPrintShopActivity rather than PrintShopActivity.
        scan(scanner, "https://weixin.vendor.example/w?x=PS1004");
        NewPrintShopActivity list = app.next(NewPrintShopActivity.class);
        waitUntil("the orders", () -> list.getMDatas().size() == 2);
        Finger.tap(list.findViewById(R.id.to_print));
        NewPrintStatusActivity status = app.next(NewPrintStatusActivity.class);
        waitUntil("the order printed", () -> app.status(shop) == Orders.PRINTED);
        // The status screen carries the shop order's number, the first listed and the one queued.
        assertEquals(shop.number, status.getOrder_number());
        waitUntil("one title, the result's", () -> AppDriver.text((View) status.findViewById(R.id.topBar).getParent()).equals("订单结果\n"));
    }
}
