/*
 * Shows one subject's list for a given note type (such as favorited, wrong or note types) as an
 * expandable list of question sets and volumes, with an optional chapter-practice header on top.
 * onCreate reads the note type and subject key, onAttach keeps the host activity, and
 * onActivityCreated calls loadData. loadData reads the empty-list text and the list-click command
 * from the activity's unit data, loads question sets and the chapter summary on an IO thread, and
 * then builds the header, empty view and list adapter on the main thread. Each click handler fills
 * subject and row keys into the stored click parameter JSON and runs the stored command through
 * Pdu.commandExecutor.
 */
package cn.net.eldatia.zjt.units.user_favorite.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.NoteChapterBean;
import cn.net.eldatia.zjt.model.PointBean;
import cn.net.eldatia.zjt.model.QuestionSetBean;
import cn.net.eldatia.zjt.model.QuestionVolumeBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_note.adapter.UserNoteChapterAdapter;
import cn.net.eldatia.zjt.units.user_note.adapter.UserNoteExpandListAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.NestedExpandaleListView;

import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 描述：我的收藏/做错/笔记的基础Fragment </BR>
 */
public class UserFavoFragment extends Fragment implements UserNoteChapterAdapter.ErvRightOnItemClickListener, UserNoteExpandListAdapter.RightIconItemOnClicklistener {
    /**
     * These three views are filled by UserFavoFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind, and set to null by its unbind.
     */
    @BindView(R.id.fl_user_note_container)
    FrameLayout flUserNoteContainer;
    @BindView(R.id.expand_list_view)
    NestedExpandaleListView expandListView;
    @BindView(R.id.elv_container)
    FrameLayout elvContainer;
    /**
     * Set in onAttach; loadData and every click handler use it as the Context and as the source of
     * unitData.
     */
    private ZjtUserFavoriteActivity activity;
    private UserNoteExpandListAdapter expandAdapter;
    private UserNoteChapterAdapter chapterAdapter;
    /**
     * The header currently attached to expandListView, kept so the next load can remove it before
     * adding a new one.
     */
    private View chapterHeader;
    /**
     * Created on the first empty result and reused by later loads.
     */
    private View emptyView;
    private String noDataText;

    private String noteType;
    private String subjectKey;

    /**
     * Command parameter JSON read from unit data; the chapter count click overwrites it with point
     * keys, while the row handlers parse it into a new object and leave the string as it was.
     */
    private String clickParam;
    private String clickCmdType;
    /**
     * Written by the IO-thread loader and read by the main-thread callback and the header click
     * listener.
     */
    private NoteChapterBean noteChapter;
    /**
     * Kept so onDestroyView can cancel a load still in progress.
     */
    private Subscription subscription;

    public UserFavoFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, noteType and subjectKey stay null.
        if (getArguments() != null) {
            noteType = getArguments().getString("param1");
            subjectKey = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent; ButterKnife.bind then fills the @BindView fields from this
        // view.
        View view = inflater.inflate(R.layout.fragment_user_note_zjt, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a ZjtUserFavoriteActivity; any other host throws
        // ClassCastException here.
        activity = (ZjtUserFavoriteActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init has an empty body; loadData runs here, after onCreateView, because its callback
        // works on expandListView and elvContainer.
        init();

        loadData();
    }

    private void loadData() {
        // All values come from activity.unitData, so onAttach must already have run; for example
        // the click command type sits at data.favoritelist.cmd_listclick.cmdType.
        noDataText = JsonUtil.getStringByPath(activity.unitData, "data.noitem");

        String favoritelist = "data.favoritelist.";
        clickCmdType = JsonUtil.getStringByPath(activity.unitData, favoritelist+"cmd_listclick.cmdType");
        clickParam = JsonUtil.getStringByPath(activity.unitData, favoritelist+"cmd_listclick.param");

        // The loader emits one list of question sets; the chapter summary travels through the
        // noteChapter field, which the callback reads after that onNext.
        subscription = rx.Observable.create(new rx.Observable.OnSubscribe<List<QuestionSetBean>>() {
            @Override
            public void call(Subscriber<? super List<QuestionSetBean>> subscriber) {
                // Runs on Schedulers.io(), so both lookups for this note type and subject happen
                // off the main thread.
                List<QuestionSetBean> qSets = CommonUtil.getQuestionSets(noteType, subjectKey);
                noteChapter = CommonUtil.getNoteChapter(noteType, subjectKey);
                subscriber.onNext(qSets);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<QuestionSetBean>>() {

                    @Override
                    public void call(List<QuestionSetBean> questionSetBeanList) {
                        // Becomes true once a chapter header is added, which keeps the empty view
                        // hidden even when there are no question sets.
                        boolean isElvEmpty = false;

                        if (noteChapter != null) {
                            // Removes the header left by an earlier load so at most one chapter
                            // header is attached.
                            if (expandListView.getHeaderViewsCount() > 0) {
                                expandListView.removeHeaderView(chapterHeader);
                            }
                            // A fresh header is inflated on every load, so its listeners and the
                            // chapter adapter are rebuilt each time.
                            chapterHeader = View.inflate(activity, R.layout.view_chapter_head_note_favorite_zjt, null);
                            final LinearLayout llChapterHead = (LinearLayout) chapterHeader.findViewById(R.id.ll_chapter_lv0);
                            final EasyRecyclerView chapterRecyclerView = (EasyRecyclerView) chapterHeader.findViewById(R.id.erv_chapter_lv1);
                            final TextView tvTitle = (TextView) chapterHeader.findViewById(R.id.title);
                            final ImageView ivRightDot = (ImageView) chapterHeader.findViewById(R.id.iv_dot);
                            final View bottomLine = chapterHeader.findViewById(R.id.bottom_line);
                            bottomLine.setBackgroundColor(Style.themeA1);
                            LinearLayout ll_container = (LinearLayout) chapterHeader.findViewById(R.id.ll_container);
                            TextView tvCount = (TextView) chapterHeader.findViewById(R.id.tv_count);
                            View topLine = chapterHeader.findViewById(R.id.top_line);
                            ImageView ivIcon = (ImageView) chapterHeader.findViewById(R.id.iv_icon);
                            LinearLayout llNoteCountArea = (LinearLayout) chapterHeader.findViewById(R.id.ll_note_count_area);
                            final View bottomLine_1dp = chapterHeader.findViewById(R.id.underline);
                            LinearLayout ll_chapter_head = (LinearLayout) chapterHeader.findViewById(R.id.ll_chapter_head);
                            ll_container.setBackgroundColor(Style.white1);
                            chapterRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                            tvTitle.setTextSize(SkbApp.style.fontsize(30, false));
                            tvTitle.setTextColor(Style.gray1);//默认灰色
                            tvCount.setTextColor(Style.themeA1);
                            tvCount.setTextSize(SkbApp.style.fontsize(24, false));
                            bottomLine_1dp.setBackgroundColor(Style.gray4);
                            CommonUtil.loadBitmapInto(SkbApp.style.icon("doexercise"), Style.themeA1, ivIcon);
                            ll_chapter_head.setVisibility(View.VISIBLE);
                            tvTitle.setText("章节练习");
                            // Tapping the count area opens practice for the first chapter point
                            // only: its sg_key and sp_key plus the subject key are written into
                            // clickParam before the command runs; with no points it returns
                            // without doing anything.
                            llNoteCountArea.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (noteChapter.point == null || noteChapter.point.isEmpty()) {
                                        return;
                                    }
                                    String pa0 = "options.constructParam.sg_key";
                                    clickParam = Pdu.dataPool.setValueByPath(clickParam, pa0, noteChapter.point.get(0).sg_key);
                                    String pa1 = "options.constructParam.sp_key";
                                    clickParam = Pdu.dataPool.setValueByPath(clickParam, pa1, noteChapter.point.get(0).sp_key);
                                    String pa2 = "options.constructParam.subject_key";
                                    clickParam = Pdu.dataPool.setValueByPath(clickParam, pa2, subjectKey);
                                    Pdu.commandExecutor.execute(activity,clickCmdType,clickParam);
                                }
                            });
                            // Shows the counter that matches the note type, for example "wrong"
                            // shows noteChapter.wrong; any other type leaves the count text as
                            // inflated.
                            switch (noteType) {
                                case "mynote":
                                    tvCount.setText(noteChapter.noted + "");
                                    break;
                                case "updnote":
                                    tvCount.setText(noteChapter.updnoted + "");
                                    break;
                                case "favorited":
                                    tvCount.setText(noteChapter.favorited + "");
                                    break;
                                case "wrong":
                                    tvCount.setText(noteChapter.wrong + "");
                                    break;
                                default:
                                    break;

                            }
                            // Toggles the chapter list: while it is shown, a tap hides it, hides
                            // the bottom line and shows the add icon; otherwise it shows the list,
                            // the line and the subtract icon, each icon tinted with themeA1.
                            llChapterHead.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (chapterRecyclerView.isShown()) {
                                        Drawable drawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add, null);
                                        drawable = DrawableUtil.tintDrawable(drawable, Style.themeA1);
                                        ivRightDot.setImageDrawable(drawable);
                                        bottomLine.setVisibility(View.INVISIBLE);
                                        chapterRecyclerView.setVisibility(View.GONE);
                                    } else {
                                        Drawable drawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub, null);
                                        drawable = DrawableUtil.tintDrawable(drawable, Style.themeA1);
                                        ivRightDot.setImageDrawable(drawable);
                                        bottomLine.setVisibility(View.VISIBLE);
                                        chapterRecyclerView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            chapterRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                            chapterAdapter = new UserNoteChapterAdapter(activity, noteType);
                            chapterAdapter.setOnRightItemClickListener(UserFavoFragment.this);
                            chapterRecyclerView.setAdapter(chapterAdapter);
                            chapterAdapter.clear();
                            chapterAdapter.addAll(noteChapter.point);
                            // With no points the header cannot expand: clicks are turned off and a
                            // small themeA1 circle built from 3dp replaces the add/subtract icon.
                            if (noteChapter.point == null || noteChapter.point.size() == 0) {
                                llChapterHead.setClickable(false);
                                ivRightDot.setImageDrawable(DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3f)));
                                bottomLine.setVisibility(View.INVISIBLE);
                                bottomLine_1dp.setVisibility(View.VISIBLE);
                            } else {
                                llChapterHead.setClickable(true);
                                // Picks the icon and which of the two lines to show from whether
                                // the chapter list is visible on screen.
                                if (chapterRecyclerView.isShown()) {
                                    ivRightDot.setImageDrawable(DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub, null), Style.themeA1));
                                    bottomLine.setVisibility(View.VISIBLE);
                                    bottomLine_1dp.setVisibility(View.GONE);
                                } else {
                                    ivRightDot.setImageDrawable(DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add, null), Style.themeA1));
                                    bottomLine.setVisibility(View.INVISIBLE);
                                    bottomLine_1dp.setVisibility(View.VISIBLE);
                                }
                            }
                            // Added as a list header so it scrolls together with the question-set
                            // groups.
                            expandListView.addHeaderView(chapterHeader);
                            isElvEmpty = true;
                        }
                        //判断并设置空表情布局
                        if (!isElvEmpty && questionSetBeanList.size() == 0) {
                            // Reached only when this load has no chapter summary and no question
                            // sets; any header from an earlier load is removed before the empty
                            // view appears.
                            if (expandListView.getHeaderViewsCount() > 0) {
                                expandListView.removeHeaderView(chapterHeader);
                            }

                            if (emptyView == null) {
                                emptyView = CommonUtil.createEmptyView(noDataText);
                            }

                            // Adding only when the container has exactly one child keeps repeated
                            // empty loads from adding the empty view twice.
                            if (elvContainer.getChildCount() == 1) {
                                elvContainer.addView(emptyView);
                            }
                        } else {
                            // Removes an empty view shown by an earlier load; when emptyView is
                            // null or not a child, nothing changes.
                            elvContainer.removeView(emptyView);
                        }

                        // The list adapter is created once and later loads only replace its
                        // groups, so the click listener set here stays in place.
                        if (expandAdapter == null) {
                            expandAdapter = new UserNoteExpandListAdapter(activity, questionSetBeanList, noteType);
                            expandAdapter.setOnRightIconItemClickListener(UserFavoFragment.this);
                            expandListView.setAdapter(expandAdapter);
                        } else {
                            expandAdapter.setGroups(questionSetBeanList);
                            expandAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops a pending result from reaching the callback after the view is torn
        // down.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void init() {
    }


    /**
     * Opens the tapped question set: the stored clickParam is parsed afresh, its
     * options.constructParam gets qsid, sg_key, sp_key and subject_key, and the command runs with
     * that JSON; clickParam must contain options.constructParam.
     */
    @Override
    public void onGroupClick(View v, int position) {
        QuestionSetBean qSet = expandAdapter.getGroupBean(position);

        JSONObject p = JsonUtil.parseJsonObject(clickParam);
        JSONObject cp = p.getJSONObject("options").getJSONObject("constructParam");

        cp.put("qsid",qSet.no);
        cp.put("sg_key",qSet.sg_key);
        cp.put("sp_key",qSet.sp_key);
        cp.put("subject_key",subjectKey);

        Pdu.commandExecutor.execute(activity,clickCmdType,p.toJSONString());

    }



    /**
     * Works like onGroupClick for a volume inside a set, sending the volume's number as qvid
     * instead of qsid.
     */
    @Override
    public void onChildClick(View v, int groupPosition, int childPosition) {
        QuestionVolumeBean qv = expandAdapter.getChildBean(groupPosition,childPosition);

        JSONObject p = JsonUtil.parseJsonObject(clickParam);
        JSONObject cp = p.getJSONObject("options").getJSONObject("constructParam");

        cp.put("qvid",qv.no);
        cp.put("sg_key",qv.sg_key);
        cp.put("sp_key",qv.sp_key);
        cp.put("subject_key",subjectKey);

        Pdu.commandExecutor.execute(activity,clickCmdType,p.toJSONString());
    }

    /**
     * 点击章节条目
     * @param v
     * @param position
     */
    @Override
    public void onItemClick(View v, int position) {
        // Sends the chapter point's key as point with its sg_key and sp_key, so the command opens
        // that point rather than a question set.
        PointBean p = chapterAdapter.getItem(position);

        JSONObject pro = JsonUtil.parseJsonObject(clickParam);
        JSONObject cp = pro.getJSONObject("options").getJSONObject("constructParam");

        cp.put("point",p.key);
        cp.put("sg_key",p.sg_key);
        cp.put("sp_key",p.sp_key);
        cp.put("subject_key",subjectKey);

        Pdu.commandExecutor.execute(activity,clickCmdType,pro.toJSONString());
    }
}
