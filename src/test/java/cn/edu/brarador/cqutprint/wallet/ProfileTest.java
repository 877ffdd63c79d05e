/*
 * Robolectric tests that drive the me tab and the profile screens with taps through Finger, then
 * check both the UI and the user record held by driver.service. openProfile is the shared starting
 * point for editProfile and changePhone: it starts the app, opens the me tab, taps the edit button
 * and returns the MyFragmentActivity only once PersonalInfoFragment's nickname box shows the
 * seeded nickname. Each test then reads the user back with driver.user(PHONE), so a screen action
 * counts only when it has reached the service. codeBox and findPicker find input widgets inside
 * composite views.
 */
package cn.edu.brarador.cqutprint.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import androidx.fragment.app.DialogFragment;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.home.view.DailyTaskActivity;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.ContactUsFragment;
import cn.edu.brarador.cqutprint.module.personalCenter.view.ChangePhoneActivity2;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalCenterFragment;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalInfoFragment;
import cn.edu.brarador.cqutprint.module.personalCenter.view.SettingFragment;
import cn.edu.brarador.cqutprint.module.personalCenter.view.VersionFragment;
import cn.edu.brarador.cqutprint.module.selectSchool.view.NearByStoreActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.VerificatePhoneActivity;
import cn.edu.brarador.cqutprint.uilib.SpaceEdittext;
import standin.printservice.User;

import static cn.edu.brarador.cqutprint.wallet.AppDriver.until;
import static cn.edu.brarador.cqutprint.wallet.AppDriver.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit the profile, change the phone number; the me tab's rows. */
public class ProfileTest extends AppTest {

    /**
     * The wait is tied to the loaded data rather than to the fragment existing: the form counts as
     * ready only when edt_nickname holds the seeded nickname.
     */
    private MyFragmentActivity openProfile() {
        MainNewActivity main = driver.startApp();
        PersonalCenterFragment me = openMe(main);
        Finger.tap(me.requireView().findViewById(R.id.tv_edit));
        MyFragmentActivity info = driver.follow(main, MyFragmentActivity.class);
        // When follow returns, the fragment and its view may not exist yet, so the condition
        // checks both for null before it reads edt_nickname.
        until("the profile", () -> {
            PersonalInfoFragment f = AppDriver.fragment(info, PersonalInfoFragment.class);
            return f != null && f.getView() != null
                    && "小云".contentEquals(((EditText) f.requireView().findViewById(R.id.edt_nickname)).getText());
        });
        return info;
    }

    /** The back button asks whether to give up; the school row opens the school list; the profile is completed, gender and nickname changed, and saved by the seen 保存; the completion gift's dialog closes. */
    @Test
    public void editProfile() {
        MyFragmentActivity info = openProfile();
        PersonalInfoFragment f = AppDriver.fragment(info, PersonalInfoFragment.class);
        // The first child of topBar is used as the back button; tapping it with the form open
        // raises the ReturnDialog that asks about giving up the edit.
        Finger.tap(((ViewGroup) f.requireView().findViewById(R.id.topBar)).getChildAt(0));
        until("the give-up question", () -> AppDriver.dialogText(info, "ReturnDialog").contains("放弃编辑"));
        // The dialog fragment is found by its tag "ReturnDialog". The test goes on with the same
        // fragment f after confirming, so the confirm must leave the profile form in place.
        Finger.tap(((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("ReturnDialog")).requireView().findViewById(R.id.tvConfirm));
        Finger.tap(f.requireView().findViewById(R.id.rl_school));
        // Only the started intent for NearByStoreActivity is checked; the school list itself is
        // never driven.
        driver.startedIntent(info, NearByStoreActivity.class);
        // Each date row opens a picker dialog, and tv_finish accepts it without turning any wheel.
        // This fills all three rows, which the completion gift checked below depends on.
        for (int row : new int[]{R.id.rl_join_year, R.id.rl_leave_year, R.id.rl_birthday}) {
            Finger.tap(f.requireView().findViewById(row));
            // Letting the looper idle shows the dialog before getLatestDialog is read, so the
            // tv_finish lookup hits the picker that was just opened.
            AppDriver.idle();
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
        }
        ((EditText) f.requireView().findViewById(R.id.edt_name)).setText("林云");
        ((EditText) f.requireView().findViewById(R.id.edt_email)).setText("yun@example.com");
        ((EditText) f.requireView().findViewById(R.id.edt_major)).setText("计算机");
        Finger.tap(f.requireView().findViewById(R.id.rl_gender));
        AppDriver.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The gender wheel has no id lookup here. findPicker walks the dialog's whole decor view
        // and takes the first NumberPicker it meets.
        NumberPicker wheel = findPicker(picker.getWindow().getDecorView());
        // The value is set straight on the wheel; the assertion below pins value 1 to 女 in
        // tv_gender.
        wheel.setValue(1);
        Finger.tap(picker.findViewById(R.id.tv_finish));
        assertEquals("女", ((TextView) f.requireView().findViewById(R.id.tv_gender)).getText().toString());
        ((EditText) f.requireView().findViewById(R.id.edt_nickname)).setText("云朵");
        // The save button is found by its shown text. The alpha check requires a non-transparent
        // text colour, so the button must really be visible and not just present in the tree.
        TextView save = (TextView) viewWithText(f.requireView(), "保存");
        assertTrue(Color.alpha(save.getCurrentTextColor()) > 0);
        Finger.tap(save);
        // u is the service's own record, so the wait below passes only once the save request has
        // been handled.
        User u = driver.user(PHONE);
        until("the saved profile", () -> "女".equals(u.sex) && "云朵".equals(u.nickname));
        // The completion gift comes in a CouponsDialog found by tag. After it closes,
        // u.claimedGifts must hold "profile_complete".
        until("the completion gift", () -> AppDriver.dialogText(info, "CouponsDialog").contains("获得资料100%大礼包"));
        Dialog gift = ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("CouponsDialog")).getDialog();
        // rl_close is looked up on the Dialog itself, not on the fragment's view, and isShowing
        // confirms that the tap closed it.
        Finger.tap(gift.findViewById(R.id.rl_close));
        until("the gift closed", () -> !gift.isShowing());
        assertTrue(u.claimedGifts.contains("profile_complete"));
    }

    /** The me tab's rows open their screens: settings (whose rows open theirs), contact us, daily tasks, the share board. */
    @Test
    public void meTabRows() {
        MainNewActivity main = driver.startApp();
        PersonalCenterFragment me = openMe(main);
        // Of the settings rows, privacy is checked only through the started intent's "fragment"
        // extra, while version is followed into a real MyFragmentActivity.
        Finger.tap(me.requireView().findViewById(R.id.rl_setting));
        MyFragmentActivity settings = driver.follow(main, MyFragmentActivity.class);
        until("the settings", () -> AppDriver.fragment(settings, SettingFragment.class) != null
                && AppDriver.fragment(settings, SettingFragment.class).getView() != null);
        Finger.tap(settings.findViewById(R.id.rl_privacy));
        // The privacy row reuses MyFragmentActivity, with "privacy" as its fragment extra.
        assertEquals("privacy", driver.startedIntent(settings, MyFragmentActivity.class).getStringExtra("fragment"));
        Finger.tap(settings.findViewById(R.id.ry_version));
        MyFragmentActivity version = driver.follow(settings, MyFragmentActivity.class);
        assertEquals("version", version.getIntent().getStringExtra("fragment"));
        until("the version page", () -> AppDriver.fragment(version, VersionFragment.class) != null);
        AppDriver.barOnTop(version, R.id.topBar);
        // The update check and the clear-cache row act inside the settings screen itself: one
        // writes tv_version_info, the other opens the CleanDialog.
        Finger.tap(settings.findViewById(R.id.ry_check_update));
        until("the version answer", () -> "已是最新版".contentEquals(((TextView) settings.findViewById(R.id.tv_version_info)).getText()));
        Finger.tap(settings.findViewById(R.id.ry_clear_cache));
        until("the cache question", () -> AppDriver.dialogText(settings, "CleanDialog").contains("是否需要清理"));

        // me and main still refer to the first screens, so the contact row is tapped on the same
        // me tab after settings.
        Finger.tap(me.requireView().findViewById(R.id.rl_contact));
        MyFragmentActivity contact = driver.follow(main, MyFragmentActivity.class);
        until("contact us", () -> AppDriver.fragment(contact, ContactUsFragment.class) != null);
        AppDriver.barOnTop(contact, R.id.topBar);

        // daily_task is tapped only after tv_name has text, that is, once the user's data has
        // reached the me tab.
        until("the user's name", () -> ((TextView) me.requireView().findViewById(R.id.tv_name)).length() > 0);
        Finger.tap(me.requireView().findViewById(R.id.daily_task));
        driver.startedIntent(main, DailyTaskActivity.class);

        Finger.tap(me.requireView().findViewById(R.id.rl_share));
        // The share board is part of main's own view tree. tv_weixin must be present and shown
        // there before it is passed to Finger.reach.
        until("the share board", () -> main.findViewById(R.id.tv_weixin) != null && main.findViewById(R.id.tv_weixin).isShown());
        Finger.reach(main.findViewById(R.id.tv_weixin));
    }

    /** Both screens show their title bar on top, and the code screen draws (its 确定 seen); a wrong code is refused; the right one moves the account to the new number. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changePhone() {
        MyFragmentActivity info = openProfile();
        PersonalInfoFragment f = AppDriver.fragment(info, PersonalInfoFragment.class);
        Finger.tap(f.requireView().findViewById(R.id.rl_change_phone));
        ChangePhoneActivity2 phone = driver.follow(info, ChangePhoneActivity2.class);
        // Both phone screens use toptop_bar, not topBar, as the id of their title bar.
        AppDriver.barOnTop(phone, R.id.toptop_bar);
        Finger.tap(phone.findViewById(R.id.btn_change));
        VerificatePhoneActivity verify = driver.follow(phone, VerificatePhoneActivity.class);
        AppDriver.barOnTop(verify, R.id.toptop_bar);
        View screen = verify.getWindow().getDecorView();
        // Under the NATIVE graphics mode set on this test, drawing the decor view into an
        // ARGB_8888 bitmap of the screen's size renders the layout before 确定 is looked up by its
        // text.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Finger.reach(viewWithText(screen, "确定"));
        ((EditText) verify.findViewById(R.id.edt_phone)).setText("13900000088");
        // btn_getCode is tapped only once the typed number has enabled it.
        until("the number check", () -> verify.findViewById(R.id.btn_getCode).isEnabled());
        Finger.tap(verify.findViewById(R.id.btn_getCode));
        // The code is read from the service's state, which keeps the last SMS code for each
        // number, and the test waits until one exists.
        until("the code sent", () -> driver.service.state().lastSmsCode("13900000088") != null);
        String code = driver.service.state().lastSmsCode("13900000088");
        // The wrong code is chosen so it always differs from the real one: "0000", or "1111" when
        // the real code is "0000".
        String wrong = code.equals("0000") ? "1111" : "0000";

        // Only the text is set and no button is tapped, so filling the code box must be enough to
        // submit it.
        codeBox(verify).setText(wrong);
        until("the wrong code refused", () -> AppDriver.toast().equals(verify.getString(R.string.change_phone_failed)));
        // After the refusal the record must still carry the old number.
        User u = driver.user(PHONE);
        assertEquals(PHONE, u.phone);

        codeBox(verify).setText(code);
        // u is the same record object, so its phone field changes in place. After that the screen
        // finishes with RESULT_OK and no user is found under PHONE any more.
        until("the number changed", () -> "13900000088".equals(u.phone));
        until("the screen closed", verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertNull(driver.user(PHONE));
    }

    /** The text box inside the code field. */
    private static EditText codeBox(VerificatePhoneActivity verify) {
        // SpaceEdittext is treated as a container. Only its direct children are searched, the
        // first EditText is returned, and an AssertionError fails the test when none exists.
        SpaceEdittext field = verify.findViewById(R.id.edt_code);
        for (int i = 0; i < field.getChildCount(); i++) {
            if (field.getChildAt(i) instanceof EditText) return (EditText) field.getChildAt(i);
        }
        throw new AssertionError("no text box in the code field");
    }

    /**
     * Depth-first search over the view tree that returns the first NumberPicker in pre-order. A
     * leaf that is not a picker, or a tree without one, gives null.
     */
    private static NumberPicker findPicker(android.view.View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                NumberPicker p = findPicker(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
