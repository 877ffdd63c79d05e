/*
 * Builds the settings screen: cache size and clearing, auto-update and push toggles, version
 * checking with APK download and install, and logout. The cache size is computed on a background
 * thread and kept in cahceSize, which both the size label and the clear-cache dialog read.
 * UpdatePresenter calls back through the IUpdateView methods: hasNewVersion decides between a
 * dialog and a silent download, and the progress, finish and failure callbacks find that dialog
 * again by its "updateDialog" tag in fm. Each dialog helper first removes any fragment already
 * holding its tag in the same transaction, so only one copy is on screen.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.di.application.AppApplication
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity
import cn.edu.brarador.cqutprint.module.update.UpdateContract
import cn.edu.brarador.cqutprint.module.update.presenter.UpdatePresenter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.uilib.dialog.UpdateInfoDialog
import cn.edu.brarador.cqutprint.utils.FileUtil
import cn.edu.brarador.cqutprint.utils.NetWork
import cn.jpush.android.api.JPushInterface

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.qiyukf.unicorn.api.Unicorn
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_setting.*

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class SettingFragment : BaseFragment(), UpdateContract.IUpdateView {

    private var subscription: Subscription? = null

    /**
     * Formatted total size of the base file directory, or null until the background computation
     * delivers it; the clear-cache dialog puts it in its title.
     */
    var cahceSize: String? = null

    private var updatePresenter: UpdatePresenter? = null

    /**
     * Kept per fragment instance, so the automatic version check in initView runs only the first
     * time the view is built, even though a new presenter is made on every call.
     */
    private var once: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // Registers this fragment as the touch listener of its root view.
        view!!.setOnTouchListener(this)
        // compute the cache size off the main thread and show it when done
        subscription = Observable.create(Observable.OnSubscribe<Long> { subscriber ->
            var size = FileUtil.getTotalSizeOfFilesInDir(File(CommonUtil.getBaseFilePath()))
            // Emits the directory size once and completes, so the subscriber's call runs at most
            // once per initView.
            subscriber!!.onNext(size)
            subscriber.onCompleted()
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Action1<Long> {
                    override fun call(size: Long?) {
                        // The size label is only written if the view still has a tv_cache child;
                        // cahceSize stays null otherwise.
                        if (size != null) {
                            if (view!!.findViewById<TextView>(R.id.tv_cache) != null) {
                                cahceSize = FileUtil.convertFileSize(size)
                                (view!!.findViewById(R.id.tv_cache) as TextView).text = cahceSize
                            }
                        }
                    }

                })

        // The toggle starts from the stored preference, and each change is written straight back
        // through userManager.
        tgBtn_autoUpdate.isChecked = userManager.checkAutoUpdate()

        tgBtn_autoUpdate.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {
                userManager.switchAutoUpdate(b);
            }
        })

        // Checked means push is running; toggling calls JPush's resumePush or stopPush for the
        // host activity.
        tgBtn_push.isChecked = !JPushInterface.isPushStopped(activity)

        tgBtn_push.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {
                if (b) {
                    JPushInterface.resumePush(getActivity());
                } else {
                    JPushInterface.stopPush(getActivity());
                }
            }
        })

        updatePresenter = UpdatePresenter(this);

        if (!once) {
            once = true;
            // First version check for this instance; the presenter's answer arrives later in
            // hasNewVersion, hasNoNewVersion or onGetVersionFailed.
            updatePresenter!!.checkVersion(retrofit);
        }

        // throttleFirst(2, SECONDS) passes the first tap and drops any taps in the next two
        // seconds, so rapid tapping starts only one manual check; errors are swallowed by the
        // empty handler.
        RxView.clicks(view!!.findViewById(R.id.ry_check_update) as RelativeLayout)
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : Action1<Void> {
                            override fun call(t: Void?) {
                                updatePresenter!!.checkVersion(retrofit)
                            }
                        },
                        object : Action1<Throwable> {
                            override fun call(t: Throwable?) {
                            }
                        }
                )

        (view!!.findViewById(R.id.topBar) as TopBar).setTitle("设置")

        (view!!.findViewById(R.id.topBar) as TopBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                // Back navigation is left to whoever listens for BackEvent on the default bus.
                Bus.getDefault().post(MyFragmentActivity.BackEvent());
            }
        })

        (view!!.findViewById(R.id.rl_privacy) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Records an analytics event with this key, then opens the privacy page in
                // MyFragmentActivity by its "fragment" extra.
                MobclickAgent.onEvent(activity, "cancel_account_click")
                val intent = Intent(activity, MyFragmentActivity::class.java)
                intent.putExtra("fragment", "privacy")
                startActivity(intent)
            }

        })

        (view!!.findViewById(R.id.ry_clear_cache) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showCleanDialog();
            }
        })

        (view!!.findViewById(R.id.ry_version) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The "fragment" extra tells MyFragmentActivity which page to host, here
                // "version".
                val intent = Intent(activity, MyFragmentActivity::class.java)
                intent.putExtra("fragment", "version")
                startActivity(intent)
            }

        })

        (view!!.findViewById(R.id.tv_logout) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showLogoutDialog()
            }
        })
    }

    /**
     * Asks before deleting the base file directory; the title embeds cahceSize as it is, so it
     * reads "null" if the background size computation has not delivered a value yet.
     */
    private fun showCleanDialog() {
        var transaction = activity!!.getSupportFragmentManager().beginTransaction();
        var fragment = activity!!.getSupportFragmentManager().findFragmentByTag("CleanDialog");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        var alertDialog = MyAlertDialog.newInstance();

        var bundle = Bundle();
        bundle.putString("cancle", "取消");
        bundle.putString("confirm", "确定");
        bundle.putString("title", "缓存垃圾共：" + cahceSize + " ,是否需要清理？");
        alertDialog.setArguments(bundle);
        alertDialog.setNegtiveClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                alertDialog.dismiss();
            }
        })
        alertDialog.setPositiveClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // After deletion the label is set to "0B" rather than measuring the directory
                // again, and updateSDCard is told about the change.
                FileUtil.deleteDir(File(CommonUtil.getBaseFilePath()))
                cahceSize = "0B";
                (view!!.findViewById(R.id.tv_cache) as TextView).text = cahceSize;
                CommonUtil.updateSDCard(activity);
                alertDialog.dismiss()
            }

        })
        alertDialog.show(transaction, "CleanDialog")
    }

    /**
     * Same dialog pattern as the clean dialog under its own tag; only the positive button logs
     * out, after dismissing the dialog.
     */
    fun showLogoutDialog() {
        var transaction = activity!!.getSupportFragmentManager().beginTransaction();
        var fragment = activity!!.getSupportFragmentManager().findFragmentByTag("logoutDialog");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        var alertDialog = MyAlertDialog.newInstance();

        var bundle = Bundle();
        bundle.putString("cancle", "取消");
        bundle.putString("confirm", "确定");
        bundle.putString("title", "你确定要退出当前账户？");
        alertDialog.setArguments(bundle);
        alertDialog.setNegtiveClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                alertDialog.dismiss();
            }
        })
        alertDialog.setPositiveClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                alertDialog.dismiss();
                logout();
            }

        })
        alertDialog.show(transaction, "logoutDialog")
    }

    /**
     * Revokes at most one social authorization: QQ is checked first, and WeChat only if QQ is not
     * authorized.
     */
    private fun logout() {
        //取消授权
        if ((UMShareAPI.get(activity)).isAuthorize(activity, SHARE_MEDIA.QQ)) {
            deleteOauth(SHARE_MEDIA.QQ)
        } else if ((UMShareAPI.get(activity)).isAuthorize(activity, SHARE_MEDIA.WEIXIN)) {
            deleteOauth(SHARE_MEDIA.WEIXIN)
        }

        // Local user state, cookies and the server session are all cleared before the splash
        // screen starts, so the new screen does not reuse the old login.
        userManager.userLogout(activity!!)
        AppApplication.getApiModule().cookieJar.clear()
        AppApplication.getApiModule().cookieJar.clearSession()

        // Clears the user info held by the customer-service library.
        Unicorn.setUserInfo(null);

        //重新加载页面
        startActivity(Intent(activity, SplashActivity::class.java))
        //关闭activity
        Bus.getDefault().post(BaseActivity.LogoutEvent())
        // LogoutEvent and BackEvent go to bus listeners, which close the current screens.
        Bus.getDefault().post(MyFragmentActivity.BackEvent())

    }

    /**
     * Revocation result is ignored: all four listener callbacks are empty, so logout goes on
     * without waiting for it.
     */
    private fun deleteOauth(share_media: SHARE_MEDIA) {
        UMShareAPI.get(activity).deleteOauth(activity, share_media, object : UMAuthListener {
            override fun onStart(share_media: SHARE_MEDIA) {
            }

            override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
            }

            override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
            }

            override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
            }
        })
    }

    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_setting;
    }

    override fun onDestroy() {
        // Only the cache-size subscription is held here; unsubscribing stops its callback from
        // touching the view after the fragment is destroyed.
        if (subscription != null) {
            if (!subscription!!.isUnsubscribed) {
                subscription!!.unsubscribe()
            }
        }
        super.onDestroy()
    }

    /**
     * The positive button always starts a download to the update APK path. A negative listener is
     * set only when forceUpdate is true, and it posts LogoutEvent and finishes the activity. The
     * transaction goes on the back stack, so Back pops the dialog.
     */
    override fun showUpdateDialog(title: String, content: String, forceUpdate: Boolean) {
        var transaction = activity!!.getSupportFragmentManager().beginTransaction();
        var fragment = activity!!.getSupportFragmentManager().findFragmentByTag("updateDialog");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        var dialog = UpdateInfoDialog();
        dialog.setOnPosClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                updatePresenter!!.download(CommonUtil.getUpdateApkPath());
            }
        })
        if (forceUpdate){
            dialog.setOnNegClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    Bus.getDefault().post(BaseActivity.LogoutEvent());
                    activity!!.finish();
                }

            })
        }
        var bundle = Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        transaction.addToBackStack(null);
        dialog.show(transaction, "updateDialog");
    }

    /**
     * A forced update with an update log shows a forced dialog and returns, skipping the
     * auto-download branch. Otherwise, with auto-update on, the APK downloads silently and only on
     * Wi-Fi. With auto-update off, a non-forced dialog is shown if a log exists. Either way the
     * label shows the new-version text.
     */
    override fun hasNewVersion() {
        if (updatePresenter!!.updateInfo != null) {
            // A forced update with no update_log shows no dialog and still returns after setting
            // the label.
            if (updatePresenter!!.updateInfo.is_force_update == 1) {
                var updateLog = updatePresenter!!.updateInfo.update_log;
                if (updateLog != null) {
                    showUpdateDialog(getString(R.string.new_version) + updatePresenter!!.updateInfo.version_name, updateLog, true);
                }
                (view!!.findViewById(R.id.tv_version_info) as TextView).text = getString(R.string.new_version);
                return;
            }
        }
        if (userManager.checkAutoUpdate()) {
            if (NetWork.isWiFiActive(activity)) {
                updatePresenter!!.download(CommonUtil.getUpdateApkPath());
            }
        } else {
            var updateLog = updatePresenter!!.getUpdateInfo().update_log;
            if (updateLog != null) {
                showUpdateDialog(getString(R.string.new_version) + updatePresenter!!.getUpdateInfo().version_name, updateLog, false);
            }
        }
        (view!!.findViewById(R.id.tv_version_info) as TextView).text = getString(R.string.new_version);
    }

    /**
     * Shown literally in the version label when the presenter reports no newer version.
     */
    override fun hasNoNewVersion() {
        (view!!.findViewById(R.id.tv_version_info) as TextView).text = "已是最新版";
    }

    override fun onGetVersionFailed(msg: String) {

    }

    override fun onDownLoadStart() {

    }

    /**
     * Builds the file name from the update path plus version_code: with a path P and version_code
     * 12 it installs P12.apk, after dismissing any progress dialog.
     */
    override fun onDownloadFinish() {
        var dialog: UpdateInfoDialog? = fm.findFragmentByTag("updateDialog") as UpdateInfoDialog?;
        if (dialog != null) {
            dialog.dismiss();
        }
        installApk(CommonUtil.getUpdateApkPath() + updatePresenter!!.updateInfo.version_code + ".apk");
    }

    /**
     * Progress goes only to a dialog still attached under "updateDialog"; a silent Wi-Fi download
     * has none, so updates are dropped.
     */
    override fun onProgressUpdate(pro: Int) {
        var dialog: UpdateInfoDialog? = fm.findFragmentByTag("updateDialog") as UpdateInfoDialog?;
        if (dialog != null) {
            dialog.updateProgress(pro);

        }
    }

    /**
     * Closes the update dialog if present and shows the failure message as a short toast.
     */
    override fun onDownLoadFaild(msg: String) {
        var dialog: UpdateInfoDialog? = fm.findFragmentByTag("updateDialog") as UpdateInfoDialog?;
        if (dialog != null) {
            dialog.dismiss();
        }
        mToastUtil.showShortToast(msg);
    }

    override fun installApk(path: String) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                var contentUri = FileProvider.getUriForFile(activity!!, "cn.edu.brarador.cqutprint.fileprovider", File(path));
                var install = Intent(Intent.ACTION_VIEW);
                // NEW_TASK is set so the installer activity starts in its own task.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                startActivity(install);
            } catch (e: Exception) {
                // fall back to a plain file URI
                val install = Intent()
                install.action = Intent.ACTION_VIEW
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                install.setDataAndType(Uri.parse("file://$path"), "application/vnd.android.package-archive")
                startActivity(install)
            }
        } else {
            val install = Intent()
            install.action = Intent.ACTION_VIEW
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            install.setDataAndType(Uri.parse("file://$path"), "application/vnd.android.package-archive")
            startActivity(install)
        }
    }

    /**
     * Gives the presenter the application context, not the activity, and needs activity to be
     * attached when called.
     */
    override fun getContext(): Context {
        return activity!!.applicationContext;
    }
}
