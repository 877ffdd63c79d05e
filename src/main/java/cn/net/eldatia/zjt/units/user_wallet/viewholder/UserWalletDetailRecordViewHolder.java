/*
 * Shows one wallet transaction row in an EasyRecyclerView list. The constructor inflates the row
 * layout, looks up the title, amount and time views, and applies fixed colors and font sizes once.
 * setData then casts each bound item to UserWalletDetailRecordBean, and bindRecord fills the three
 * views and colors the amount by its sign.
 */
package cn.net.eldatia.zjt.units.user_wallet.viewholder;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_wallet.model.UserWalletDetailRecordBean;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class UserWalletDetailRecordViewHolder extends BaseViewHolder<Object> {
    private final TextView titleView;
    private final TextView moneyView;
    private final TextView timeView;

    @Override
    public void setData(Object isNewAct) {
        // Any item type other than UserWalletDetailRecordBean makes this cast throw
        // ClassCastException.
        bindRecord((UserWalletDetailRecordBean) isNewAct);
    }

    public UserWalletDetailRecordViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_user_wallet_detail_record_zjt);
        LinearLayout llContainer = $(R.id.ll_container);
        titleView = $(R.id.tv_title);
        moneyView = $(R.id.tv_money);
        timeView = $(R.id.tv_time);

        llContainer.setBackgroundColor(Style.white1);
        titleView.setTextColor(Style.black1);
        timeView.setTextColor(Style.gray2);

        titleView.setTextSize(SkbApp.style.fontsize(30, false));
        moneyView.setTextSize(SkbApp.style.fontsize(30, false));
        timeView.setTextSize(SkbApp.style.fontsize(24, false));
    }

    public void bindRecord(UserWalletDetailRecordBean record) {
        titleView.setText(record.description);
        // amount must be a numeric string; null or non-numeric text makes parseDouble throw.
        double moneyF = Double.parseDouble(record.amount);
        // String.format rounds to two decimals using the default locale, so "3" becomes "3.00" and
        // the decimal separator can differ by locale.
        String money = String.format("%.2f", moneyF).toString();

        // Negative values already carry their minus sign, so only zero and positive amounts get a
        // "+" prefix and green text; for example "0" shows as "+0.00".
        if (moneyF < 0) {
            moneyView.setText("" + money);
            moneyView.setTextColor(Style.red1);
        } else {
            moneyView.setText("+" + money);
            moneyView.setTextColor(Style.green1);
        }
        timeView.setText(record.created);
    }
}
