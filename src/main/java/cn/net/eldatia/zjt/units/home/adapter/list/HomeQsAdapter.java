/*
 * Binds each HomeQuestionSetBean to a plain row showing title, summary, and price in themeA1, with
 * a right arrow tinted gray2 and no click handling of its own.
 */
package cn.net.eldatia.zjt.units.home.adapter.list;

import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import android.widget.ImageView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.home.model.HomeQuestionSetBean;
import cn.net.eldatia.zjt.utils.DrawableUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HomeQsAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        this.bindItem(helper,(HomeQuestionSetBean)item);
    }

    public HomeQsAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bindItem(BaseViewHolder holder,HomeQuestionSetBean bean){
        holder.setText(R.id.tv_title,bean.name)
                .setText(R.id.tv_desc,bean.summary)
                .setText(R.id.tv_price,bean.price);
        holder.setTextColor(R.id.tv_price, Style.themeA1);
        ImageView more = holder.getView(R.id.hometv_mark);
        // The arrow drawable is fetched and tinted again on every bind. It is set as the view's
        // background, not as its image.
        Drawable lr = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.arrow_r, null);
        Drawable lrUsable = DrawableUtil.tintDrawable(lr, Style.gray2);
        more.setBackground(lrUsable);
    }
}
