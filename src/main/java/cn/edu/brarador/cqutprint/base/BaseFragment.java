/*
 * Base for the app's fragments: it injects shared services, ties the fragment to a global event
 * bus, and offers helpers for loading dialogs, navigation, keyboards and images. onCreate injects
 * the @Inject fields through the application component, and onCreateView inflates the subclass's
 * layout. onActivityCreated registers on the bus before calling the subclass's initView, and
 * onDestroyView unregisters. The BaseView loading and error callbacks map onto a single loading
 * dialog kept in the host activity's support fragment manager under the tag LoadingDialog.
 * onResume routes back-key releases to onBackPressed, which subclasses override to consume them.
 */
package cn.edu.brarador.cqutprint.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.UserManager;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.di.application.AppApplication;
import cn.edu.brarador.cqutprint.uilib.dialog.LoadingDialog;
import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.util.Map;

import javax.inject.Inject;

import retrofit2.Retrofit;

import rx.Subscription;

public abstract class BaseFragment extends Fragment implements BaseView, View.OnTouchListener {
    public FragmentManager fm;
    /**
     * Log tag; onCreate replaces this default with the subclass's simple class name.
     */
    protected String tag = "lzs";
    @Inject
    public Retrofit retrofit;
    @Inject
    public UserManager userManager;
    @Inject
    public SharedPreferencesUtil mSharedPreferencesUtil;
    @Inject
    public Context mContext;
    @Inject
    public ToastUtils mToastUtil;
    @Inject
    public ApiContentManager apiContentManager;
    @Inject
    protected DbManager dbManager;

    @Override
    public void showEmpty() {

    }
    @Override
    public void showNetError() {
        // Only a short toast with the error_response string is shown; unlike showError, no dialog
        // is closed here.
        mToastUtil.showShortToast(getString(R.string.error_response));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first, since every @Inject field is null until it returns; it also
        // needs an attached activity for getActivity().
        setupActivityComponent();
        // fm holds the manager this fragment was added to.
        fm = getFragmentManager();

        Log.e("BASE", getRuntimeFragment() + "  onCreate");
        tag = getClass().getSimpleName();
    }
    @Override
    public void onSuccess() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("BASE", getRuntimeFragment() + "  onActivityCreated");
        // Registering here, after the view exists, and unregistering in onDestroyView limit bus
        // events such as AuthFailed to the time the fragment has a view.
        Bus.getDefault().register(this);
        // initView runs after registration, so subclass setup can rely on the inflated view and
        // the injected fields.
        initView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("BASE", getRuntimeFragment() + "  onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResouceID(), container, false);
    }

    private void setupActivityComponent() {
        AppApplication.get(getActivity().getApplicationContext())
                .getAppComponent()
                .inject(this);
    }

    protected abstract void initView();



    /**
     * The same drawable serves as the placeholder while loading and as the fallback on error;
     * DiskCacheStrategy.ALL caches both the source and the transformed image.
     */
    protected void showImg(String imgUrl,ImageView view,int defdrawable){
        Glide.with(mContext)
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(defdrawable)
                .placeholder(defdrawable)
                .into(view);
    }

    protected abstract int getLayoutResouceID();

    /**
     * 显示加载框
     */
    public void setProgressDialogMessage(String msg) {
        try {
            LoadingDialog loadingDialog = new LoadingDialog();
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            loadingDialog.setArguments(bundle);
            // Every dialog helper works in one transaction: any dialog already tagged
            // LoadingDialog is removed and show adds the new one, so repeated calls replace the
            // dialog instead of stacking copies.
            FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (null != fragment) {
                fragmentTransaction.remove(fragment);
            }
            loadingDialog.show(fragmentTransaction, "LoadingDialog");
        }catch(Exception e){
            Log.d("lzs","showProgressDialog1 Exception "+e.getMessage());
        }
    }
    public void showProgressDialog(){
        try {
            LoadingDialog loadingDialog = new LoadingDialog();
            Bundle bundle = new Bundle();
            // This fixed default message is the one showLoading gets through this overload.
            bundle.putString("msg", "加载中...");
            loadingDialog.setArguments(bundle);
            FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (null != fragment) {
                fragmentTransaction.remove(fragment);
            }
            loadingDialog.show(fragmentTransaction, "LoadingDialog");
        }catch(Exception e){
            Log.d("lzs","showProgressDialog Exception "+e.getMessage());
        }
    }
    public void showProgressDialog(String msg,boolean ifCancelable){
        try {
            LoadingDialog loadingDialog = new LoadingDialog();
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            loadingDialog.setArguments(bundle);
            FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (null != fragment) {
                fragmentTransaction.remove(fragment);
            }
            // A false value keeps the user from cancelling the dialog with the back key or an
            // outside tap.
            loadingDialog.setCancelable(ifCancelable);
            loadingDialog.show(fragmentTransaction, "LoadingDialog");
        }catch(Exception e){
            Log.d("lzs","showProgressDialog1 Exception "+e.getMessage());
        }
    }
    public void showProgressDialog(String msg){
        try {
            LoadingDialog loadingDialog = new LoadingDialog();
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            loadingDialog.setArguments(bundle);
            FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (null != fragment) {
                fragmentTransaction.remove(fragment);
            }
            loadingDialog.show(fragmentTransaction, "LoadingDialog");
        }catch(Exception e){
            Log.d("lzs","showProgressDialog1 Exception "+e.getMessage());
        }
    }
    public void closeProgressDialog(){
        try {
            FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (null != fragment) {
                fragmentTransaction.remove(fragment);
                // commitAllowingStateLoss lets the dialog close even after the activity has saved
                // its state, where a plain commit would throw; nothing is committed when no dialog
                // is found.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }catch(Exception e){
            Log.d("lzs","closeProgressDialog Exception "+e.getMessage());
        }
    }

    /**
     * By default the back key is not consumed; a subclass returns true to stop it from being
     * handled further.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("BASE", getRuntimeFragment() + "  onResume");
        // The root view must be focusable and focused to receive key events, so this is redone on
        // each resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( (v, keyCode, event) -> {
                // The listener is called for both the down and the up event of a back press, so
                // onBackPressed runs only on the up event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return onBackPressed();
                }
                return false;
            }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("BASE", getRuntimeFragment() + "  onPause");
    }

    public void startIntent(Class activity) {
        startIntent(activity, null);
    }

    public void startIntent(Class activity, Map<String, Object> maps) {
        startActivity(getIntent(activity, maps));
    }

    /**
     * Boxed Boolean, Float, Double, Integer and Long values become primitive extras of the same
     * type through their string form, and anything else is stored as its toString. Example: {id=5,
     * name=a} yields the int extra id=5 and the String extra name="a". A null value fails every
     * instanceof check and throws NullPointerException at toString.
     */
    private Intent getIntent(Class activity, Map<String, Object> maps) {
        Intent intent = new Intent(mContext, activity);
        if (maps != null) {
            for (Map.Entry<String, Object> entry : maps.entrySet()) {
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

    public void hideInputManager(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("BASE", getRuntimeFragment() + "  onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("BASE", getRuntimeFragment() + "  onStart");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("BASE", getRuntimeFragment() + "  onAttach");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("BASE", getRuntimeFragment() + "  onStop");
    }

    /**
     * Identity string used in the lifecycle logs; onCreate reads it before tag is reassigned.
     */
    private String getRuntimeFragment() {
        return this.toString();
    }

    @BusReceiver
    public void onAuthFailedEvent(HttpRespFunc.AuthFailed authFailed) {
        // On an AuthFailed bus event, the host activity's support back stack is popped once.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Null or an already released subscription is accepted, and nothing is done for it.
     */
    protected void unSubscribe(Subscription s) {
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }
    @Override
    public void onDestroyView() {
        // Unregistering before super matches the registration in onActivityCreated, so a recreated
        // view registers afresh.
        Bus.getDefault().unregister(this);
        super.onDestroyView();
    }
    /**
     * 隐藏键盘
     * @param context
     * @param v
     */
    protected void hidekeyboard(Context context, View v) {
        // A null view is ignored; flag 0 hides the keyboard whether or not it was opened
        // explicitly.
        if (v == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
    }
    @Override
    public void showLoading() {
        this.showProgressDialog();
    }

    @Override
    public void hideLoading() {
        this.closeProgressDialog();
    }

    @Override
    public void showError(String msg) {
        // The loading state ends before the error is reported, so a failed request does not leave
        // the dialog open.
        this.closeProgressDialog();
        mToastUtil.showShortToast(msg);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every touch on views that set this fragment as their touch
        // listener.
        return true;
    }
}
