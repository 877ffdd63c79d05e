/*
 * Shows a list of image addresses, one per row, by loading each into the row's iv_teacher view;
 * the row layout is the resource id given to the constructor.
 */
package cn.net.eldatia.zjt.units.home.adapter.list;

import android.widget.ImageView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.utils.CommonUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HomeTeacherAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        loadTeacherImage(helper,item);
    }

    public HomeTeacherAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Each item is passed as it stands to CommonUtil.loadImage as the image address.
     */
    protected void loadTeacherImage(BaseViewHolder helper, String item){
        ImageView iv_teacher = helper.getView(R.id.iv_teacher);
        CommonUtil.loadImage(item,iv_teacher);
    }
}
