/*
 * Robolectric test of delivery addresses in a ZjtDriver-run app started with one subject. The
 * address unit is opened by a JSON command passed to ZJTManager.Cmd; a new address is then added
 * through the edit screen, and both the user's stored addresses and the list screen are checked.
 * The driver d is created inside the test and stopped after it.
 */
package cn.net.eldatia.zjt;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.ui.MainActivity;
import cn.net.eldatia.zjt.units.user_address.page.AddressEditActivity;
import cn.net.eldatia.zjt.units.user_address.page.AddressListActivity;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertEquals;

/** Delivery addresses, opened by a command the hosting app hands to ZJTManager.Cmd. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class AddressTest {
    private ZjtDriver d;

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void addAnAddressWithItsRegion() throws Exception {
        d = ZjtDriver.startWithSubjects("95");
        shows(d.home(), "C 语言");
        // The command names the unit key user_address, which opens AddressListActivity, followed
        // from the home screen.
        ZJTManager.getInstance().Cmd("{\"cmd_click\":{\"cmdType\":\"openUnit\",\"param\":{\"unitKey\":\"user_address\","
                + "\"options\":{\"constructParam\":{\"action\":\"\",\"type\":0}}}}}");
        MainActivity home = d.home();
        AddressListActivity list = d.follow(home, AddressListActivity.class);
        shows(list, "张三  13800000001");
        click(list, R.id.btn_add);
        AddressEditActivity edit = d.follow(list, AddressEditActivity.class);
        until("the region's hint", () -> "请选择所在地区".equals(String.valueOf(((TextView) edit.findViewById(R.id.et_region)).getHint())));
        ((EditText) edit.findViewById(R.id.et_consignee)).setText("李四");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) edit.findViewById(R.id.et_address)).setText("大学城南路 2 号");
        click(edit, R.id.btn_save);
        // Saving with every field filled except the region is refused with a toast. The region is
        // then picked through four dialog levels, and the second tap on the repeated city name
        // passes 1 to pick a different match of the same text.
        until("the empty region's alert", () -> "所在地区不能填写为空".equals(toast()));
        click(edit, R.id.et_region);
        tap(dialog(), "重庆市");
        tap(dialog(), "重庆市", 1);
        tap(dialog(), "沙坪坝区");
        tap(dialog(), "虎溪街道");
        shows(edit, "重庆市重庆市沙坪坝区虎溪街道");
        click(edit, R.id.btn_save);
        // The user's addresses must grow to two entries, with the new one at index 1.
        until("the address", () -> d.user().addresses().size() == 2);
        assertEquals("李四", d.user().addresses().getJSONObject(1).getString("consignee"));
        // After the top bar's left button and d.back, the list must show the new consignee and
        // phone.
        click(edit, R.id.ll_topbar_Left);
        d.back(edit);
        shows(list, "李四  13900000002");
    }
}
