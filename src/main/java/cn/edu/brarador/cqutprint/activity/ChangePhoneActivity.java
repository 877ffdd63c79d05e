/*
 * Binds a new phone number to the account in two steps. The send-code button posts the number to
 * request a code and starts a countdown; the verify button then posts the number, the code and the
 * stored username and password. When the server answers SUCCESS, the number is saved locally. A
 * Handler locks and unlocks the send-code button and the phone field through messages 1 and 2, and
 * TimeRunnable unlocks them when the countdown ends.
 */
package cn.edu.brarador.cqutprint.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;

import org.json.JSONObject;

/**
 * 选择验证方式界面
 * 
 */
public class ChangePhoneActivity extends BaseActivity {

	@BaseActivity.ID("btVerification")
	private Button mBtVerification;//验证
	@BaseActivity.ID("tvSafeVerification")
	private TextView mTvSafeVerification;//安全验证
	@BaseActivity.ID("tvVerificationWay")
	private TextView mTvVerificationWay;//验证方式
	@BaseActivity.ID("llBindContent")
	private LinearLayout mLlllBindContent;//绑定内容
	@BaseActivity.ID("rlBindSuccess")
	private RelativeLayout mRlBindSuccess;//验证成功
	private EditText etPhone;
	private EditText etCode;
	private Button btSendCode;
	private TimeRunnable timeRunnable;
	
	/**
	 * Message 1 greys out and disables the send-code button and phone field while a code request
	 * is pending. Message 2 restores them to blue and enabled after a failed request. Any other
	 * what value is consumed without change.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 1){
				//请求数据中
				btSendCode.setTextColor(getResources().getColor(R.color.item_gray));
				btSendCode.setEnabled(false);
				etPhone.setEnabled(false);
			}else if(msg.what == 2){
				btSendCode.setTextColor(getResources().getColor(R.color.getcode_blue));
				btSendCode.setEnabled(true);
				etPhone.setEnabled(true);
			}
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephone);

		// 初始化控件
		initControl();
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		setTitleMessage("选择验证方式");
		setBackButton();
		mBtVerification.setOnClickListener(this);
		btSendCode.setOnClickListener(this);
		timeRunnable = new TimeRunnable();
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 验证
		case R.id.btVerification:
			if(TextUtils.isEmpty(etPhone.getText().toString())){
				ToastUtil.showCenterToast("手机号不能为空！");
				return;
			}
			if(TextUtils.isEmpty(etCode.getText().toString())){
				ToastUtil.showCenterToast("验证码不能为空！");
				return;
			}
			// The length is checked on the untrimmed text after the empty checks. A 10-character
			// entry is rejected, while anything of 11 characters or more passes.
			if(etPhone.getText().length() < 11){
				ToastUtil.showCenterToast("请输入正确的手机号！");
				return;
			}
			// The stored credentials are sent along with the new number. A missing preference is
			// replaced by an empty string below rather than sent as null.
			final String password = SharedPreferencesUtil.getString("password");
			final String username = SharedPreferencesUtil.getString("username");
			
			send(new BaseThreadCallBack() {

				@Override
				public String sendData() throws Exception {
					params.clear();
					params.put("phone", etPhone.getText().toString().trim());
					params.put("code", etCode.getText().toString().trim());
					params.put("pwdold", password == null ? "" : password);
					params.put("username", username == null ? "" : username);
					//地址为手机绑定的地址
					return HttpUtil.post("https://203.0.113.10/index.php?r=mobile/android/editphone", params);
				}

				@Override
				public void handleSuccess(String result) throws Exception {
					closeProgressDialog();
					String json = result;
					// Keeps only the text from the first "{" to the last "}" inclusive, so
					// trailing noise after the object is dropped. An empty reply skips this step
					// and fails in JSONObject, which the catch turns into the failure toast.
					if (result.length() > 0) {
						json = result.substring(result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}
					try {
						JSONObject jsonObject = new JSONObject(json);
						// Success here is the string SUCCESS, while the code request below expects
						// "200". The two labels swap highlight colours depending on the outcome.
						if ("SUCCESS".equals(jsonObject.getString("resultCode"))) {
							// 验证成功
							SharedPreferencesUtil.putString("phone", etPhone.getText().toString().trim());
							mTvSafeVerification.setTextColor(Color
									.parseColor("#00BAFF"));
							mTvVerificationWay.setTextColor(Color
									.parseColor("#ff000000"));
							showShortToast("验证成功");
						} else {
							mTvVerificationWay.setTextColor(Color
									.parseColor("#00BAFF"));
							mTvSafeVerification.setTextColor(Color
									.parseColor("#ff000000"));
							// 验证失败,提示异常信息
							ToastUtil.showShortToast(jsonObject
									.getString("resultDescription"));
						}
					} catch (final Exception e) {
						e.printStackTrace();
						mTvVerificationWay.setTextColor(Color
								.parseColor("#00BAFF"));
						mTvSafeVerification.setTextColor(Color
								.parseColor("#ff000000"));
						ToastUtil.showShortToast("验证失败!");
					}
				}

				@Override
				public void handleError(String errorMessage) {
					closeProgressDialog();
					mTvVerificationWay.setTextColor(Color
							.parseColor("#00BAFF"));
					mTvSafeVerification.setTextColor(Color
							.parseColor("#ff000000"));
					mBtVerification.setText("验证");
					ToastUtil.showShortToast("验证失败!");
				}

				@Override
				public void handleEmpty() {
					mTvVerificationWay.setTextColor(Color.parseColor("#00BAFF"));
					mTvSafeVerification.setTextColor(Color.parseColor("#ff000000"));
					// handleEmpty is the only callback here that opens the progress dialog; the
					// success and error callbacks close it.
					showProgressDialog("验证中");
				}
			});
			
			break;
		case R.id.btSendCode:
			final String phone = etPhone.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				ToastUtil.showShortToast("请输入手机号码!");
			}else{
				// Locks the button before the request, so repeated taps cannot start a second send
				// while one is pending.
				handler.sendEmptyMessage(1);
				send(new BaseThreadCallBack() {
					
					@Override
					public void handleSuccess(String result) throws Exception {
						JSONObject jsonObject = new JSONObject(result);
						if(TextUtils.equals("200", jsonObject.getString("resultCode"))){
							showShortToast("发送验证码成功");
							// Starts the countdown at once, and the button stays disabled until
							// TimeRunnable finishes. The failure paths send message 2 to unlock it
							// immediately instead.
							baseHandler.post(timeRunnable);
						}else{
							ToastUtil.showShortToast(jsonObject.getString("resultDescription"));
							handler.sendEmptyMessage(2);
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
					
					@Override
					public String sendData() throws Exception {
						params.clear();
						params.put("mobiles", phone);
						String result = HttpUtil.post("https://203.0.113.10/index.php?r=mobile/androidlogin/sendCode", params);
						return result;
					}
				});
			}
			break;
		}
	}
	
	/**
	 * Seconds left in the countdown, shared with TimeRunnable and reset to 60 when a countdown
	 * ends.
	 */
	private int time = 60;
	class TimeRunnable implements Runnable{

		@Override
		public void run() {
			// Each tick shows the value, decrements it and reposts itself one second later.
			// Starting from 60, the button shows 60 down to 0, and the tick at -1 restores the
			// button, so a countdown spans 61 ticks.
			if(time >= 0){
				btSendCode.setText(time+"秒后重发");
				time--;
				baseHandler.postDelayed(timeRunnable, 1000);
			}else{
				btSendCode.setTextColor(getResources().getColor(R.color.getcode_blue));
				btSendCode.setText("重新获取");
				btSendCode.setEnabled(true);
				etPhone.setEnabled(true);
				time = 60;
			}
		}
		
	}
}
