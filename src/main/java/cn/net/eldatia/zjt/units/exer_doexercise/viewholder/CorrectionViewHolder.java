/*
 * Shows one correction option as a checkbox in a list and keeps the bound CorrectionBean's
 * isChecked in step with the box. bindBean sets the bean and text, then restores the stored
 * checked state without telling the outside listener, which hears only changes made by the user.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.viewholder;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.exer_doexercise.model.CorrectionBean;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class CorrectionViewHolder extends BaseViewHolder<Object> {
    FrameLayout itemLayout ;
    CheckBox checkBox  ;
    private CorrectionBean bean;
    private CheckedChangedListener checkedChangedListener;

    public CorrectionViewHolder(ViewGroup itemView) {
        super(itemView,R.layout.item_correction_zjt);
        itemLayout = $(R.id.item_correction);
        checkBox = $(R.id.checkbox);
        checkBox.setTextSize(SkbApp.style.fontsize(30, false));
        // Every check change, including one made while binding, is written to the currently bound
        // bean before the optional external listener is told.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bean.isChecked=isChecked;
                if (checkedChangedListener!=null){
                    checkedChangedListener.onCheckedChanged2(buttonView,isChecked);
                }
            }
        });
    }

    @Override
    public void setData(Object data) {
        CorrectionBean bean = (CorrectionBean) data;
        bindBean(bean);
    }
    public void bindBean(CorrectionBean bean) {
        super.setData(bean);
        // The bean is stored before setChecked runs; otherwise the change listener would write the
        // new bean's state into the previously bound bean.
        this.bean=bean;
        itemLayout.setBackgroundColor(Style.white1);
        checkBox.setTextColor(Style.gray1);
        checkBox.setText(bean.text);
        // The external listener is parked while the checked state is restored, so reusing a row
        // for a bean with isChecked true does not report a user click.
        CheckedChangedListener listener = checkedChangedListener;
        checkedChangedListener = null;
        checkBox.setChecked(bean.isChecked);
        checkedChangedListener = listener;
    }
    public interface CheckedChangedListener{void onCheckedChanged2(CompoundButton buttonView, boolean isChecked);}
    public void setOnCheckedChangedListener(CheckedChangedListener checkedChangedListener){
        this.checkedChangedListener=checkedChangedListener;
    }
}
