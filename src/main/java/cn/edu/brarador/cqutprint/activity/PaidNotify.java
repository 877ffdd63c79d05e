/*
 * Shows the payment result: the "payresult" extra picks a success or failure icon and message, a
 * hint about finding the print code appears only on success, and the confirm button closes the
 * screen.
 */
package cn.edu.brarador.cqutprint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;

public class PaidNotify extends BaseActivity {
	private TextView tips;
	private TextView tipS;
	private Button confirm;
	private ImageView tipsIcon;
	private boolean success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getIntent() != null) {
			// A missing extra defaults to false, so the failure message is shown.
			success = getIntent().getBooleanExtra("payresult", false);
		} else {
			success = getIntent().getBooleanExtra("payresult", false);
		}
		setContentView(R.layout.activity_payinfo);
		setBackButton();
		if (success) {
			tipsIcon.setImageResource(R.drawable.success70_70);
			tips.setText("恭喜您，支付成功！");
			tipS.setText("温馨提示：如果您未收到打印验证码，可到已支付订单中查看。");
		} else {
			tipsIcon.setImageResource(R.drawable.fail70_70);
			tips.setText("很遗憾，支付失败！");
		}
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
