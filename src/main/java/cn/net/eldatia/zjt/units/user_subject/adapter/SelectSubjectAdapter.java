/*
 * Shows UserSubjectMenuBean rows in a list, each with the subject name and an on/off switch. Every
 * toggle is written straight back into the row's bean, so the adapter's data list always holds the
 * user's current choices.
 */
package cn.net.eldatia.zjt.units.user_subject.adapter;

import ch.ielse.view.SwitchView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_subject.model.UserSubjectMenuBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SelectSubjectAdapter extends BaseQuickAdapter<UserSubjectMenuBean, BaseViewHolder> {


    public SelectSubjectAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserSubjectMenuBean item) {
        fillItem(helper,item);
    }

    /**
     * Runs on every bind, recycled rows included. The listener is replaced each time, so a reused
     * switch updates the bean it now shows, not the bean it showed before.
     */
    protected void fillItem(BaseViewHolder helper, final UserSubjectMenuBean bean) {
        helper.setText(R.id.tv_title, bean.name);
        final SwitchView switchView = (SwitchView) helper.getView(R.id.sv);
        switchView.setColor(Style.themeA1, Style.white1, Style.gray4, Style.gray4);
        switchView.setOpened(bean.isOpen);
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                // Setting the switch and the bean together keeps the choice when the row scrolls
                // away and is bound again, and lets getData() report it.
                v.setOpened(true);
                bean.isOpen = true;
            }

            @Override
            public void toggleToOff(SwitchView v) {
                v.setOpened(false);
                bean.isOpen = false;
            }
        });
    }
}
