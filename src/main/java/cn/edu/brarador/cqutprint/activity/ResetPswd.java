/*
 * Sets a new password for the username and phone passed as intent extras, then returns to
 * LoginActivity2 on success. The confirm field's watcher keeps pswd2 up to date and warns when two
 * entries of equal length differ. The button re-reads the first field, compares it with pswd2 and
 * posts both to the resetPwd endpoint. A "200" resultCode counts as success, and any other code
 * shows the reply's resultDescription. If an extra is absent, the matching field stays null and is
 * still put into the request.
 */
package cn.edu.brarador.cqutprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;

import org.json.JSONObject;

public class ResetPswd extends BaseActivity{
	private EditText etPswd1,etPswd2;
	private Button btResetPswd;
	private String username,phone;
	private String pswd1,pswd2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取用户名
		if (getIntent() != null && getIntent().hasExtra("username")) {
			username = getIntent().getStringExtra("username");
		}
		//获取手机号
		if (getIntent() != null && getIntent().hasExtra("phone")) {
			phone = getIntent().getStringExtra("phone");
		}
		
		setContentView(R.layout.activity_reset_pswd);
		setBackButton();
		
		
		//密码框失去焦点时保存密码
		etPswd1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							pswd1 = etPswd1.getText().toString().trim();
						}
					}
				});
		//确认密码
		etPswd2.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						pswd1 = etPswd1.getText().toString().trim();
						// pswd1 is re-read on every change, so the check does not wait for the
						// first field to lose focus. Nothing is shown until the lengths match.
						if(s.length() == pswd1.length()){
							if(!pswd1.equals(s.toString())){
								ToastUtil.showShortToast("两次输入密码不一致！");
							}
						}
						// pswd2 is set only here, so it stays null until the confirm field is
						// edited. In that case the button's equals check fails and the mismatch
						// message is shown.
						pswd2 = etPswd2.getText().toString().trim();
					}
				});
	
		btResetPswd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("重设密码");
				// Both values are trimmed, so "abc123" and "abc123 " count as equal.
				pswd1 = etPswd1.getText().toString().trim();
				
				if(!pswd1.equals(pswd2)){
					ToastUtil.showShortToast("两次输入的密码不一致！");
				}else{
					//网络
					send(new BaseThreadCallBack() {
						
						@Override
						public String sendData() throws Exception {
							params.clear();
							params.put("username", username);
							params.put("phone", phone);
							params.put("pwd", pswd1);
							params.put("pwd2", pswd2);					
							
							String getUrlData = HttpUtil.post("https://203.0.113.10/index.php?r=mobile/androidlogin/resetPwd", params);
							return getUrlData;
						}
						
						@Override
						public void handleSuccess(String result) throws Exception {
							if(result.length() > 0){
								// 解析json
								String substring = result.substring(result.indexOf("{"),
										result.lastIndexOf("}") + 1);
								JSONObject jsonObject = new JSONObject(substring);
								if("200".equals(jsonObject.getString("resultCode"))){
									// 重置密码成功
									ToastUtil.showShortToast("重置密码成功，请记住您的新密码！");
									Intent intent = new Intent(ResetPswd.this, LoginActivity2.class);
									startActivity(intent);
									finish();
								}else {
									// 重置密码失败
									ToastUtil.showShortToast(jsonObject.getString("resultDescription"));
								}
							}
						}
						
						@Override
						public void handleError(String errorMessage) {
							ToastUtil.showShortToast("网络错误，重置密码失败！");
						}
						
						@Override
						public void handleEmpty() {
							
							
						}
					});

				}
			}
		});
	
	}

}
