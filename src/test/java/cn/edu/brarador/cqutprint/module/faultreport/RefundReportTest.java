/*
 * Tests the refund report screen under Robolectric on an OrdersApp harness, which is started
 * before each test with one printed order and stopped after it. The report is opened either from
 * that order's refund button or from the me tab with the order number typed in. The tests choose a
 * reason from an action sheet, set a page count in a file row, attach a photo through the image
 * picker, and submit. Checks read the work orders the server stored, the points balance, toasts,
 * and the page field's text colour.
 */
package cn.edu.brarador.cqutprint.module.faultreport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.myorder2.OrdersApp;
import cn.edu.brarador.cqutprint.module.myorder2.view.MyOrderFragment;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalCenterFragment;

import com.pizidea.imagepicker.ImagePickerHelperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import standin.printservice.OrderRoutes;
import standin.printservice.Orders;

import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.await;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.file;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.settle;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.text;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.toast;
import static cn.edu.brarador.cqutprint.module.myorder2.OrdersApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reporting a printing fault of a printed order and asking a refund with a photo. */
@RunWith(RobolectricTestRunner.class)
public class RefundReportTest {
    private OrdersApp app;
    private Orders.Order printed;

    @Before
    public void setUp() throws Exception {
        app = OrdersApp.start();
        // The order has two files, which is why the typed-number test waits for two rows in the
        // file list.
        printed = app.printedOrder(1001, "YL-N-01", file(41, "实验报告.pdf", 4, 1, false), file(42, "封面.pdf", 1, 1, true));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The report screen, opened from the printed order's refund button. */
    private RefundReportActivity openReport() {
        // Opens the orders page that holds the printed order and taps the refund button in its row
        // 0.
        MyOrderFragment page = app.page(2, 7, 1);
        Finger.tap(OrdersApp.lastRow(page, 0).findViewById(R.id.refund_bt));
        RefundReportActivity report = app.next(RefundReportActivity.class);
        // The screen fills the order field once the order has loaded, so waiting for the number
        // ensures the file list is ready before the test continues.
        waitUntil("the order", () -> text(report, R.id.clearEditText).equals(printed.number));
        return report;
    }

    /** The first row of a recycler view as the screen shows it. */
    private static View firstRow(RecyclerView list) {
        // Waits until the list has laid out a first child, then returns it.
        return Finger.reach(await("the first row", () -> list.getChildAt(0)));
    }

    @Test
    public void reportAFaultWithAPhoto() throws Exception {
        // The balance is read first so the refund can be checked as a difference.
        int before = app.points();
        RefundReportActivity report = openReport();

        chooseFirstReason(report);
        ((EditText) firstRow(report.findViewById(R.id.list_file)).findViewById(R.id.refund_intput_pages)).setText("2");
        attachPhoto(report);

        Finger.tap(report.findViewById(R.id.tv_report));
        MainNewActivity main = app.next(MainNewActivity.class);
        // Submitting returns to the main screen with to_pay set to 3; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(3, main.getIntent().getIntExtra("to_pay", -1));
        OrderRoutes.Work work;
        synchronized (app.state) {
            // The user's first stored work order is the one just filed, read under the state's
            // monitor because request threads share it.
            work = app.state.area(OrderRoutes.Works.class).of(app.user).get(0);
        }
        // Reason 31 is the first entry of the sheet that chooseFirstReason taps.
        assertEquals(31, work.reasonId);
        // The images field is comma-separated, and one attached photo gives one entry.
        assertEquals(1, work.images.split(",").length);
        // 2 of the 4 sheets of 0.80: 0.40 back as points
        assertEquals(0.4, work.amount, 0.001);
        // 0.40 back at 100 points per unit is 40 points.
        assertEquals(before + 40, app.points());
        // The harness's main screen is replaced by the new one, so page(3, 1, 1) opens the
        // applications list there; its first item links to the new work order.
        app.main = main;
        MyOrderFragment applications = app.page(3, 1, 1);
        assertEquals(work.id, applications.getPresenter().getOrderItem(0).getRefund_work_order_id());
    }

    private static void chooseFirstReason(RefundReportActivity report) {
        // the reasons load with the screen: until they arrive a tap shows nothing, and the user taps again
        DialogFragment sheet = await("the reasons", () -> {
            if (report.getSupportFragmentManager().findFragmentByTag("action_sheet") == null) Finger.tap(report.findViewById(R.id.chooseReason));
            return (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("action_sheet");
        });
        // Lets the sheet lay out its list before its first row is tapped.
        settle(200);
        Finger.tap(((RecyclerView) sheet.getView().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.list_item));
        assertEquals("字迹模糊/颜色异常", text(report, R.id.chooseReason));
    }

    /** A photo picked from the album for the first slot. */
    private void attachPhoto(RefundReportActivity report) throws Exception {
        Finger.tap(report.findViewById(R.id.rl1));
        settle(200);
        // The options have no id, so optionList searches the content view for a list of exactly
        // three; entry 1 leads to the image picker.
        ListView options = await("the photo options", () -> optionList(report.findViewById(android.R.id.content)));
        options.performItemClick(Finger.reach(options.getChildAt(1)), 1, 1);
        ImagePickerHelperActivity picker = app.next(ImagePickerHelperActivity.class);
        // A small file in the cache directory serves as the photo the picker returns.
        File photo = new File(report.getCacheDir(), "fault.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9});
        }
        // The picker starts a chooser for a result; the test answers it with RESULT_OK and the
        // file's Uri, as an album app would.
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The first slot's image becomes visible once the screen has accepted the photo.
        waitUntil("the photo shown", () -> report.findViewById(R.id.image1).getVisibility() == View.VISIBLE);
    }

    /** Opened from the "me" tab with no order: the typed order number is looked up, then the report is filed. */
    @Test
    public void reportByATypedOrderNumber() throws Exception {
        Finger.tap(app.main.findViewById(R.id.person));
        // The me tab must be resumed and have a view before its refund entry can be tapped.
        PersonalCenterFragment me = await("the me tab", () -> OrdersApp.fragment(app.main, PersonalCenterFragment.class,
                f -> f.isResumed() && f.getView() != null));
        Finger.tap(me.requireView().findViewById(R.id.tv_refund));
        RefundReportActivity report = app.next(RefundReportActivity.class);
        ((EditText) report.findViewById(R.id.clearEditText)).setText(printed.number);
        chooseFirstReason(report);
        attachPhoto(report);
        // With no order loaded, the first submit looks up the typed number and fills the file list
        // instead of filing the report.
        Finger.tap(report.findViewById(R.id.tv_report));
        RecyclerView files = report.findViewById(R.id.list_file);
        // Two rows match the order's two files.
        waitUntil("the order's files", () -> files.getAdapter() != null && files.getAdapter().getItemCount() == 2);
        ((EditText) firstRow(files).findViewById(R.id.refund_intput_pages)).setText("1");
        // The second submit, now with a page count, files the report.
        Finger.tap(report.findViewById(R.id.tv_report));
        app.next(MainNewActivity.class);
        synchronized (app.state) {
            // The stored work order points at the printed order.
            assertEquals(printed.id, app.state.area(OrderRoutes.Works.class).of(app.user).get(0).order.id);
        }
    }

    @Test
    public void aReasonIsRequired() {
        RefundReportActivity report = openReport();
        ((EditText) firstRow(report.findViewById(R.id.list_file)).findViewById(R.id.refund_intput_pages)).setText("1");
        // A page count is given but no reason is chosen.
        Finger.tap(report.findViewById(R.id.tv_report));
        // Gives the toast time to appear.
        settle(300);
        assertEquals("请选择退款原因", toast());
        synchronized (app.state) {
            // A refused submit stores no work order for the user.
            assertEquals(0, app.state.area(OrderRoutes.Works.class).of(app.user).size());
        }
    }

    /** A page count too long for a number is refused as one above the file's sheets, and the screen stays. */
    @Test
    public void aTooLongPageCount() {
        RefundReportActivity report = openReport();
        EditText pages = firstRow(report.findViewById(R.id.list_file)).findViewById(R.id.refund_intput_pages);
        // 12345678901 is above the int maximum of 2147483647, and the field turns red as for any
        // count above the file's sheets.
        pages.setText("12345678901");
        assertEquals(report.getColor(R.color.red), pages.getCurrentTextColor());
    }

    /**
     * Searches depth-first and returns the first list with exactly three items, or null so await
     * keeps polling.
     */
    private static ListView optionList(View root) {
        if (root instanceof ListView && ((ListView) root).getCount() == 3) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = optionList(((ViewGroup) root).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
