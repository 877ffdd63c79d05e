/*
 * Changes the account password. If the old, new and confirmed passwords are all non-empty, it
 * posts all three. When the server replies "200", it clears the stored session id and password and
 * opens the login screen. Other codes show the server's resultDescription, and parse or request
 * failures show a generic failure toast.
 */
package cn.edu.brarador.cqutprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;

import org.json.JSONObject;

/**
 * 修改密码界面
 * 
 */
public class ChangePwdActivity extends BaseActivity {

	@BaseActivity.ID("btRelogin")
	private Button mBtRelogin;//登录
	private EditText etPwdold;
	private EditText etPwd;
	private EditText etPwd2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		initControl();
	}
	private void initControl() {
		setTitleMessage("修改密码");
		setBackButton();
		
		mBtRelogin.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btRelogin:
			final String pwdold = etPwdold.getText().toString().trim();
			final String pwd = etPwd.getText().toString().trim();
			final String pwd2 = etPwd2.getText().toString().trim();
			// The checks run in the order old, new, confirmation, and each empty field stops the
			// click with its own toast.
			if(TextUtils.isEmpty(pwdold)){
				ToastUtil.showShortToast("旧密码不能为空");
				return;
			}
			if(TextUtils.isEmpty(pwd)){
				ToastUtil.showShortToast("新密码不能为空");
				return;
			}
			if(TextUtils.isEmpty(pwd2)){
				ToastUtil.showShortToast("请确认新密码");
				return;
			}
			
			send(new BaseThreadCallBack() {

				@Override
				public String sendData() throws Exception {
					params.clear();
					params.put("pwdold", pwdold);
					params.put("pwd", pwd);
					params.put("pwd2", pwd2);
					return HttpUtil.post("https://203.0.113.10/index.php?r=mobile/android/editpwd", params);
				}

				@Override
				public void handleSuccess(String result) throws Exception {
					closeProgressDialog();
					String json = result;
					// Only the text from the first "{" through the last "}" is parsed. An empty
					// reply reaches JSONObject unchanged and lands in the catch.
					if (result.length() > 0) {
						json = result.substring(result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}
					try {
						JSONObject jsonObject = new JSONObject(json);
						if ("200".equals(jsonObject.getString("resultCode"))) {
							// 修改密码成功,重新登录
							showShortToast("修改密码成功,请重新登录");
							Intent intent = new Intent(ChangePwdActivity.this, LoginActivity2.class);
							// Nulling PHPSESSID and password before LoginActivity2 starts means
							// the next login begins without the old session id or saved password.
							SharedPreferencesUtil.putString("PHPSESSID", null);
							SharedPreferencesUtil.putString("password", null);
							startActivity(intent);
						} else {
							// 修改密码失败,提示异常信息
							ToastUtil.showShortToast(jsonObject
									.getString("resultDescription"));
						}
					} catch (final Exception e) {
						e.printStackTrace();
						ToastUtil.showShortToast("修改密码失败!");
						System.out.println("json解析异常");
					}
				}

				@Override
				public void handleError(String errorMessage) {
					closeProgressDialog();
					ToastUtil.showShortToast("修改密码失败!");
				}

				@Override
				public void handleEmpty() {
					// The progress dialog opened here is closed in handleSuccess and handleError.
					showProgressDialog("修改密码中");
				}
			});
			break;
		}
	}
}
