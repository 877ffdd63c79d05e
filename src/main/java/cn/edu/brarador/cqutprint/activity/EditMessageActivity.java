/*
 * The edit-information screen's submit button posts the inherited params map to the login endpoint
 * and treats resultCode "400" as success. The progress dialog is opened in handleEmpty and closed
 * on every success, failure and parse path.
 */
package cn.edu.brarador.cqutprint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;

import org.json.JSONObject;

/**
 * 编辑信息界面
 * 
 */
public class EditMessageActivity extends BaseActivity {

	@BaseActivity.ID("btSubmit")
	private Button mBtSubmit;//提交
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_message);

		// 初始化控件
		initControl();
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		setTitleMessage("编辑信息");
		setBackButton();
		mBtSubmit.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 提交
		case R.id.btSubmit:
			send(new BaseThreadCallBack() {

				@Override
				public String sendData() throws Exception {
					// params is neither cleared nor filled here, so the request carries whatever
					// the map already holds.
					return HttpUtil.post("http://203.0.113.10/index.php?r=mobile/android/login", params);
				}

				@Override
				public void handleSuccess(String result) throws Exception {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only "400" counts as success on this screen. Any other code shows the
						// server's resultDescription, and a parse error shows the login failure
						// toast.
						if ("400".equals(jsonObject.getString("resultCode"))) {
							closeProgressDialog();
							showShortToast("验证成功");
						} else {
							ToastUtil.showShortToast(jsonObject
									.getString("resultDescription"));
							closeProgressDialog();
						}
					} catch (final Exception e) {
						e.printStackTrace();
						closeProgressDialog();
						ToastUtil.showShortToast("登录失败!");
					}
				}

				@Override
				public void handleError(String errorMessage) {
					closeProgressDialog();
					ToastUtil.showShortToast("登录失败!");
				}

				@Override
				public void handleEmpty() {
					showProgressDialog("登录中");
				}
			});
			
			break;
		}
	}
}
