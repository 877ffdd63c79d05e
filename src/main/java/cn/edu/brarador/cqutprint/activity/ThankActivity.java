/*
 * Shows the thanks screen layout, using BaseActivity helpers to set its title and back button.
 */
package cn.edu.brarador.cqutprint.activity;

import android.os.Bundle;

import cn.edu.brarador.cqutprint.R;

/**
 * 致谢界面
 */
public class ThankActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_thanks);
		initControl();
	}

	private void initControl() {

		setTitleMessage("感谢");
		setBackButton();
	}

}
