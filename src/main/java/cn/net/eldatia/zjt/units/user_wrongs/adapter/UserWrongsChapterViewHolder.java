/*
 * Row view for one PointBean in the wrong-questions chapter list. The constructor inflates the
 * row, looks up its views and works out the font sizes once. bind styles the row, shows how many
 * wrong questions are consolidated and how many remain, fills the progress bar with the
 * consolidated percentage, and shows only the halves that have a nonzero count. A tap on either
 * half reports the holder's current adapter position to the listener that the adapter sets.
 */
package cn.net.eldatia.zjt.units.user_wrongs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.PointBean;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitActivity;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.widgets.NumberProgressBar;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class UserWrongsChapterViewHolder extends BaseViewHolder<PointBean> {
    private BaseUnitActivity activity;
    private String chapterKey;
    TextView consolidateCountView;
    LinearLayout containerLayout;
    TextView consolidateLabel;
    LinearLayout leftConsolidateLayout;
    View bottomLine;
    private ErvOnItemClickListener itemListener;
    ImageView dotView;
    LinearLayout rightConsolidateLayout;
    private final int smallTextSize;
    private final int countTextSize;
    private final int screenWidth;
    TextView titleView;
    TextView rightConsolidateUnitView;
    TextView rightConsolidateLabel;
    TextView consolidateUnitView;
    private final int titleTextSize;
    private final NumberProgressBar progressBar;
    TextView rightConsolidateCountView;
    View topLine;

    public interface ErvOnItemClickListener {
        void onLeftClick(View view, int position);

        void onRightClick(View view, int position);
    }

    @Override
    public void setData(PointBean pointBean) {
        bind(pointBean);
    }

    /**
     * The context must be a BaseUnitActivity, because the cast fails for any other type.
     */
    public UserWrongsChapterViewHolder(ViewGroup viewGroup, Context context, String chapterKey) {
        super(viewGroup, R.layout.item_wrong_lv1_zjt);
        this.activity = (BaseUnitActivity) context;
        this.chapterKey = chapterKey;
        this.topLine = $(R.id.top_line);
        this.dotView = (ImageView) $(R.id.iv_dot);
        this.bottomLine = $(R.id.bottom_line);
        this.titleView = (TextView) $(R.id.title);
        this.consolidateLabel = (TextView) $(R.id.tv_left_consolidate);
        this.consolidateCountView = (TextView) $(R.id.tv_left_consolidate_count);
        this.consolidateUnitView = (TextView) $(R.id.tv_left_consolidate_unit);
        this.progressBar = (NumberProgressBar) $(R.id.npb_consolidate);
        this.leftConsolidateLayout = (LinearLayout) $(R.id.ll_wrong_left_consolidate);
        this.rightConsolidateLabel = (TextView) $(R.id.tv_right_consolidate);
        this.rightConsolidateCountView = (TextView) $(R.id.tv_right_consolidate_count);
        this.rightConsolidateUnitView = (TextView) $(R.id.tv_right_consolidate_unit);
        this.rightConsolidateLayout = (LinearLayout) $(R.id.ll_wrong_right_consolidate);
        this.containerLayout = (LinearLayout) $(R.id.ll_container);
        // Font sizes come from the app style once per holder, so repeated binds reuse them.
        this.smallTextSize = SkbApp.style.fontsize(20, false);
        this.titleTextSize = SkbApp.style.fontsize(30, false);
        this.countTextSize = SkbApp.style.fontsize(40, false);
        this.screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public void bind(final PointBean pointBean) {
        // Colors and sizes are set again on every bind because recycled holders may have been
        // changed earlier.
        this.containerLayout.setBackgroundColor(Style.gray6);
        this.topLine.setBackgroundColor(Style.themeA1);
        this.bottomLine.setBackgroundColor(Style.themeA1);
        this.titleView.setTextColor(Style.gray1);
        this.titleView.setTextSize(this.titleTextSize);
        this.consolidateLabel.setTextColor(Style.gray2);
        this.consolidateLabel.setTextSize(this.smallTextSize);
        this.consolidateUnitView.setTextColor(Style.gray2);
        this.consolidateUnitView.setTextSize(this.smallTextSize);
        this.consolidateCountView.setTextColor(Style.green1);
        this.consolidateCountView.setTextSize(this.countTextSize);
        this.rightConsolidateLabel.setTextColor(Style.gray2);
        this.rightConsolidateLabel.setTextSize(this.smallTextSize);
        this.rightConsolidateUnitView.setTextColor(Style.gray2);
        this.rightConsolidateUnitView.setTextSize(this.smallTextSize);
        this.rightConsolidateCountView.setTextColor(Style.red1);
        this.rightConsolidateCountView.setTextSize(this.countTextSize);
        // Builds a circle drawable in the theme color, sized from 3 dp converted to pixels for
        // this screen.
        Drawable drawable = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3.0f));
        this.dotView.setImageDrawable(drawable);
        // Concatenating with "" turns the count into a String; passing a bare int to setText would
        // be read as a resource id.
        this.consolidateCountView.setText("" + pointBean.comprehensive.allConsolidate);
        // The red count is the wrong questions still left: for example, 10 wrong with 4
        // consolidated shows 6.
        this.rightConsolidateCountView.setText("" + (pointBean.comprehensive.allWrong - pointBean.comprehensive.allConsolidate));
        this.progressBar.setUnreachedBarColor(Style.red1);
        this.progressBar.setReachedBarColor(Style.green1);
        this.titleView.setText(pointBean.name);
        this.leftConsolidateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, so it matches the row's place in the
                // adapter at that moment, not when it was bound.
                UserWrongsChapterViewHolder.this.itemListener.onLeftClick(view, UserWrongsChapterViewHolder.this.getAdapterPosition());
            }
        });
        this.rightConsolidateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserWrongsChapterViewHolder.this.itemListener.onRightClick(view, UserWrongsChapterViewHolder.this.getAdapterPosition());
            }
        });
        // Share of wrong questions already consolidated, in percent
        int consolidatedPercent = (int) ((pointBean.comprehensive.allConsolidate * 100.0f) / pointBean.comprehensive.allWrong);
        // For example, 4 consolidated out of 10 gives 40.0f, which casts to 40. If both counts are
        // 0, 0/0 in float is NaN, which casts to 0.
        this.progressBar.setProgress(consolidatedPercent);
        // Because of truncation, 1 consolidated out of 200 gives 0, so the left side is hidden
        // only when the consolidated count itself is 0.
        if (pointBean.comprehensive.allConsolidate == 0) {
            this.leftConsolidateLayout.setVisibility(View.GONE);
            this.rightConsolidateLayout.setVisibility(View.VISIBLE);
        } else if (consolidatedPercent == 100) {
            this.leftConsolidateLayout.setVisibility(View.VISIBLE);
            this.rightConsolidateLayout.setVisibility(View.GONE);
        } else {
            this.leftConsolidateLayout.setVisibility(View.VISIBLE);
            this.rightConsolidateLayout.setVisibility(View.VISIBLE);
        }
        // The last item hides the line below its dot; INVISIBLE keeps its space, so the row height
        // does not change.
        if (pointBean.isEnd) {
            this.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            this.bottomLine.setVisibility(View.VISIBLE);
        }
        if (pointBean.isEnd) {
            this.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            this.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter calls this right after creating the holder, before any click listener can fire.
     */
    public void setItemListener(ErvOnItemClickListener ervOnItemClickListener) {
        this.itemListener = ervOnItemClickListener;
    }
}
