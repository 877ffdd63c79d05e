/*
 * Base class for the fragments in the parse activity. It runs the subclass's lazyLoad only once
 * both the view is created and the user can see the page, whichever comes second, and
 * onActivityCreated also calls loadData every time. It keeps the root view across onCreateView
 * calls and requires an ExerParseActivity host.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.ui.base.BaseFragment;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerParseActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

/**
 * 解析答题页的 fragment 基类
 */

public abstract class ExerParseBaseFragment extends BaseFragment {
    /**
     * These two flags are the lazy-load preconditions; isLazyLoaded keeps lazyLoad to one run
     * unless it is forced.
     */
    protected   boolean isVisibleToUser;
    protected   boolean isViewCreated;
    protected   boolean isDataLoaded;
    protected   boolean isLazyLoaded; // 用来标记是否已经懒加载过
    public  boolean isPageSelected;
    // 当前颜色模式
    public String colorWay;
    protected View rootView;
    protected ExerParseActivity parseActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The color mode is read from the app style when the activity is created, so later changes
        // to the mode do not update it.
        colorWay = SkbApp.style.getColorWay();
        isViewCreated = true;
        // tryLazyLoad runs before loadData, so a page that is already visible has lazyLoad run
        // first.
        tryLazyLoad();
        loadData();
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser) {
        LogUtil.logInfo("fragment可见状态"+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser=isVisibleToUser;
        tryLazyLoad();
    }


    /**
     * 把调用的数据请求，放到lazyLoad（）中
     * return fasle 还未初始化完毕  true 初始化完毕
     */
    public   boolean tryLazyLoad() {
       return tryLazyLoad(false);
    }

    /**
     * return fasle 还未初始化完毕  true 初始化完毕
     * @param isDynamic  为true时强制重新懒加载
     */
    public   boolean tryLazyLoad(boolean isDynamic) {
        // Passing isDynamic=true runs lazyLoad again even after a load, but only while visible and
        // after the view exists; otherwise it returns false and the load waits for the missing
        // condition.
        if (isVisibleToUser && isViewCreated && (!isLazyLoaded||isDynamic)) {  // 加载时懒加载
            lazyLoad();
            isLazyLoaded=true;
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused. On reuse it is detached from its old parent first,
        // because Android refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView=createView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent!=null) {
                LogUtil.logVerbose("loadingPage已经不为空了: parent: "+parent.getClass().getSimpleName());
            }
            CommonUtil.removeFromParent(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an ExerParseActivity throws ClassCastException here.
        parseActivity = (ExerParseActivity) context;
    }

    /**
     * tip:只加载当前可见页面的 非常重要！
     */
    public abstract   void lazyLoad();
    /**
     * 初始化view
     */
    protected abstract View createView();

    /**
     * 加载数据  外界可以调用
     */
    public abstract  void loadData();
}
