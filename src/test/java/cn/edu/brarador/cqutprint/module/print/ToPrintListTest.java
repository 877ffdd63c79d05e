/*
 * Exercises ToPrintListFragment inside MainNewActivity against the print server in
 * PrintTestSupport. seed puts files on the user's list as an upload would, and openList starts the
 * main screen and waits until the fragment's view model holds the expected count and a total.
 * Tests then change files in PrintSettingActivity and read back its Article, delete a row through
 * the confirm dialog, and pay from the list or the appointment screens. Afterwards they check the
 * server's orders, the user's points, card pages and coupons. The fields main and list are set by
 * openList and read by view and by the description that a timed-out await prints.
 */
package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.print.view.PaySuccessActivity;
import cn.edu.brarador.cqutprint.module.print.view.PreOrderActivity;
import cn.edu.brarador.cqutprint.module.print.view.PreOrderPayActivity;
import cn.edu.brarador.cqutprint.module.print.view.PrintSettingActivity;
import cn.edu.brarador.cqutprint.module.print.view.ToPrintListFragment;
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog2;
import cn.edu.brarador.cqutprint.wallet.AppDriver;
import standin.printservice.Json;
import standin.printservice.Orders;
import standin.printservice.WalletRoutes;

/**
 * The to-print list (prices, settings, delete), the order and its payment with points,
 * with the print card and through Alipay (which answers cancelled here), and the page after paying.
 */
@RunWith(RobolectricTestRunner.class)
public class ToPrintListTest extends PrintTestSupport {

    /**
     * Both are reassigned by openList; view and the lastState description need list to be set
     * first.
     */
    private MainNewActivity main;
    private ToPrintListFragment list;

    /**
     * files is the exact number of list entries to wait for, and the count_money total must also
     * have arrived before anything is tapped.
     */
    private void openList(int files) throws Exception {
        main = start(MainNewActivity.class, intent(MainNewActivity.class).putExtra("to_pay", 0));
        // The lambda assigns list, which it may do because list is a field and not a local.
        await("to-print list", () -> (list = toPrintList(main.getSupportFragmentManager())) != null
                && list.viewModel.getTo_print_list().getValue() != null
                && list.viewModel.getTo_print_list().getValue().size() == files
                && list.viewModel.getCount_money().getValue() != null);
    }

    /** The school without appointment printing (as 1003 is): the list is paid at once, with its pay button shown. */
    private void withoutAppointments() {
        // Must run before openList: without the SCHOOLAPPOINTPRINT menu the list shows btn_pay
        // instead of to_preorder, the reverse of what the appointment test checks.
        server.state().school(user.schoolId).getAsJsonArray("menus").remove(new com.google.gson.JsonPrimitive("SCHOOLAPPOINTPRINT"));
    }

    @org.junit.Before
    public void describe() {
        // Evaluated only when an await times out; it reports the totals, card and pay-method
        // state, the latest toast and the coupon count.
        lastState = () -> list == null ? "no list" : "tv_money=" + ((TextView) view(R.id.tv_money)).getText()
                + " tv_real_pay=" + ((TextView) view(R.id.tv_real_pay)).getText()
                + " card=" + ((CompoundButton) view(R.id.pay_method_card)).isChecked()
                + " checked=" + ((cn.edu.brarador.cqutprint.uilib.RadioGroupAll) view(R.id.pay_method)).getCheckedRadioButtonId()
                + " yuzi=" + view(R.id.pay_method_yuzi).getId()
                + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + " coupons=" + user.coupons.size();
    }

    /** The print card ticked or not: a tap where it differs. */
    private void card(boolean on) {
        // Taps only when the state differs, so calling this on every poll of an await is harmless.
        if (((CompoundButton) view(R.id.pay_method_card)).isChecked() != on) Finger.tap(view(R.id.pay_method_card));
    }

    /**
     * The card not ticked and that pay method picked, as the user sees them: true when they were already so.
     * The main screen's school menu reloads the list and card, which picks 云闪付 or (a late price priced
     * with the card) 鱼籽: the user picks again.
     */
    private boolean picked(int method) {
        card(false);
        // Inside an await the first call taps and returns false, and a later poll returns true
        // only if the pick survived any reload in between.
        if (((CompoundButton) view(method)).isChecked()) return true;
        Finger.tap(view(method));
        return false;
    }

    /** The back key, as the phone sends it. */
    private static void back(Activity a) {
        // Sends a down and then an up, because the framework acts on the up of a tracked back key;
        // idle then runs the finish that follows.
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The price the settings screen shows, in yuan. */
    private static double yuan(Activity settings) {
        // Drops the leading currency sign, so "¥1.4" gives 1.4; while the text is blank this
        // throws, and await treats the exception as false and retries.
        return Double.parseDouble(((TextView) settings.findViewById(R.id.tv_money)).getText().toString().substring(1));
    }

    private View view(int id) {
        return list.requireView().findViewById(id);
    }

    /** Taps a listed file's settings and opens the screen the list starts for it. */
    private PrintSettingActivity settingsOf(String filename) {
        Finger.tap(row((RecyclerView) view(R.id.recyclerView), filename).findViewById(R.id.tv_print_setting_more));
        // The fragment's launch for a result is recorded on its host activity's shadow, so the
        // intent is read from main.
        return start(PrintSettingActivity.class, Shadows.shadowOf(main).getNextStartedActivityForResult().intent);
    }

    @Test
    public void listIsPricedSetAndDeleted() throws Exception {
        // Five pages in all, three in this file and two in the next.
        seed("report.pdf", 3);
        seed("notes.pdf", 2);
        openList(2);
        // 5 single-sided black and white A4 pages at 0.20
        await("total", () -> ((TextView) view(R.id.tv_money)).getText().toString().equals("¥1"));
        assertEquals("no empty-list text beside the files", "", ((TextView) view(R.id.tv_empty)).getText().toString());

        // settings: a second copy of the first file, priced again
        RecyclerView rv = (RecyclerView) view(R.id.recyclerView);
        PrintSettingActivity settings = settingsOf("report.pdf");
        // 3 pages × 0.20 = 0.6.
        await("settings price", () -> ((TextView) settings.findViewById(R.id.tv_money)).getText().toString().contains("0.6"));
        // a PDF in black and white: no N-up row, no colour range; mixed shows the range, black and white hides it again
        assertFalse(settings.findViewById(R.id.ly_print_suoyin).isShown());
        assertFalse(settings.findViewById(R.id.ly_print_colorful).isShown());
        // The colour row cycles black and white, colour, mixed, then black and white again; these
        // two taps reach mixed.
        Finger.tap(settings.findViewById(R.id.ly_print_color));
        Finger.tap(settings.findViewById(R.id.ly_print_color));
        View range = settings.findViewById(R.id.edt_colorful_print_scope);
        await("colour range seen", () -> range.isShown() && range.getWidth() > 0 && range.getHeight() > 0);
        Finger.tap(settings.findViewById(R.id.ly_print_color));
        assertFalse(settings.findViewById(R.id.ly_print_colorful).isShown());
        // A second copy: 2 × 0.6 = 1.2.
        Finger.tap(settings.findViewById(R.id.tv_add));
        await("two copies priced", () -> ((TextView) settings.findViewById(R.id.tv_money)).getText().toString().contains("1.2"));
        // colour (1.00 a page), then A3 colour (2.00 a page)
        Finger.tap(settings.findViewById(R.id.ly_print_color));
        // 3 pages × 2 copies × 1.00 = 6.0.
        await("colour priced", () -> yuan(settings) == 6.0);
        Finger.tap(settings.findViewById(R.id.ly_paper_type));
        // A3 doubles the colour rate: 3 × 2 × 2.00 = 12.0.
        await("A3 priced", () -> yuan(settings) == 12.0);
        // Going back sets RESULT_OK with the edited Article as the result.
        back(settings);
        ShadowActivity shadow = Shadows.shadowOf(settings);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Article set = shadow.getResultIntent().getParcelableExtra("Article");
        assertEquals(2, set.getCopies());
        assertEquals(1, set.getIscolorful());
        assertEquals("A3", set.getPaper_type());

        // delete the second file
        View notes = row(rv, "notes.pdf");
        // row lays the list out again, so the second row exists before its delete icon is tapped.
        assertNotNull("rows: " + rv.getChildCount() + " items: " + rv.getAdapter().getItemCount(), notes);
        Finger.tap(notes.findViewById(R.id.iv_delete));
        idle();
        // The confirm dialog is found by its "uploadDialog" tag in the fragment's parent manager.
        MyAlertDialog2 confirm = (MyAlertDialog2) list.getParentFragmentManager().findFragmentByTag("uploadDialog");
        Finger.tap(confirm.getDialog().findViewById(R.id.tvConfirm));
        // Both the server's list and the view model must drop to one entry.
        await("one file left", () -> toPrint().size() == 1 && list.viewModel.getTo_print_list().getValue().size() == 1);
    }

    /** Mixed colour: the black range at the black rate (0.20 a page) and the colour range at the colour rate (1.00). */
    @Test
    public void mixedColourPricesEachRangeAtItsRate() throws Exception {
        seed("slides.pdf", 7);
        openList(1);
        PrintSettingActivity settings = settingsOf("slides.pdf");
        // 7 pages × 0.20 = 1.4.
        await("settings price", () -> yuan(settings) == 1.4);
        AppDriver.barOnTop(settings, R.id.topBar);
        Finger.tap(settings.findViewById(R.id.ly_print_color));
        Finger.tap(settings.findViewById(R.id.ly_print_color));
        View colour = settings.findViewById(R.id.edt_colorful_print_scope);
        await("colour range seen", () -> colour.isShown() && colour.getWidth() > 0 && colour.getHeight() > 0);
        ((TextView) Finger.reach(settings.findViewById(R.id.edt_black_print_scope))).setText("1-5");
        ((TextView) Finger.reach(colour)).setText("6-7");
        // 5 black pages at 0.20 and 2 colour pages at 1.00
        await("mixed priced in settings", () -> yuan(settings) == 3.0);
        // The settings screen ran under its own controller, so its result is handed to the
        // fragment by hand.
        back(settings);
        list.onActivityResult(3333, Activity.RESULT_OK, Shadows.shadowOf(settings).getResultIntent());
        // 5 × 0.20 + 2 × 1.00 = 3.00, shown as "¥3".
        await("mixed priced in the list", () -> ((TextView) view(R.id.tv_money)).getText().toString().equals("¥3"));
    }

    /** Slides: after the sides change, the layout sheet still sets the pages a sheet holds. */
    @Test
    public void slidesLayoutIsChosenAfterTheSidesChange() throws Exception {
        seed("slides.pptx", 4);
        openList(1);
        PrintSettingActivity settings = settingsOf("slides.pptx");
        // 4 × 0.20 = 0.8.
        await("settings price", () -> yuan(settings) == 0.8);
        // The sides are changed first, and only then is the N-up sheet opened.
        Finger.tap(settings.findViewById(R.id.ly_print_sides));
        Finger.tap(settings.findViewById(R.id.ly_print_suoyin));
        View twoUp = settings.findViewById(R.id.iv1);
        await("layout sheet", () -> twoUp.isShown() && twoUp.getWidth() > 0 && twoUp.getHeight() > 0);
        Finger.tap(twoUp);
        assertEquals("横向每版2页", ((TextView) settings.findViewById(R.id.tv_suoyin)).getText().toString());
        Finger.tap(settings.findViewById(R.id.iv_close));
        back(settings);
        Article set = Shadows.shadowOf(settings).getResultIntent().getParcelableExtra("Article");
        // "1:2:L" is stored for the "横向每版2页" choice, and isduplexpage 1 shows that the earlier
        // change of sides was kept.
        assertEquals("1:2:L", set.getScaling_rules());
        assertEquals(1, set.getIsduplexpage());
    }

    @Test
    public void payWithPoints() throws Exception {
        withoutAppointments();
        seed("report.pdf", 8);
        int before = user.points;
        openList(1);
        // 8 pages × 0.20 = 1.60 yuan, priced as 160 points.
        await("points price", () -> picked(R.id.pay_method_yuzi) && ((TextView) view(R.id.tv_real_pay)).getText().toString().startsWith("160"));
        assertEquals(View.VISIBLE, view(R.id.btn_pay).getVisibility());
        Finger.tap(view(R.id.btn_pay));
        Orders orders = server.state().area(Orders.class);
        // There is one order, so index 0 is the order this payment made.
        await("paid order", () -> !orders.ordersOf(user).isEmpty() && orders.ordersOf(user).get(0).status == Orders.PAID);
        Orders.Order o = orders.ordersOf(user).get(0);
        assertEquals(Orders.PAY_POINTS, o.payMethodCode);
        assertEquals(before - 160, user.points);
        await("success page and emptied list", () -> {
            // Peeks instead of popping, so the intent stays queued for the success page started
            // below.
            Intent next = Shadows.shadowOf(main).peekNextStartedActivityForResult() == null ? null
                    : Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
            return next != null && PaySuccessActivity.class.getName().equals(next.getComponent().getClassName())
                    && toPrint().isEmpty();
        });

        // the page after paying gets a share link and the order activity's coupon
        int coupons = user.coupons.size();
        Intent success = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        start(PaySuccessActivity.class, success);
        // The coupon is granted on the server after the success page loads, so the test polls the
        // user's coupon count.
        await("activity coupon", () -> user.coupons.size() == coupons + 1);
    }

    /** Appointment printing (1001 has it): a terminal and a slot are booked from the list and paid with points. */
    @Test
    public void appointmentIsBookedAndPaidWithPoints() throws Exception {
        // School 1001 keeps its appointment menu here, so the list offers to_preorder.
        seed("report.pdf", 3);
        int before = user.points;
        // A location fix is set before the list opens, so the terminals come back listed by
        // distance.
        locatedNearTheCampus();
        openList(1);
        await("appointment mode", () -> view(R.id.to_preorder).getVisibility() == View.VISIBLE
                && view(R.id.btn_pay).getVisibility() != View.VISIBLE && view(R.id.to_preorder).isEnabled());
        Finger.tap(view(R.id.to_preorder));
        PreOrderActivity pre = start(PreOrderActivity.class, Shadows.shadowOf(main).getNextStartedActivityForResult().intent);
        RecyclerView terminals = pre.findViewById(R.id.list_terminal);
        await("terminals", () -> row(terminals, "图书馆一楼大厅") != null);
        Finger.tap(row(terminals, "图书馆一楼大厅").findViewById(R.id.item_container));
        RecyclerView slots = pre.findViewById(R.id.list_time);
        await("slots", () -> row(slots, "14:00-16:00") != null);
        // the terminal's line: the 3 pages, the stand-in's estimate (20 pages a minute) and the printer
        assertTrue(shows(pre.findViewById(R.id.terminal_detail), "共 3 页，预计 1 分钟，彩色激光"));
        Finger.tap(row(slots, "14:00-16:00").findViewById(R.id.item_container));
        PreOrderPayActivity pay = start(PreOrderPayActivity.class, Shadows.shadowOf(pre).getNextStartedActivityForResult().intent);
        // 3 × 0.20 = 0.60 yuan, priced as 60 points.
        await("priced in points", () -> ((TextView) pay.findViewById(R.id.tv_real_pay)).getText().toString().startsWith("60"));
        AppDriver.barOnTop(pay, R.id.topBar);
        Finger.tap(pay.findViewById(R.id.btn_pay));
        Orders orders = server.state().area(Orders.class);
        await("paid appointment", () -> !orders.ordersOf(user).isEmpty() && orders.ordersOf(user).get(0).status == Orders.PAID);
        Orders.Order o = orders.ordersOf(user).get(0);
        assertEquals(Orders.PAY_POINTS, o.payMethodCode);
        assertEquals(before - 60, user.points);
        // The booked terminal's machine_id must be recorded in the order's appointment_info, and 0
        // is read if the field is absent.
        assertEquals(100101, Json.integer(Json.object(o.extra, "appointment_info"), "machine_id", 0));
        assertEquals("14:00-16:00", Json.str(Json.object(o.extra, "appointment_info"), "time_frame"));
        await("success page", () -> {
            // Pops the intent and gives null until the pay screen has launched something.
            ShadowActivity.IntentForResult next = Shadows.shadowOf(pay).getNextStartedActivityForResult();
            return next != null && next.intent.getComponent() != null
                    && PaySuccessActivity.class.getName().equals(next.intent.getComponent().getClassName());
        });
    }

    /** A coupon chosen for the order lowers what is paid and is used up by the order. */
    @Test
    public void couponLowersThePrice() throws Exception {
        withoutAppointments();
        seed("thesis.pdf", 8);
        // The coupon is issued before the list opens, so the list's first coupon query can offer
        // it.
        server.state().issueCoupon(user, "APP_CASH_1");
        openList(1);
        // the row is shown before the coupons come: the user waits for it to say how many there are
        await("coupon offered", () -> picked(R.id.pay_method_yuzi) && view(R.id.rl_coupon).getVisibility() == View.VISIBLE
                && ((TextView) view(R.id.tv_coupon_count)).getText().toString().matches("\\d+项优惠券可用"));
        Finger.tap(view(R.id.rl_coupon));
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // The coupon screen gets 8 × 0.20 as text with two decimals.
        assertEquals("1.60", pick.getStringExtra("total_shouldpay"));
        cn.edu.brarador.cqutprint.module.print.view.CouponActivity coupons =
                start(cn.edu.brarador.cqutprint.module.print.view.CouponActivity.class, pick);
        RecyclerView rv = coupons.findViewById(R.id.recyclerView);
        await("coupons listed", () -> {
            // Lays the list out by hand until the first view holder exists, since coupons arrive
            // asynchronously.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            return rv.findViewHolderForAdapterPosition(0) != null;
        });
        Finger.tap(rv.findViewHolderForAdapterPosition(0).itemView);
        back(coupons);
        Intent chosen = Shadows.shadowOf(coupons).getResultIntent();
        java.util.Map<String, Object> coupon = null;
        // Looks up the chosen code_id among the server's coupons, so the expected price follows
        // whichever coupon it was.
        for (java.util.Map<String, Object> c : user.coupons) {
            if (((Number) c.get("code_id")).intValue() == chosen.getIntExtra("code_id", 0)) coupon = c;
        }
        assertNotNull("a coupon was chosen", coupon);
        double rate = ((Number) coupon.get("discount_rate")).doubleValue();
        // A rate between 0 and 1 scales the price; otherwise discount_money is taken off, with 0
        // as the floor. For example a discount_money of 1 leaves 0.60, which is "60" in points.
        double pay = rate > 0 && rate < 1 ? 1.6 * rate : Math.max(0, 1.6 - ((Number) coupon.get("discount_money")).doubleValue());
        String points = String.valueOf(Math.round(pay * 100));
        // The coupon screen ran on its own, so its result is handed to the fragment by hand with
        // request code 5555.
        list.onActivityResult(5555, Activity.RESULT_OK, chosen);
        // a reload that ticks the card drops the coupon (its row no longer shows the saving): the user picks it again
        await("price with the coupon", () -> {
            // Hands the choice back again whenever the coupon row has stopped showing the "-¥"
            // saving.
            if (!((TextView) view(R.id.tv_coupon_count)).getText().toString().startsWith("-¥")) list.onActivityResult(5555, Activity.RESULT_OK, chosen);
            return picked(R.id.pay_method_yuzi) && ((TextView) view(R.id.tv_real_pay)).getText().toString().startsWith(points);
        });
        assertEquals(View.VISIBLE, view(R.id.btn_pay).getVisibility());
        Finger.tap(view(R.id.btn_pay));
        Orders orders = server.state().area(Orders.class);
        await("paid order", () -> !orders.ordersOf(user).isEmpty() && orders.ordersOf(user).get(0).status == Orders.PAID);
        // The discounted price is stored in yuan and compared to within 0.001.
        assertEquals(pay, orders.ordersOf(user).get(0).priceAfterDiscount, 0.001);
        // Paying leaves the chosen coupon's status at 3 in the server's record.
        assertEquals(3, ((Number) coupon.get("status")).intValue());
    }

    @Test
    public void printCardPaysBlackAndWhitePages() throws Exception {
        withoutAppointments();
        seed("report.pdf", 3);
        // The same card object the server updates, so pagesLeft can be read again after payment.
        WalletRoutes.UserCard card = server.state().area(WalletRoutes.Wallet.class).card(user);
        int pages = card.pagesLeft;
        openList(1);
        // the school event the main screen sends when its menu comes reloads the list and its card: the user ticks it again
        await("card covers it", () -> {
            // Ticks the card again on every poll, because a reload can untick it; the price reads
            // "¥0" once the card covers every page.
            card(true);
            return ((TextView) view(R.id.tv_real_pay)).getText().toString().equals("¥0");
        });
        assertEquals(View.VISIBLE, view(R.id.btn_pay).getVisibility());
        Finger.tap(view(R.id.btn_pay));
        Orders orders = server.state().area(Orders.class);
        await("paid by card", () -> !orders.ordersOf(user).isEmpty() && orders.ordersOf(user).get(0).status == Orders.PAID);
        assertEquals(Orders.PAY_CARD, orders.ordersOf(user).get(0).payMethodCode);
        // Each of the 3 black and white pages uses one page from the card.
        assertEquals(pages - 3, card.pagesLeft);
    }

    @Test
    public void alipayIsCancelledAndTheOrderStaysUnpaid() throws Exception {
        withoutAppointments();
        seed("report.pdf", 3);
        openList(1);
        card(false);
        // The regex "¥0|" matches "¥0" or an empty text, so the test waits for a real yuan price.
        await("priced without the card", () -> !((TextView) view(R.id.tv_real_pay)).getText().toString().matches("¥0|"));
        // 3 × 0.20 = 0.6, shown as "¥0.6".
        await("yuan price", () -> picked(R.id.pay_method_alipay) && ((TextView) view(R.id.tv_real_pay)).getText().toString().equals("¥0.6"));
        assertEquals(View.VISIBLE, view(R.id.btn_pay).getVisibility());
        Finger.tap(view(R.id.btn_pay));
        Orders orders = server.state().area(Orders.class);
        await("order", () -> !orders.ordersOf(user).isEmpty());
        // The cancellation may come as a toast or as text in the window, so either one passes.
        await("cancelled", () -> "支付取消".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                || shows(main.getWindow().getDecorView(), "支付取消"));
        List<Orders.Order> mine = orders.ordersOf(user);
        // The order exists but stays UNPAID, and the file remains on the to-print list.
        assertEquals(Orders.UNPAID, mine.get(0).status);
        assertTrue("the file stays on the list", toPrint().size() == 1);
    }
}
