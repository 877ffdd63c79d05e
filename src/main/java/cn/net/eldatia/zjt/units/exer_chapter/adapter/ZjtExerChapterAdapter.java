/*
 * Binds a three-level tree of exercise rows into a RecyclerView, using one row layout for every
 * level. convert passes each holder to a binder chosen by view type. Each binder fills the title,
 * the practised and consolidation counts and a rounded percentage ring, then wires up to three
 * taps. The expand area on levels 0 and 1 calls the library's expand or collapse at the holder's
 * current position. The exercise icon builds a command from the constructor's JSON options plus
 * the row's keys and runs it through Pdu.commandExecutor. A tap on the whole row goes to the
 * listener set with setOnItemClick.
 */
package cn.net.eldatia.zjt.units.exer_chapter.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.home.model.ExerBean0;
import cn.net.eldatia.zjt.units.home.model.ExerBean1;
import cn.net.eldatia.zjt.units.home.model.ExerBean2;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.DonutProgress;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ZjtExerChapterAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Parsed once from jsonOptions. The click handlers read the command type and parameter
     * template from it on every tap.
     */
    JSONObject config;
    RecyclerView recyclerView;
    Activity activity;
    /**
     * Resolved once in the constructor, from btn_doexercise.icon through SkbApp.style.iconStr, and
     * reused for every row.
     */
    String doExerciseIcon;
    String subjectKey;
    /**
     * The row click handlers call this without a null check, so setOnItemClick must run before any
     * row can be tapped.
     */
    private ZjtExerChapterAdapter.OnItemClick onItemClickListener;

    //构造方法
    public ZjtExerChapterAdapter(List<MultiItemEntity> data, RecyclerView recyclerView, String jsonOptions, Activity activity, String subjectKey) {
        super(data);
        // All three view types share one layout; only the binders tell them apart.
        addItemType(0, R.layout.item_exer_chapter_zjt);
        addItemType(1, R.layout.item_exer_chapter_zjt);
        addItemType(2, R.layout.item_exer_chapter_zjt);
        this.recyclerView = recyclerView;
        this.config = JsonUtil.parseJsonObject(jsonOptions);
        this.activity = activity;
        this.subjectKey = subjectKey;
        this.doExerciseIcon = JsonUtil.getStringByPath(this.config, "btn_doexercise.icon");
        this.doExerciseIcon = SkbApp.style.iconStr(this.doExerciseIcon);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        this.convertByType(holder, item);
    }

    /**
     * The view type must match the bean class each binder casts to: 0 to ExerBean0, 1 to
     * ExerBean1, 2 to ExerBean2. Any other type leaves the row unbound.
     */
    protected void convertByType(BaseViewHolder holder, MultiItemEntity item) {
        if (holder.getItemViewType() == 0) {
            convertExerBean0(holder, item);
        } else if (holder.getItemViewType() == 1) {
            convertExerBean1(holder, item);
        } else if (holder.getItemViewType() == 2) {
            convertExerBean2(holder, item);
        }
    }

    //解题大类
    private void convertExerBean0(final BaseViewHolder holder, final MultiItemEntity item) {
        final ExerBean0 bean = (ExerBean0) item;
        final TextView title = (TextView) holder.getView(R.id.title);
        final TextView tvDone = (TextView) holder.getView(R.id.tv_done);
        final TextView tvConsolidate = (TextView) holder.getView(R.id.tv_consolidate);
        final ImageView ivDoExercise = (ImageView) holder.getView(R.id.iv_doexercise);
        final LinearLayout ll_expand = (LinearLayout) holder.getView(R.id.ll_expand);
        final DonutProgress donutProgress = (DonutProgress) holder.getView(R.id.donut_process);
        CommonUtil.loadBitmapInto(doExerciseIcon, Style.themeA1, ivDoExercise);
        // Rounds the percentage half up. Done 1 of total 8 gives 12.5 + 0.5 = 13.0, cast to 13;
        // done 7 of 30 gives 23.33 + 0.5, cast to 23. questiontotal is a string, and parseInt
        // throws NumberFormatException if it is not an integer. With a total of 0 the quotient is
        // not finite, and the int cast gives 0 for NaN or Integer.MAX_VALUE for positive Infinity.
        donutProgress.setProgress((int) (bean.done * 100.0 / Integer.parseInt(bean.questiontotal) + 0.5));
        donutProgress.setFinishedStrokeColor(Style.themeA1);
        title.setText(bean.name);
        // Shows practised/total and consolidated/wrong, for example 已练：7/30 and 巩固：2/5.
        tvDone.setText("已练：" + bean.done + "/" + bean.questiontotal);
        tvConsolidate.setText("巩固：" + bean.consolidate + "/" + bean.wrong);

        // Both images are fetched again on every bind and passed through DrawableUtil.tintDrawable
        // with Style.themeA5.
        Drawable orginalMinusDrawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.lh_lx001, null);
        Drawable orginalPlusDrawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.lh_lx002, null);

        Drawable minusDrawable = DrawableUtil.tintDrawable(orginalMinusDrawable, Style.themeA5);
        Drawable plusDrawable = DrawableUtil.tintDrawable(orginalPlusDrawable, Style.themeA5);
        // A collapsed parent shows lh_lx001 and an expanded one shows lh_lx002. With no children
        // the image is cleared, which also removes an icon left on a recycled holder.
        if (bean.childSize > 0) {
            holder.setImageDrawable(R.id.iv_dot, !bean.isExpanded() ? minusDrawable : plusDrawable);
        } else {
            holder.setImageDrawable(R.id.iv_dot, null);
        }
        ll_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, because expanding or
                // collapsing rows above shifts this row's index.
                int pos = holder.getAdapterPosition();
                // The toggle follows the bean's own expanded flag, so the library inserts or
                // removes this bean's child rows directly below it.
                if (bean.isExpanded()) {
                    collapse(pos);
                } else {
                    expand(pos);
                }
            }
        });

        ivDoExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options are read again on each tap. point, sg_key, sp_key and subject_key are
                // then written under options.constructParam in the param template before the
                // command runs against the activity.
                String cmdType = JsonUtil.getStringByPath(ZjtExerChapterAdapter.this.config, "btn_doexercise.cmd_click.cmdType");
                String param = JsonUtil.getStringByPath(ZjtExerChapterAdapter.this.config, "btn_doexercise.cmd_click.param");
                param = putConstructParam(param, "point", bean.key);
                param = putConstructParam(param, "sg_key", bean.sg_key);
                param = putConstructParam(param, "sp_key", bean.sp_key);
                param = putConstructParam(param, "subject_key", subjectKey);
                Pdu.commandExecutor.execute(activity, cmdType, param);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's keys and name to the registered listener. A null listener
                // throws NullPointerException here.
                onItemClickListener.onItemClick(bean.key, bean.sg_key, bean.sp_key, subjectKey, bean.name);
            }
        });

    }

    //解题小类
    private void convertExerBean1(final BaseViewHolder holder, final MultiItemEntity item) {
        final ExerBean1 bean = (ExerBean1) item;
        final TextView title = (TextView) holder.getView(R.id.title);
        final TextView tvDone = (TextView) holder.getView(R.id.tv_done);
        final TextView tvConsolidate = (TextView) holder.getView(R.id.tv_consolidate);
        final ImageView ivDoExercise = (ImageView) holder.getView(R.id.iv_doexercise);
        final LinearLayout ll_expand = (LinearLayout) holder.getView(R.id.ll_expand);
        final DonutProgress donutProgress = (DonutProgress) holder.getView(R.id.donut_process);
        CommonUtil.loadBitmapInto(doExerciseIcon, Style.themeA1, ivDoExercise);
        donutProgress.setProgress((int) (bean.done * 100.0 / Integer.parseInt(bean.questiontotal) + 0.5));
        donutProgress.setFinishedStrokeColor(Style.themeA1);
        // Level-1 titles use size 32 from the style scale and are not bold. RecyclerView reuses
        // holders only within their view type, so level-0 rows never pick up this size.
        title.setTextSize(SkbApp.style.fontsize(32, false));
        title.getPaint().setFakeBoldText(false);
        CommonUtil.loadBitmapInto(doExerciseIcon, Style.themeA1, ivDoExercise);
        title.setText(bean.name);
        tvDone.setText("已练：" + bean.done + "/" + bean.questiontotal);
        tvConsolidate.setText("巩固：" + bean.consolidate + "/" + bean.wrong);
        // Level 1 shows round_add for a collapsed parent and round_sub for an expanded one, picked
        // by the same rule as level 0.
        Drawable orginalMinusDrawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add, null);
        Drawable orginalPlusDrawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub, null);

        Drawable minusDrawable = DrawableUtil.tintDrawable(orginalMinusDrawable, Style.themeA5);
        Drawable plusDrawable = DrawableUtil.tintDrawable(orginalPlusDrawable, Style.themeA5);
        if (bean.childSize > 0) {
            holder.setImageDrawable(R.id.iv_dot, !bean.isExpanded() ? minusDrawable : plusDrawable);
        } else {
            holder.setImageDrawable(R.id.iv_dot, null);
        }
        ll_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same click-time position lookup and toggle as level 0.
                int pos = holder.getAdapterPosition();
                if (bean.isExpanded()) {
                    collapse(pos);
                } else {
                    expand(pos);
                }
            }
        });

        ivDoExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same command as level 0, with this row's keys.
                String cmdType = JsonUtil.getStringByPath(ZjtExerChapterAdapter.this.config, "btn_doexercise.cmd_click.cmdType");
                String param = JsonUtil.getStringByPath(ZjtExerChapterAdapter.this.config, "btn_doexercise.cmd_click.param");
                param = putConstructParam(param, "point", bean.key);
                param = putConstructParam(param, "sg_key", bean.sg_key);
                param = putConstructParam(param, "sp_key", bean.sp_key);
                param = putConstructParam(param, "subject_key", subjectKey);
                Pdu.commandExecutor.execute(activity, cmdType, param);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(bean.key, bean.sg_key, bean.sp_key, subjectKey, bean.name);
            }
        });
    }

    //解题考点
    private void convertExerBean2(final BaseViewHolder holder, final MultiItemEntity item) {
        final ExerBean2 bean = (ExerBean2) item;
        final TextView title = (TextView) holder.getView(R.id.title);
        final TextView tvDone = (TextView) holder.getView(R.id.tv_done);
        final ImageView ivDot = (ImageView) holder.getView(R.id.iv_dot);
        final TextView tvConsolidate = (TextView) holder.getView(R.id.tv_consolidate);
        final ImageView ivDoExercise = (ImageView) holder.getView(R.id.iv_doexercise);
        final DonutProgress donutProgress = (DonutProgress) holder.getView(R.id.donut_process);
        CommonUtil.loadBitmapInto(doExerciseIcon, Style.themeA1, ivDoExercise);
        donutProgress.setProgress((int) (bean.done * 100.0 / Integer.parseInt(bean.questiontotal) + 0.5));
        donutProgress.setFinishedStrokeColor(Style.themeA1);
        // Leaf rows get size 30 from the style scale, no expand handler and no toggle image.
        title.setTextSize(SkbApp.style.fontsize(30, false));
        title.getPaint().setFakeBoldText(false);
        title.setText(bean.name);
        tvDone.setText("已练：" + bean.done + "/" + bean.questiontotal);
        tvConsolidate.setText("巩固：" + bean.consolidate + "/" + bean.wrong);
        // INVISIBLE keeps the image's space in the layout, where GONE would not.
        ivDot.setVisibility(View.INVISIBLE);
        ivDoExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the command the same way as the upper levels.
                String cmdType = JsonUtil.getStringByPath(ZjtExerChapterAdapter.this.config, "btn_doexercise.cmd_click.cmdType");
                String param = JsonUtil.getStringByPath(ZjtExerChapterAdapter.this.config, "btn_doexercise.cmd_click.param");
                param = putConstructParam(param, "point", bean.key);
                param = putConstructParam(param, "sg_key", bean.sg_key);
                param = putConstructParam(param, "sp_key", bean.sp_key);
                param = putConstructParam(param, "subject_key", subjectKey);
                Pdu.commandExecutor.execute(activity, cmdType, param);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(bean.key, bean.sg_key, bean.sp_key, subjectKey, bean.name);
            }
        });
    }

    private String putConstructParam(String param, String key, String value) {
        // Delegates to Pdu.dataPool.setValueByPath at options.constructParam.<key> and returns its
        // result. The callers chain it, feeding each result into the next call.
        return Pdu.dataPool.setValueByPath(param, "options.constructParam." + key, value);
    }

    public interface OnItemClick {
        /**
         * Arguments arrive in this order: the row's key, sg_key and sp_key, then the adapter's
         * subjectKey and the row's name.
         */
        void onItemClick(String pointKey, String sgKey, String spKey, String subjectKey, String name);
    }

    public void setOnItemClick(ZjtExerChapterAdapter.OnItemClick action) {
        // Replaces any earlier listener.
        this.onItemClickListener = action;
    }

}
