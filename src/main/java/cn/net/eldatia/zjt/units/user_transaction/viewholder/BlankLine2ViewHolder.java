/*
 * Row holder that inflates the dashed blank-line layout and binds nothing of its String item
 * itself.
 */
package cn.net.eldatia.zjt.units.user_transaction.viewholder;

import android.view.ViewGroup;

import cn.net.eldatia.zjt.R;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class BlankLine2ViewHolder extends BaseViewHolder<String> {


    public BlankLine2ViewHolder(ViewGroup parent) {
        super(parent, R.layout.view_blank_dashed_zjt);
    }
}
