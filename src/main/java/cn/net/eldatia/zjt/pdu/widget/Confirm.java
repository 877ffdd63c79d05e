/*
 * Opens a ConfirmDialog whose buttons come from a JSON array string. Element 0 is the negative
 * button, and element 1 is the positive button only when the array has exactly two entries. Each
 * element supplies a label, a color and an optional cmd_click object. When that button closes the
 * dialog, cmd_click's cmdType and param are run through Pdu.commandExecutor.
 */
package cn.net.eldatia.zjt.pdu.widget;

import android.app.Activity;
import android.app.Dialog;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.dialog.ConfirmDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 确认框
 */
public class Confirm {
    public static void open(final Activity activity, final String message,
                            String title, String buttons) {

        final JSONArray btnsJsonArray = JsonUtil.parseJsonArray(buttons);
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, R.style.AlertDialogStyle, new ConfirmDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirmed) {
                if (confirmed) {
                    // Confirmation maps to element 1 and any other close to element 0. A button
                    // without cmd_click just closes the dialog.
                    JSONObject jsonObject = btnsJsonArray.getJSONObject(1);
                    if (jsonObject != null) {
                        JSONObject cmd_click = jsonObject.getJSONObject("cmd_click");
                        if (cmd_click != null) {
                            String cmdType = JsonUtil.getStringByPath(cmd_click, "cmdType");
                            String param = JsonUtil.getStringByPath(cmd_click, "param");
                            Pdu.commandExecutor.execute(activity, cmdType, param);
                        }
                    }
                } else {
                    JSONObject jsonObject = btnsJsonArray.getJSONObject(0);
                    if (jsonObject != null) {
                        JSONObject cmd_click = jsonObject.getJSONObject("cmd_click");
                        if (cmd_click != null) {
                            String cmdType = JsonUtil.getStringByPath(cmd_click, "cmdType");
                            String param = JsonUtil.getStringByPath(cmd_click, "param");
                            Pdu.commandExecutor.execute(activity, cmdType, param);
                        }
                    }
                }
            }
        });

        confirmDialog.setTitleText(title);
        confirmDialog.setContent(message);
        // The buttons string must parse to an array with at least one object, because element 0's
        // label and color are read without checks.
        confirmDialog.setNegativeButton(btnsJsonArray.getJSONObject(0).getString("label"));
        String color = btnsJsonArray.getJSONObject(0).getString("color");
        confirmDialog.setNegativeButtonColor(color);
        // The positive button is set only for exactly two entries; an array of three or more
        // leaves it unset.
        if (btnsJsonArray.size() == 2) {
            confirmDialog.setPositiveButton(btnsJsonArray.getJSONObject(1).getString("label"));
            String color1 = btnsJsonArray.getJSONObject(1).getString("color");
            confirmDialog.setPositiveButtonColor(color1);
        }
        confirmDialog.show();

    }
}
