/*
 * Shows a course's videos as an expandable list, marks the entry whose id matches a selected id as
 * playing, and forwards play taps to a host listener. newInstance stores the list JSON, a title
 * JSON used for labels and the selected id; onCreate reads them back. The first onCreateView
 * inflates, binds views and either builds the adapter or shows an empty view. The adapter calls
 * back through onGroupPlay or onChildPlay, which reset every btnPlayIsUsed flag so only the tapped
 * entry stays marked, refresh the list, then call the PlayBtnListener given to setPlayBtnListener.
 */
package cn.net.eldatia.zjt.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.model.UserCourseVodDetailBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_course_vod.adapter.UserCourseVodDetailExpandListAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import java.util.List;

/**
 * @title 用户课程vod
 */
public class UserCourseVodListDetailFragment extends Fragment implements UserCourseVodDetailExpandListAdapter.PlayBtnListener {
    /**
     * param1 is the list JSON, param2 the title JSON, param3 the selected id.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String dataJson;
    /**
     * A JSON string; the adapter receives it and the empty view reads its "noitem" text.
     */
    private String title;
    private String selectedId;
    @BindView(R.id.no_item)
    FrameLayout fl_no_item;
    private Activity activity;
    private UserCourseVodDetailExpandListAdapter adapter;
    private View noItemView;
    /**
     * Must be set before any play tap, since both play callbacks call it without a null check.
     */
    private PlayBtnListener playBtnListener;
    /**
     * The same list instance goes to the adapter, so flag changes made here show after
     * notifyDataSetChanged.
     */
    private List<UserCourseVodDetailBean> detailBeanList;
    private View rootView;
    @BindView(R.id.elv_vod)
    ExpandableListView elvVod;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;

    public static UserCourseVodListDetailFragment newInstance(String param1, String param2, String param3) {
        UserCourseVodListDetailFragment fragment = new UserCourseVodListDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            dataJson = getArguments().getString(ARG_PARAM1);
            title = getArguments().getString(ARG_PARAM2);
            selectedId = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and fills the list once; later calls reuse the cached view after removing it
        // from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_course_vod_list_detail_zjt, null);
            ButterKnife.bind(this, rootView);

            loadList();
            setContainerBackground();

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                LogUtil.logVerbose("loadingPage已经不为空了: parent: " + parent.getClass().getSimpleName());
            }
            CommonUtil.removeFromParent(rootView);

        }
        // Re-assigns the bound fields on every call, including the reuse path.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * 设置内容区域颜色
     */
    private void setContainerBackground() {
        flContainer.setBackgroundColor(Style.white1);
    }


    /**
     * An empty dataJson shows the no-item view; any other value is parsed as an array of detail
     * beans.
     */
    private void loadList() {
        //加载列表
        if (!dataJson.equals("")) {
            detailBeanList = JsonUtil.parseJsonArray(dataJson).toJavaList(UserCourseVodDetailBean.class);

            //选中
            int groupPosition=-1;
            // Type 1 groups match by their own id and end the scan; other groups match by a child
            // id. The child loop's break leaves only that group, so groupPosition ends on the last
            // group with a matching child. Example: selectedId "42", group 1 holding a child "42"
            // flags that child and sets groupPosition to 1.
            for(int i=0;i<detailBeanList.size();i++) {
                UserCourseVodDetailBean vodDetailBean = detailBeanList.get(i);
                if (vodDetailBean.type == 1) {
                    if (selectedId.equals(vodDetailBean.id)) {
                        vodDetailBean.btnPlayIsUsed = true;
                        break;
                    }
                } else {
                    if (vodDetailBean.child != null) {
                        for (int j = 0; j < vodDetailBean.child.size(); j++) {
                            UserCourseVodDetailBean.ChildBean childBean = vodDetailBean.child.get(j);
                            if (selectedId.equals(childBean.id)) {
                                childBean.btnPlayIsUsed=true;
                                groupPosition=i;
                                break;
                            }
                        }
                    }
                }
            }
            adapter = new UserCourseVodDetailExpandListAdapter(detailBeanList,  activity,  title);
            elvVod.setAdapter(adapter);
            adapter.setPlayBtnListener(this);
            // Only a child match expands its group; a type 1 match leaves every group collapsed.
            if (groupPosition != -1) {

                elvVod.expandGroup(groupPosition);
            }

        } else {
            //没有数据
            noItemView = CommonUtil.createEmptyView(JsonUtil.getStringByPath(JsonUtil.parseJsonObject(title), "noitem"));
            // Empty-state text is taken from the "noitem" key of the title JSON.
            fl_no_item.addView(noItemView);
            fl_no_item.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Marks only the tapped group: for 4 groups and groupPosition 2, group 2 becomes true and
     * groups 0, 1 and 3 false, and every child of type 2 groups is cleared.
     */
    @Override
    public void onGroupPlay(int groupPosition, String detail_id) {
        // item title点击播放
        for (int i = 0; i < detailBeanList.size(); i++) {
            UserCourseVodDetailBean bean=detailBeanList.get(i);
            if (i==groupPosition){
                bean.btnPlayIsUsed=true;
            }else{
                bean.btnPlayIsUsed=false;
            }

            if (bean.type==2&&bean.child!=null){

                for (int j = 0; j < bean.child.size(); j++) {
                    UserCourseVodDetailBean.ChildBean childBean=bean.child.get(j);
                    childBean.btnPlayIsUsed=false;
                }
            }

        }

        // The list is refreshed before the host is told, and the bean passed on is read back from
        // the adapter at the same position.
        adapter.notifyDataSetChanged();
        UserCourseVodDetailBean parentDetail = adapter.getDetail(groupPosition);
        playBtnListener.onGroupPlayRequested(parentDetail,detail_id);
    }

    /**
     * Clears every group flag and marks only the child at (groupPosition, childPosition); children
     * of groups not of type 2 are left unchanged.
     */
    @Override
    public void onChildPlay(int groupPosition, int childPosition, String detailId) {
        for (int i = 0; i < detailBeanList.size(); i++) {
            UserCourseVodDetailBean bean = detailBeanList.get(i);
            bean.btnPlayIsUsed=false;
            if (bean.type == 2) {
                if (bean.child != null) {
                    for (int j = 0; j < bean.child.size(); j++) {
                        UserCourseVodDetailBean.ChildBean childBean = bean.child.get(j);
                        if (groupPosition==i&&childPosition==j){
                            childBean.btnPlayIsUsed=true;
                        }else {
                            childBean.btnPlayIsUsed=false;
                        }
                    }
                }

            }
        }
        adapter.notifyDataSetChanged();
        UserCourseVodDetailBean.ChildBean childDetail = adapter.getChildDetail(groupPosition, childPosition);
        playBtnListener.onChildPlayRequested(childDetail,detailId);
    }

    public void setPlayBtnListener(PlayBtnListener playBtnListener) {
        this.playBtnListener = playBtnListener;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;

    }


    /**
     * Implemented by the host to start playback for the chosen group bean or child bean with its
     * detail id.
     */
    public interface PlayBtnListener {
        void onGroupPlayRequested(UserCourseVodDetailBean detailBean, String detail_id);

        void onChildPlayRequested(UserCourseVodDetailBean.ChildBean childDetail, String detail_id);
    }
}
