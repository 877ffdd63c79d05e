/*
 * List adapter for wallet detail records. It holds UserWalletDetailRecordBean items through
 * RecyclerArrayAdapter and creates a UserWalletDetailRecordViewHolder for every row, whatever the
 * view type.
 */
package cn.net.eldatia.zjt.units.user_wallet.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.units.user_wallet.model.UserWalletDetailRecordBean;
import cn.net.eldatia.zjt.units.user_wallet.viewholder.UserWalletDetailRecordViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class UserWalletDetailRecordAdapter extends RecyclerArrayAdapter<UserWalletDetailRecordBean> {
    public UserWalletDetailRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserWalletDetailRecordViewHolder(parent);
    }
}
