package cn.net.eldatia.zjt.units.user_address.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.model.AddressBean;
import cn.net.eldatia.zjt.units.user_address.viewholder.AddressViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Adapter for AddressBean rows. Every row holder receives the userId and source given here.
 */
public class AddressAdapter extends RecyclerArrayAdapter<AddressBean> {
    private String userId;
    private String source;

    public AddressAdapter(Context context,String userId,String source) {
        super(context);
        this.userId=userId;
        this.source=source;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder class.
        return new AddressViewHolder(parent,userId,source);
    }

}
