/*
 * Activity that shows the activity_input_id layout and does no view setup in initView.
 */
package cn.edu.brarador.cqutprint.module.microTerminal;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.base.BaseActivity;

public class InputIDActivity extends BaseActivity {

    @Override
    protected int getLayoutResouceId() {
        return R.layout.activity_input_id;
    }

    @Override
    protected void initView() {


    }
}
