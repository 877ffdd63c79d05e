/*
 * Sends user feedback text. The button posts non-empty content and closes the screen when the
 * server answers "200"; otherwise a retry toast or the error message is shown.
 */
package cn.edu.brarador.cqutprint.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 意见反馈界面
 * 
 */
public class FeedBackActivity extends BaseActivity {

	@BaseActivity.ID("etContent")
	private EditText etContent;
	@BaseActivity.ID("btnSendMsg")
	private Button btnSendMsg;
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitleMessage("意见反馈");
		setBackButton();
		btnSendMsg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSendMsg:
			final String content = etContent.getText().toString();
			// Only completely empty text is rejected. Whitespace-only content is sent unchanged,
			// because the text is never trimmed.
			if (TextUtils.isEmpty(content)) {
				showShortToast("你输入的内容为空！");
				return;
			}
			// Disabling the button and showing the dialog before send stops a second tap from
			// posting the same feedback twice. Both are undone in handleSuccess and handleError.
			btnSendMsg.setEnabled(false);
			showProgressDialog("发送中...");
			send(new BaseThreadCallBack() {

				@Override
				public String sendData() throws Exception {
					// 发送数据
					params.clear();
					params.put("content", content);
					String result = HttpUtil.post(
							"http://203.0.113.10/index.php?r=mobile/android/message", params);
					return result;
				}

				@Override
				public void handleSuccess(String result) throws Exception {
					closeProgressDialog();
					btnSendMsg.setEnabled(true);
					// A non-empty reply is cut to the span from the first "{" to the last "}" and
					// parsed. An empty reply, or any code other than "200", falls through to the
					// failure toast.
					if (result.length() > 0) {
						String json = result.substring(
								result.indexOf("{"),
								result.lastIndexOf("}") + 1);
						JSONObject jsonObject = new JSONObject(json);
						if ("200".equals(jsonObject
								.getString("resultCode"))) {
							ToastUtil.showShortToast("发送成功，十分感谢您的反馈！");
							finish();
							// Returning after finish skips the failure toast below.
							return;
						}
					}
					ToastUtil.showShortToast("发送失败，请稍后重试！");
				}

				@Override
				public void handleError(String errorMessage) {
					closeProgressDialog();
					ToastUtil.showShortToast(errorMessage);
					btnSendMsg.setEnabled(true);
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
