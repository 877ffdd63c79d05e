/*
 * Shows the print terminal user manual as a static layout, setting only the title and the back
 * button when created.
 */
package cn.edu.brarador.cqutprint.activity;

import android.os.Bundle;

import cn.edu.brarador.cqutprint.R;

/**
 * 常见问题界面
 * 
 */
public class CommonProblemActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonproblem);
		initControl();
	}

	private void initControl() {
		setTitleMessage("打印终端使用手册");
		setBackButton();
	}
}
