package cn.edu.brarador.cqutprint.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.ChangePhoneActivity2;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalCenterFragment;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalInfoFragment;
import cn.edu.brarador.cqutprint.module.personalCenter.view.VerificatePhoneActivity;
import cn.edu.brarador.cqutprint.uilib.SpaceEdittext;
import standin.printservice.User;

import static cn.edu.brarador.cqutprint.wallet.AppDriver.until;
import static cn.edu.brarador.cqutprint.wallet.AppDriver.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 61 and 62: edit the profile, change the phone number. */
public class ProfileTest extends AppTest {

    private MyFragmentActivity openProfile() {
        MainNewActivity main = driver.startApp();
        PersonalCenterFragment me = openMe(main);
        me.requireView().findViewById(R.id.tv_edit).performClick();
        MyFragmentActivity info = driver.follow(main, MyFragmentActivity.class);
        until("the profile", () -> {
            PersonalInfoFragment f = AppDriver.fragment(info, PersonalInfoFragment.class);
            return f != null && f.getView() != null
                    && "小云".contentEquals(((EditText) f.requireView().findViewById(R.id.edt_nickname)).getText());
        });
        return info;
    }

    /** Job 61: gender and nickname are changed and saved. */
    @Test
    public void editProfile() {
        MyFragmentActivity info = openProfile();
        PersonalInfoFragment f = AppDriver.fragment(info, PersonalInfoFragment.class);
        f.requireView().findViewById(R.id.rl_gender).performClick();
        AppDriver.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = findPicker(picker.getWindow().getDecorView());
        wheel.setValue(1);
        picker.findViewById(R.id.tv_finish).performClick();
        assertEquals("女", ((TextView) f.requireView().findViewById(R.id.tv_gender)).getText().toString());
        ((EditText) f.requireView().findViewById(R.id.edt_nickname)).setText("云朵");
        viewWithText(f.requireView(), "保存").performClick();
        User u = driver.user(PHONE);
        until("the saved profile", () -> "女".equals(u.sex) && "云朵".equals(u.nickname));
    }

    /** Job 62: a wrong code is refused; the right one moves the account to the new number. */
    @Test
    public void changePhone() {
        MyFragmentActivity info = openProfile();
        PersonalInfoFragment f = AppDriver.fragment(info, PersonalInfoFragment.class);
        f.requireView().findViewById(R.id.rl_change_phone).performClick();
        ChangePhoneActivity2 phone = driver.follow(info, ChangePhoneActivity2.class);
        phone.findViewById(R.id.btn_change).performClick();
        VerificatePhoneActivity verify = driver.follow(phone, VerificatePhoneActivity.class);
        ((EditText) verify.findViewById(R.id.edt_phone)).setText("13900000088");
        until("the number check", () -> verify.findViewById(R.id.btn_getCode).isEnabled());
        verify.findViewById(R.id.btn_getCode).performClick();
        until("the code sent", () -> driver.service.state().lastSmsCode("13900000088") != null);
        String code = driver.service.state().lastSmsCode("13900000088");
        String wrong = code.equals("0000") ? "1111" : "0000";

        codeBox(verify).setText(wrong);
        until("the wrong code refused", () -> AppDriver.toast().equals(verify.getString(R.string.change_phone_failed)));
        User u = driver.user(PHONE);
        assertEquals(PHONE, u.phone);

        codeBox(verify).setText(code);
        until("the number changed", () -> "13900000088".equals(u.phone));
        until("the screen closed", verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertNull(driver.user(PHONE));
    }

    /** The text box inside the code field. */
    private static EditText codeBox(VerificatePhoneActivity verify) {
        SpaceEdittext field = verify.findViewById(R.id.edt_code);
        for (int i = 0; i < field.getChildCount(); i++) {
            if (field.getChildAt(i) instanceof EditText) return (EditText) field.getChildAt(i);
        }
        throw new AssertionError("no text box in the code field");
    }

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
