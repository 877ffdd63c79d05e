/*
 * Drives the older screens end to end against a local PrintService. Each test starts activities by
 * intent, or hosts an older fragment in a bare FragmentActivity, then taps and types through
 * Finger and the helpers. It checks both what the screen shows and what the server recorded.
 * Accounts, uploads and orders are mostly prepared with direct HttpUtil posts, so a test walks
 * only the screens it is about. Every controller built is kept in shown for teardown, and waits
 * poll real time while advancing the main looper, since server replies come back on other threads.
 */
package cn.edu.brarador.cqutprint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.fragement.CheckUpdateFragement;
import cn.edu.brarador.cqutprint.fragement.HomeFragement;
import cn.edu.brarador.cqutprint.fragement.LinkToFriendFragement;
import cn.edu.brarador.cqutprint.fragement.MyPurseFragement;
import cn.edu.brarador.cqutprint.fragement.PersonMsgFragement;
import cn.edu.brarador.cqutprint.fragement.PrintFragement;
import cn.edu.brarador.cqutprint.fragement.SettingFragement;
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity;
import cn.edu.brarador.cqutprint.module.print.view.SelectFileActivity;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.printservice.HomeRoutes;
import standin.printservice.OldMobileRoutes;
import standin.printservice.Orders;
import standin.printservice.PrintService;
import standin.printservice.User;

/**
 * The older screens (cqutprint.activity; the cqutprint.fragement ones in a plain activity), started by intent,
 * against the print-service stand-in's older routes (OldMobileRoutes), which cqutprint.server points HttpUtil at.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * The two objects marked /Type /Page are why uploads of this file are expected to report
     * total_pages 2. ISO-8859-1 keeps each char one byte.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n%%EOF\n";

    /**
     * A new server is started in start() for each test, so server state does not carry from one
     * test to the next.
     */
    private PrintService server;
    private Application app;
    /**
     * Every controller that open() builds is added here in order, so stop() can close the screens
     * a test leaves open.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new PrintService();
        // The address is set before any screen or HttpUtil call and cleared again in stop().
        System.setProperty("cqutprint.server", server.start());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        for (ActivityController<?> c : shown) {
            try {
                // Screens that finished themselves may already be destroyed. The check and the
                // catch let teardown go through the rest of the list and still stop the server.
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        server.stop();
        System.clearProperty("cqutprint.server");
    }

    @Test
    public void registerWithSmsCode() {
        // The first password goes through password(), so its focus-loss listener runs, while the
        // confirmation is only typed.
        RegisterActivity a = registrationForm("13900000011", "olduser01");
        password(a, R.id.edtPassword, "secret1");
        type(a, R.id.edtPswd, "secret1");
        click(a, R.id.ivTiaokuan);
        click(a, R.id.btnRegister);
        started(LoginActivity2.class);
        assertNotNull(server.state().userByPhone("13900000011"));
        // Signing in through the older login route with the chosen password shows the account
        // stored it, not just that the screen moved on.
        assertEquals("200", post("android/login", "username", "olduser01", "pwd", "secret1").optString("resultCode"));
    }

    @Test
    public void registerWithoutLeavingThePasswordField() {
        // Here the confirmation is typed first and the password field never loses focus, and
        // registration must still get the password.
        RegisterActivity a = registrationForm("13900000025", "olduser15");
        type(a, R.id.edtPswd, "secret1");
        type(a, R.id.edtPassword, "secret1");
        click(a, R.id.ivTiaokuan);
        click(a, R.id.btnRegister);
        started(LoginActivity2.class);
        assertEquals("200", post("android/login", "username", "olduser15", "pwd", "secret1").optString("resultCode"));
    }

    @Test
    public void findAndResetPassword() throws Exception {
        account("13900000012", "olduser02", "secret1");
        ForgetPswd a = open(ForgetPswd.class, null);
        type(a, R.id.etPhone, "13900000012");
        click(a, R.id.getCode);
        // The code is read only after the success toast, because the send request finishes off the
        // main thread.
        toast("发送验证码成功");
        type(a, R.id.etCode, OldMobileRoutes.lastCode(server.state(), "13900000012"));
        click(a, R.id.btVerification);
        // The verified user name reaches ResetPswd as the username extra.
        Intent reset = started(ResetPswd.class);
        assertEquals("olduser02", reset.getStringExtra("username"));
        ResetPswd r = open(ResetPswd.class, reset);
        password(r, R.id.etPswd1, "newpass1");
        type(r, R.id.etPswd2, "newpass1");
        click(r, R.id.btResetPswd);
        started(LoginActivity2.class);
        assertEquals("200", post("android/login", "username", "olduser02", "pwd", "newpass1").optString("resultCode"));
    }

    @Test
    public void changePassword() throws Exception {
        account("13900000013", "olduser03", "secret1");
        ChangePwdActivity a = open(ChangePwdActivity.class, null);
        type(a, R.id.etPwdold, "secret1");
        type(a, R.id.etPwd, "secret2");
        type(a, R.id.etPwd2, "secret2");
        click(a, R.id.btRelogin);
        started(LoginActivity2.class);
        // After the change the old password gets 400 and the new one gets 200.
        assertEquals("400", post("android/login", "username", "olduser03", "pwd", "secret1").optString("resultCode"));
        assertEquals("200", post("android/login", "username", "olduser03", "pwd", "secret2").optString("resultCode"));
    }

    @Test
    public void changePhone() throws Exception {
        // The returned User is the server's own record, so its phone field shows the change
        // directly.
        User u = account("13900000014", "olduser04", "secret1");
        ChangePhoneActivity a = open(ChangePhoneActivity.class, null);
        type(a, R.id.etPhone, "13900000015");
        click(a, R.id.btSendCode);
        toast("发送验证码成功");
        type(a, R.id.etCode, OldMobileRoutes.lastCode(server.state(), "13900000015"));
        click(a, R.id.btVerification);
        toast("验证成功");
        assertEquals("13900000015", u.phone);
    }

    @Test
    public void sendFeedback() throws Exception {
        account("13900000016", "olduser06", "secret1");
        FeedBackActivity a = open(FeedBackActivity.class, null);
        type(a, R.id.etContent, "打印机卡纸了");
        click(a, R.id.btnSendMsg);
        // The screen finishes itself once the message is sent, so finishing marks completion.
        waitFor("feedback sent", a::isFinishing);
        assertEquals("打印机卡纸了", server.state().area(OldMobileRoutes.Old.class).messages.get(0).get("content"));
    }

    @Test
    public void selectAndUploadFile() throws Exception {
        User u = account("13900000017", "olduser07", "secret1");
        // A real file on Robolectric's external storage lets the upload screen read its bytes.
        File doc = new File(Environment.getExternalStorageDirectory(), "docs/notes.pdf");
        doc.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(PDF.getBytes(StandardCharsets.ISO_8859_1));
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's active network is set to a connected Wi-Fi one before the screen starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the files as the picker hands them on (the older picker is not built: module/print/view's is)
        cn.edu.brarador.cqutprint.api.domain.FileItem item = new cn.edu.brarador.cqutprint.api.domain.FileItem();
        item.setFilename(doc.getName());
        item.setPath(doc.getAbsolutePath());
        item.setFileSize(doc.length());
        Intent pick = new Intent(app, UploadFileActivity.class);
        // This is the picker's hand-on format: an ArrayList of FileItem under uploadFiles.
        pick.putExtra("uploadFiles", new java.util.ArrayList<>(java.util.Collections.singletonList(item)));
        UploadFileActivity up = open(UploadFileActivity.class, pick);
        started(FileListActivity.class);
        // When the upload is done, the screen has started the file list and finished itself.
        assertTrue(up.isFinishing());
        List<Orders.ToPrint> files = server.state().area(Orders.class).toPrintList(u);
        assertEquals(1, files.size());
        // The value 2 is PDF's page count, so the server counted pages from the bytes it received.
        assertEquals(2, files.get(0).article.get("total_pages").getAsInt());
    }

    @Test
    public void uploadMoreFilesThanTheScreenShows() throws Exception {
        User u = account("13900000026", "olduser16", "secret1");
        ArrayList<cn.edu.brarador.cqutprint.api.domain.FileItem> picked = new ArrayList<>();
        // There are twelve files, more than the list shows as rows.
        for (int i = 1; i <= 12; i++) {
            File doc = new File(Environment.getExternalStorageDirectory(), "docs/part" + i + ".pdf");
            doc.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(doc)) {
                out.write(PDF.getBytes(StandardCharsets.ISO_8859_1));
            }
            // checked, as the picker hands on the files the user ticked
            cn.edu.brarador.cqutprint.api.domain.FileItem item = new cn.edu.brarador.cqutprint.api.domain.FileItem();
            item.setFilename(doc.getName());
            item.setPath(doc.getAbsolutePath());
            item.setFileSize(doc.length());
            item.setCheck(true);
            picked.add(item);
        }
        Intent pick = new Intent(app, UploadFileActivity.class);
        pick.putExtra("uploadFiles", picked);
        UploadFileActivity up = open(UploadFileActivity.class, pick);
        ListView list = up.findViewById(R.id.listView);
        // the screen shows only the first few rows
        assertTrue(list.getChildCount() > 0 && list.getChildCount() < 12);
        started(FileListActivity.class);
        assertEquals(12, server.state().area(Orders.class).toPrintList(u).size());
    }

    @Test
    public void orderUploadedFiles() throws Exception {
        User u = account("13900000018", "olduser08", "secret1");
        upload("report.pdf");
        FileListActivity a = open(FileListActivity.class, null);
        ListView list = a.findViewById(R.id.listView);
        // The list appears once the server answers, and its one entry is the file just uploaded.
        waitFor("upload list", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
        // the copies field cleared and left: the file keeps its one copy
        EditText copies = rowOf(list).findViewById(R.id.editText1);
        copies.setText("");
        // Calling the listener directly delivers the focus loss. With the field empty, the copy
        // count is expected to stay 1.
        copies.getOnFocusChangeListener().onFocusChange(copies, false);
        // the bar's select-all (the rows hold an imageView1 too)
        Finger.tap(((View) a.findViewById(R.id.totalMoney).getParent()).findViewById(R.id.imageView1));
        click(a, R.id.button1);
        Intent paid = started(PaidNotify.class);
        List<Orders.Order> orders = server.state().area(Orders.class).ordersOf(u);
        assertEquals(1, orders.size());
        // One copy of the two-page file gives an order priced 0.4 after discount, still in the
        // UNPAID status.
        assertEquals(0.4, orders.get(0).priceAfterDiscount, 0.001);
        assertEquals(Orders.UNPAID, orders.get(0).status);
        // the payment stand-in answers "cancelled"
        PaidNotify n = open(PaidNotify.class, paid);
        // Payment fails here, and the screen reports it in tips.
        assertEquals("很遗憾，支付失败！", ((TextView) n.findViewById(R.id.tips)).getText().toString());
    }

    @Test
    public void unpaidOrderListDetailAndDelete() throws Exception {
        User u = account("13900000019", "olduser09", "secret1");
        order(upload("a.pdf"));
        // The type extra chooses the list: 0 here is unpaid, 1 below is paid, and the home tabs
        // pass 0, 1 and 2.
        NotPaidActivity a = open(NotPaidActivity.class, new Intent().putExtra("type", 0));
        ListView list = a.findViewById(R.id.listView);
        waitFor("orders", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
        // Finger.reach first checks the row is shown with a size, then position 0 opens the first
        // order.
        list.performItemClick(Finger.reach(rowOf(list)), 0, 0);
        NotpaidOrderDetail d = open(NotpaidOrderDetail.class, started(NotpaidOrderDetail.class));
        waitFor("order detail", () -> "0.40元".equals(((TextView) d.findViewById(R.id.totalMoney)).getText().toString()));
        click(d, R.id.pay);
        started(PaidNotify.class);
        // back from the payment screen: the detail is loaded again, not appended to
        ListView files = d.findViewById(R.id.listView);
        int[] reloads = {0};
        // Adapter change notifications are counted from here on, so the count is 0 until the
        // restart below reloads the detail.
        files.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        // The detail is taken through pause, stop, restart, start and resume, as when returning
        // from the payment screen.
        for (ActivityController<?> c : shown) if (c.get() == d) c.pause().stop().restart().start().resume();
        waitFor("the detail reloaded", () -> reloads[0] > 0);
        // A count of 2 here would mean the reload appended rows to the earlier ones.
        assertEquals(1, files.getCount());
        assertEquals("0.40元", ((TextView) d.findViewById(R.id.totalMoney)).getText().toString());

        // 编辑, tick the order, 删除, confirm
        click(a, R.id.tvRight);
        idle(1000);
        Finger.tap(rowOf(list).findViewById(R.id.imageView1));
        click(a, R.id.tvRight);
        // The confirm button is found by its label in the latest dialog's view tree.
        View confirm = findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Finger.tap(confirm);
        toast("删除成功");
        // Deleting on the screen must remove the order from the server's record.
        assertTrue(server.state().area(Orders.class).ordersOf(u).isEmpty());
    }

    @Test
    public void paidOrderListAndDetail() throws Exception {
        User u = account("13900000020", "olduser10", "secret1");
        order(upload("b.pdf"));
        Orders.Order o = server.state().area(Orders.class).ordersOf(u).get(0);
        // The change is made under the state object's monitor while the server threads may be
        // running.
        synchronized (server.state()) {
            server.state().area(Orders.class).markPaid(o, 1, "支付宝");
        }
        NotPaidActivity a = open(NotPaidActivity.class, new Intent().putExtra("type", 1));
        ListView list = a.findViewById(R.id.listView);
        waitFor("paid orders", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
        // The paid row shows the order's verification code.
        assertNotNull(findText(rowOf(list), o.verificationCode));
        list.performItemClick(Finger.reach(rowOf(list)), 0, 0);
        NotPrintOrderDetailActivity d = open(NotPrintOrderDetailActivity.class, started(NotPrintOrderDetailActivity.class));
        ListView files = d.findViewById(R.id.listView);
        waitFor("order files", () -> files.getVisibility() == View.VISIBLE && files.getCount() == 1);
    }

    @Test
    public void plainScreensShowTitleAndGoBack() {
        // Both screens are plain: a title that is set and a back area that finishes the activity.
        for (Class<? extends Activity> type : new Class[]{ThankActivity.class, CommonProblemActivity.class}) {
            Activity a = open(type, null);
            assertFalse(((TextView) a.findViewById(R.id.tvTitle)).getText().toString().isEmpty());
            click(a, R.id.lBack);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void oldHomeSignIn() {
        User u = account("13900000021", "olduser11", "secret1");
        HomeFragement f = host(new HomeFragement());
        TextView total = f.requireView().findViewById(R.id.totalSignDays);
        // The first tap signs in for the day and the second is refused, leaving one sign-in on the
        // server.
        click(f, R.id.sign);
        toast("签到成功！");
        assertEquals("您已累计签到1天，累计获得5积分", total.getText().toString());
        click(f, R.id.sign);
        toast("今天您已经签到过了！");
        assertEquals(1, server.state().area(HomeRoutes.Home.class).of(u).signTimes);
        // A second hosted fragment loads the total again instead of reading the first fragment's
        // view.
        assertEquals("您已累计签到1天，累计获得5积分", ((TextView) host(new HomeFragement()).requireView()
                .findViewById(R.id.totalSignDays)).getText().toString());
    }

    @Test
    public void oldHomeEntriesOpenTheirScreens() {
        HomeFragement f = host(new HomeFragement());
        int[] orderTabs = {R.id.l1, R.id.l2, R.id.l4};
        // Tabs l1, l2 and l4 map in order to NotPaidActivity types 0, 1 and 2, while l3 opens the
        // file list instead.
        for (int type = 0; type < orderTabs.length; type++) {
            click(f, orderTabs[type]);
            assertEquals(type, started(NotPaidActivity.class).getIntExtra("type", -1));
        }
        click(f, R.id.l3);
        started(FileListActivity.class);
        click(f, R.id.uploadFile);
        started(SelectFileActivity.class);
    }

    @Test
    public void oldPrintFileListTabs() {
        account("13900000022", "olduser12", "secret1");
        PrintFragement f = host(new PrintFragement());
        ListView list = f.requireView().findViewById(R.id.listView);
        waitFor("the file list", () -> rows(list) > 0);
        int[] reloads = {0};
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        click(f, R.id.relativeLayout2);
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.GONE, f.requireView().findViewById(R.id.linearLayout1).getVisibility());
        waitFor("the second tab's list", () -> reloads[0] == 1);
        assertFalse(((TextView) rowOf(list).findViewById(R.id.textView1)).getText().toString().isEmpty());
    }

    @Test
    public void oldPrintUploadsPickedFiles() {
        PrintFragement f = host(new PrintFragement());
        click(f, R.id.lUpload);
        Intent pick = started(SelectFileActivity.class);
        cn.edu.brarador.cqutprint.api.domain.FileItem item = new cn.edu.brarador.cqutprint.api.domain.FileItem();
        item.setFilename("notes.pdf");
        item.setPath("/sdcard/docs/notes.pdf");
        // The picker's result is delivered to the fragment's activity as if SelectFileActivity had
        // returned RESULT_OK with one picked file.
        shadowOf(f.requireActivity()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("uploadFiles", new ArrayList<>(Collections.singletonList(item))));
        // The picked path must reach UploadFileActivity unchanged.
        List<?> files = (List<?>) started(UploadFileActivity.class).getSerializableExtra("uploadFiles");
        assertEquals("/sdcard/docs/notes.pdf", ((cn.edu.brarador.cqutprint.api.domain.FileItem) files.get(0)).getPath());
    }

    @Test
    public void oldSettingsOpenHelpAboutAndQuit() {
        boolean[] quit = {false};
        SettingFragement f = new SettingFragement();
        // The quit row is checked through the callback set here rather than through any screen.
        f.setOnQuitClickListener(() -> quit[0] = true);
        host(f);
        click(f, R.id.rlCommonProblem);
        started(CommonProblemActivity.class);
        click(f, R.id.rlFeedback);
        started(FeedBackActivity.class);
        click(f, R.id.rlaboutus);
        assertEquals("version", started(MyFragmentActivity.class).getStringExtra("fragment"));
        click(f, R.id.quit);
        assertTrue(quit[0]);
    }

    @Test
    public void oldSettingsCleanCache() throws Exception {
        // A 2048-byte file under cqutprint/ is expected to be reported by the dialog as 2.00KB.
        File cached = new File(Environment.getExternalStorageDirectory(), "cqutprint/old.pdf");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingFragement f = host(new SettingFragement());
        click(f, R.id.rlCleanCach);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("缓存垃圾共：2.00KB ,是否需要清理？", ((TextView) d.findViewById(R.id.tvDialogMessage)).getText().toString());
        Finger.tap(d.findViewById(R.id.btCleanOk));
        assertFalse(cached.exists());
        assertFalse(d.isShowing());
    }

    @Test
    public void oldSettingsWifiOnlyKept() {
        SettingFragement f = host(new SettingFragement());
        click(f, R.id.wifi_on);
        // The switch is read from a second hosted fragment, so its checked state must come from
        // what was stored.
        assertTrue(((android.widget.CompoundButton) host(new SettingFragement()).requireView().findViewById(R.id.wifi_on)).isChecked());
    }

    @Test
    public void oldAccountCardsShowStoredAccount() {
        // Only stored values are set, with no server account, and the fragments must show exactly
        // these.
        SharedPreferencesUtil.putString("username", "olduser13");
        SharedPreferencesUtil.putString("phone", "13900000023");
        SharedPreferencesUtil.putString("schoolname", "云岭理工大学");
        for (Fragment f : new Fragment[]{new MyPurseFragement(), new CheckUpdateFragement(), new LinkToFriendFragement()}) {
            host(f);
            assertEquals("olduser13", text(f, R.id.tvUsername));
            assertEquals("13900000023", text(f, R.id.tvPhone));
            assertEquals("云岭理工大学", text(f, R.id.tvSchool));
        }
    }

    @Test
    public void oldProfileShowsAccountAndOpensChanges() {
        SharedPreferencesUtil.putString("username", "olduser14");
        SharedPreferencesUtil.putString("phone", "13900000024");
        PersonMsgFragement f = host(new PersonMsgFragement());
        assertEquals("olduser14", text(f, R.id.tvUsername));
        // The bound phone shows its first three and last four digits, so 13900000024 becomes
        // 139****0024.
        assertEquals("139****0024", text(f, R.id.bindPhone));
        click(f, R.id.tvchangePhone);
        started(ChangePhoneActivity.class);
        click(f, R.id.tvchangePwd);
        started(ChangePwdActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** The fragment shown in a plain activity, added through its FragmentManager. */
    private <F extends Fragment> F host(F fragment) {
        // The host activity is built through open(), so it is torn down with the other screens.
        FragmentActivity a = open(FragmentActivity.class, null);
        // commitNow attaches the fragment synchronously, so requireView works right after.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(0);
        return fragment;
    }

    private void click(Fragment f, int id) {
        idle(0);
        Finger.tap(f.requireView().findViewById(id));
        idle(0);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /** The data rows of a list with header and footer views. */
    private static int rows(ListView list) {
        // The adapter counts header and footer views too, so they are subtracted. A list with no
        // adapter yet has 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** An older account made through the older routes and signed in (the session is HttpUtil's). */
    private User account(String phone, String username, String pwd) {
        // Registration uses the code the send route produced, read straight from server state. The
        // login then sets HttpUtil's session, and the stored name and password are what the
        // screens read.
        post("androidlogin/sendCode", "mobiles", phone);
        post("androidlogin/register", "phone", phone, "code", OldMobileRoutes.lastCode(server.state(), phone),
                "username", username, "pwd", pwd, "pwd2", pwd);
        assertEquals("200", post("android/login", "username", username, "pwd", pwd).optString("resultCode"));
        cn.edu.brarador.cqutprint.util.SharedPreferencesUtil.putString("username", username);
        cn.edu.brarador.cqutprint.util.SharedPreferencesUtil.putString("password", pwd);
        return server.state().userByPhone(phone);
    }

    /** Uploads a two-page PDF as the upload screen does; its to-print entry id. */
    private int upload(String name) throws Exception {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", name,
                RequestBody.create(MediaType.parse("application/pdf"), PDF.getBytes(StandardCharsets.ISO_8859_1))).build();
        // A resultCode other than 200 fails the test. _attachmentId is the id order() puts in its
        // files JSON.
        JSONObject o = new JSONObject(HttpUtil.upload(server.state().baseUrl() + "/index.php?r=mobile/android/upload", body));
        assertEquals("200", o.getString("resultCode"));
        return o.getInt("_attachmentId");
    }

    private void order(int attachmentId) {
        // This orders one file, pages 1-2, one copy: attachment 5 gives
        // {"files":[{"_attachmentId":5,"printSet":"1-2",...}]}.
        String files = "{\"files\":[{\"_attachmentId\":" + attachmentId + ",\"printSet\":\"1-2\",\"printNumbers\":1,\"filenumber\":2}]}";
        assertEquals("200", post("android/addOrder", "files", files).optString("resultCode"));
    }

    private JSONObject post(String route, String... kv) {
        Map<String, Object> params = new HashMap<>();
        // kv holds keys and values in turn, and a last key with no value is dropped because the
        // loop needs i+1 in range.
        for (int i = 0; i + 1 < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        try {
            return new JSONObject(HttpUtil.post(server.state().baseUrl() + "/index.php?r=mobile/" + route, params));
        } catch (Exception e) {
            // Network and JSON errors become AssertionError, so the helpers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The given intent is copied so the caller's stays unchanged, and setClass points the copy
        // at type. A null intent becomes an empty one.
        Intent i = intent == null ? new Intent() : new Intent(intent);
        i.setClass(app, type);
        ActivityController<T> controller = Robolectric.buildActivity(type, i);
        shown.add(controller);
        // setup runs create, start, postCreate and resume, then idle(0) runs only the work already
        // due.
        T a = controller.setup().get();
        idle(0);
        return a;
    }

    private void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due; 0 runs only what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void waitFor(String what, BooleanSupplier cond) {
        // Polling lasts at most 15 s of real time. Each round advances the looper 50 ms and sleeps
        // 15 ms, so server and background threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(50);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            Intent next;
            // The started-intent queue is drained until the wanted class appears. Intents for
            // other screens before it are consumed and lost, so tests wait for screens in the
            // order they start.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void toast(String text) {
        // showedToast matches any toast shown so far in the test, not only the latest one.
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The registration screen filled up to the passwords: the phone, the SMS code the stand-in sent, the user name. */
    private RegisterActivity registrationForm(String phone, String username) {
        RegisterActivity a = open(RegisterActivity.class, null);
        type(a, R.id.edtPhone, phone);
        click(a, R.id.btnCode);
        toast("发送验证码成功");
        type(a, R.id.edtCode, OldMobileRoutes.lastCode(server.state(), phone));
        type(a, R.id.edtUsername, username);
        return a;
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types a password and leaves the field, as the screens read it when it loses focus. */
    private void password(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setText(text);
        // Calling the listener directly delivers the focus loss without moving focus.
        e.getOnFocusChangeListener().onFocusChange(e, false);
    }

    private void click(Activity a, int id) {
        idle(0);
        Finger.tap(a.findViewById(id));
        idle(0);
    }

    private static View rowOf(ListView list) {
        // Idling first lets the list lay out its children. Only a child holding a textView1 counts
        // as a data row.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.textView1) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row shown");
    }

    /** The clickable part (view1) of the file row that shows the name, or null. */
    private static View rowView(ListView list, String name) {
        // Returns null for a hidden or empty list, or when the first row does not show the name
        // after the label's prefix, which begins with a space.
        if (list.getVisibility() != View.VISIBLE || list.getCount() == 0) return null;
        View row = rowOf(list);
        return findText(row, " 文件名：" + name) == null ? null : row.findViewById(R.id.view1);
    }

    private static View findText(View v, String text) {
        // The search is depth-first in child order and returns the first TextView whose whole text
        // equals text. Partial matches do not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
