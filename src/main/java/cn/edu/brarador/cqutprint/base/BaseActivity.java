/*
 * Base activity shared by the app's screens: onCreate configures the window, injects dependencies
 * from the application component, sets the subclass layout, styles the system bars according to
 * the concrete subclass, registers with the event bus and finally calls the subclass initView.
 * Loading and file-upload dialogs are kept as fragments, the loading one found by the tag
 * "LoadingDialog", so show and close calls from any subclass act on the same dialog. onResume may
 * lay an ad overlay over the content when a stored timestamp is old enough, and onDestroy
 * unregisters from the bus and clears input-method references to the activity.
 */
package cn.edu.brarador.cqutprint.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.UserManager;
import cn.edu.brarador.cqutprint.api.domain.config.SystemConfig;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.di.application.AppApplication;
import cn.edu.brarador.cqutprint.module.ad.domain.UserAdAction;
import cn.edu.brarador.cqutprint.module.home.view.DailyTaskActivity;
import cn.edu.brarador.cqutprint.module.home.view.GuideLauchActivity;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import cn.edu.brarador.cqutprint.module.login.view.LoginActivity2;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ZxingCaptureActivity;
import cn.edu.brarador.cqutprint.uilib.TopBar;
import cn.edu.brarador.cqutprint.uilib.dialog.FileUploadDialog;
import cn.edu.brarador.cqutprint.uilib.dialog.LoadingDialog;
import cn.edu.brarador.cqutprint.utils.AdUtil;
import cn.edu.brarador.cqutprint.utils.ColorUtil;
import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.utils.ToastUtils;
import cn.edu.brarador.cqutprint.viewmodels.FileUploadStatus;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusEvent;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.smarx.notchlib.NotchScreenManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zackratos.ultimatebarx.library.UltimateBarX;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Retrofit;

import rx.Subscription;

/**
 * Subclasses provide the layout id and initView; everything else here is shared setup and helpers
 * they may call or override.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * Values accepted by setBackMode; backMode starts at 0, which matches neither, so the default
     * back handling runs until a subclass opts in.
     */
    protected static final int BACK_MODE_2COUNT = 1;
    protected static final int BACK_MODE_DIALOG = 2;

    private int color;
    // 布局
    private ConstraintLayout ad_framelayout;


    /**
     * Back presses counted by exitByCount; a background thread sets it back to 0 two seconds after
     * a first press.
     */
    protected int backCount = 0;
    protected int backMode = 0;

    /**
     * The injected fields are filled by setupActivityComponent before the layout is set, so a
     * subclass can already use them in initView.
     */
    @Inject
    public Context mContext;
    @Inject
    public Retrofit retrofit;

    @Inject
    public SharedPreferencesUtil mSharedPreferencesUtil;
    /**
     * Support fragment manager, assigned in onCreate right after the layout is set; changeFragment
     * and switchFragment use it.
     */
    public FragmentManager fm;
    @Inject
    public ToastUtils mToastUtil;
    @Inject
    public ApiContentManager apiContentManager;
    @Inject
    protected DbManager dbManager;


    /**
     * Looked up lazily by initTopBar from R.id.toptop_bar.
     */
    protected TopBar mtopBar;
    /**
     * Last loading dialog created; closeProgressDialog dismisses it only when no fragment is found
     * under the "LoadingDialog" tag.
     */
    private LoadingDialog loadingDialog;
    /**
     * Single upload dialog instance; it stays non-null while in use and is reset to null by
     * closeFileProcessDialog, so the next show builds a new one.
     */
    private FileUploadDialog fileUploadDialog = null;

    @Inject
    protected UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this stays
        // ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //禁止横屏
        // Every screen except the main one slides in from the right.
        if (!(this instanceof MainNewActivity))
            overridePendingTransition(R.anim.activity_default_anim_right_in,R.anim.activity_default_anim_right_out);
        if (this instanceof ZxingCaptureActivity) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Replaces the pan mode set above, so this screen resizes when the soft keyboard opens.
        if (this instanceof MyFragmentActivity) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // Injection happens before setContentView and initView; moving it later would leave the
        // injected fields null during setup.
        setupActivityComponent();
        setContentView(getLayoutResouceId());
        fm = getSupportFragmentManager();
        if (this instanceof LoginActivity2) {
            // Passes the saved state to the share SDK's fetchAuthResultWithBundle for the login
            // screen only; all four listener callbacks are left empty.
            UMShareAPI.get(BaseActivity.this).fetchAuthResultWithBundle(this, savedInstanceState, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {

                }
            });

        }
        // Splash and guide screens run full screen and may draw into the notch; all other screens
        // get a colored status bar.
        if (this instanceof SplashActivity || this instanceof GuideLauchActivity) {
            //隐藏标题栏和状态栏
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {

                actionBar.hide();

            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            NotchScreenManager.getInstance().setDisplayInNotch(this);

        } else {
            // Status bar color and icon tone depend on the screen: the home background with
            // light(false) on the main screen, the sky color on the daily task screen, white on
            // every other one.
            if (this instanceof MainNewActivity) {
                UltimateBarX.create(UltimateBarX.STATUS_BAR).bgColor(ColorUtil.getColor(this, R.color.home_bg)).fitWindow(true).light(false).apply(this);
            }else if(this instanceof DailyTaskActivity){
                UltimateBarX.create(UltimateBarX.STATUS_BAR).bgColor(ColorUtil.getColor(this, R.color.sky_color)).fitWindow(true).light(true).apply(this);
            }
            else {

                UltimateBarX.create(UltimateBarX.STATUS_BAR).bgColor(ColorUtil.getColor(this, R.color.white)).fitWindow(true).light(true).apply(this);
            }


            // The navigation bar is painted white when the insets show it is present and made
            // transparent otherwise; the callback can run again each time insets are applied.
            isNavigationBarExist(this, (isNavigationBarExist, navigationHeight) -> {
                if (isNavigationBarExist) {
                    UltimateBarX.create(UltimateBarX.NAVIGATION_BAR).bgColor(ColorUtil.getColor(this, R.color.white)).light(true).apply(this);
                } else {
                    UltimateBarX.create(UltimateBarX.NAVIGATION_BAR).transparent().apply(this);
                }
            });
        }

        // Registration here is paired with unregister in onDestroy; onLogoutEvent only receives
        // events while the activity is registered.
        Bus.getDefault().setStrictMode(true).register(this);

        // initView runs last, after injection, layout, fragment manager and bar styling are in
        // place.
        initView();


    }
    /**
     * Callback for isNavigationBarExist, given whether the bar is present and the bottom inset in
     * pixels.
     */
    interface OnNavigationStateListener {
        void onNavigationState(boolean isNavigationBarExist, int navigationHeight);
    }
    /**
     * 导航栏是否存在监听
     *
     * @param listener 监听事件必须传入，否则监听无效
     */
    public static void isNavigationBarExist(@NonNull Activity activity, @Nullable OnNavigationStateListener listener) {
        // Compares the window's bottom system inset with the navigation bar height each time
        // insets are applied. Example: with a height of 126 px, an inset of 126 reports true with
        // 126, an inset of 0 reports false with 0, and an inset of 300 is larger than the height
        // and is not reported at all. Below API 20 no listener is installed and the callback never
        // fires.
        if (activity == null) {
            return;
        }

        //获得导航栏高度
        int navigationHeight = getNavigationHeight(activity);

        //WindowInsets 回调从 API 20 起可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Setting this listener replaces any earlier insets listener on the decor view; the
            // insets are returned unchanged so normal dispatch continues.
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                boolean isNavigationBarExist = false;
                int insetsSystemWindowInsetBottom = 0;
                if (insets != null) {
                    insetsSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    isNavigationBarExist = insetsSystemWindowInsetBottom == navigationHeight;
                }
                if (listener != null && insetsSystemWindowInsetBottom <= navigationHeight) {
                    listener.onNavigationState(isNavigationBarExist, insetsSystemWindowInsetBottom);
                }
                return insets;
            });
            return;
        }
        return;
    }

    /**
     * 获得导航栏高度(虚拟按键高度)
     */
    public static int getNavigationHeight(@Nullable Context context) {
        // Reads the platform's navigation_bar_height dimension by name; returns 0 for a null
        // context or when the resource is not found, so callers get 0 when no size is known.
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    @Override
    public Context getContext() {
        // BaseView callers get the application context, not this activity.
        return getApplicationContext();
    }

    @Override
    protected void onStart() {
        super.onStart();


    }


    private void setupActivityComponent() {
        AppApplication.get(getApplicationContext()).getAppComponent().inject(this);
    }

    /**
     * Layout resource set in onCreate before initView runs.
     */
    protected abstract int getLayoutResouceId();

    protected abstract void initView();

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    public void showFileProcessDialog() {
        // Marks NEED_REFRESH in preferences, then shows the upload dialog: the first call builds a
        // non-cancelable dialog whose close listener calls closeFileProcessDialog; when the dialog
        // already exists it is shown again only if hidden.
        try {
            getmSharedPreferencesUtil().putBoolean("NEED_REFRESH", true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (fileUploadDialog == null) {
                fileUploadDialog = new FileUploadDialog();
                Bundle args = new Bundle();
                fileUploadDialog.setArguments(args);
                // A loading dialog under its tag is removed in the same transaction the upload
                // dialog is shown with, so the two do not appear together.
                Fragment prev = getSupportFragmentManager().findFragmentByTag("LoadingDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                fileUploadDialog.setmListener(() ->
                        closeFileProcessDialog()
                );
                fileUploadDialog.setCancelable(false);


                fileUploadDialog.show(ft, "FileUploadDialog");

        } else if (fileUploadDialog.isHidden()){
            fileUploadDialog.show(ft, "FileUploadDialog");
        }
    }catch(Exception e){

    }
}

    /**
     * 更新文件上传对话框进度
     *
     * @param files 文件上传数组
     */
    public void updateFileProcess(ArrayList<FileUploadStatus> files) {
        // Does nothing until showFileProcessDialog has created the dialog. Each call passes the
        // current list to the dialog, then hands its onCancel a DialogInterface whose dismiss
        // cancels every task in that list that has not completed; a failure on one file is caught
        // so the remaining files are still cancelled.
        try {
            if (fileUploadDialog != null) {
                fileUploadDialog.updateProcess(files);
                fileUploadDialog.onCancel(new DialogInterface() {
                    @Override
                    /**
                     * 取消整个文件队列上传
                     */
                    public void dismiss() {
                        for (FileUploadStatus file : files) {
                            try {
                                if (!file.getOssTask().isCompleted()) {
                                    file.getOssTask().cancel();
                                }
                            } catch (Exception e) {
                            }

                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        } catch (Exception e) {

        }

    }

    public void closeFileProcessDialog() {

        // Does nothing harmful when neither dialog exists, since both steps check for null first.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A loading dialog found under its tag is removed too, and the upload dialog is
            // dismissed either way.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (prev != null) {
                ft.remove(prev);
                // commitAllowingStateLoss lets this run even after the state has been saved, where
                // a plain commit would throw.
                ft.commitAllowingStateLoss();
            }
            if (fileUploadDialog != null) {
                fileUploadDialog.dismiss();
                // Clearing the field lets showFileProcessDialog build a fresh dialog next time.
                fileUploadDialog = null;
            }
        } catch (Exception ex) {
            Log.d("lzs", "closeFileProcessDialog Exception " + ex.getMessage());
        }
    }

    /**
     * 显示等待框
     */
    public void showProgressDialog() {

        try {

            // A new dialog is built on every call; removing any fragment under the same tag in the
            // same transaction means a repeated call replaces the previous dialog rather than
            // stacking a second one.
            loadingDialog = new LoadingDialog();
            Bundle args = new Bundle();
            args.putString("msg", "加载中...");
            loadingDialog.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            loadingDialog.show(ft, "LoadingDialog");
        } catch (Exception ex) {
            Log.d("lzs", "showProgressDialog Exception " + ex.getMessage());
        }
    }

    /**
     * 显示等待框
     */
    public void showProgressDialog(String msg, boolean canCancel) {
        try {
            loadingDialog = new LoadingDialog();
            Bundle args = new Bundle();
            args.putString("msg", msg);
            loadingDialog.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // canCancel decides whether the back key or a touch outside can close the dialog.
            loadingDialog.setCancelable(canCancel);
            loadingDialog.show(ft, "LoadingDialog");
        } catch (Exception ex) {
            Log.d("lzs", "showProgressDialog1 Exception " + ex.getMessage());
        }
    }


    /**
     * 修改等待框消息
     *
     * @param msg
     */
    protected void changeDialogMsg(String msg) {
        // Finds the dialog by tag rather than the loadingDialog field, so it changes whichever
        // loading dialog is attached; a fragment of another type under that tag would fail the
        // cast and is only logged.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (prev != null) {
                LoadingDialog temp = (LoadingDialog) prev;
                temp.changeMsg(msg);
            }
        } catch (Exception ex) {
            Log.d("lzs", "changeDialogMsg Exception " + ex.getMessage());
        }
    }

    /**
     * 关闭等待框
     */
    public void closeProgressDialog() {

        try {
            // The tagged fragment is preferred; the field is dismissed only when no fragment is
            // found under the tag.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (prev != null) {
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            } else if (loadingDialog != null)
            {
                loadingDialog.dismiss();

            }
        } catch (Exception ex) {
            Log.d("lzs", "closeProgressDialog Exception " + ex.getMessage());
        }
    }

    /**
     * 短暂显示Toast消息
     *
     * @param message
     * @see Toast# LENGTH_SHORT
     */
    public void showShortToast(String message) {
        // Delegates to the injected ToastUtils, so it is usable only after setupActivityComponent
        // has run in onCreate.
        mToastUtil.showShortToast(message);

    }

    /**
     * 长时间显示Toast消息
     *
     * @param message
     * @see Toast# LENGTH_LONG
     */
    public void showLongToast(String message) {
        mToastUtil.showLongToast(message);
    }


    /**
     * 启动Activyt
     *
     * @param pClass
     */
    public void startIntent(Class<?> pClass) {
        // Same as passing a null map: the activity starts with no extras.
        startIntent(pClass, null);
    }


    public void startIntent(Class<?> pClass, Map<String, Object> datas) {
        startActivity(getIntent(pClass, datas));
    }

    /**
     * Builds an explicit intent for pClass with each map value put as a typed extra. Example:
     * {"id": 5, "vip": true, "name": x} gives an int extra 5, a boolean extra true and the string
     * x.toString(); types not listed, such as Short, also end up as strings.
     */
    private Intent getIntent(Class<?> pClass, Map<String, Object> datas) {
        Intent intent = new Intent(this, pClass);
        if (datas != null) {
            for (Map.Entry<String, Object> entry : datas.entrySet()) {
                // 分类取值：Boolean、Float、Double、Integer、Long，其余按字符串
                if (entry.getValue() instanceof Boolean) {
                    intent.putExtra(entry.getKey(), Boolean.parseBoolean(entry.getValue().toString()));
                } else if (entry.getValue() instanceof Float) {
                    intent.putExtra(entry.getKey(), Float.parseFloat(entry.getValue().toString()));
                } else if (entry.getValue() instanceof Double) {
                    intent.putExtra(entry.getKey(), Double.parseDouble(entry.getValue().toString()));
                } else if (entry.getValue() instanceof Integer) {
                    intent.putExtra(entry.getKey(), Integer.parseInt(entry.getValue().toString()));
                } else if (entry.getValue() instanceof Long) {
                    intent.putExtra(entry.getKey(), Long.parseLong(entry.getValue().toString()));
                } else {
                    intent.putExtra(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return intent;
    }

    /**
     * The request code comes back in onActivityResult of this activity.
     */
    public void startIntentForResult(Class<?> pClass, int mRightRequestCode) {
        startActivityForResult(getIntent(pClass, null), mRightRequestCode);
    }

    public void startIntentForResult(Class<?> pClass, Map<String, Object> datas, int mRightRequestCode) {
        startActivityForResult(getIntent(pClass, datas), mRightRequestCode);
    }

    protected void initTopBar(String title) {
        // Finds the top bar once and caches it, which requires the layout to contain
        // R.id.toptop_bar; a null or empty title leaves the current title unchanged.
        if (mtopBar == null) {
            mtopBar = (TopBar) findViewById(R.id.toptop_bar);

        }
        if (!TextUtils.isEmpty(title))
            mtopBar.setTitle(title);
    }

   protected void changeFragment(Fragment fragment, boolean withOutBack) {
        // Returns without change if the fragment is already added. Otherwise it replaces whatever
        // is in R.id.main_content; withOutBack true skips the back stack, so back will not return
        // to the previous fragment.
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment.isAdded()) return;
        transaction.replace(R.id.main_content, fragment).show(fragment);
        if (!withOutBack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

   /**
    * True between onSaveInstanceState and the next onResume; switchFragment does nothing while it
    * is set.
    */
   private boolean flag = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        flag = true;
    }

    public void switchFragment(Fragment fromFragment, Fragment toFragment) {
        // Hides fromFragment and shows toFragment instead of replacing, so both keep their views;
        // toFragment is added to R.id.main_content on first use. Null arguments are ignored.
        if (flag) return;
        if (fromFragment == null || toFragment == null) return;
        if (!toFragment.isAdded()) {
            fm.beginTransaction().hide(fromFragment).add(R.id.main_content, toFragment).show(toFragment).setCustomAnimations(R.anim.activity_default_anim_right_in,R.anim.activity_default_anim_right_out).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().hide(fromFragment).show(toFragment).setCustomAnimations(R.anim.activity_default_anim_right_in,R.anim.activity_default_anim_right_out).commitAllowingStateLoss();
        }
    }

    public void showImg(String url, @NonNull ImageView imageView, int failed, int loading) {
        // Loads with Glide through the injected context, caching all versions on disk; loading is
        // the placeholder resource, failed the error resource, and the image is center-cropped.
        Glide.with(mContext)
                .load(url)
                .placeholder(loading)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(failed)
                .into(imageView);
    }

    /**
     * 设置退出模式，1:按2次退出,2:对话框方式退出,其他值不做处理
     * @param backMode 退出模式
     */
    public void  setBackMode(int backMode){
        this.backMode = backMode;
    }
    /**
     * 重写返回事件，退出分为两种方式：
     * 1:按两次返回键也结束程序,2:点击返回键出现一个对话框，询问是否退出程序
     */
    @Override
    public void onBackPressed(){
        // The exit modes apply only when no dispatcher callback is enabled, and if that check
        // throws, the same modes are used anyway. Otherwise the default back handling runs.

        try {
            if(!getOnBackPressedDispatcher().hasEnabledCallbacks()){
                if(backMode == BACK_MODE_2COUNT)
                {
                    exitByCount();
                    return;
                }else if(backMode == BACK_MODE_DIALOG)
                {
                    exitByDialog();
                    return;
                }
            }
        }catch (Exception e)
        {
            if(backMode == BACK_MODE_2COUNT)
            {
                exitByCount();
                return;
            }else if(backMode == BACK_MODE_DIALOG)
            {
                exitByDialog();
                return;
            }
        }
        super.onBackPressed();

    }

    /**
     * 通过弹出确认对话框退出
     */
    public void exitByDialog()
    {

    }
    /**
     * 通过连按两次的方式退出应用
     */
    public void exitByCount()
    {
        // Example: the first press makes the count 1, shows the toast and starts a thread that
        // sets it back to 0 after 2000 ms; a second press within that window makes it 2, reports
        // the kill to analytics and ends the process. After the window the count restarts from 0.
        backCount++;
        if(backCount >= 2){
            MobclickAgent.onKillProcess(mContext);
            android.os.Process.killProcess(android.os.Process.myPid());   //获取PID
            System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
        }else{
            Toast.makeText(getApplicationContext(), "再按一次关闭程序并回到桌面",
                    Toast.LENGTH_SHORT).show();
            new Thread(){
                public void run(){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    backCount = 0;
                }
            }.start();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag set in onSaveInstanceState so fragment switching works again.
        flag = false;
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart(this.getRunningActivityName());
        MobclickAgent.onResume(this);
        // Refreshes the static user id and token from the system config on every resume.
        updateUserid(apiContentManager);
        Log.d("BASE", getRunningActivityName() + "  onResume");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // SPLASH_TIME_INTERVAL holds a time in the format above; an empty value skips the ad
        // check.
        SharedPreferences sp = getSharedPreferences("GUANGDIAN_MAOMAO", Context.MODE_PRIVATE);
        String time1 = sp.getString("SPLASH_TIME_INTERVAL","");
        if(!time1.isEmpty())
        {
            try {
                Log.i("life","time1 = "+new Date().getTime()+" time2 = "+simpleDateFormat.parse(time1).getTime());
                // Milliseconds between now and the stored time.
                long diff = new Date().getTime() - simpleDateFormat.parse(time1).getTime();


                // The stored time is removed in both branches, so one stored time leads to at most
                // one ad check; the splash screen only clears it.
                if (this instanceof SplashActivity) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("SPLASH_TIME_INTERVAL");
                    editor.apply();
                }
                else
                {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("SPLASH_TIME_INTERVAL");
                    editor.apply();

                    // The interval is stored in seconds with 60 as default. Example: stored
                    // 10:00:00 and resumed at 10:01:30 gives 90000 ms, above 60000, so the ad
                    // overlay is shown; a resume at 10:00:45 shows nothing.
                    long diff_constant = sp.getInt("AD_OPEN_SCREEN_TIME_INTERVAL", 60) * 1000;
                    if(diff > diff_constant)
                    {
                        //开启开屏广告
                        // An earlier overlay is removed, then a fresh ad layout is inflated and
                        // laid over the whole activity content.
                        if (ad_framelayout != null) {
                            ad_framelayout.removeAllViews();
                            ViewGroup parent = (ViewGroup)ad_framelayout.getParent();
                            parent.removeView(ad_framelayout);
                        }
                        // Inflated without a parent and added over the content with full width and
                        // height, so it covers the screen until hidden.
                        ConstraintLayout constraintLayout = (ConstraintLayout)View.inflate(this, R.layout.splash_layout,null);
                        ad_framelayout = constraintLayout;
                        addContentView(constraintLayout,
                                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        ConstraintLayout.LayoutParams.MATCH_PARENT));

                        Log.i("life","setSplashScreen");
                        UserAdAction userAdAction = new UserAdAction();
                        // OPEN_SCREEN_SWITCH is passed to AdUtil to pick the ad source and copied
                        // into the UserAdAction.
                        String openScreenSwitch = sp.getString("OPEN_SCREEN_SWITCH","");
                        userAdAction.setThird_party_name(openScreenSwitch);
                        try {
                            FrameLayout frameLayout = ad_framelayout.findViewById(R.id.container);
                            TextView textView = ad_framelayout.findViewById(R.id.skip);
                            new AdUtil(this)
                                    .initSplashAds(openScreenSwitch, ad_framelayout, frameLayout, textView, new AdUtil.AdShowListener() {
                                        @Override
                                        public void next(int partnerFlag) {
                                            // The overlay is hidden as soon as the ad helper calls
                                            // next.
                                            ad_framelayout.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void elseAds() {

                                        }
                                    });
                            // The overlay is hidden after 8000 ms at the latest, even if next is
                            // never called.
                            ad_framelayout.postDelayed(()->{
                                ad_framelayout.setVisibility(View.GONE);
                            },8000);

                        }catch (Exception e)
                        {}
                    }


                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }


    protected void updateUserid(ApiContentManager apiContentManager){
        // Copies the uid and token of the system config into static fields on AppApplication; a
        // null manager or config leaves them as they were.
        if(apiContentManager != null){
        SystemConfig systemConfig = apiContentManager.getSystemCofig();
        if(systemConfig != null){
            AppApplication.userid = systemConfig.getUid();
            AppApplication.token = systemConfig.getToken();
        }
        }
    }

    @Override
    protected void onPause() {
        // The push and analytics pauses run before super.onPause, the reverse of onResume, where
        // they run after super.onResume.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getRunningActivityName());
        JPushInterface.onPause(this);
        Log.d("BASE", getRunningActivityName() + "  onPause");
        super.onPause();
    }


    /**
     * 获取正在运行的Activity名字
     *
     * @return
     */
    private String getRunningActivityName() {

        String contextString = this.toString();
        // This depends on the default toString form "package.ClassName@hash". Example:
        // "cn.edu.brarador.cqutprint.module.home.view.MainNewActivity@1a2b" gives "MainNewActivity".
        return contextString.substring(contextString.lastIndexOf(".") + 1,
                contextString.indexOf("@"));
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public SharedPreferencesUtil getmSharedPreferencesUtil() {
        return mSharedPreferencesUtil;
    }

    @Override
    public void onTrimMemory(int level) {
        // Passes the memory level to Glide so it can trim its caches, then lets the framework
        // handle it.
        Glide.with(this).onTrimMemory(level);
        super.onTrimMemory(level);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void showLoading() {
        // The BaseView loading and error hooks map onto the dialog and toast helpers above;
        // subclasses can override them.
        showProgressDialog();

    }

    @Override
    public void hideLoading() {
        closeProgressDialog();

    }

    @Override
    public void showError(String msg) {
        showShortToast(msg);

    }

    /**
     * 网络不可用情况下的通用处理方法，子类如果有特殊处理需求则自行实现
     */
    @Override
    public void showNetError() {
        showShortToast(getString(R.string.error_response));
    }

    @Override
    public void showEmpty() {

    }

    /**
     * Posted on the bus to close screens: each registered BaseActivity except the splash screen
     * finishes when it arrives.
     */
    @BusEvent
    public static class LogoutEvent {
    }

    @BusReceiver
    public void onAuthFailedEvent(HttpRespFunc.AuthFailed e) {

    }

    @BusReceiver
    public void onLogoutEvent(LogoutEvent e) {
        Log.d("lzs", "收到退出事件");
        if (this instanceof SplashActivity) return;
        finish();

    }

    protected void unSubscribe(Subscription s) {
        // Accepts null; a subscription that is already unsubscribed is left alone.
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the bus stops calling this activity.
        Bus.getDefault().unregister(this);
        // Clears input-method references that still point at this activity, before
        // super.onDestroy.
        fixInputMethodManagerLeak(this);
        Log.d("BASE", getRunningActivityName() + "  onDestroy");
        super.onDestroy();

    }

    /**
     * 对象被回收时打印日志
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d("BASE", this.getClass().getSimpleName() + "activity has been recycled!");
    }

    /**
     * 最简单的解决方案 fix leaks
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        // Looks up three private fields of InputMethodManager by reflection. Each one that holds a
        // View whose context is destContext is set to null; the first View from another context
        // ends the loop. A field that is missing or cannot be read throws, which is printed, and
        // the loop moves to the next name.
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (String param : arr) {
            try {
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                try {
                    obj_get = f.get(imm);
                    if (obj_get != null && obj_get instanceof View) {
                        View v_get = (View) obj_get;
                        if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                            f.set(imm, null); // 置空，破坏掉path to gc节点
                        } else {
                            // 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
                            break;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    public void hidekeyboard(Context mContext,View v){
        // Hides the soft keyboard for the window that v belongs to; mContext here is the
        // parameter, not the injected field.
        InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
