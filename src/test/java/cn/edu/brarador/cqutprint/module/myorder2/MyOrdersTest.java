/*
 * Checks the order list, detail, reprint, refund and sharing flows of a signed-in app against the
 * test print server. Each test starts from a fresh OrdersApp. Three orders are made directly in
 * the server's store before any screen loads them: two paid orders waiting at school 1001, and one
 * already printed at terminal YL-N-01. tearDown destroys the shown screens and stops the server,
 * so nothing carries over into the next test. The tests act through taps and confirm dialogs, poll
 * until the app's requests come back, and then compare the screens with the server's records,
 * reading some of those under a lock on app.state.
 */
package cn.edu.brarador.cqutprint.module.myorder2;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.myorder2.view.MyOrderFragment;
import cn.edu.brarador.cqutprint.module.myorder2.view.OrderDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.printservice.Orders;

import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.await;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.file;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.settle;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.text;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.toast;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My orders by status, delete, detail and reprint, refund with a reason, sharing. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    private OrdersApp app;
    /**
     * Orders made in setUp. Their numbers are matched against list rows, and their ids are used to
     * look up the server's current record.
     */
    private Orders.Order waiting1, waiting2, printed;

    @Before
    public void setUp() throws Exception {
        app = OrdersApp.start();
        waiting1 = app.paidOrder(1001, file(11, "课程表.pdf", 3, 1, false));
        // Two files, the second a colour poster, so its order detail lists two file rows.
        waiting2 = app.paidOrder(1001, file(12, "报告.docx", 5, 2, false), file(13, "海报.png", 1, 1, true));
        // Returns only once the print job has reached the printed status, so every test starts
        // with this order already printed.
        printed = app.printedOrder(1001, "YL-N-01", file(14, "讲义.pdf", 4, 1, false));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void ordersByStatusAndDelete() {
        // Tab 1 lists status 2, the paid orders waiting to be printed. The order made later,
        // waiting2, comes first.
        MyOrderFragment waitingPage = app.page(1, 2, 2);
        assertEquals(waiting2.number, waitingPage.getPresenter().getOrderItem(0).getOrder_number());
        assertEquals(waiting1.number, waitingPage.getPresenter().getOrderItem(1).getOrder_number());
        // an order still to be picked up can't be deleted
        Finger.tap(OrdersApp.orderRow(waitingPage, 1).findViewById(R.id.iv_delete));
        // The server refuses the deletion after confirmation, so both rows stay.
        OrdersApp.confirm(waitingPage, "deleteDialog");
        waitUntil("the refusal", () -> toast().contains("不能删除"));
        assertEquals(2, OrdersApp.rows(waitingPage));

        // Tab 2 lists status 7, the printed orders.
        MyOrderFragment printedPage = app.page(2, 7, 1);
        cn.edu.brarador.cqutprint.api.domain.OrderItem row = printedPage.getPresenter().getOrderItem(0);
        assertEquals(printed.number, row.getOrder_number());
        assertEquals(7, row.getOrder_status_code());
        Finger.tap(OrdersApp.orderRow(printedPage, 0).findViewById(R.id.iv_delete));
        OrdersApp.confirm(printedPage, "deleteDialog");
        waitUntil("the deletion", () -> OrdersApp.rows(printedPage) == 0);
        assertEquals("删除成功", toast());
        // The server marks the order as deleted instead of removing it, so it can still be looked
        // up by id.
        assertTrue(app.orders.order(printed.id).deleted);
    }

    @Test
    public void detailAndPrintAgain() {
        MyOrderFragment waitingPage = app.page(1, 2, 2);
        // Tapping a file row of waiting2 opens its detail.
        Finger.tap(OrdersApp.lastRow(waitingPage, 0));
        OrderDetailsActivity detail = app.next(OrderDetailsActivity.class);
        ListView files = detail.findViewById(R.id.listview);
        // The adapter's last item is a footer that shows the order number, so there are getCount()
        // - 1 file rows: here 3 - 1 = 2.
        View footer = files.getAdapter().getView(files.getAdapter().getCount() - 1, null, files);
        assertEquals(waiting2.number, text(footer, R.id.tv_order_num));
        assertEquals(2, files.getAdapter().getCount() - 1);

        Finger.tap(detail.findViewById(R.id.tv_again_print));
        waitUntil("the reprint", () -> toast().equals("操作成功"));
        // Reads the server's to-print list under the same lock that guards the shared state.
        synchronized (app.state) {
            assertEquals(2, app.orders.toPrintList(app.user).size());
            assertEquals("报告.docx", app.orders.toPrintList(app.user).get(0).article.get("filename").getAsString());
        }
    }

    /** A printed order of an identity card alone asks for the card again (it is deleted after printing); another printed order's reprint then still goes to the to-print list. */
    @Test
    public void printAgainAfterIdCardOrder() {
        JsonObject card = file(15, "身份证.jpg", 1, 1, false);
        // The file_flag_code of 1 is what makes the order an identity-card order.
        card.addProperty("file_flag_code", 1);
        Orders.Order idCard = app.printedOrder(1001, "YL-N-01", card);
        // With two printed orders now, the identity-card order, made last, is at position 0.
        MyOrderFragment printedPage = app.page(2, 7, 2);
        assertEquals(idCard.number, printedPage.getPresenter().getOrderItem(0).getOrder_number());
        Finger.tap(OrdersApp.lastRow(printedPage, 0).findViewById(R.id.btn_addorder_again));
        // Reprinting the identity-card order opens an upload dialog instead of adding it to the
        // to-print list.
        DialogFragment d = await("the upload dialog", () -> (DialogFragment) printedPage.requireFragmentManager().findFragmentByTag("uploadDialog"));
        settle(100);
        Finger.tap(d.getDialog().findViewById(R.id.tvCancel));
        // Lets the dialog close before the second row is tapped.
        settle(300);
        // Position 1 is the order printed in setUp, which goes back to the to-print list.
        Finger.tap(OrdersApp.lastRow(printedPage, 1).findViewById(R.id.btn_addorder_again));
        waitUntil("the reprint", () -> toast().equals("操作成功"));
        synchronized (app.state) {
            assertEquals("讲义.pdf", app.orders.toPrintList(app.user).get(0).article.get("filename").getAsString());
        }
    }

    @Test
    public void refundWithReason() {
        // The balance before the refund, for comparison with the points given back.
        int before = app.points();
        MyOrderFragment waitingPage = app.page(1, 2, 2);
        // Position 1 on the waiting page is waiting1, since waiting2 is listed first.
        Finger.tap(OrdersApp.lastRow(waitingPage, 1).findViewById(R.id.refund_bt));
        OrdersApp.confirm(waitingPage, "RefundReasonDialog");
        waitUntil("the refund", () -> OrdersApp.rows(waitingPage) == 1 && toast().startsWith("退款成功"));
        assertEquals(Orders.REFUNDED, app.status(waiting1));
        // The points given back come from Orders.points applied to the price paid after discount.
        assertEquals(before + Orders.points(waiting1.priceAfterDiscount), app.points());
        assertEquals(waiting2.number, waitingPage.getPresenter().getOrderItem(0).getOrder_number());
        // The page for status 4 has to come to show exactly one order; otherwise page fails when
        // its wait times out.
        app.page(4, 4, 1);
        // a printed order is refunded through a fault report only
        assertTrue(app.orders.order(printed.id).status == Orders.PRINTED);
    }

    @Test
    public void refundFromDetail() {
        MyOrderFragment waitingPage = app.page(1, 2, 2);
        Finger.tap(OrdersApp.lastRow(waitingPage, 1));
        OrderDetailsActivity detail = app.next(OrderDetailsActivity.class);
        Finger.tap(detail.findViewById(R.id.tv_refund));
        // The refund button on the detail screen opens the reasons dialog in the detail activity's
        // own fragment manager.
        DialogFragment d = await("the reasons", () -> (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("RefundReasonDialog"));
        settle(100);
        Finger.tap(d.getDialog().findViewById(R.id.tvConfirm));
        // The server's status is polled, since the toast may be followed by others.
        waitUntil("the refund", () -> app.status(waiting1) == Orders.REFUNDED);
        // other screens may toast after it: look for the refund's own message among all toasts
        waitUntil("its message", () -> org.robolectric.shadows.ShadowToast.showedToast("退款成功，" + waiting1.refundPoints + "鱼籽已退回账户"));
    }

    @Test
    public void shareAndStopSharing() {
        MyOrderFragment printedPage = app.page(2, 7, 1);
        // On an order that is not shared, the share button asks to share it with everyone.
        Finger.tap(OrdersApp.lastRow(printedPage, 0).findViewById(R.id.share_print));
        OrdersApp.confirm(printedPage, "shareEveryone");
        waitUntil("the share code", () -> printedPage.getPresenter().getOrderItem(0) != null
                && printedPage.getPresenter().getOrderItem(0).getShare_info() != null);
        String code;
        // The share code is read under the lock, because the server writes it on its own thread.
        synchronized (app.state) {
            code = app.orders.order(printed.id).share.code;
        }
        // The row shows the same code the server issued.
        assertEquals(code, text(OrdersApp.lastRow(printedPage, 0), R.id.verify_code));

        // Once the order is shared, the same button asks to stop sharing instead.
        Finger.tap(OrdersApp.lastRow(printedPage, 0).findViewById(R.id.share_print));
        OrdersApp.confirm(printedPage, "deleteShareEveryone");
        waitUntil("the share stopped", () -> printedPage.getPresenter().getOrderItem(0) != null
                && printedPage.getPresenter().getOrderItem(0).getShare_info() == null);
        assertNull(app.orders.order(printed.id).share);
        waitUntil("its message", () -> org.robolectric.shadows.ShadowToast.showedToast("已取消共享"));
    }
}
