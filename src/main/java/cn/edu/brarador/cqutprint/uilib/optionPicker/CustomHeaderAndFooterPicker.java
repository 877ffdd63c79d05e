/*
 * Option picker whose header is a custom layout showing the title, which the constructor sets to
 * 选择学校, plus confirm and cancel buttons. Either button first dismisses the picker and then calls
 * onSubmit or onCancel, and no footer view is supplied. show and dismiss only delegate to the
 * parent class.
 */
package cn.edu.brarador.cqutprint.uilib.optionPicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;

/**
 * 此类自定义滚轮选择器的头部和尾部，实现事件监听
 */
public class CustomHeaderAndFooterPicker extends OptionPicker {

    public CustomHeaderAndFooterPicker(Activity activity, String[] items) {
        super(activity, items);
        super.setTitleText("选择学校");
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected View makeHeaderView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.picker_header, null);
        ((TextView)headerView.findViewById(R.id.picker_title)).setText(titleText);
        ((TextView)headerView.findViewById(R.id.picker_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Dismissing before submitting means the selection callback runs once the picker
                // is already closed.
                onSubmit();
            }
        });
        ((TextView)headerView.findViewById(R.id.picker_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onCancel();
            }
        });
        return headerView;
    }

    @Override
    protected View makeFooterView() {
        return null;
    }
}
