/*
 * Feeds AddressBean rows into a recycler list and builds each row through AddressViewHolder.
 */
package cn.net.eldatia.zjt.units.user_address.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.model.AddressBean;
import cn.net.eldatia.zjt.units.user_address.viewholder.AddressViewHolder;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Adapter for AddressBean rows. Every row holder receives the iconJson and editData given here.
 */
public class AddressAdapter extends RecyclerArrayAdapter<AddressBean> {
    private String iconJson;
    private String editData;

    public AddressAdapter(Context context,String iconJson,String editData) {
        super(context);
        this.iconJson=iconJson;
        this.editData=editData;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same holder class, built with the two strings
        // kept from the constructor.
        return new AddressViewHolder(parent,iconJson,editData);
    }

}
