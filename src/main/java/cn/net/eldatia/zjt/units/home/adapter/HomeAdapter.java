package cn.net.eldatia.zjt.units.home.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.units.home.blocks.Adavertis;
import cn.net.eldatia.zjt.units.home.blocks.Course;
import cn.net.eldatia.zjt.units.home.blocks.ExerChpter;
import cn.net.eldatia.zjt.units.home.blocks.Menu;
import cn.net.eldatia.zjt.units.home.blocks.Procezz;
import cn.net.eldatia.zjt.units.home.blocks.QestionSet;
import cn.net.eldatia.zjt.units.home.model.HomeBlockBean;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Home page list adapter. Each item's view type picks a block layout and the block object that
 * binds it.
 */
public class HomeAdapter extends BaseMultiItemQuickAdapter {

    //    广告块
    Adavertis advertisBlock;
    //    菜单块
    Menu menuBlock;
    //    学习进度块
    Procezz processBlock;
    //    课程块
    Course courseBlock;
    //    题组块
    QestionSet questionSetBlock;
    //    章节练习块
    ExerChpter exerChapterBlock;

    /**
     * Holds the result of the last block bound. Each block binder
     * returns whether the line after it should show.
     */
    boolean lineVisible = true;

    /**
     * Block result kept by adapter position, read by the separator line right after that block.
     */
    SparseBooleanArray lineVisibleAt = new SparseBooleanArray();


    Activity activity;

    //配置数据
    JSONObject config;
    String unitKey;


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertBlock(helper, (HomeBlockBean) item);
    }

    public HomeAdapter(List<HomeBlockBean> data, Activity activity, RecyclerView recyclerView) {
        super(data);
        this.activity = activity;
        // These type ids must match the names mapped in HomeHolder.getBlockType: 0 to 5 for blocks
        // and -1 for the separator line.
        addItemType(0, R.layout.blocks_advertis_zjt);
        addItemType(1, R.layout.blocks_menu_zjt);
        addItemType(2, R.layout.blocks_process_zjt);
        addItemType(3, R.layout.blocks_course_zjt);
        addItemType(4, R.layout.blocks_question_set_zjt);
        addItemType(5, R.layout.blocks_exer_chapter_zjt);
        addItemType(-1, R.layout.blocks_line_zjt);
        advertisBlock = new Adavertis();
        menuBlock = new Menu();
        processBlock = new Procezz();
        courseBlock = new Course();
        questionSetBlock = new QestionSet();
        // Only the chapter block is given the outer RecyclerView.
        exerChapterBlock = new ExerChpter(recyclerView);
    }

    public void setUnitKey(String unitKey) {
        this.unitKey = unitKey;
    }

    public void setConfigJson(String configJson) {
        // Call this before binding. The parsed config is passed to the course, question set and
        // chapter blocks.
        this.config = JsonUtil.parseJsonObject(configJson);
    }


    protected void convertBlock(BaseViewHolder helper, HomeBlockBean homeBlockBean) {
        // A line item takes the lineVisible stored for the block at the position above it.
        if (helper.getItemViewType() == 0) {//advertisBlock
            try {
                lineVisible = advertisBlock.bindBanner(helper, activity);
            } catch (Exception e) {
                // If the banner fails to bind, the error is logged and lineVisible keeps the
                // value stored for this position.
                Log.e(TAG, "convert: " + e.toString());
                lineVisible = lineVisibleAt.get(helper.getAdapterPosition(), true);
            }
        } else if (helper.getItemViewType() == 1) {
            //menu
            lineVisible = menuBlock.bindMenu(helper, activity, unitKey);
        } else if (helper.getItemViewType() == 2) {
            //process
            lineVisible = processBlock.bind(helper, activity, unitKey);
        } else if (helper.getItemViewType() == 3) {
            //course
            lineVisible = courseBlock.bindCourses(helper, activity, unitKey, this.config);
        } else if (helper.getItemViewType() == 4) {
            //question_set
            lineVisible = questionSetBlock.bind(helper, activity, unitKey, this.config);
        } else if (helper.getItemViewType() == 5) {
            //chapter
            lineVisible = exerChapterBlock.bind(helper, activity, unitKey, this.config);
        } else if (helper.getItemViewType() == -1) {
            helper.setVisible(R.id.ll_view, lineVisibleAt.get(helper.getAdapterPosition() - 1, true));
        }
        if (helper.getItemViewType() != -1) {
            lineVisibleAt.put(helper.getAdapterPosition(), lineVisible);
        }
    }


}
