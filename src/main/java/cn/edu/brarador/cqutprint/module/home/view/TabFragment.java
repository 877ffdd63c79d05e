/*
 * Runs a bottom tab bar whose tabs are found by name in an inflated layout, and turns a tab click
 * into icon and colour changes plus a callback. onCreate sizes the state from the static tab count
 * and registers a local receiver. onCreateView collects the views, and onStart and onResume attach
 * the click handlers. A click on an unselected tab selects it, resets every other tab and calls
 * the listener at the same index, so listeners must be added in tab order. A fourth tab is shown
 * or hidden from the app's system config, and an intent extra can select that tab on start.
 */
package cn.edu.brarador.cqutprint.module.home.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.di.application.AppApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment带4个tab的tab组件
 */
public class TabFragment extends Fragment{

    /**
     * tvs, ivs and tabs are index-aligned: entry i of each belongs to tab i+1 in the layout.
     */
    private List<TextView> tvs;
    private List<ImageView> ivs;
    private List<LinearLayout> tabs;

    public List<onTabClickListener> getListeners() {
        return listeners;
    }

    /**
     * Index i must hold the callback for tab i; a click on a tab with no listener at its index
     * throws IndexOutOfBoundsException.
     */
    private List<onTabClickListener> listeners =new ArrayList<>();
    private int[] imagesSelect;
    private  int[] imagesNormal;
    /**
     * Static, so one value is shared by all instances; setTabNum only affects fragments whose
     * onCreate runs afterwards, and it must stay between 1 and 4 to fit checks[0] and the
     * four-entry icon arrays.
     */
    private static int tabNum=4;
    public static int getTabNum() {
        return tabNum;
    }

    public static void setTabNum(int tabNum) {
        TabFragment.tabNum = tabNum;
    }

    /**
     * One selection flag per tab; a click leaves exactly one flag true.
     */
    private boolean[] checks ;
    private int textSel= R.color.theme;
    private int textNor = R.color.navigation_text_color_n;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate and unregistered in onDestroy, so it stays active
        // across view recreation.
        IntentFilter filter = new IntentFilter();
        filter.addAction("HAS_MSG");
        filter.addAction("HAS_NO_MSG");
        broadcastReceiver = new MyBroadcastReceiver();
        //注册广播
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);

        initTab(tabNum);
    }
    /**
     * Only allocates the lists and arrays; the views are added later in onCreateView. Tab 0 starts
     * flagged as selected, so clicking it first does nothing.
     */
    private void initTab(int i) {
        ivs=new ArrayList<>();
        tvs=new ArrayList<>();
        tabs=new ArrayList<>();
        checks = new boolean[i];
        checks[0]=true;
        imagesNormal=new int[]{
                R.mipmap.ic_home_tab_main_n, R.mipmap.ic_home_library_n,
                R.mipmap.ic_home_tab_personal_n, R.mipmap.school_center_unchecked
        };
        imagesSelect=new int[]{
                R.mipmap.ic_home_tab_main_p, R.mipmap.ic_home_library_p,
                R.mipmap.ic_home_tab_personal_p, R.mipmap.school_center_checked
        };
    }

    /**模拟点击第几个tab
     * @param i
     */
    public void performClick(int i){
        // Goes through the tab's own click listener, so it takes the same selection path as a user
        // tap and only acts after onStart has attached the handlers.
        if (i<tabNum&&tabs!=null){
            tabs.get(i).performClick();
        }
    }

    /** 控制按钮状态
     * @param i 第几个tab
     * @param choose 该tab是否选中
     */
    public void reset(int i,boolean choose){
        // Changes only the background drawable; it does not touch checks, the image set by clicks
        // or the text colour.
        if (choose)
        ivs.get(i).setBackgroundResource(imagesSelect[i]);
        else
            ivs.get(i).setBackgroundResource(imagesNormal[i]);
    }

    /**
     * Resolves a view id from its name at run time, which lets the loop below build names such as
     * tab1 to tab4.
     */
    private   int  getId(String name){

        return getActivity().getResources().getIdentifier(name,"id",getActivity().getPackageName());
    }
    private int getColor(int color){
        return getResources().getColor(color);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No parent is passed, so the root view gets no layout params from the container.
        View v= inflater.inflate(R.layout.fragment_tab_layout,null);

        // Clearing first keeps indices aligned when the view is inflated again, instead of
        // appending a second set after the first.
        ivs.clear();
        tvs.clear();
        tabs.clear();
        for (int i=0;i<tabNum;i++){
            ivs.add((ImageView) v.findViewById(getId("imageView"+(i+1))));
            tvs.add((TextView) v.findViewById(getId("textView"+(i+1))));
            tabs.add((LinearLayout) v.findViewById(getId("tab"+(i+1))));
        }
        // With no system config the fourth tab keeps whatever visibility the layout gives it.
        if (AppApplication.get(getContext()).getAppComponent().getApiContentManager().getSystemCofig()!=null){
            if(AppApplication.get(getContext()).getAppComponent().getApiContentManager().getSystemCofig().getListFunctions().contains("educate_center")){
                ((LinearLayout) v.findViewById(getId("tab4"))).setVisibility(View.VISIBLE);
            }else {
                ((LinearLayout) v.findViewById(getId("tab4"))).setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Same visibility rule as onCreateView, applied to the current view; it needs getView to be
     * non-null, so call it only while the view exists.
     */
    public void setTabsShow() {
        if (AppApplication.get(getContext()).getAppComponent().getApiContentManager().getSystemCofig()!=null){
            if(AppApplication.get(getContext()).getAppComponent().getApiContentManager().getSystemCofig().getListFunctions().contains("educate_center")){
                ((LinearLayout) getView().findViewById(getId("tab4"))).setVisibility(View.VISIBLE);
            }else {
                ((LinearLayout) getView().findViewById(getId("tab4"))).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // With tabNum 0 no handlers are attached, but the intent check below still runs.
        if (tabNum>0){
            for (int i=0;i<tabNum;i++){
                final int index=i;
                if (tabs.get(i)!=null)
                tabs.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the already selected tab is ignored, so its listener is not
                        // called twice in a row.
                        if (!checks[index]) {
                            checks[index] = true;
                            ivs.get(index).setImageResource(imagesSelect[index]);
                            tvs.get(index).setTextColor(getColor(textSel));
                            // Resets every tab below the clicked one, then every tab above it; for
                            // example, clicking index 2 of 4 resets index 1 and 0, then index 3.
                            int j = index;
                            while (j > 0) {
                                j--;
                                checks[j] = false;
                                ivs.get(j).setImageResource(imagesNormal[j]);
                                tvs.get(j).setTextColor(getColor(textNor));
                            }
                            j = index;
                            while (j < tabNum - 1) {
                                j++;
                                checks[j] = false;
                                ivs.get(j).setImageResource(imagesNormal[j]);
                                tvs.get(j).setTextColor(getColor(textNor));
                            }

                            listeners.get(index).onclick();
                        }
                    }
                });

            }
        }
        // An extra "to" of 3 selects the fourth tab once the handlers exist; a missing extra reads
        // as 0 and selects nothing.
        if(getActivity().getIntent().getIntExtra("to",0)==3){
            Log.i("通知","执行了吗===");
            performClick(3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches the same handlers again, replacing the ones set in onStart, since a view holds
        // one click listener at a time.
        for (int i=0;i<tabNum;i++){
            final int index=i;
            if (tabs.get(i)!=null)
                tabs.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checks[index]) {
                            checks[index] = true;
                            ivs.get(index).setImageResource(imagesSelect[index]);
                            tvs.get(index).setTextColor(getColor(textSel));
                            int j = index;
                            while (j > 0) {
                                j--;
                                checks[j] = false;
                                ivs.get(j).setImageResource(imagesNormal[j]);
                                tvs.get(j).setTextColor(getColor(textNor));
                            }
                            j = index;
                            while (j < tabNum - 1) {
                                j++;
                                checks[j] = false;
                                ivs.get(j).setImageResource(imagesNormal[j]);
                                tvs.get(j).setTextColor(getColor(textNor));
                            }

                            listeners.get(index).onclick();
                        }
                    }
                });

        }
    }

    @Override
    public void onDestroy() {
        //注销广播
        if (broadcastReceiver != null) {
            // Unregisters only when onCreate has created the receiver.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    //添加监听事件
    public void addListener(onTabClickListener l){
        // Each added listener takes the next tab index, so the order of calls decides which tab
        // triggers which callback.
        if (listeners!=null)
            listeners.add(l);
    }
    //布局监听事件
    public  interface onTabClickListener{
        public void onclick();
    }

    private boolean has_msg = false;

    private MyBroadcastReceiver broadcastReceiver = null;

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
