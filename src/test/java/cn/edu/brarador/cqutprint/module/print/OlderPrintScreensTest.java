package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mcxiaoke.bus.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.module.myorder2.OrdersApp;
import cn.edu.brarador.cqutprint.module.myorder2.view.MyOrderActivity2;
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListActivity;
import cn.edu.brarador.cqutprint.module.print.view.PaySuccessActivity;
import cn.edu.brarador.cqutprint.module.print.view.PrintSettingActivity;
import standin.printservice.Orders;

/**
 * The older screens: the to-print list as an activity (ForPrintListActivity) and the order list
 * (MyOrderActivity2), which sends an order back to it to be printed again.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPrintScreensTest extends PrintTestSupport {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The uploaded files are listed and priced, a file's settings come back priced, and the list is paid with points. */
    @Test
    public void toPrintListSetsAndPaysWithPoints() throws Exception {
        seed("report.pdf", 3);
        seed("notes.pdf", 2);
        // Points before paying, so that the exact deduction can be checked afterwards.
        int before = user.points;
        ForPrintListActivity list = start(ForPrintListActivity.class, intent(ForPrintListActivity.class));
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // 5 single-sided black and white A4 pages at 0.20
        await("two files priced", () -> rv.getAdapter().getItemCount() == 2 && text(list, R.id.tv_money).equals("¥1"));

        idle();
        // findViewHolderForAdapterPosition needs the rows laid out, hence the idle just before it.
        Finger.tap(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_print_setting_more));
        // The settings screen is started for a result; its intent is kept so the result can be
        // delivered back against it.
        Intent toSettings = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        PrintSettingActivity settings = start(PrintSettingActivity.class, toSettings);
        // The first file alone: 3 pages at 0.20 gives 0.6.
        await("settings priced", () -> text(settings, R.id.tv_money).contains("0.6"));
        Finger.tap(settings.findViewById(R.id.tv_add));
        // One tap on add makes 2 copies: 2 x 0.6 = 1.2.
        await("two copies", () -> text(settings, R.id.tv_money).contains("1.2"));
        // A full back press (down then up) leaves the settings screen, which sets the result
        // intent read below.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // The shadow does not pass results between the two activities, so the settings result is
        // handed to the list here.
        Shadows.shadowOf(list).receiveResult(toSettings, Activity.RESULT_OK, Shadows.shadowOf(settings).getResultIntent());
        // the first file printed twice: 3 x 2 + 2 pages
        await("two copies priced", () -> text(list, R.id.tv_money).equals("¥1.6"));

        Finger.tap(list.findViewById(R.id.btn_pay));
        Orders orders = server.state().area(Orders.class);
        // Waits until the user's first order exists and the server marks it paid.
        await("paid order", () -> !orders.ordersOf(user).isEmpty() && orders.ordersOf(user).get(0).status == Orders.PAID);
        assertEquals(Orders.PAY_POINTS, orders.ordersOf(user).get(0).payMethodCode);
        // The ¥1.6 total is taken as 160 points.
        assertEquals(before - 160, user.points);
        await("success page", () -> {
            // Each poll takes one intent off the started list, so the check passes only if the
            // success page is among those started.
            Intent next = Shadows.shadowOf(list).getNextStartedActivity();
            return next != null && PaySuccessActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** The session runs out while the list is open: the server refuses the delete, and the file stays listed, as it stays on the server. */
    @Test
    public void refusedDeleteKeepsTheFile() throws Exception {
        seed("report.pdf", 3);
        seed("notes.pdf", 2);
        ForPrintListActivity list = start(ForPrintListActivity.class, intent(ForPrintListActivity.class));
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        await("two files priced", () -> rv.getAdapter().getItemCount() == 2 && text(list, R.id.tv_money).equals("¥1"));
        // The list is already loaded when the sessions end, so only the delete request goes out
        // without a valid session.
        server.state().endSessions(user);

        idle();
        Finger.tap(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete));
        idle();
        // The delete is asked for in the dialog tagged uploadDialog; tapping confirm sends the
        // request.
        DialogFragment ask = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("uploadDialog");
        Finger.tap(ask.getDialog().findViewById(R.id.tvConfirm));
        Thread.sleep(1000); // the server answers
        idle();
        // Both the server's to-print list and the screen still hold two files.
        assertEquals(2, toPrint().size());
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    /** The order list shows the user's paid orders; printing one again puts its files back on the to-print list and opens it. */
    @Test
    public void orderListPrintsAnOrderAgain() throws Exception {
        Orders orders = server.state().area(Orders.class);
        Orders.Order paid;
        // The order is priced, created and paid while holding the state's monitor, keeping those
        // steps together for other code that locks the same object.
        synchronized (server.state()) {
            List<JsonObject> files = new ArrayList<>();
            files.add(OrdersApp.file(21, "课程表.pdf", 3, 1, false));
            // Pricing fills in the file before newOrder builds the order from it.
            orders.price(user.schoolId, files);
            paid = orders.newOrder(user, user.schoolId, Orders.TYPE_CLOUD, files);
            assertTrue(orders.payWithPoints(user, paid));
        }
        MyOrderActivity2 screen = start(MyOrderActivity2.class, intent(MyOrderActivity2.class));
        ExpandableListView rows = screen.findViewById(R.id.expandableListView);
        await("the order listed", () -> shows(rows, paid.number));
        assertEquals(1, rows.getExpandableListAdapter().getGroupCount());
        // The single group is the paid order, matched by its order number.
        assertEquals(paid.number, ((OrderItem) rows.getExpandableListAdapter().getGroup(0)).getOrder_number());

        // the list's "print again" button, as it reaches the screen
        MyOrderActivity2.ExpandableListViewClickEvent again = new MyOrderActivity2.ExpandableListViewClickEvent();
        // Position 0 picks the first group; posting on the default bus reaches the screen the same
        // way the row's button does.
        again.setAction(MyOrderActivity2.ExpandableListViewClickEvent.addOrderAgain);
        again.setData(0);
        Bus.getDefault().post(again);
        // A one-element array lets the lambda keep the intent it took off the started list, since
        // each read consumes one.
        Intent[] next = new Intent[1];
        await("the to-print list opened", () -> (next[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null
                && ForPrintListActivity.class.getName().equals(next[0].getComponent().getClassName()));
        ForPrintListActivity list = start(ForPrintListActivity.class, next[0]);
        // Done only once the server's list and the opened screen both hold the one file again.
        await("the file back on it", () -> toPrint().size() == 1
                && ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
    }
}
