/*
 * Binds each question-set bean into a list row: title, summary and status text, with the status
 * drawn in the theme color and a gray-tinted arrow icon beside it.
 */
package cn.net.eldatia.zjt.units.user_question_set_list.adapter;

import android.content.Context;
import androidx.core.content.res.ResourcesCompat;
import android.widget.ImageView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.QuestionSetBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.DrawableUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class QuestionSetAdapter extends BaseQuickAdapter {

    Context context;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindBean(helper, (QuestionSetBean)item);

    }

    public QuestionSetAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }



    /**
     * statusText is worked out by the loader before the list is handed over, so the price slot
     * shows a price, a received label or an identity name depending on the bean's status.
     */
    protected void bindBean(BaseViewHolder helper, QuestionSetBean bean) {
        helper.setText(R.id.tv_title, bean.name).
                setText(R.id.tv_desc, bean.summary).
                setText(R.id.tv_price, bean.statusText);
        helper.setTextColor(R.id.tv_price, Style.themeA1);
        ImageView imageView = (ImageView) helper.getView(R.id.hometv_mark);
        imageView.setBackground(DrawableUtil.tintDrawable(
                ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.arrow_r, null), Style.gray2));
    }
}
