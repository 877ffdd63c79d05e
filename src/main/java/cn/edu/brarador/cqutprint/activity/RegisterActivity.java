/*
 * Registers a new account in two network steps: the code button posts the phone number to the
 * sendCode endpoint, and the register button validates every field and posts it to the register
 * endpoint. onClick routes each tap by view id and also toggles the agreement flag and opens the
 * agreement dialog. While a code request is under way, the code button and phone field stay
 * disabled. They are re-enabled either by handler message 2 on failure or by TimeRunnable when its
 * countdown ends. On a "200" register reply, the username and password go to SharedPreferences and
 * the screen moves to LoginActivity2.
 */
package cn.edu.brarador.cqutprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;
import cn.edu.brarador.cqutprint.uilib.dialog.AgreementDialog;

import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity {
	
	private EditText edtUsername,edtPhone,edtCode,edtPassword,edtPswd;
	private Button btnCode,btnRegister;
	private TextView tvTiaokuan;
	private ImageView ivTiaokuan;
	/**
	 * Agreement flag, flipped by tapping ivTiaokuan; registration is refused while it is false.
	 */
	private boolean isTongYi = false;
	private String phString;//手机号
	private View lTiaoKuan;
	private TimeRunnable timeRunnable;
	/**
	 * Seconds left before a new code can be requested; TimeRunnable counts it down and sets it
	 * back to 60 when the countdown ends.
	 */
	private int time = 60;
	/**
	 * pswd1 holds the first password as it was when its field last lost focus, and stays null
	 * until then.
	 */
	private String pswd1 = null,pswd2 = null,code = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitleMessage("注册");
		setBackButton();
		// Runs on every creation, so any stored preferences are gone before this screen saves new
		// credentials.
		SharedPreferencesUtil.clear();
		tvTiaokuan.setText(Html.fromHtml("<u>我已阅读并同意用户服务条款</u>"));//加上下划线
		ivTiaokuan.setOnClickListener(this);
		tvTiaokuan.setOnClickListener(this);
		timeRunnable = new TimeRunnable();//时间倒数任务
		
		//密码框失去焦点时保存第一次输入的密码
		edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The password is captured only on focus loss, so the confirm watcher compares
				// against the last value left in the field.
				if(!hasFocus){
					pswd1 = edtPassword.getText().toString().trim();
				}
			}
		});
		//第二次输入密码
		edtPswd.addTextChangedListener(new TextWatcher() {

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
				
				// The warning appears only once both entries have the same length. With pswd1
				// "abc123", typing "abc12" shows nothing and "abc124" warns. Before the first
				// field has ever lost focus, no check is made.
				if(pswd1 != null && s.length() == pswd1.length()){
					if(!s.toString().equals(pswd1)){
						ToastUtil.showCenterToast("两次输入的密码不一致！");
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		//同意服务协议
		if (v.getId() == R.id.ivTiaokuan) {
			// Flips the flag, and the icon below shows the new state.
			isTongYi = !isTongYi ? true : false;
			if (isTongYi) {
				ivTiaokuan.setImageResource(R.drawable.icon_login_pgg);
			}else{
				ivTiaokuan.setImageResource(R.drawable.icon_login_pgg_none);
			}
		//注册	
		}else if (v.getId() == R.id.btnRegister) {
			// Checks run in a fixed order (agreement, phone, code, username, password), and only
			// the first failing one is shown.
			if (!isTongYi) {
				ToastUtil.showShortToast("请先同意服务条款!");
			}else {
				final String phone = edtPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showShortToast("请输入手机号码!");
				}else {
					final String code = edtCode.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						ToastUtil.showShortToast("请输入短信验证码!");
					}else {
						// The code must be exactly 6 characters after trimming.
						if (code.length() != 6) {
							ToastUtil.showShortToast("短信验证码长度必须为6位!");
						}else {
							final String username = edtUsername.getText().toString().trim();
							if (TextUtils.isEmpty(username)) {
								ToastUtil.showShortToast("请输入用户名!");
							}else {
								if (username.length() < 6 || username.length() > 16) {
									ToastUtil.showShortToast("用户名长度必须在6-16位之间");
								}else {
									final String password = edtPassword.getText().toString().trim();
									if (TextUtils.isEmpty(password)) {
										ToastUtil.showShortToast("请输入密码!");
									}else {
										if (password.length() < 6 || password.length() > 20) {
											ToastUtil.showShortToast("密码长度必须在6-20位之间");
										}else {
											
											// The two passwords are not compared here; both are
											// sent, as pwd and pwd2.
											pswd2 = edtPswd.getText().toString().trim();
											
											//注册网络
											send(new BaseThreadCallBack() {
												
												@Override
												public String sendData() throws Exception {
													// params is cleared first, so keys from an earlier
													// request such as "mobiles" are not sent again.
													params.clear();
													params.put("pwd", password);
													params.put("pwd2", pswd2);
													params.put("phone", phone);
													params.put("code", code);
													params.put("username", username);
													String post = HttpUtil.post("https://203.0.113.10/index.php?r=mobile/androidlogin/register", params);
													return post;
												}
												
												@Override
												public void handleSuccess(String result) throws Exception {
													closeProgressDialog();
													if (result.length() > 0) {
														//解析json
														String substring = result.substring(result.indexOf("{"), result.lastIndexOf("}")+1);
														try {
															JSONObject jsonObject = new JSONObject(substring);
															if ("200".equals(jsonObject.getString("resultCode"))) {
																//注册成功之后保存用户名、密码下一次自动填充
																SharedPreferencesUtil.putString("username", username);
																SharedPreferencesUtil.putString("password", password);
																//跳转到登录界面
																ToastUtil.showShortToast("注册成功！");
																Intent intent = new Intent(RegisterActivity.this,LoginActivity2.class);
																// Stops any pending countdown step so that it does
																// not keep posting to the button after this activity
																// finishes.
																baseHandler.removeCallbacks(timeRunnable);
																startActivity(intent);
																finish();
															}else {
																ToastUtil.showShortToast(jsonObject.getString("resultDescription"));
															}
														} catch (Exception e) {
															System.out.println("json解析异常");
															ToastUtil.showShortToast("注册失败!");
														}
													}
												}
												
												@Override
												public void handleError(String errorMessage) {
													closeProgressDialog();
													ToastUtil.showShortToast("注册失败!");
												}
												
												@Override
												public void handleEmpty() {
													// Shows the dialog that handleSuccess and
													// handleError later close.
													showProgressDialog("注册中...");
												}
											});
										}
									}
								}
							}
						}
					}
				}
			}
		//获取验证码	
		}else if (v.getId() == R.id.btnCode) {
			final String phone = edtPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showShortToast("请输入手机号码!");
			}else {
				//网络
				btnCode.setTextColor(getResources().getColor(R.color.item_gray));//改变验证码按钮字体颜色
				// Both controls stay disabled until a failure sends message 2 or the countdown
				// finishes. An empty reply leaves them disabled.
				btnCode.setEnabled(false);
				edtPhone.setEnabled(false);
				send(new BaseThreadCallBack() {
				
				@Override
				public String sendData() throws Exception {
					params.clear();
					params.put("mobiles", phone);//电话号码
					String result = HttpUtil.post("https://203.0.113.10/index.php?r=mobile/androidlogin/sendCode", params);//发送验证码短信
					return result;
				}
				
				@Override
				public void handleSuccess(String result) throws Exception {
					if (result.length() > 0) {
						// 解析json ,需要 result.substring
						String substring = result.substring(result.indexOf("{"),
								result.lastIndexOf("}") + 1);
						JSONObject jsonObject = new JSONObject(substring);
					
						//返回向的resultCode为200是成功
						if (TextUtils.equals("200", jsonObject.getString("resultCode"))) {
							showShortToast("发送验证码成功");
							// Posting starts the countdown at once, and each run then schedules
							// the next one.
							baseHandler.post(timeRunnable);//开始时间倒数
						}else {
							//提示错误信息
							ToastUtil.showShortToast(jsonObject.getString("resultDescription"));
							// Message 2 turns the button colour back and re-enables the button and
							// phone field, so the user can request a code again.
							handler.sendEmptyMessage(2);
							
						}
					
					}
				}
				
				@Override
				public void handleError(String errorMessage) {
					showLongToast(errorMessage);
					handler.sendEmptyMessage(2);
					
				}
				
				@Override
				public void handleEmpty() {
					
				}
			});
			}
		//服务条款	
		}else if (v.getId() == R.id.tvTiaokuan) {
			final AgreementDialog alertDialog = new AgreementDialog(mContext);
			alertDialog.builder();
			alertDialog.setTitle("易印服务协议");
			alertDialog.setMsg(getResources().getString(R.string.app_agreement));
			alertDialog.setNegativeButton("阅读完毕", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

				}
			});
			alertDialog.show();
		}
		
	}
	/**
	 * 检测非法字符（未实现，始终返回false）
	 * @param s 待检测的字符串
	 */
	private boolean checkText(String s){
		
		return false;
	}
	//字体颜色变化
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				btnCode.setTextColor(getResources().getColor(R.color.item_gray));
				btnCode.setEnabled(false);
				edtPhone.setEnabled(false);
			}else if (msg.what == 2) {
				btnCode.setTextColor(getResources().getColor(R.color.getcode));
				btnCode.setEnabled(true);
				edtPhone.setEnabled(true);
			}
			return true;
		}
	});
	
	//验证码重发的时间倒数
	class TimeRunnable implements Runnable{

		@Override
		public void run() {
			//执行倒数
			if (time >= 0) {
				btnCode.setText(time+"秒后重发");
				time --;
				baseHandler.postDelayed(timeRunnable, 1000);
			} else {
				// 重置按钮的文字和状态
				btnCode.setText("重新获取");
				btnCode.setTextColor(getResources().getColor(
						R.color.getcode));
				btnCode.setEnabled(true);
				edtPhone.setEnabled(true);
				// 重新从60开始计时
				time = 60;
			}
			
		}
		
	}
	

}
