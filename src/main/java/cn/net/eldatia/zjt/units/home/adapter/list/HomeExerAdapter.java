/*
 * Shows a three-level chapter tree of exercises. View types 0, 1 and 2 all use the same row layout
 * and differ in text size, expand icon and whether the row can expand. Each row shows a name, a
 * done/total count and a rating bar computed from those two numbers. Tapping a level 0 or level 1
 * row opens or closes its children through the base adapter's expand and collapse. Every level has
 * a right-hand button that reads a command type and parameter JSON from the config and adds the
 * row's keys. It then runs the command through Pdu.commandExecutor with the activity given to the
 * constructor.
 */
package cn.net.eldatia.zjt.units.home.adapter.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.home.model.ExerBean0;
import cn.net.eldatia.zjt.units.home.model.ExerBean1;
import cn.net.eldatia.zjt.units.home.model.ExerBean2;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class HomeExerAdapter extends BaseMultiItemQuickAdapter {

    RecyclerView recyclerView;
    /**
     * Parsed once in the constructor from the config string. The button handlers read the command
     * from it each time they are tapped.
     */
    JSONObject config;

    Activity activity;
    String subjectKey;
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        this.convertItem(helper, (MultiItemEntity) item);
    }


    public HomeExerAdapter(List<MultiItemEntity> data, RecyclerView recyclerView, String config,
                           Activity activity,String subjectKey) {
        super(data);
        // All three levels share one layout, so the binders set the per-level text style and icons
        // themselves.
        addItemType(0,R.layout.item_home_ex0_zjt);
        addItemType(1,R.layout.item_home_ex0_zjt);
        addItemType(2,R.layout.item_home_ex0_zjt);
        this.recyclerView = recyclerView;
        this.config = JsonUtil.parseJsonObject(config);
        this.activity = activity;
        this.subjectKey = subjectKey;
    }

    protected void convertItem(BaseViewHolder helper, MultiItemEntity item) {
       // A view type other than 0, 1 or 2 is left unbound.
       if(helper.getItemViewType()==0){//tree0 大标题
            bindExerBean0(helper,item);
        }
        else if(helper.getItemViewType()==1){//tree1 主标题
            bindExerBean1(helper,item);
        }
        else if(helper.getItemViewType()==2){//tree2 普通标题
            bindExerBean2(helper,item);
        }
    }


    /**
     * 绑定大标题
     */
    private void bindExerBean0(BaseViewHolder helper,MultiItemEntity item){
        TextView title = (TextView) helper.getView(R.id.title);
        TextView done  = (TextView) helper.getView(R.id.tv_done);
        RatingBar ratingBar = (RatingBar)helper.getView(R.id.ratingBar);
        ImageView doExercise = (ImageView)helper.getView(R.id.iv_doexercise);

        Drawable doit = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.lh_zj02, null);
        Drawable doitUsable = DrawableUtil.tintDrawable(doit, Style.gray3);
        doExercise.setImageDrawable(doitUsable);
        final ExerBean0 exerBean0 = (ExerBean0)item;
        title.setText(exerBean0.name);
        done.setText(exerBean0.done+"/"+exerBean0.questiontotal);
        // questiontotal must be a numeric string, because Float.parseFloat throws
        // NumberFormatException otherwise.
        float questiontotal = Float.parseFloat(exerBean0.questiontotal);
        // Scales progress so that finishing every question gives 5. For done 6 and questiontotal
        // "30", 30/5 is 6 and 6/6 gives a rating of 1.
        float rating = (exerBean0.done)/(questiontotal/5);
        ratingBar.setRating(rating);
        Drawable fixNormalDrawable = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.lh_lx001, null);
        Drawable fixDrawableNormal = DrawableUtil.tintDrawable(fixNormalDrawable, Style.themeA5);
        Drawable fixClosedDrawable = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.lh_lx002, null);
        Drawable fixedDrawableClosed = DrawableUtil.tintDrawable(fixClosedDrawable, Style.themeA5);
        // The expand icon appears only when the node has children. An expanded node shows lh_lx002
        // and a collapsed node shows lh_lx001, both tinted themeA5.
        if (exerBean0.childSize > 0) {
            helper.setImageDrawable(R.id.iv_dot, exerBean0.isExpanded() ? fixedDrawableClosed : fixDrawableNormal);
        } else {
            helper.setImageDrawable(R.id.iv_dot, null);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, because expanding or collapsing rows above
                // this one shifts its position.
                int pos = helper.getAdapterPosition();
                if (exerBean0.isExpanded()) {
                    // expand and collapse come from the base adapter and add or remove this node's
                    // sub-items in the list below it.
                    collapse(pos);
                } else {
                    expand(pos);
                }
            }
        });
        doExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command type and parameters are looked up in config at tap time, not at bind
                // time.
                String path = "btn_right.cmd_click.cmdType";
                String cmdType = JsonUtil.getStringByPath(config, path);
                String params = JsonUtil.getStringByPath(config, "btn_right.cmd_click.param");
                // Each appendParam call returns the updated JSON string and the next call builds
                // on it. This is how all four keys end up under options.constructParam of the
                // configured parameter JSON.
                params = appendParam(params,"point",exerBean0.key);
                params = appendParam(params,"sg_key",exerBean0.sg_key);
                params = appendParam(params,"sp_key",exerBean0.sp_key);
                params = appendParam(params,"subject_key",subjectKey);
                Pdu.commandExecutor.execute(activity, cmdType, params);
            }
        });
    }

    private void bindExerBean1(BaseViewHolder helper,MultiItemEntity item){
        TextView title = (TextView) helper.getView(R.id.title);
        TextView done  = (TextView) helper.getView(R.id.tv_done);
        RatingBar ratingBar = (RatingBar)helper.getView(R.id.ratingBar);
        ImageView doExercise = (ImageView)helper.getView(R.id.iv_doexercise);
        // Level 1 rows use font size 32 with fake bold turned off.
        title.setTextSize(SkbApp.style.fontsize(32, false));
        title.getPaint().setFakeBoldText(false);

        Drawable doit = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.lh_zj02, null);
        Drawable doitUsable = DrawableUtil.tintDrawable(doit, Style.gray3);
        doExercise.setImageDrawable(doitUsable);
        Drawable dot = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.lh_zj01, null);

        final ExerBean1 exerBean1 = (ExerBean1)item;
        // Uses the same rating scale as level 0: done 15 of "20" gives 15/(20/5) = 3.75.
        float questiontotal = Float.parseFloat(exerBean1.questiontotal);
        float rating = (exerBean1.done)/(questiontotal/5);
        ratingBar.setRating(rating);
        title.setText(exerBean1.name);
        done.setText(exerBean1.done+"/"+exerBean1.questiontotal);
        Drawable add = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.round_add, null);
        Drawable minus = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.round_sub, null);
        Drawable fixNormalDrawable =DrawableUtil.tintDrawable(add,Style.themeA5);
        Drawable fixDrawableNormal = fixNormalDrawable;
        Drawable fixClosedDrawable = DrawableUtil.tintDrawable(minus,Style.themeA5);
        Drawable fixedDrawableClosed = fixClosedDrawable;
        // Level 1 shows round_add when collapsed and round_sub when expanded, both tinted themeA5,
        // and no icon when it has no children.
        if (exerBean1.childSize > 0) {
            helper.setImageDrawable(R.id.iv_dot, exerBean1.isExpanded() ? fixedDrawableClosed : fixDrawableNormal);
        } else {
            helper.setImageDrawable(R.id.iv_dot, null);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = helper.getAdapterPosition();
                if (exerBean1.isExpanded()) {
                    collapse(pos);
                } else {
                    expand(pos);
                }
            }
        });
        doExercise.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String path = "btn_right.cmd_click.cmdType";
            String cmdType = JsonUtil.getStringByPath(config, path);
            String params = JsonUtil.getStringByPath(config, "btn_right.cmd_click.param");
            // Builds the command the same way as level 0, using this node's point, sg_key and
            // sp_key.
            params = appendParam(params,"point",exerBean1.key);
            params = appendParam(params,"sg_key",exerBean1.sg_key);
            params = appendParam(params,"sp_key",exerBean1.sp_key);
            params = appendParam(params,"subject_key",subjectKey);
            Pdu.commandExecutor.execute(activity, cmdType, params);
        }
    });
    }

    private void bindExerBean2(BaseViewHolder helper,MultiItemEntity item){
        TextView title = (TextView) helper.getView(R.id.title);
        TextView done  = (TextView) helper.getView(R.id.tv_done);
        ImageView dot = helper.getView(R.id.iv_dot);
        RatingBar ratingBar = (RatingBar)helper.getView(R.id.ratingBar);
        ImageView doExercise = (ImageView)helper.getView(R.id.iv_doexercise);
        // Level 2 is the leaf level: size 30, no fake bold, and no row click listener, so tapping
        // the row itself does nothing.
        title.setTextSize(SkbApp.style.fontsize(30, false));
        title.getPaint().setFakeBoldText(false);

        Drawable doit = ResourcesCompat.getDrawable(SkbApp.getInstance().getResources(), R.drawable.lh_zj02, null);
        Drawable doitUsable = DrawableUtil.tintDrawable(doit, Style.gray3);
        doExercise.setImageDrawable(doitUsable);
        ExerBean2 exerBean2 = (ExerBean2)item;
        float questiontotal = Float.parseFloat(exerBean2.questiontotal);
        float rating = (exerBean2.done)/(questiontotal/5);
        ratingBar.setRating(rating);
        title.setText(exerBean2.name);
        done.setText(exerBean2.done+"/"+exerBean2.questiontotal);
        // The expand dot is made invisible but still keeps its space in the row.
        dot.setVisibility(View.INVISIBLE);

        doExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = "btn_right.cmd_click.cmdType";
                String cmdType = JsonUtil.getStringByPath(config, path);
                String params = JsonUtil.getStringByPath(config, "btn_right.cmd_click.param");
                params = appendParam(params,"point",exerBean2.key);
                params = appendParam(params,"sg_key",exerBean2.sg_key);
                params = appendParam(params,"sp_key",exerBean2.sp_key);
                params = appendParam(params,"subject_key",subjectKey);
                Pdu.commandExecutor.execute(activity, cmdType, params);
            }
        });
    }
    /**
     * 拼接参数
     */
    private String appendParam(String paramsJson,String key,String value){
        // Writes value at the path "options.constructParam." plus key inside paramsJson and
        // returns the resulting string. For key "sg_key" the path is
        // "options.constructParam.sg_key".
        return Pdu.dataPool.setValueByPath(paramsJson,"options.constructParam."+key,value);
    }

}
