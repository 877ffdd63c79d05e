package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreMachineParams;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.module.print.view.PaySuccessActivity;
import cn.edu.brarador.cqutprint.module.print.view.PreOrderActivity;
import standin.printservice.Json;
import standin.printservice.Orders;

/** The page after paying, and moving an appointment to another terminal and slot. */
@RunWith(RobolectricTestRunner.class)
public class AfterPayTest extends PrintTestSupport {

    @org.junit.Before
    public void describe() {
        // Runs before each test so that lastState reports the latest toast text.
        lastState = () -> "toast=" + ShadowToast.getTextOfLatestToast();
    }

    /** A paid order (points) of one file of the to-print list, placed with the app's order request. */
    private Orders.Order paidOrder(int pages, String more) throws Exception {
        seed("report.pdf", pages);
        // The file's article JSON is spliced in as text, so more must be empty or begin with a
        // comma; with more empty the body reads {"school_id":N,"filelist":[{...}]}.
        String body = "{\"school_id\":" + user.schoolId + ",\"filelist\":[" + toPrint().get(0).article + "]" + more + "}";
        // Goes to the server named by the cqutprint.server property, with access_token taken from
        // a session opened for this user on the server state.
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(System.getProperty("cqutprint.server") + "/orders/online/order/v3")
                .header("Cookie", "access_token=" + server.state().openSession(user))
                .post(okhttp3.RequestBody.create(body.getBytes(StandardCharsets.UTF_8), okhttp3.MediaType.get("application/json")))
                .build()).execute();
        JsonObject answer = JsonParser.parseString(r.body().string()).getAsJsonObject();
        Orders orders = server.state().area(Orders.class);
        // The new order's id is read from body.order_id of the answer and looked up on the
        // server's order area.
        Orders.Order o = orders.order(answer.getAsJsonObject("body").get("order_id").getAsLong());
        // Payment happens on the server state, not through the app, so the screens under test
        // start from an order that is already paid.
        orders.payWithPoints(user, o);
        return o;
    }

    private static View dialogView(FragmentActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null while the dialog is missing or not yet added, so await keeps polling until
        // the dialog is really shown.
        return d == null || !d.isAdded() ? null : d.getView();
    }

    /** The page after paying, opened as the to-print list opens it (order_id only). */
    @Test
    public void successPageSharesForCouponsAndGivesTheOrderActivity() throws Exception {
        Orders.Order o = paidOrder(8, "");
        // Only order_id is passed, narrowed to int, which matches what the to-print list hands on.
        PaySuccessActivity a = start(PaySuccessActivity.class, intent(PaySuccessActivity.class).putExtra("order_id", (int) o.id));
        await("pickup code", () -> ((TextView) a.findViewById(R.id.tv_code)).getText().toString().contains(o.verificationCode));
        // Both the coupon dialog and the share offer must appear before the share button can be
        // tapped.
        await("activity coupon", () -> dialogView(a, "CouponsDialog") != null);
        await("share offer", () -> dialogView(a, "share_dialog") != null);
        Finger.tap(dialogView(a, "share_dialog").findViewById(R.id.share));
        idle();
        await("share board", () -> dialogView(a, "shareBottomView") != null);
        Finger.tap(dialogView(a, "shareBottomView").findViewById(R.id.tv_weixin));
        // With no sharing app installed, tapping the WeChat entry ends in the not-installed toast.
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());

        // sharing the printed files: the to-print list hands no file ids on, so none are shared
        Finger.tap(a.findViewById(R.id.btn_share));
        idle();
        // The confirm dialog is found under the tag logoutDialog; its confirm button triggers the
        // file share.
        Finger.tap(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("logoutDialog")).getDialog()
                .findViewById(R.id.tvConfirm));
        // String.valueOf keeps the check from throwing while no toast has been shown yet.
        await("share answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("请选择要分享的文档"));
    }

    /** Moving an appointment, started with the extras the order list's re-book button gives. */
    @Test
    public void anAppointmentIsMovedToAnotherTerminalAndSlot() throws Exception {
        // Today's date in the yyyy-MM-dd form that appointment_day uses, so the re-booked day can
        // be compared afterwards.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // These fields book terminal 100102, time frame 1, for today; the leading comma joins them
        // to the filelist.
        Orders.Order o = paidOrder(3, ",\"appointment_day\":\"" + today + "\",\"machine_id\":100102,\"time_frame_id\":1,"
                + "\"appointment_cellphone\":\"13800000001\",\"estimated_time\":5");
        Orders orders = server.state().area(Orders.class);
        Gson gson = new Gson();
        // The server's order JSON is round-tripped through Gson into the app's OrderItem, giving
        // the same shape the order list row holds.
        OrderItem item = gson.fromJson(gson.toJson(orders.orderJson(o)), OrderItem.class);
        assertNotNull("the row offers re-booking", item.getAppointment_info().getMachine_addr());
        PreMachineParams params = new PreMachineParams();
        params.setFile_list(item.getFilelist());
        params.setOrder_id(item.getOrder_id());
        int pages = 0;
        // total_page sums each file's page count; the single 3-page file gives 3.
        for (Article f : item.getFilelist()) pages += f.getFile_totalpage();
        params.setTotal_page(pages);

        // A location near the campus is needed for the terminal list to load.
        locatedNearTheCampus();

        PreOrderActivity a = start(PreOrderActivity.class, intent(PreOrderActivity.class)
                .putExtra("params", params).putExtra("repre_data", item.getAppointment_info()));
        RecyclerView terminals = a.findViewById(R.id.list_terminal);
        await("terminals", () -> row(terminals, "图书馆一楼大厅") != null);
        Finger.tap(row(terminals, "图书馆一楼大厅").findViewById(R.id.item_container));
        RecyclerView slots = a.findViewById(R.id.list_time);
        await("slots", () -> row(slots, "14:00-16:00") != null);
        android.view.ViewGroup bar = a.findViewById(R.id.toptop_bar);
        // The bar's first child steps back from the slot list to the terminal step, whose title is
        // then checked.
        Finger.tap(bar.getChildAt(0));
        assertEquals("预约终端", ((android.widget.TextView) bar.getChildAt(2)).getText().toString());
        // After stepping back, the terminal must be picked again before a slot can be tapped.
        Finger.tap(row(terminals, "图书馆一楼大厅").findViewById(R.id.item_container));
        Finger.tap(row(slots, "14:00-16:00").findViewById(R.id.item_container));
        idle();
        // Confirming the switch_pretime dialog sends the move; the page then finishes with
        // RESULT_OK.
        Finger.tap(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("switch_pretime")).getDialog()
                .findViewById(R.id.tvConfirm));
        await("re-booked", a::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        JsonObject info = Json.object(o.extra, "appointment_info");
        // The stored appointment now names 100101, not the 100102 first booked, along with the
        // chosen slot and the same day.
        assertEquals(100101, Json.integer(info, "machine_id", 0));
        assertEquals("14:00-16:00", Json.str(info, "time_frame"));
        assertEquals(today, Json.str(info, "appointment_day"));
    }
}
