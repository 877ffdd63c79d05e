/*
 * Base for unit screens. onCreate runs the IBaseView hooks in a fixed order: extras go to
 * initData, the layout is inflated and bound, the status bar is styled, then initViews and
 * initListeners run. waitForDataThenConstruct calls constructUnitData at once when ZJTManager's
 * DP_UPDATA flag is set. Otherwise a background thread waits for the flag and posts to
 * dataHandler, so construction runs back on the handler's thread. onResume reapplies the stored
 * dark-mode setting each time the screen returns.
 */
package cn.net.eldatia.zjt.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.LayoutRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitActivity;
import cn.net.eldatia.zjt.utils.ScreenUtils;
import cn.net.eldatia.zjt.utils.StatusBarDarkUtil;

import com.jaeger.library.StatusBarUtil;

public abstract class BaseActivity extends BaseUnitActivity implements IBaseView {

    protected View contentView;
    public Context context;
    public Activity activity;
    public FrameLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context= this;
        activity=this;
        // initData runs before any layout exists, so it can only read the extras; getExtras
        // returns null when the intent carries none.
        initData(getIntent().getExtras());
        setLayout(getLayoutId());
        // Only the "coupon_my" unit looks up the progress layout. For every other unit,
        // progressLayout stays null. It is looked up before initListeners, which may build the
        // page at once.
        if (unit.unitKey.equals("coupon_my")) {
            progressLayout= (FrameLayout) findViewById(R.id.fl_progress);
        }

        setupStatusBar();
        initViews(savedInstanceState, contentView);
        initListeners();
    }

    // 在子线程中等待数据更新完成，然后通知主线程构造页面
    Runnable waitDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Spins without sleeping, rereading the singleton's DP_UPDATA on every pass until it
            // turns true.
            while (!ZJTManager.getInstance().DP_UPDATA){}
            Message message=new Message();
            dataHandler.sendMessage(message);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            constructUnitData();
        }
    };

    public void waitForDataThenConstruct(){

        if (!ZJTManager.getInstance().DP_UPDATA) {
            Log.e("BaseActivity", "onConstructUnitData:数据没万   异步等待");
            new Thread(waitDataRunnable).start();
        }else {
            Log.e("BaseActivity", "onConstructUnitData:数据完成  准备构造");
            constructUnitData();
        }
    }

    protected void setLayout(@LayoutRes int layoutId) {
        // Inflated with no parent and then set as content. ButterKnife.bind must follow
        // setContentView so it can find the bound views.
        contentView = LayoutInflater.from(this).inflate(layoutId, null);
        setContentView(contentView);
        ButterKnife.bind(this);
    }
    
    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT>=23) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
            StatusBarDarkUtil.setStatusBarDark(this, true);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
        }

    }
    

    @Override
    protected void onResume() {
        // Read on every resume, so a changed "isDark" value in the "config" preferences takes
        // effect when the user returns.
        boolean isDark = getSharedPreferences("config", MODE_PRIVATE).getBoolean("isDark", false);
        ScreenUtils.applyDarkMode(this,isDark);
        super.onResume();
    }
}
