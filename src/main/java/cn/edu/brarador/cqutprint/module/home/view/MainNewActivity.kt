/*
 * Hosts the app's main screen: a bottom radio group drives a ViewPager2 whose pages are rebuilt
 * from the school's function permissions, and the activity also routes every external entry into
 * the app. Startup runs through initView, which either performs a one-click login from an intent
 * token or calls initMainPage. initMainPage then shows first-launch dialogs, checks for updates,
 * loads user info and builds the pager. Push payloads, deep links and Bus events all funnel into
 * handleNotification or universalLink. Payment callbacks from CMB, WeChat, union pay and ABC are
 * dispatched using SharedPreferences flags that mark where a payment started and that cleanFlag
 * resets.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cmbapi.CMBApi
import cmbapi.CMBEventHandler
import cmbapi.CMBResponse

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiContentManager
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.LoginBean
import cn.edu.brarador.cqutprint.api.domain.Terms
import cn.edu.brarador.cqutprint.api.domain.ktdomain.LinkShare
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.base.ViewPager2FragmentStateAdapter
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.di.application.AppApplication
import cn.edu.brarador.cqutprint.module.ad.AdService
import cn.edu.brarador.cqutprint.module.home.MainContract
import cn.edu.brarador.cqutprint.module.home.presenter.MainPresenter
import cn.edu.brarador.cqutprint.module.paper.PaperShareActivity
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalInfoContract
import cn.edu.brarador.cqutprint.module.personalCenter.view.CardStoreActivity
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalCenterFragment
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListFragment
import cn.edu.brarador.cqutprint.module.print.view.LocalFileActivity
import cn.edu.brarador.cqutprint.module.print.view.OrderFragment
import cn.edu.brarador.cqutprint.module.print.view.ShareSuccessActivity
import cn.edu.brarador.cqutprint.module.print.view.ToPrintListFragment
import cn.edu.brarador.cqutprint.module.schoollibrary.view.SchoolLibraryFragment
import cn.edu.brarador.cqutprint.module.update.UpdateContract
import cn.edu.brarador.cqutprint.module.update.presenter.UpdatePresenter
import cn.edu.brarador.cqutprint.service.DownLoadService
import cn.edu.brarador.cqutprint.uilib.dialog.AuthFailedDialog
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.uilib.dialog.CouponDialog
import cn.edu.brarador.cqutprint.uilib.dialog.GuideDialog
import cn.edu.brarador.cqutprint.uilib.dialog.UpdateInfoDialog
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.NetWork
import cn.edu.brarador.cqutprint.utils.RealPathUtil
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel
import cn.edu.brarador.cqutprint.viewmodels.PermissionViewModel
import cn.edu.brarador.cqutprint.viewmodels.UniversalLinkViewModel
import cn.edu.brarador.cqutprint.wxapi.WXPayEntryActivity
import cn.jiguang.jmlinksdk.api.JMLinkAPI
import cn.jiguang.jmlinksdk.api.JMLinkResponse
import cn.jiguang.jmlinksdk.api.JMLinkResponseObj
import cn.jpush.android.api.JPushInterface

import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.tbruyelle.rxpermissions.Permission
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.zackratos.ultimatebarx.library.UltimateBarX

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_main_new.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Retrofit

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Acts as the view for the main, update and personal-info presenters, and as the CMB callback
 * target, so presenter results and bank responses all arrive as callbacks on this activity.
 */
class MainNewActivity : BaseActivity(), MainContract.IMainView, UpdateContract.IUpdateView,
        PersonalInfoContract.OnGetPersonalInfoListener, CMBEventHandler {

    /**
     * Shared view model for menu permissions, one-click login, push registration and gift
     * packages; it is created in initView, and every observer below depends on that having run
     * first.
     */
    private lateinit var viewModel: PermissionViewModel
    private lateinit var linkViewModel: UniversalLinkViewModel
    private lateinit var cardViewModel: CardViewModel
    private lateinit var mainPresenter: MainPresenter
    /**
     * Coupons taken from the launching intent's "coupon" extra; they are shown by
     * showCouponsDialog, directly or via mHandler.
     */
    private var coupons: List<Coupon>? = null
    /**
     * Pager pages, replaced wholesale by setFrags; a size of 4 means the library page is present
     * and 3 means it is absent, which the permission observer compares against.
     */
    private var listFrags = ArrayList<Fragment>()
    private lateinit var updatePresenter: UpdatePresenter
    /**
     * Data URI of the most recent intent, reassigned by initMainPage and parseIntent before it is
     * dispatched.
     */
    private var uri: Uri? = null
    /**
     * Non-null only while a CMB payment is pending: it is set by the BankCallBack event and
     * cleared in onResp, and each payment-return path checks it first.
     */
    private var cmbApi: CMBApi? = null
    private val KEY_MSGID = "msg_id"

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_main_new
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    //成功获取用户信息后的回调
    override fun onGetPersonalInfoSuccess(userInfo: UserInfo) {
        // Copies the fetched profile into the persisted system config; a missing school yields 0
        // for both school ids, and a missing phone or email becomes an empty string.
        val systemConfig = getApiContentManager().systemCofig
        systemConfig.printSchoolID = userInfo.school?.school_id ?: 0
        systemConfig.school_id = userInfo.school?.school_id ?: 0
        systemConfig.printSchoolname = userInfo.school?.school_name
        systemConfig.terms_read_status = userInfo.terms_read_status
        systemConfig.loginPhone = userInfo.cellphone ?: ""
        systemConfig.graduation_year = userInfo.graduation_year
        systemConfig.birthday = userInfo.birthday
        systemConfig.school_year = userInfo.school_year
        systemConfig.email = userInfo.email ?: ""
        systemConfig.name = userInfo.name
        systemConfig.sex = userInfo.sex
        systemConfig.school = userInfo.school
        systemConfig.headAvatar = userInfo.headportrait_addr
        getApiContentManager().updateSystemConfig(systemConfig)
        // Push tags: the school name (only when a school id is known) plus the app version name,
        // so a user without a school is tagged by version alone.
        val set = HashSet<String>()
        if (systemConfig.printSchoolID != 0) {
            // The permission result arrives in the userPermission observer registered in
            // initMainPage, which may rebuild the pager.
            viewModel.getMenuPermission(systemConfig.printSchoolID.toString())
            systemConfig.printSchoolname?.let {
                set.add(it)
            }
        }
        set.add(CommonUtil.getVersionName(applicationContext))
        JPushInterface.setTags(this@MainNewActivity, 1, set)
        // Tells the guide and splash screens to finish now that user info has loaded.
        Bus.getDefault().post(GuideLauchActivity.FinishAfterStart())
        Bus.getDefault().post(SplashActivity.FinishAfterStart())
        Log.i("jpush", "registration_id registration")
        // Sends this device's push registration id to the server through the view model.
        var registrationID = JPushInterface.getRegistrationID(this)
        viewModel.registration(registrationID)

    }

    override fun showUpdateDialog(title: String?, content: String?, forceUpdate: Boolean) {
        // A previous update dialog with the same tag is removed inside this transaction, so only
        // one is ever added by this method.
        val ft = this@MainNewActivity.supportFragmentManager.beginTransaction()
        val prev = this@MainNewActivity.supportFragmentManager.findFragmentByTag("updateDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        val updateInfoDialog = UpdateInfoDialog()

        // Forced update: download in the foreground, with progress reported through
        // onProgressUpdate and completion through onDownloadFinish. Optional update: close the
        // dialog and hand updateInfo to DownLoadService so the download continues in the
        // background.
        updateInfoDialog.setOnPosClickListener({
            if (forceUpdate) {
                updatePresenter.download(CommonUtil.getUpdateApkPath())
            } else {
                //开启后台任务，结束对话框

                try {
                    updateInfoDialog.dismiss()
                    val msgIntent = Intent(this@MainNewActivity, DownLoadService::class.java)
                    msgIntent.putExtra("updateInfo", updatePresenter.updateInfo)
                    this@MainNewActivity.startService(msgIntent)
                } catch (e: Exception) {
                }

            }

        }

        )
        // The negative button gets an empty listener when the update is forced. When it is
        // optional and Wi-Fi is active, it also starts a foreground download. Otherwise no
        // negative listener is set here.
        if (forceUpdate) {
            updateInfoDialog.setOnNegClickListener({ })
        } else if (NetWork.isWiFiActive(this)) {
            updateInfoDialog.setOnNegClickListener({
                updateInfoDialog.dismiss()
                try {
                    updatePresenter.download(CommonUtil.getUpdateApkPath())
                } catch (e: Exception) {

                }
            })
        }
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("content", content)
        updateInfoDialog.arguments = bundle
        // Adding to the back stack lets a back press pop the dialog's transaction.
        ft.addToBackStack(null)
        updateInfoDialog.show(ft, "updateDialog")
    }

    //安装apk
    override fun installApk(path: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            //参数1 上下文, 参数2 在AndroidManifest中的authorities, 参数3  共享的文件
            val apkUri = FileProvider.getUriForFile(this,
                    "cn.edu.brarador.cqutprint.fileprovider", File(path))
            val install = Intent(Intent.ACTION_VIEW)
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            install.setDataAndType(apkUri, "application/vnd.android.package-archive")
            startActivity(install)
        } else {
            val install = Intent()
            install.action = Intent.ACTION_VIEW
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            install.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive")
            startActivity(install)
        }
    }

    override fun onDownLoadStart() {
    }

    //发现新版本的处理
    override fun hasNewVersion() {
        // is_force_update equal to 1 selects the forced dialog; both branches build the title from
        // the new_version string followed by version_name.
        if (updatePresenter.updateInfo != null && updatePresenter.updateInfo.is_force_update == 1) {
            showUpdateDialog(getString(R.string.new_version) + updatePresenter.updateInfo.version_name,
                    updatePresenter.updateInfo.update_log, true)
        } else {
            showUpdateDialog(getString(R.string.new_version) + updatePresenter.updateInfo.version_name,
                    updatePresenter.updateInfo.update_log, false)
        }
    }

    //获取版本信息失败的处理
    override fun onGetVersionFailed(msg: String?) {
    }

    //版本更新信息为空的处理
    override fun hasNoNewVersion() {
    }

    //获取用户信息失败的处理(服务器返回错误码)
    override fun onGetPersonalInfoFailed(msg: String?) {

    }

    //获取用户信息失败的处理(请求失败)
    override fun onGetPersonalInfoError(errMsg: String?) {

    }

    override fun onDownloadFinish() {
        // as? yields null when nothing carries the tag or it is another type, so the dismiss is
        // skipped in those cases.
        val updateInfoDialog = fm.findFragmentByTag("updateDialog") as? UpdateInfoDialog
        if (updateInfoDialog != null && updateInfoDialog.isVisible) {
            updateInfoDialog.dismiss()
        }
        // The APK name is the update directory plus version_code plus ".apk"; for example,
        // version_code 12 gives getUpdateApkPath() followed by "12.apk".
        installApk(CommonUtil.getUpdateApkPath() + updatePresenter.updateInfo.version_code.toString() + ".apk")
    }

    override fun onProgressUpdate(pro: Int) {
        // Progress is pushed to the dialog only while it is visible; values arriving after
        // dismissal are dropped.
        val updateInfoDialog = fm.findFragmentByTag("updateDialog") as? UpdateInfoDialog
        if (updateInfoDialog != null && updateInfoDialog.isVisible) {
            updateInfoDialog.updateProgress(pro)
        }
    }

    override fun onDownLoadFaild(msg: String?) {
        val dialog = fm.findFragmentByTag("updateDialog")
        if (dialog != null) {
            // A plain cast: any fragment found under "updateDialog" is treated as the update
            // dialog.
            val updateInfoDialog = dialog as UpdateInfoDialog
            if (updateInfoDialog.isVisible) {
                updateInfoDialog.dismiss()
            }
        }
        showShortToast(msg)
    }

    /**
     * These three accessors expose BaseActivity's managers and Retrofit to presenters through the
     * contract interfaces.
     */
    override fun getDbManager(): DbManager {
        return this.dbManager
    }

    override fun getApiContentManager(): ApiContentManager {
        return this.apiContentManager
    }

    override fun getRetrofit(): Retrofit {
        return this.retrofit
    }

    override fun initView() {
        // Stale payment-origin flags from earlier sessions are cleared before anything reads them.
        cleanFlag()
        setResult(Activity.RESULT_OK)
        handleOpenClick()
        viewModel = ViewModelProviders.of(
                this, ViewModelProvider.AndroidViewModelFactory(application))[PermissionViewModel::class.java]
        linkViewModel = ViewModelProviders.of(
                this, ViewModelProvider.AndroidViewModelFactory(application))[UniversalLinkViewModel::class.java]
        cardViewModel = ViewModelProviders.of(
                this, ViewModelProvider.AndroidViewModelFactory(application))[CardViewModel::class.java]
        // Shows the card guide when the user has no card (null info or user_card_id 0) at most
        // once per calendar day. The stored "yyyy-MM-dd" date and today's formatted-then-parsed
        // date both resolve to midnight, so their times match only on the same day.
        cardViewModel.card_info.observe(this, Observer { info ->
            if (info == null || info.user_card_id == 0) {
                if (mSharedPreferencesUtil.getString("card_dialog") == null) {
                    showCardGuideDialog()
                } else {
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val sourceTime = sdf.parse(mSharedPreferencesUtil.getString("card_dialog"))
                    val today = sdf.parse(sdf.format(Date()))
                    if (sourceTime.time != today.time) {
                        showCardGuideDialog()
                    }
                }
            }

        })
        if (apiContentManager.systemCofig.token == null && intent.hasExtra("token")) {
            showProgressDialog()
            viewModel.oneClickLogin(intent.getStringExtra("token")!!.replace("\\u03d", "="))
            val loginObserver = LoginObserver<LoginBean>(this)
            // Every login emission closes the progress dialog and is then forwarded to
            // LoginObserver; initMainPage is called directly from this method only in the else
            // branch.
            viewModel.loginInfo.observe(this, Observer {
                closeProgressDialog()
                loginObserver.onChanged(it)
            })
        } else {
            initMainPage()
        }
        // Deep-link SDK callback; it only logs and toasts the u_id parameter and the full
        // parameter map.
        JMLinkAPI.getInstance().register(object : JMLinkResponse {
            override fun response(jmLinkResponseObj: JMLinkResponseObj?) {
                val uId = JMLinkAPI.getInstance().getParam("u_id");
                val dynpParams = JMLinkAPI.getInstance().getParams();
                Log.i("jmlink", "uid=" + uId + " dynpParams=" + dynpParams)
                showLongToast("uid=" + uId + " dynpParams=" + dynpParams)
            }
        })
        // Results of the url_key request made in universalLink open either the share dialog or the
        // share activity.
        linkViewModel.link_share.observe(this, Observer {
            it?.let {
                showShareSuccessDialog(it)
            }
        })
    }

    /**
     * These flags record where a payment began; onResp and onResume read them, and putting null
     * clears them.
     */
    private fun cleanFlag() {
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_STORE", null)//清除标记
        mSharedPreferencesUtil.putString("IS_FROM_CARD_STORE", null)//清除标记
        mSharedPreferencesUtil.putString("IS_FROM_WALLET", null)//清除标记
        mSharedPreferencesUtil.putString("IS_FROM_PAPER_DLT", null)//清除标记
        mSharedPreferencesUtil.putString("IS_TO_PRINT_LIST", null)//清除标记
    }

    private fun showCardGuideDialog() {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // Today's date is stored before showing, so the card_info observer skips the dialog for
        // the rest of the day; the dialog cannot be cancelled by back or an outside tap.
        mSharedPreferencesUtil.putString("card_dialog", sdf.format(Date()))
        val dialog = CoinDialog()
        dialog.setResourceLayoutId(R.layout.card_guide_dialog)
        dialog.setHandleView(CardGuideHandler(this, dialog))
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, "card_dialog")
    }

    internal fun initMainPage() {
        if (intent != null) {
            uri = intent.data
            // A "newhigh" scheme URI is treated as a share link; any other URI with a path is
            // treated as a shared file, resolved to a real path and opened in LocalFileActivity.
            if (uri != null && !TextUtils.isEmpty(uri!!.path)) {
                if (uri?.scheme == "newhigh") {
                    universalLink(uri.toString())
                } else {
                    gotoSelectFileActivity(RealPathUtil.getRealPathFromUri(this, uri!!))
                }
            }
            val filePath = intent.getStringExtra("filepath")
            if (!TextUtils.isEmpty(filePath)) {
                gotoSelectFileActivity(filePath)
            }
            coupons = intent.getParcelableArrayListExtra("coupon")
        }
        // At most one of these dialogs appears per start. A fresh install gets the guide. The next
        // start gets the new-feature pages once. Later starts show coupons only if the intent
        // carried some. Each flag is persisted before its dialog is shown.
        val systemConfig = apiContentManager.systemCofig
        if (!systemConfig.isFirstLaunch) {
            systemConfig.isFirstLaunch = true
            apiContentManager.updateSystemConfig(systemConfig)
            showGuideDialog()
        } else if (!systemConfig.isNewFeatrueHasShow) {
            systemConfig.isNewFeatrueHasShow = true
            apiContentManager.updateSystemConfig(systemConfig)
            showNewFeatrueDialog()
        } else {
            if (coupons != null && coupons!!.isNotEmpty()) {
                showCouponsDialog(coupons!!)
            }
        }
        // Mode 1 makes the back key use the double-press exit in dispatchKeyEvent.
        setBackMode(1)
        mainPresenter = MainPresenter(this, userManager, retrofit)
        // The terms request is made only for a signed-in user (uid not 0) whose terms_read_status
        // is still 0; TermsSubscriber receives the result.
        if (apiContentManager.systemCofig.uid != 0) {
            if (apiContentManager.systemCofig.terms_read_status == 0) {
                try {
                    retrofit.create(ApiService::class.java)
                            .newhighRules
                            .map(HttpRespFunc())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(TermsSubscriber(this))
                } catch (e: Exception) {
                }
            }
        }
        updatePresenter = UpdatePresenter(this)
        // The version check answers through hasNewVersion, hasNoNewVersion or onGetVersionFailed.
        updatePresenter.checkVersion(retrofit)

        //做一个uid的埋点
        MobclickAgent.onProfileSignIn("" + AppApplication.userid)
        mainPresenter.getUserInfo(retrofit, this)
        // Below M, storage needs no runtime grant, so the directory is made directly; from M on,
        // it is created only after the permission is granted, and a denial shows a toast asking
        // the user to enable it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            CommonUtil.makeDir()
        } else {
            try {
                RxPermissionUtils.getSDCardPermission(this)
                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribe(object : Subscriber<Permission>() {
                            override fun onCompleted() {

                            }

                            override fun onError(e: Throwable) {

                            }

                            override fun onNext(permission: Permission?) {
                                //权限被拒绝时提示用户手动打开
                                if (permission != null && !permission.granted) {
                                    showShortToast(getString(R.string.please_turn_on) + getString(R.string.app_name) + getString(R.string.please_turn_after))
                                } else {
                                    CommonUtil.makeDir()
                                }

                            }
                        })
            } catch (e: Exception) {
            }
        }
        // The first pager build uses the cached functionItems; the observer below rebuilds it if
        // fresh permissions change the page count.
        initViewPager()
        // Each permission result is persisted and its school is broadcast to ForPrintListFragment.
        // The pager is rebuilt only when library visibility disagrees with the current page count:
        // for example, a newly granted SCHOOLSHAREDDOCUMENT while 3 pages exist gives a rebuild to
        // 4.
        viewModel.userPermission.observe(this, Observer {
            it?.let {
                val item = apiContentManager.systemCofig
                item.functionItems = it
                apiContentManager.updateSystemConfig(item)
                val isPermission=apiContentManager.systemCofig.functionItems.any { it.name_key=="SCHOOLSHAREDDOCUMENT" }
                Log.i("permission","isPermission=${isPermission}  listFrags.size=${listFrags.size}")
                val event=ForPrintListFragment.SelectSchoolEvent()
                event.school_id=apiContentManager.systemCofig.school_id
                event.school_name=apiContentManager.systemCofig.printSchoolname
                Bus.getDefault().post(event)
                if ((isPermission && listFrags.size == 4)||(!isPermission && listFrags.size==3)){//当不增一项也不减一项时不用重复增加
                    return@Observer
                }
                initViewPager()
            }
        })
        getBigGift()
    }

    private fun getBigGift() {
        // Both gift requests are made only when a print school is known. Each result with
        // package_info opens a CouponDialog listing its coupons, with its points passed under
        // "yuzi".
        if (apiContentManager.systemCofig.printSchoolID != 0) {
            viewModel.bigGift(apiContentManager.systemCofig.printSchoolID.toString())
            viewModel.bigGift.observe(this, Observer { bgp ->
                bgp?.let {
                    if (it.package_info != null) {
                        val ft = supportFragmentManager.beginTransaction()
                        val prev = supportFragmentManager.findFragmentByTag("CouponsDialog")
                        if (prev != null) {
                            ft.remove(prev)
                        }
                        val couponDialog = CouponDialog()
                        val bundle = Bundle()
                        bundle.putString("title", "新版APP大礼包")
                        bundle.putString("content", "恭喜您获得")
                        bundle.putParcelableArrayList("coupon", bgp.package_info.coupons_info as ArrayList<out Parcelable>)
                        bundle.putInt("yuzi", bgp.package_info.points)
                        couponDialog.arguments = bundle
                        ft.addToBackStack(null)
                        couponDialog.show(ft, "CouponsDialog")
                    }
                }
            })
            // The new-user gift follows the same path but is shown under the "FreshDialog" tag,
            // while removal still looks up "CouponsDialog".
            viewModel.freshGift(apiContentManager.systemCofig.printSchoolID.toString())
            viewModel.freshGift.observe(this, Observer { bgp ->
                bgp?.let {
                    if (it.package_info != null) {
                        val ft = supportFragmentManager.beginTransaction()
                        val prev = supportFragmentManager.findFragmentByTag("CouponsDialog")
                        if (prev != null) {
                            ft.remove(prev)
                        }
                        val couponDialog = CouponDialog()
                        val bundle = Bundle()
                        bundle.putString("title", "新用户大礼包")
                        bundle.putString("content", "恭喜您获得")
                        bundle.putParcelableArrayList("coupon", bgp.package_info.coupons_info as ArrayList<out Parcelable>)
                        bundle.putInt("yuzi", bgp.package_info.points)
                        couponDialog.arguments = bundle
                        ft.addToBackStack(null)
                        couponDialog.show(ft, "FreshDialog")
                    }
                }
            })
        }
    }

    /**
     * Routes a push or link string by case-insensitive substring, taking the first match in this
     * order: mywallet, library, dailytask, order, applet with "$", then http or https. A string
     * containing both "library" and "order" therefore goes to the library branch. Every call in
     * this class passes a delay of 0, so the first four branches only defer their work to a later
     * message on the UI thread.
     */
    private fun handleNotification(routeStr: String, delay_time: Long) {
        try {
            if (routeStr.contains("mywallet", true)) {//积分
                view_pager.postDelayed({
                    val intent = Intent(this, MyFragmentActivity::class.java)
                    intent.putExtra("fragment", "mypurse")
                    intent.putExtra("reward", false)
                    startActivity(intent)
                }, delay_time)
            } else if (routeStr.contains("library", true)) {
                view_pager.postDelayed({
                    try {
                        // Parameters come after the last "?". The first parameter's value is the
                        // library id, and the second's value is the title, defaulting to "推送". For
                        // example, "library?id=12&t=Math" gives id 12 and title "Math". Malformed
                        // input throws inside this try and is ignored.
                        val routes = routeStr.split("?")
                        val params = routes[routes.size - 1].split("&")
                        val library_id = params[0].split("=")[1]
                        val title = if (params.size == 1) {
                            "推送"
                        } else {
                            params[1].split("=")[1]
                        }
                        if (routeStr.contains("specialtopic", true)) {
                            Log.i("jpush", "专题 library_id=${library_id}")
                            Bus.getDefault().post(SchoolLibraryFragment.LibraryEvent(library_id.toInt(), title, true))
                        } else {
                            Log.i("jpush", "分类 library_id=${library_id}")
                            Bus.getDefault().post(SchoolLibraryFragment.LibraryEvent(library_id.toInt(), title, false))
                        }
                        // Checking the library radio switches the pager through the group's change
                        // listener.
                        rgroup.check(library.id)
                    } catch (e: Exception) {

                    }
                }, delay_time)
            } else if (routeStr.contains("dailytask", true)) {
                view_pager.postDelayed({
                    Log.i("jpush", "每日任务 dailytask")
                    startActivity(Intent(this, DailyTaskActivity::class.java))
                }, delay_time)

            } else if (routeStr.contains("order", true)) {
                view_pager.postDelayed({
                    // The order type is the text after the last "=", so "order?type=2" switches to
                    // the orders tab and calls toOrder(2); non-digit types only switch the tab.
                    val routes = routeStr.split("?")
                    val params = routes[routes.size - 1].split("=")
                    val type = params[params.size - 1]
                    Log.i("jpush", "订单 type=${type}")
                    rgroup.check(canteen.id)
                    val isNumber = Pattern.compile("[0-9]*").matcher(type)
                    if (isNumber.matches()) {
                        toOrder(type.toInt())
                    }
                }, delay_time)
            }else if (routeStr.contains("applet:", true)&&routeStr.contains("$")){//跳转小程序
                Log.i("wx","小程序跳转")
                // The text after "applet:" is split on "$". The first part's value after "="
                // becomes the mini-program userName, with the fixed default used when there is no
                // "=". The second part loses its first four characters to form the page path, so
                // "path/pages/home" becomes "/pages/home".
                val params=routeStr.split("applet:".toRegex()).toTypedArray()
                val params1=params[1].split("$")
                val iwxapi = WXAPIFactory.createWXAPI(mContext,"YOUR_WX_APP_ID")
                val req = WXLaunchMiniProgram.Req()
                if (params1[0].split("=".toRegex()).toTypedArray().size > 1){
                    req.userName = params1[0].split("=".toRegex()).toTypedArray()[1] // 填小程序原始id
                }else{
                    req.userName = "YOUR_MINI_PROGRAM_ID"
                }

                Log.i("params","params1=${params1} length=${params1.size}")
                if (params1.size>1&&params1[1].length>4){
                    req.path = params1[1].substring(4)                 //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                }
                // 0 is the release mini-program type in the WeChat SDK.
                req.miniprogramType = 0
                iwxapi.sendReq(req)
            }else if(routeStr.contains("https://", true)||routeStr.contains("http://", true)){
               val intent = Intent(this, AdsActivity::class.java)
                intent.putExtra("jump_url", routeStr)
                Log.d("jpush","广高地址：${routeStr}")
                startActivity(intent)
            }
        } catch (e: Exception) {
            Log.e("e", "e=${e}")
        }
    }

    /**
     * Marks the given terms as read (read = 1) on the server; the progress dialog is closed on
     * either success or error, and the response body is not used.
     */
    internal fun setRules(terms_id: Int) {
        val terms = Terms()
        terms.terms_id = terms_id
        terms.read = 1
        showProgressDialog()
        retrofit.create(ApiService::class.java)
                .setNewhighRules(CommonUtil.getRequstBody(terms, Terms::class.java))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<BaseResp<String>> { closeProgressDialog() }, Action1<Throwable> { closeProgressDialog() })
    }

    /**
     * Each radio button's tag holds its page index, so indices shift when the library is hidden.
     * With the library: home 0, orders 1, library 2, personal 3. Without it, personal becomes 2.
     */
    private fun setFrags() {
        listFrags = ArrayList()
        listFrags.add(HomeNewFragment())
        home.tag=listFrags.size-1
        listFrags.add(OrderFragment())
        canteen.tag=listFrags.size-1
        val libareyFragm = apiContentManager.systemCofig.functionItems.any{it.name_key=="SCHOOLSHAREDDOCUMENT"}
        if (libareyFragm) {
            library.visibility = View.VISIBLE
            listFrags.add(SchoolLibraryFragment())
            library.tag=listFrags.size-1
        } else {
            library.visibility = View.GONE
        }
        listFrags.add(PersonalCenterFragment())
        person.tag=listFrags.size-1
    }

    private fun initViewPager() {
        setFrags()
        home.isChecked = true
        // A new adapter is installed on every call, and the start page comes from the raw "to"
        // extra index rather than from the checked tab.
        view_pager.adapter = ViewPager2FragmentStateAdapter(this, listFrags)
        view_pager.setCurrentItem(intent.getIntExtra("to", 0), false)
        // Maps the checked radio to its page through the stored tag. The home tab uses the home_bg
        // status bar with light(false); every other tab uses white with light(true). Opening the
        // orders tab also hides its badge.
        rgroup.setOnCheckedChangeListener({ group, checkedId ->
            if (checkedId == home.id) {
                view_pager.setCurrentItem(home.tag as Int, false)
            }
            if (checkedId == library.id) {
                MobclickAgent.onEvent(mContext, "school_library_click")
                view_pager.setCurrentItem(library.tag as Int, false)
            }

            if (checkedId == canteen.id) {
                MobclickAgent.onEvent(mContext, "my_order")
                view_pager.setCurrentItem(canteen.tag as Int, false)
                canteen.badgeViewHelper.hiddenBadge()
            }
            if (checkedId == person.id) {
                MobclickAgent.onEvent(mContext, "personal_center_click")
                view_pager.setCurrentItem(person.tag as Int, false)
            }
            if (checkedId == home.id) {
                UltimateBarX.create(UltimateBarX.STATUS_BAR).fitWindow(true).bgColor(ColorUtil.getColor(this, R.color.home_bg)).light(false).apply(this)
            } else {
                UltimateBarX.create(UltimateBarX.STATUS_BAR).fitWindow(true).bgColor(ColorUtil.getColor(this, R.color.white)).light(true).apply(this)
            }
        })
        // Swiping is disabled, so pages change only through the tabs; the offscreen limit equals
        // the page count, so every page stays alive.
        view_pager.isUserInputEnabled = false
        view_pager.offscreenPageLimit = listFrags.size
        Log.i("jpush", "initViewPager newhigh=${intent.hasExtra("newhigh")}")
        // The route in the "newhigh" extra is handled only after the pager exists, because its
        // library and order branches check tabs.
        if (intent.hasExtra("newhigh")) {
            var routeStr: String = intent.getStringExtra("newhigh")!!
            handleNotification(routeStr, 0)
        }
    }

    private fun gotoSelectFileActivity(filePath: String?) {
        val intent = Intent(this, LocalFileActivity::class.java)
        intent.putExtra("filePath", filePath)
        startActivity(intent)
    }

    private fun showGuideDialog() {
        //引导
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("GuideDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // The first-launch guide shows four images; the dialog receives them as an integer list
        // under "images".
        val guideDialog = GuideDialog.newInstance()
        val bundle = Bundle()
        val images = ArrayList<Int>()
        images.add(R.mipmap.ic_guide_one)
        images.add(R.mipmap.ic_guide_two)
        images.add(R.mipmap.ic_guide_three)
        images.add(R.mipmap.ic_guide_four)
        bundle.putIntegerArrayList("images", images)
        guideDialog.arguments = bundle
        guideDialog.show(ft, "GuideDialog")
    }

    private fun showNewFeatrueDialog() {
        //引导
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("NewFeatrue")
        if (prev != null) {
            ft.remove(prev)
        }
        // The new-feature dialog reuses GuideDialog with three images under its own tag.
        val guideDialog = GuideDialog.newInstance()
        val bundle = Bundle()
        val images = ArrayList<Int>()
        images.add(R.mipmap.ic_new_featrue_one)
        images.add(R.mipmap.ic_new_featrue_two)
        images.add(R.mipmap.ic_new_featrue_three)
        bundle.putIntegerArrayList("images", images)
        guideDialog.arguments = bundle
        guideDialog.show(ft, "NewFeatrue")
    }

    /**
     * Once set, this transaction is never cleared in this class, so showCouponsDialog shows its
     * dialog only on its first call per activity instance.
     */
    var ft: FragmentTransaction? = null
    internal fun showCouponsDialog(coupons: List<Coupon>) {
        if (ft == null) {
            this.ft = supportFragmentManager.beginTransaction()
            val prev = supportFragmentManager
                    .findFragmentByTag("CouponsDialog")
            if (prev != null) {
                ft!!.remove(prev)
            }
            this.couponDialog = CouponDialog()
            val bundle = Bundle()
            bundle.putString("title", "恭喜啦！")
            bundle.putString("content", "获得新手大礼包")
            bundle.putParcelableArrayList("coupon", coupons as ArrayList<out Parcelable?>)
            // The points shown alongside the coupons come from the intent's "yuzi" extra,
            // defaulting to 0.
            bundle.putInt("yuzi", intent.getIntExtra("yuzi", 0))
            couponDialog!!.arguments = bundle
            ft!!.addToBackStack(null)
            couponDialog!!.show(ft!!, "CouponsDialog")
        }
    }

    override fun setBackMode(mode: Int) {
        this.backMode = mode
    }

    /**
     * On a back-key press, mode 1 counts presses and mode 2 asks by dialog. In both cases, and for
     * any unlisted mode, super is skipped and false is returned. Mode 0, key-up events and other
     * keys go to the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (this is MainNewActivity) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    when (backMode) {
                        1 -> exitByCount()
                        2 -> exitByDialog()
                        0 -> return super.dispatchKeyEvent(event)
                    }
                    return false
                } else {
                    return super.dispatchKeyEvent(event)
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    //第二次退出
    override fun exitByCount() {
        // The first press shows a toast and starts a thread that resets the count after 2000 ms. A
        // second press within that window reaches 2 and ends the whole process with
        // exitProcess(0).
        backCount++
        if (backCount >= 2) {
            exitProcess(0)
        } else {
            Toast.makeText(applicationContext, getString(R.string.exit_second), Toast.LENGTH_SHORT).show()
            object : Thread() {

                override fun run() {
                    try {
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    backCount = 0
                }
            }.start()
        }
    }

    //避免SingleInstance模式的Activity跳转的时候的会在新的Intent传进来
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes every later intent read in this class see the new intent instead of the
        // original one.
        setIntent(intent)
        parseIntent()
        // The CMB SDK parses the returned intent and answers through onResp.
        if (cmbApi != null) {//说明是招行支付标识跳转回来的数据
            cmbApi?.handleIntent(intent, this)
        }
        handleOpenClick()
    }

    /**
     * Handles a re-delivered intent in order: the customer-service notification, then the data
     * URI, then the "to_pay" extra, then the "newhigh" route.
     */
    private fun parseIntent() {
        Log.i("jpush","parseIntent newhigh=${intent.hasExtra("newhigh")}")
        if (intent != null && intent.hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")) {
            //从通知栏启动
            //处理参数
            var source = ConsultSource(null, getString(R.string.newhigh_kefu), null)
            // Opens the customer-service screen; the intent is then replaced by an empty one, so
            // the later checks find no data or extras.
            Unicorn.openServiceActivity(this, getString(R.string.newhigh_kefu), source)
            intent = Intent()//防止重复跳转
        }
        if (intent != null) {
            try {
                uri = intent.data
                Log.i("bankpay", "uri=${uri} extra=${uri?.getQueryParameter("extra")} path=${uri?.path}")
                if (uri != null && uri?.path != null && uri?.path!!.length > 0) {
                    try {
                        if (uri?.scheme == "newhigh") {
                            universalLink(uri.toString())
                        } else {
                            gotoSelectFileActivity(RealPathUtil.getRealPathFromUri(this, uri!!))
                        }
                    } catch (e: Exception) {

                    }
                }
                // -1 means the extra is absent. Any other value switches to the orders tab and
                // passes it on as the order tab type.
                if (intent.getIntExtra("to_pay", -1) != -1) {//处理新订单提醒消息外部正常点击 || 云印单确认消息外部正常点击
                    rgroup.check(canteen.id)
                    toOrder(intent.getIntExtra("to_pay", 0))
                }
                if (intent.hasExtra("newhigh")) {
                    var routeStr: String = intent.getStringExtra("newhigh")!!
                    handleNotification(routeStr, 0)
                }
            } catch (e: Exception) {
            }

        }
    }

    private fun toOrder(type: Int) {
        // OrderFragment receives the tab switch through the Bus, and NEED_REFRESH is reset to
        // false.
        Bus.getDefault().post(OrderFragment.SwitchTabOrder(type))
        mSharedPreferencesUtil.putBoolean("NEED_REFRESH", false)
    }

    override fun onDestroy() {
        // Removing pending messages stops a queued coupon dialog from being shown after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
        stopService(Intent(this, AdService::class.java))
        super.onDestroy()
    }

    /**
     * Lets other screens hand a route string to handleNotification through the Bus.
     */
    @BusEvent
    class HandleNotificationEvent(val routeStr: String)

    @BusReceiver
    fun setHandleNotification(event: HandleNotificationEvent) {
        handleNotification(event.routeStr, 0)
    }

    var couponDialog: CouponDialog? = null

    @BusEvent
    class ShowCouponsDialogEvent

    @BusReceiver
    fun onShowCouponsDialogEvent(event: ShowCouponsDialogEvent) {
        // Nothing is shown when there are no coupons and no "yuzi" points.
        if ((coupons == null || coupons!!.isEmpty()) && intent.getIntExtra("yuzi", 0) == 0) {
            return
        }
        //执行大礼包显示操作
        Log.d("dev", "coupons.size():" + coupons?.size)
        val msg = Message.obtain()

        // The message carries no data; it only makes mHandler's callback run showCouponsDialog
        // from the message queue.
        mHandler.sendMessage(msg)
    }

    /**
     * Created without an explicit Looper, so the handler uses the looper of the thread
     * constructing the activity. Its callback returns false.
     */
    val mHandler = Handler(Handler.Callback {
        showCouponsDialog(coupons ?: ArrayList())
        false
    })

    @BusEvent
    class UserPermission

    @BusReceiver
    fun onChangePermission(event: UserPermission) {
        // Refetches menu permissions for the current print school; the result reaches the
        // userPermission observer.
        viewModel.getMenuPermission(apiContentManager.systemCofig.printSchoolID.toString())
    }

    @BusReceiver
    override fun onAuthFailedEvent(event: HttpRespFunc.AuthFailed?) {
        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        // Only one auth-failure dialog is built; repeated events while it exists return early,
        // before the logout below.
        if (supportFragmentManager.findFragmentByTag("AuthDialog") != null) {//如果已经生成了，就不再构建
            return
        }
        // The account is logged out before the dialog appears; its positive button restarts at
        // SplashActivity and finishes this activity.
        userManager.userLogout(this)//清空账号
        val authDialog = AuthFailedDialog.newInstance()
        val bundle = Bundle()
        bundle.putString("title", "登录授权过期或者你的账号在其他设备上登录，请重新登录")
        bundle.putString("cancle", "取消")
        authDialog.arguments = bundle
        authDialog.setOnPosBtnClickListener({
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        })
        authDialog.show(ft, "AuthDialog")
    }

    @BusEvent
    data class SetToPayCount(val preQueueCount: Int)

    @BusReceiver
    fun setToPayCountAction(event: SetToPayCount) {
        /**
         * A count of 0 hides the orders badge; any other count shows it as text with fixed styling
         * and a drag-dismiss delegate.
         */
        if (event.preQueueCount == 0) {
            canteen.badgeViewHelper.hiddenBadge()
        } else {
            canteen.badgeViewHelper.setBadgeBgColorInt(Color.parseColor("#fd8420"))
            canteen.badgeViewHelper.setBadgeTextSizeSp(12)
            canteen.badgeViewHelper.setBadgePaddingDp(3)
            canteen.badgeViewHelper.setBadgeVerticalMarginDp(0)
            canteen.badgeViewHelper.setDragDismissDelegage(ToPayBadgeDismissDelegate)
            canteen.badgeViewHelper.showTextBadge(event.preQueueCount.toString())
        }
    }

    @BusReceiver
    fun onTokenEvent(event: SplashActivity.TokenSetEvent) {
        // The token is stored only when none exists, so an existing token is never overwritten by
        // this event.
        if (apiContentManager.systemCofig.token == null) {
            val systemConfig = apiContentManager.systemCofig
            systemConfig.setToken(event.access_token)
            apiContentManager.updateSystemConfig(systemConfig)
        }
    }

    /**
     * JSON keys of the push payload read by handleOpenClick.
     */
    private val KEY_WHICH_PUSH_SDK = "rom_type"
    private val KEY_TITLE = "n_title"
    private val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"

    //处理消息点击进行的操作
    private fun handleOpenClick() {
        // The payload comes from the intent's data string, or from the "JMessageExtra" extra when
        // the data is empty. A non-JSON data URI, such as a deep link, fails to parse and is only
        // logged.
        var data: String? = null
        if (intent.data != null) {
            data = intent.data.toString()
        }
        if (TextUtils.isEmpty(data)) {
            if (intent.extras != null) {
                data = intent.extras!!.getString("JMessageExtra")
            }
        }
        Log.w("jpush", "msg content is " + data)
        if (TextUtils.isEmpty(data)) {
            return
        }
        try {
            MobclickAgent.onEvent(context, "push_click")
            Log.d("jpush", "用户点击打开了通知")
            val jsonObject = JSONObject(data)
            val msgId = jsonObject.optString(KEY_MSGID)
            val rom_type = jsonObject.optInt(KEY_WHICH_PUSH_SDK)
            val title = jsonObject.optString(KEY_TITLE)
            val content = jsonObject.optString(KEY_CONTENT)
            val extras = jsonObject.optString(KEY_EXTRAS)
            val message = "msgId:" + msgId + "\n" + "title:" + title + "\n" + "content:" + content + "\n" + "extras:" + extras + "\n" + "platform:" + getPushSDKName(rom_type)

            //向极光上报统计
            JPushInterface.reportNotificationOpened(this, msgId, rom_type.toByte())
            //解析自定义key字段进行相应的操作
            Log.w("jpush", "extras=" + extras)
            // getString throws when "newhigh" is missing, and an empty extras string fails to
            // parse too; both end in the JSONException log below.
            val newhigh = JSONObject(extras).getString("newhigh")
            Log.w("jpush", "newhigh=" + newhigh)
            if (newhigh != null && newhigh.length > 0) {
                handleNotification(newhigh, 0)
            }
        } catch (e: JSONException) {

            Log.w("jpush", "parse notification error")
        }

    }

    /**
     * Turns the push channel code into a label for the log message; 0, 7 and any unlisted code
     * fall back to "jpush".
     */
    private fun getPushSDKName(rom_type: Int): String {
        var sdkName = "jpush"
        when (rom_type) {
            1 ->
                sdkName = "xiaomi"
            2 ->
                sdkName = "huawei"
            3 ->
                sdkName = "meizu"
            4 ->
                sdkName = "oppo"
            5 ->
                sdkName = "vivo"
            6 ->
                sdkName = "asus"
            8 ->
                sdkName = "fcm"
        }
        return sdkName
    }

    /**
     * Sets the flag that onResume forwards to ToPrintListFragment once and then resets.
     */
    @BusEvent
    class BankAbcCallBack(val next: Boolean)

    private fun toPaperShare(share_id: Int = 22, words: Int = 5000, numbers: Int = 5) {
        val intent = Intent(this, PaperShareActivity::class.java)
        intent.putExtra("share_id", share_id)
        intent.putExtra("words", words)
        intent.putExtra("numbers", numbers)
        startActivity(intent)
    }

    /**
     * Reads key=value pairs after the first "?". url_key takes priority, then share_user_id, then
     * a paper share. For example, "?share_id=3&words=100&numbers=2" calls toPaperShare(3, 100, 2).
     * A missing number leaves an empty string, toInt throws, and nothing opens.
     */
    private fun universalLink(path: String) {
        Log.i("paper_share", path)
        try {
            if (path.contains("?")) {
                val params = path.split("?")[1].split("&")
                var share_id = ""
                var words = ""
                var numbers = ""
                var share_user_id = ""
                var urlKey = ""
                params.forEach {
                    val keyValue = it.split("=")
                    when (keyValue[0]) {
                        "share_id" -> share_id = keyValue[1]
                        "words" -> words = keyValue[1]
                        "numbers" -> numbers = keyValue[1]
                        "share_user_id" -> share_user_id = keyValue[1]
                        "url_key" -> urlKey = keyValue[1]
                    }
                }
                if (urlKey.length > 0) {//通用跳转
                    linkViewModel.link_share(urlKey)
                } else if (share_user_id.length > 0) {
                    val intent = Intent(this, CardStoreActivity::class.java)
                    intent.putExtra("share_user_id", share_user_id.toInt())
                    // Request code 9529 is matched in onActivityResult, where RESULT_OK sets
                    // NEED_REFRESH.
                    startActivityForResult(intent, 9529)
                } else {
                    toPaperShare(share_id.toInt(), words.toInt(), numbers.toInt())
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun showShareSuccessDialog(item: LinkShare) {
        // Status 0 shows an in-place dialog that cannot be cancelled; any other status opens
        // ShareSuccessActivity with the share item.
        if (item.share_url_status == 0) {
            val dialog = CoinDialog()
            dialog.setResourceLayoutId(R.layout.share_success_dialog)
            dialog.isCancelable = false
            dialog.setHandleView(ShareSuccessHandler(this, item, dialog))
            dialog.show(supportFragmentManager, "share_success_dialog")
        } else {
            val intent = Intent(this, ShareSuccessActivity::class.java)
            intent.putExtra("link_share", item)
            startActivity(intent)
        }
    }

    @BusEvent
    class BankCallBack(val cmbApi: CMBApi?)

    @BusReceiver
    fun setAbcNext(event: BankAbcCallBack) {
        next = event.next
    }

    /**
     * Storing the CMB API marks a payment as pending for onNewIntent, onActivityResult, onResume
     * and onResp.
     */
    @BusReceiver
    fun setCmbApi(event: BankCallBack) {
        cmbApi = event.cmbApi
    }

    private var next = false
    override fun onResume() {
        super.onResume()
        // The ABC result is forwarded once and then reset, so later resumes do not repeat it.
        if (next) {
            try {
                Bus.getDefault().post(ToPrintListFragment.BankAbcBackEvent(next))
            } catch (e: Exception) {
            }
            next = false
        }
        // The bank-back event is posted on every resume while the print-list flag is set; onResp
        // and cleanFlag clear that flag.
        if (mSharedPreferencesUtil.getString("IS_TO_PRINT_LIST") != null
                && mSharedPreferencesUtil.getString("IS_TO_PRINT_LIST").length>0) {
                Bus.getDefault().post(ToPrintListFragment.BankBackEvent())
        }
        // If a CMB payment is still pending at resume, all payment-origin flags are cleared.
        cmbApi?.let { cleanFlag() }
    }

    /**
     * Forwards the WeChat pay result to ToPrintListFragment.
     */
    @BusReceiver
    fun onWXPayFinish(event: WXPayEntryActivity.WXPayFinishEvent) {
        Bus.getDefault().post(ToPrintListFragment.callBackWxPay(event))
    }

    /**
     * Acts only while a CMB payment is pending. The first set flag, in the order wallet, paper
     * store, paper DLT, card store, print list, picks the destination. The first four open
     * BankResultWaiting with their type and respCode; the print-list case posts BankBackEvent and
     * clears the flags. cmbApi is then nulled, so further responses are ignored.
     */
    override fun onResp(cmbResponse: CMBResponse) {
        Log.i("bankpay", "MainNewActivity handleIntent respCode=${cmbResponse.respCode} respMsg=${cmbResponse.respMsg}")
        cmbApi?.let {
            var isWallet: Boolean? = false
            try {
                isWallet = mSharedPreferencesUtil.getString("IS_FROM_WALLET") != null && mSharedPreferencesUtil.getString("IS_FROM_WALLET").length > 0
            } catch (e: Exception) {
            }
            var isPaperStore: Boolean? = false
            try {
                isPaperStore = mSharedPreferencesUtil.getString("IS_FROM_PAPER_STORE") != null && mSharedPreferencesUtil.getString("IS_FROM_PAPER_STORE").length > 0
            } catch (e: Exception) {
            }
            var isPaperDLT: Boolean? = false
            try {
                isPaperDLT = mSharedPreferencesUtil.getString("IS_FROM_PAPER_DLT") != null && mSharedPreferencesUtil.getString("IS_FROM_PAPER_DLT").length > 0
            } catch (e: Exception) {
            }

            val isCardStore = mSharedPreferencesUtil.getString("IS_FROM_CARD_STORE") != null && mSharedPreferencesUtil.getString("IS_FROM_CARD_STORE").length > 0

            val isBankBlack = mSharedPreferencesUtil.getString("IS_TO_PRINT_LIST") != null && mSharedPreferencesUtil.getString("IS_TO_PRINT_LIST").length > 0
            if (isWallet!!) {
                val intent = Intent(this, BankResultWaiting::class.java)
                intent.putExtra("type", "my_points")
                intent.putExtra("respCode", cmbResponse.respCode)
                startActivity(intent)
            } else if (isPaperStore!!) {
                val intent = Intent(this, BankResultWaiting::class.java)
                intent.putExtra("type", "paper_store")
                intent.putExtra("respCode", cmbResponse.respCode)
                startActivity(intent)
            } else if ( isPaperDLT!!) {
                val intent = Intent(this, BankResultWaiting::class.java)
                intent.putExtra("type", "paper_dlt")
                intent.putExtra("respCode", cmbResponse.respCode)
                startActivity(intent)
            } else if ( isCardStore) {
                val intent = Intent(this, BankResultWaiting::class.java)
                intent.putExtra("type", "prnt_card")
                intent.putExtra("respCode", cmbResponse.respCode)
                startActivity(intent)
            } else if (isBankBlack) {
                Bus.getDefault().post(ToPrintListFragment.BankBackEvent())
                cleanFlag()
            }
            cmbApi = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Bank SDK results returned through onActivityResult are also parsed while a CMB payment
        // is pending.
        if (cmbApi != null) {//说明是招行支付标识跳转回来的数据
            cmbApi?.handleIntent(data, this)
        }
        if (requestCode == 9529) {
            if (resultCode == RESULT_OK) {
                mSharedPreferencesUtil.putBoolean("NEED_REFRESH", true)
            }
        }
        // The union-pay flag is cleared before the result is read. The lower-cased "pay_result" is
        // then posted to ToPrintListFragment, and a null data intent posts nothing.
        if (mSharedPreferencesUtil.getString("IS_UNION_PAY") != null && mSharedPreferencesUtil.getString("IS_UNION_PAY").length > 0) {
            mSharedPreferencesUtil.putString("IS_UNION_PAY", null)
            if (data != null) {
                val result = data.getStringExtra("pay_result")!!.toLowerCase()
                Bus.getDefault().post(ToPrintListFragment.callBackUnionPayEvent(result))
            }
        }
    }

}
