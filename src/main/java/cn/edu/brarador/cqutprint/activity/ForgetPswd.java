/*
 * Runs the first step of password recovery: request an SMS code for a phone number, then verify
 * phone and code with the server. Tapping getCode disables the button and posts the send-code
 * request; on success TimeRunnable counts down on baseHandler once per second and re-enables the
 * button at the end. Tapping btVerification posts phone and code, and on code 200 stops the
 * countdown and opens ResetPswd with the phone and username the server returns before finishing
 * this screen.
 */
package cn.edu.brarador.cqutprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;

import org.json.JSONObject;

/**
 * <p>
 * Title:ForgetPswd
 * </p>
 * <p>
 * Description:忘记密码
 * </p>
 */
public class ForgetPswd extends BaseActivity {
    private EditText etPhone;
    private EditText etCode;
    private Button getCode;
    private Button btVerification;
    private TimeRunnable timeRunnable;
    /**
     * Seconds left in the countdown; TimeRunnable decrements it and puts it back to 60 when the
     * countdown ends.
     */
    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pswd);
        setTitleMessage("找回密码");
        setBackButton();
        timeRunnable = new TimeRunnable();
        // Only getCode is registered here, so btVerification taps reach onClick only if
        // BaseActivity or the layout routes them.
        getCode.setOnClickListener(this);
    }

    /**
     * 
     * 计时
     */
    class TimeRunnable implements Runnable {

        @Override
        public void run() {
            // Shows the remaining seconds, decrements and reposts itself after 1000 ms; from 60 it
            // shows 60 down to 0, then on the next tick time is -1, so the button is re-enabled
            // and time reset to 60, about 61 seconds in all.
            if (time >= 0) {
                getCode.setText(time + "秒后重发");
                time--;
                baseHandler.postDelayed(timeRunnable, 1000);
            } else {
                getCode.setText("重新获取");
                getCode.setEnabled(true);
                etPhone.setEnabled(true);
                time = 60;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs before the cases below.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btVerification:
            // Both fields must be non-empty after trimming, but the untrimmed text is what gets
            // sent.
            if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                ToastUtil.showShortToast("请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                ToastUtil.showShortToast("请输入验证码");
                return;
            }
            send(new BaseThreadCallBack() {

                @Override
                public void handleSuccess(String result) throws Exception {
                    if (result.length() > 0) {
                        String temp = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(temp);
                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            String phone = jsonObject.getString("phone");
                            String username = jsonObject.getString("username");

                            ToastUtil.showShortToast("验证成功！");
                            Intent intent = new Intent(ForgetPswd.this, ResetPswd.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("username", username);
                            // The countdown is removed before leaving so it stops reposting once
                            // this screen is finished.
                            baseHandler.removeCallbacks(timeRunnable);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showShortToast(jsonObject.getString("resultDescription"));
                        }
                    }
                }

                @Override
                public String sendData() throws Exception {
                    params.clear();
                    params.put("phone", etPhone.getText().toString());
                    params.put("code", etCode.getText().toString());
                    return HttpUtil.post("https://203.0.113.10/index.php?r=mobile/androidlogin/findPwd", params);
                }

                @Override
                public void handleError(String errorMessage) {
                    ToastUtil.showShortToast("验证失败！");
                }

                @Override
                public void handleEmpty() {
                    showShortToast("验证中");
                }
            });
            break;

        case R.id.getCode:
            if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                ToastUtil.showShortToast("请输入手机号");
                return;
            }
            getCode.setTextColor(getResources().getColor(R.color.item_gray));
            // Disabled before the request so repeated taps cannot send several codes; every
            // failure path below re-enables it.
            getCode.setEnabled(false);
            // 发送验证码
            send(new BaseThreadCallBack() {

                @Override
                public void handleSuccess(String result) throws Exception {
                    if (result.length() > 0) {
                        String temp = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(temp);

                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            showShortToast("发送验证码成功");
                            // post runs the first tick at once, showing the full 60 seconds right
                            // away.
                            baseHandler.post(timeRunnable);
                        } else {
                            getCode.setEnabled(true);
                        }
                    }
                }

                @Override
                public String sendData() throws Exception {
                    System.out.println("phone:" + etPhone.getText().toString());
                    // The stored PHPSESSID value is set to null before each code request is sent.
                    SharedPreferencesUtil.putString("PHPSESSID", null);
                    params.clear();
                    params.put("mobiles", etPhone.getText().toString());
                    params.put("type", "1");
                    return HttpUtil.post("https://203.0.113.10/index.php?r=mobile/androidlogin/sendCode", params);
                }

                @Override
                public void handleError(String errorMessage) {
                    ToastUtil.showShortToast("获取验证码失败！");
                    getCode.setEnabled(true);
                }

                @Override
                public void handleEmpty() {
                }
            });

            break;

        default:
            break;
        }
    }

}
