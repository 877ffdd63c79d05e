/*
 * Shows a user's wrong questions for one grade and subject. Question sets and a chapter summary
 * are loaded off the main thread and then built into an expandable list. When a summary exists,
 * the list gets a chapter header with consolidated and pending counts, a progress bar and a
 * collapsible list of points. Command types and JSON parameter templates are read from the host
 * activity's topbarData before loading. Each click handler fills a template with the keys of what
 * was tapped and hands it to Pdu.commandExecutor. Left-side actions use the consolidated command
 * and right-side actions use the pending one.
 */
package cn.net.eldatia.zjt.units.user_wrongs.page;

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
import cn.net.eldatia.zjt.units.user_wrongs.adapter.UserWrongsChapterAdapter;
import cn.net.eldatia.zjt.units.user_wrongs.adapter.UserWrongsChapterViewHolder;
import cn.net.eldatia.zjt.units.user_wrongs.adapter.UserWrongsExpandListAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.NestedExpandaleListView;
import cn.net.eldatia.zjt.widgets.NumberProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for two lists: point rows in the header's recycler (onLeftClick and
 * onRightClick) and group and child rows of the expandable list (the onGroup and onChild methods).
 */
public class UserWrongFragment extends Fragment implements UserWrongsChapterViewHolder.ErvOnItemClickListener, UserWrongsExpandListAdapter.UserWrongsItemOnClicklistener {

    @BindView(R.id.expand_list_view)
    NestedExpandaleListView expandListView;
    @BindView(R.id.fl_user_note_container)
    FrameLayout flUserNoteContainer;
    @BindView(R.id.elv_container)
    FrameLayout elvContainer;

    /**
     * Read from the "param1" and "param2" arguments and stay null when none are given; both feed
     * the CommonUtil lookups and every command's subject_key.
     */
    private String gradeKey;
    private String subjectKey;

    /**
     * Holds the header currently attached to the list, so a reload can remove it before inflating
     * a replacement.
     */
    private View chapterHeadView;

    /**
     * Assigned on the io thread inside loadWrongs, then read on the main thread by the subscriber
     * and by the header's click handlers.
     */
    private NoteChapterBean chapterBean;

    /**
     * Created on the first load and reused afterwards, with new question sets pushed into it.
     */
    private UserWrongsExpandListAdapter expandAdapter;
    /**
     * Replaced by a new instance each time a header is built; the point-row handlers resolve
     * positions against the latest one.
     */
    private UserWrongsChapterAdapter chapterAdapter;

    private UserWrongsActivity activity;

    /**
     * Created lazily from noItemText the first time the list is empty, then added to or removed
     * from elvContainer on each load.
     */
    private View emptyView;
    private String noItemText;

    /**
     * Filled by loadFontSizes, which must run before loadWrongs because the header styling reads
     * these values.
     */
    private int smallFontSize;
    private int titleFontSize;
    private int countFontSize;

    /**
     * Templates for the consolidated (left) and pending (right) commands. The header buttons store
     * their filled-in result back into these strings. The row handlers parse the current string
     * into a new object each time and never assign the result back.
     */
    private String consolidatedCmdType;
    private String consolidatedParam;
    private String pendingCmdType;
    private String pendingParam;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both keys stay null.
        if (getArguments() != null) {
            gradeKey = getArguments().getString("param1");
            subjectKey = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_note_zjt, null);
        // Binds the annotated view fields; this must happen before loadWrongs touches
        // expandListView or elvContainer.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a UserWrongsActivity, which supplies
        // topbarData and the context for every command.
        activity = (UserWrongsActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Font sizes come first because the header built in loadWrongs applies them.
        loadFontSizes();
        loadWrongs();
    }


    /**
     * Reads the empty text and both command templates from topbarData by dotted path, then runs
     * the two CommonUtil lookups on the io scheduler. The list is rebuilt in the main-thread
     * callback.
     */
    private void loadWrongs() {
        noItemText = JsonUtil.getStringByPath(activity.topbarData, "data.noitem");
        consolidatedCmdType = JsonUtil.getStringByPath(activity.topbarData, "data.wrongslist.btn_consolidated.cmd_listclick.cmdType");
        consolidatedParam = JsonUtil.getStringByPath(activity.topbarData, "data.wrongslist.btn_consolidated.cmd_listclick.param");
        // The "btn_pengding" path segment is used exactly as written.
        pendingCmdType = JsonUtil.getStringByPath(activity.topbarData, "data.wrongslist.btn_pengding.cmd_listclick.cmdType");
        pendingParam = JsonUtil.getStringByPath(activity.topbarData, "data.wrongslist.btn_pengding.cmd_listclick.param");

        Observable.create(new Observable.OnSubscribe<List<QuestionSetBean>>() {
            @Override
            public void call(Subscriber<? super List<QuestionSetBean>> subscriber) {
                List<QuestionSetBean> questionSets = CommonUtil.getQuestionSets(gradeKey, subjectKey);
                // chapterBean is assigned before onNext, so the callback can read it when the
                // result arrives.
                chapterBean = CommonUtil.getNoteChapter(gradeKey, subjectKey);
                subscriber.onNext(questionSets);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<QuestionSetBean>>() {
            @Override
            public void call(final List<QuestionSetBean> questionSets) {

                boolean showChapterItem = false;
                expandListView.removeAllViewsInLayout();

                // The header is only built when a chapter summary exists; otherwise only the
                // question sets are shown.
                if (chapterBean != null) {

                    // Removes the previous header on reload so headers do not pile up. Any header
                    // present is taken to be chapterHeadView.
                    if (expandListView.getHeaderViewsCount() > 0) {
                        expandListView.removeHeaderView(chapterHeadView);
                    }
                    chapterHeadView = View.inflate(activity, R.layout.view_chapter_head_wrong_zjt, null);

                    final LinearLayout headerLayout = (LinearLayout) chapterHeadView.findViewById(R.id.ll_chapter_lv0);
                    final EasyRecyclerView chapterRecycler = (EasyRecyclerView) chapterHeadView.findViewById(R.id.erv_chapter_lv1);
                    final TextView titleView = (TextView) chapterHeadView.findViewById(R.id.title);
                    final ImageView dotImage = (ImageView) chapterHeadView.findViewById(R.id.iv_dot);
                    final View bottomLine = chapterHeadView.findViewById(R.id.bottom_line);
                    bottomLine.setBackgroundColor(Style.themeA1);

                    LinearLayout containerLayout = (LinearLayout)chapterHeadView.findViewById(R.id.ll_container);
                    TextView tvLeftConsolidateView = (TextView)chapterHeadView.findViewById(R.id.tv_left_consolidate);
                    TextView tvLeftConsolidateUnitView = (TextView)chapterHeadView.findViewById(R.id.tv_left_consolidate_unit);
                    TextView tvLeftConsolidateCountView = (TextView)chapterHeadView.findViewById(R.id.tv_left_consolidate_count);
                    TextView tvRightConsolidateView = (TextView)chapterHeadView.findViewById(R.id.tv_right_consolidate);
                    TextView tvRightConsolidateUnitView = (TextView)chapterHeadView.findViewById(R.id.tv_right_consolidate_unit);
                    TextView tvRightConsolidateCountView = (TextView)chapterHeadView.findViewById(R.id.tv_right_consolidate_count);

                    LinearLayout leftConsolidateLayout = (LinearLayout)chapterHeadView.findViewById(R.id.ll_wrong_left_consolidate);
                    LinearLayout rightConsolidateLayout = (LinearLayout)chapterHeadView.findViewById(R.id.ll_wrong_right_consolidate);
                    NumberProgressBar npbConsolidate = (NumberProgressBar)chapterHeadView.findViewById(R.id.npb_consolidate);
                    containerLayout.setBackgroundColor(Style.white1);
                    titleView.setTextColor(Style.gray1);
                    titleView.setTextSize(titleFontSize);
                    tvLeftConsolidateView.setTextColor(Style.gray2);
                    tvLeftConsolidateView.setTextSize(smallFontSize);
                    tvLeftConsolidateUnitView .setTextColor(Style.gray2);
                    tvLeftConsolidateUnitView.setTextSize(smallFontSize);
                    tvLeftConsolidateCountView .setTextColor(Style.green1);
                    tvLeftConsolidateCountView.setTextSize(countFontSize);
                    tvRightConsolidateView.setTextColor(Style.gray2);
                    tvRightConsolidateView.setTextSize(smallFontSize);
                    tvRightConsolidateUnitView.setTextColor(Style.gray2);
                    tvRightConsolidateUnitView .setTextSize(smallFontSize);
                    tvRightConsolidateCountView.setTextColor(Style.red1);
                    tvRightConsolidateCountView.setTextSize(countFontSize);
                    // The left count is the consolidated total and the right count is the
                    // remainder; for example, wrong 10 and consolidate 4 show 4 and 6.
                    tvLeftConsolidateCountView.setText(chapterBean.consolidate+"");
                    tvRightConsolidateCountView.setText((chapterBean.wrong-chapterBean.consolidate)+"");
                    npbConsolidate.setUnreachedBarColor(Style.red1);
                    npbConsolidate.setReachedBarColor(Style.green1);
                    titleView.setText("章节练习");
                    leftConsolidateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The header buttons take sg_key and sp_key from the chapter's first
                            // point and store the updated template back into the field.
                            consolidatedParam = Pdu.dataPool.setValueByPath(consolidatedParam, "options.constructParam.sg_key", chapterBean.point.get(0).sg_key);
                            consolidatedParam = Pdu.dataPool.setValueByPath(consolidatedParam, "options.constructParam.sp_key", chapterBean.point.get(0).sp_key);
                            consolidatedParam = Pdu.dataPool.setValueByPath(consolidatedParam, "options.constructParam.subject_key", subjectKey);
                            Pdu.commandExecutor.execute(activity, consolidatedCmdType, consolidatedParam);
                        }
                    });
                    rightConsolidateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pendingParam = Pdu.dataPool.setValueByPath(pendingParam, "options.constructParam.sg_key", chapterBean.point.get(0).sg_key);
                            pendingParam = Pdu.dataPool.setValueByPath(pendingParam, "options.constructParam.sp_key", chapterBean.point.get(0).sp_key);
                            pendingParam = Pdu.dataPool.setValueByPath(pendingParam, "options.constructParam.subject_key", subjectKey);
                            Pdu.commandExecutor.execute(activity, pendingCmdType, pendingParam);
                        }
                    });

                    // Cast truncation gives whole percents, e.g. 4 of 10 is 40 and 1 of 3 is 33.
                    // Only 0 hides the consolidated side and only 100 hides the pending side. A
                    // value such as 199 of 200 becomes 99, so both sides stay visible.
                    int consolidatedPercent = (int) (chapterBean.consolidate*100.0f/chapterBean.wrong);
                    npbConsolidate.setProgress(consolidatedPercent);
                    if (consolidatedPercent == 0) {
                        leftConsolidateLayout.setVisibility(View.GONE);
                        rightConsolidateLayout.setVisibility(View.VISIBLE);
                    } else if (consolidatedPercent == 100) {
                        leftConsolidateLayout.setVisibility(View.VISIBLE);
                        rightConsolidateLayout.setVisibility(View.GONE);
                    } else {
                        leftConsolidateLayout.setVisibility(View.VISIBLE);
                        rightConsolidateLayout.setVisibility(View.VISIBLE);
                    }

                    // Toggles the chapter list and swaps the expand/collapse icon
                    headerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isShown is true only while the recycler and all its ancestors are
                            // visible and attached. A tap on a shown list collapses it with the
                            // add icon; otherwise it expands with the sub icon.
                            if (chapterRecycler.isShown()) {
                                Drawable addDrawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add, null);
                                addDrawable = DrawableUtil.tintDrawable(addDrawable, Style.themeA1);
                                dotImage.setImageDrawable(addDrawable);
                                bottomLine.setVisibility(View.INVISIBLE);
                                chapterRecycler.setVisibility(View.GONE);
                            } else {
                                Drawable subDrawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub, null);
                                subDrawable = DrawableUtil.tintDrawable(subDrawable, Style.themeA1);
                                dotImage.setImageDrawable(subDrawable);
                                bottomLine.setVisibility(View.VISIBLE);
                                chapterRecycler.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // A fresh adapter is built for every header and registered so that point-row
                    // taps reach onLeftClick and onRightClick.
                    chapterRecycler.setLayoutManager(new LinearLayoutManager(activity));
                    chapterAdapter = new UserWrongsChapterAdapter(activity, gradeKey);
                    chapterAdapter.setChapterClickListener(UserWrongFragment.this);
                    chapterRecycler.setAdapter(chapterAdapter);
                    chapterAdapter.clear();
                    chapterAdapter.addAll(chapterBean.point);
                    // With no points there is nothing to expand. The header stops responding to
                    // taps and shows a plain themed dot sized from 3dp instead of the add or sub
                    // icon.
                    if (chapterBean.point == null || chapterBean.point.size() == 0) {
                        headerLayout.setClickable(false);
                        Drawable circleDrawable = DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3.0F));
                        dotImage.setImageDrawable(circleDrawable);
                        bottomLine.setVisibility(View.INVISIBLE);
                    } else {
                        headerLayout.setClickable(true);
                        // chapterHeadView has not been added to the list yet, so isShown has no
                        // attached ancestor chain here and the add icon with a hidden bottom line
                        // is chosen.
                        if (chapterRecycler.isShown()) {
                            Drawable subDrawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub, null);
                            subDrawable = DrawableUtil.tintDrawable(subDrawable, Style.themeA1);
                            dotImage.setImageDrawable(subDrawable);
                            bottomLine.setVisibility(View.VISIBLE);
                        } else {
                            Drawable addDrawable = ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add, null);
                            addDrawable = DrawableUtil.tintDrawable(addDrawable, Style.themeA1);
                            dotImage.setImageDrawable(addDrawable);
                            bottomLine.setVisibility(View.INVISIBLE);
                        }
                    }

                    // The header is added only after it is fully configured. showChapterItem
                    // records its presence so the empty view is not shown.
                    expandListView.addHeaderView(chapterHeadView);
                    showChapterItem = true;
                }

                // The empty view appears only when there is neither a header nor any question set.
                // Any leftover header is dropped in that case.
                if (!showChapterItem && questionSets.size() == 0) {
                    if (expandListView.getHeaderViewsCount() > 0) {
                        expandListView.removeHeaderView(chapterHeadView);
                    }
                    if (emptyView == null) {
                        emptyView = CommonUtil.createEmptyView(noItemText);
                    }
                    // A child count of one is taken to mean only the list is in the container,
                    // which keeps the empty view from being added twice.
                    if (elvContainer.getChildCount() == 1) {
                        elvContainer.addView(emptyView);
                    }
                } else {
                    elvContainer.removeView(emptyView);
                }

                // On reloads, the existing adapter is set again after the header change so the
                // list rebuilds around the current headers, then it receives the new sets.
                if (expandAdapter == null) {
                    expandAdapter = new UserWrongsExpandListAdapter(activity, questionSets);
                    expandAdapter.setListener(UserWrongFragment.this);
                    expandListView.setAdapter(expandAdapter);
                } else {
                    expandListView.setAdapter(expandAdapter);
                    expandAdapter.setQuestionSets(questionSets);
                    expandAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Derives the three text sizes from SkbApp.style using base values 20, 30 and 40, used for
     * labels, the title and the counts.
     */
    private void loadFontSizes() {
        smallFontSize = SkbApp.style.fontsize(20, false);
        titleFontSize = SkbApp.style.fontsize(30, false);
        countFontSize = SkbApp.style.fontsize(40, false);
    }

    /**
     * Resolves the tapped point from the current chapterAdapter and adds its key as "point"
     * together with sg_key, sp_key and subject_key. The template must contain
     * options.constructParam.
     */
    @Override
    public void onLeftClick(View view, int position) {
        PointBean pointBean = chapterAdapter.getItem(position);
        JSONObject jsonObject = JsonUtil.parseJsonObject(consolidatedParam);
        JSONObject jsonObject1 = jsonObject.getJSONObject("options").getJSONObject("constructParam");
        jsonObject1.put("point", pointBean.key);
        jsonObject1.put("sg_key", pointBean.sg_key);
        jsonObject1.put("sp_key", pointBean.sp_key);
        jsonObject1.put("subject_key", subjectKey);
        Pdu.commandExecutor.execute(activity, consolidatedCmdType, jsonObject.toJSONString());
    }

    /**
     * The same as onLeftClick but built from the pending template and sent as the pending command.
     */
    @Override
    public void onRightClick(View view, int position) {
        PointBean pointBean = chapterAdapter.getItem(position);
        JSONObject jsonObject = JsonUtil.parseJsonObject(pendingParam);
        JSONObject jsonObject1 = jsonObject.getJSONObject("options").getJSONObject("constructParam");
        jsonObject1.put("point", pointBean.key);
        jsonObject1.put("sg_key", pointBean.sg_key);
        jsonObject1.put("sp_key", pointBean.sp_key);
        jsonObject1.put("subject_key", subjectKey);
        Pdu.commandExecutor.execute(activity, pendingCmdType, jsonObject.toJSONString());
    }

    /**
     * A question set of type "cs" is identified by its no and any other type by its source_no;
     * type must be non-null for the comparison.
     */
    @Override
    public void onGroupLeftClick(View view, int groupPosition) {
        QuestionSetBean questionSetBean = expandAdapter.getQuestionSet(groupPosition);
        JSONObject jsonObject = JsonUtil.parseJsonObject(consolidatedParam);
        JSONObject jsonObject1 = jsonObject.getJSONObject("options").getJSONObject("constructParam");
        if (questionSetBean.type.equals("cs")) {
            jsonObject1.put("qsid", questionSetBean.no);
        } else {
            jsonObject1.put("qsid", questionSetBean.source_no);
        }
        jsonObject1.put("sg_key", questionSetBean.sg_key);
        jsonObject1.put("sp_key", questionSetBean.sp_key);
        jsonObject1.put("subject_key", subjectKey);
        Pdu.commandExecutor.execute(activity, consolidatedCmdType, jsonObject.toJSONString());
    }

    /**
     * The pending group action always sends source_no as qsid, whatever the set's type.
     */
    @Override
    public void onGroupRightClick(View view, int groupPosition) {
        QuestionSetBean questionSetBean = expandAdapter.getQuestionSet(groupPosition);
        JSONObject jsonObject = JsonUtil.parseJsonObject(pendingParam);
        JSONObject jsonObject1 = jsonObject.getJSONObject("options").getJSONObject("constructParam");
        jsonObject1.put("qsid", questionSetBean.source_no);
        jsonObject1.put("sg_key", questionSetBean.sg_key);
        jsonObject1.put("sp_key", questionSetBean.sp_key);
        jsonObject1.put("subject_key", subjectKey);
        Pdu.commandExecutor.execute(activity, pendingCmdType, jsonObject.toJSONString());
    }

    /**
     * A tapped volume is identified as qvid by its no, along with its own sg_key and sp_key.
     */
    @Override
    public void onChildLeftClick(View view, int groupPosition, int childPosition) {
        QuestionVolumeBean questionVolumeBean = expandAdapter.getQuestionVolume(groupPosition, childPosition);
        JSONObject jsonObject = JsonUtil.parseJsonObject(consolidatedParam);
        JSONObject jsonObject1 = jsonObject.getJSONObject("options").getJSONObject("constructParam");
        jsonObject1.put("qvid", questionVolumeBean.no);
        jsonObject1.put("sg_key", questionVolumeBean.sg_key);
        jsonObject1.put("sp_key", questionVolumeBean.sp_key);
        jsonObject1.put("subject_key", subjectKey);
        Pdu.commandExecutor.execute(activity, consolidatedCmdType, jsonObject.toJSONString());
    }

    /**
     * Mirrors onChildLeftClick with the pending template and command.
     */
    @Override
    public void onChildRightClick(View view, int groupPosition, int childPosition) {
        QuestionVolumeBean questionVolumeBean = expandAdapter.getQuestionVolume(groupPosition, childPosition);
        JSONObject jsonObject = JsonUtil.parseJsonObject(pendingParam);
        JSONObject jsonObject1 = jsonObject.getJSONObject("options").getJSONObject("constructParam");
        jsonObject1.put("qvid", questionVolumeBean.no);
        jsonObject1.put("sg_key", questionVolumeBean.sg_key);
        jsonObject1.put("sp_key", questionVolumeBean.sp_key);
        jsonObject1.put("subject_key", subjectKey);
        Pdu.commandExecutor.execute(activity, pendingCmdType, jsonObject.toJSONString());
    }
}
