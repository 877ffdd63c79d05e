package cn.net.eldatia.zjt.units.exer_doexercise.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.net.eldatia.zjt.ui.base.BaseFragment;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerDoexerciseActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;

/**
 * 答题页的 fragment 基类. A page builds its content (initContent) once, when its view exists
 * (created) and it is shown to the user (enabled); refreshData builds a page set for refresh that
 * has not been built yet.
 */
public abstract class ExerBaseFragment extends BaseFragment {
    protected ExerDoexerciseActivity activity;
    protected View rootView;
    protected boolean created;
    protected boolean enabled;
    protected boolean contentLoaded;
    public boolean needRefresh;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ExerDoexerciseActivity.
        activity = (ExerDoexerciseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused after being taken out of its old parent.
        if (rootView == null) {
            rootView = createView();
        } else {
            CommonUtil.removeFromParent(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        loadData();
        initContent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        enabled = isVisibleToUser;
        if (isVisibleToUser) {
            initContent();
        }
    }

    /**
     * Builds the content if needRefresh was set and it is not built yet; a page not shown now
     * builds when shown.
     */
    public void refreshData() {
        if (needRefresh) {
            needRefresh = false;
            initContent();
        }
    }

    protected abstract View createView();

    /**
     * 加载数据  外界可以调用
     */
    public abstract void loadData();

    /**
     * Builds the page's content; does nothing until created and enabled, and only once.
     */
    public abstract void initContent();
}
