/*
 * Shows the signed-in user's personal center: profile header, unread-message badge, feature
 * entries, share sheet, portrait upload and sign-in dialogs. The fragment forwards data requests
 * to a PersonalCenterPresenter created in initView, and the presenter answers through the
 * IPersonalview callbacks and public setters here. Visibility and resume events re-request the
 * profile and re-apply menuPermission, which shows each entry only when the server config lists
 * its key. Portrait changes go through an album or camera flow, then a copy to a temp file, then
 * the presenter's upload, and the temp files are deleted in onDestroyView. The lazily built share
 * board keeps its open state in its view tag, and onBackPressed reads that tag.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Path
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.bingoogolapple.badgeview.BGABadgeTextView
import cn.bingoogolapple.badgeview.BGABadgeViewHelper
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.PreQueue
import cn.edu.brarador.cqutprint.api.domain.SignTimes
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.module.faultreport.RefundReportActivity
import cn.edu.brarador.cqutprint.module.home.view.DailyTaskActivity
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.mylibrary.view.MyLibraryActivity
import cn.edu.brarador.cqutprint.module.mymessage.view.MyMsgActivity
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalContract
import cn.edu.brarador.cqutprint.module.personalCenter.presenter.PersonalCenterPresenter
import cn.edu.brarador.cqutprint.uilib.CircleImageView
import cn.edu.brarador.cqutprint.uilib.MyViewHelper
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.uilib.dialog.SignActivityDialog
import cn.edu.brarador.cqutprint.uilib.dialog.SignSuccessDialog
import cn.edu.brarador.cqutprint.utils.BitmapUtils
import cn.edu.brarador.cqutprint.utils.IntentUtils
import cn.edu.brarador.cqutprint.viewmodels.NearbyStoreViewModel

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.pizidea.imagepicker.AndroidImagePicker
import com.pizidea.imagepicker.bean.ImageItem
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Works as a presenter view. The presenter exists only from initView until onDestroyView, and the
 * lifecycle callbacks reach it through !!.
 */
class PersonalCenterFragment : BaseFragment(), PersonalContract.IPersonalview {

    private var viewModel: NearbyStoreViewModel? = null

    /**
     * Refreshes the profile and entry visibility when a pager makes this page visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser) {
            personalCenterPresenter!!.getPersonalIndo(retrofit)
            menuPermission()
        }
    }

    private var mUserInfo: UserInfo? = null

    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_personal_center
    }

    /**
     * Each resume asks for the unread count and the profile, and re-checks the config so entry
     * visibility follows any config change.
     */
    override fun onResume() {
        super.onResume()

        personalCenterPresenter!!.getMsgCount(retrofit)
        personalCenterPresenter!!.getPersonalIndo(retrofit)
        menuPermission()

    }

    private var personalCenterPresenter: PersonalCenterPresenter? = null

    /**
     * Wires every click target once per view creation. Entries that need a chosen print school are
     * gated by ensureSchoolId and show the no_school error otherwise.
     */
    override fun initView() {
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(activity!!.application)).get(NearbyStoreViewModel::class.java)

        // Returning true consumes every touch that reaches the root view, so touches on empty
        // areas go no further.
        requireView().setOnTouchListener(View.OnTouchListener { v, event ->  true })

        // The presenter must exist before the lifecycle refresh calls, which dereference it with
        // !!.
        personalCenterPresenter = PersonalCenterPresenter(this, retrofit.create(ApiService::class.java))
        personalCenterPresenter!!.getActivityStatus(retrofit,1)
        // Styles the message badge: orange background, 12sp text, top-right corner, 3dp padding,
        // no vertical margin.
        requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).badgeViewHelper.setBadgeBgColorInt(Color.parseColor("#fd8420"))
        requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).badgeViewHelper.setBadgeTextSizeSp(12)
        requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).badgeViewHelper.setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop)
        requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).badgeViewHelper.setBadgePaddingDp(3)
        requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).badgeViewHelper.setBadgeVerticalMarginDp(0)
        // An empty drag-dismiss delegate, so dragging the badge away has no further effect.
        requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).badgeViewHelper.setDragDismissDelegage {  }
        requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).setOnClickListener {
            startActivity(Intent(activity, MyMsgActivity::class.java))
            MobclickAgent.onEvent(mContext, resources.getString(R.string.message_click))

        }

        // Coupons, wallet, library and refund all need a non-zero school id before they open.
        requireView().findViewById<TextView>(R.id.tv_my_coupon).setOnClickListener{
            if(ensureSchoolId()) {
                startActivity(Intent(activity, MyCouponActivity::class.java))
                MobclickAgent.onEvent(mContext, "personal_center_mypromotion")
            }else{
                showError(getString(R.string.no_school))
            }
        }
        // MyFragmentActivity picks the screen to host from the "fragment" extra. This entry uses
        // "personalInfo", and the contact and setting entries below use "contractUs" and
        // "setting".
        requireView().findViewById<TextView>(R.id.tv_edit).setOnClickListener{
            MobclickAgent.onEvent(mContext, "personal_center_editprofile")
            val intent = Intent(activity, MyFragmentActivity::class.java)
            intent.putExtra("fragment", "personalInfo")
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.tv_my_purse).setOnClickListener{
            if(ensureSchoolId()) {
                startActivity(Intent(activity, CardActivity::class.java))
                MobclickAgent.onEvent(mContext, "personal_center_mywallet")
            }else{
                showError(getString(R.string.no_school))
            }
        }
        // The share board is inflated once and cached in shareboard, so later taps reuse the same
        // view and its listeners.
        requireView().findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener{
            if (shareboard == null) {
                shareboard = View.inflate(activity, R.layout.layout_share_borad, null)
                // The four targets map to displaylist indexes: WeChat friend 0, moments 1, QQ 2,
                // QQ zone 3.
                shareboard!!.findViewById<View>(R.id.tv_qq).setOnClickListener { share(displaylist[2]) }
                shareboard!!.findViewById<View>(R.id.tv_qq_zone).setOnClickListener { share(displaylist[3]) }
                shareboard!!.findViewById<View>(R.id.tv_weixin).setOnClickListener { share(displaylist[0]) }
                shareboard!!.findViewById<View>(R.id.tv_weixin_circle).setOnClickListener { share(displaylist[1]) }
                // Any touch on the board's backdrop slides it down and consumes the event.
                shareboard!!.setOnTouchListener { view, event ->
                    val contentView = MyViewHelper.findContentView(activity) as ViewGroup
                    MyViewHelper.dismissViewFromBottom(contentView, shareboard)
                    true
                }
            }
            // Tag true marks the board as showing. onBackPressed and the share callbacks read and
            // reset this flag.
            shareboard!!.tag = true
            val contentView = MyViewHelper.findContentView(activity) as ViewGroup
            MyViewHelper.showViewFromBottom(contentView, shareboard)
            MobclickAgent.onEvent(mContext, "personal_center_sharefriend_click")

        }
        requireView().findViewById<RelativeLayout>(R.id.rl_contact).setOnClickListener{
            MobclickAgent.onEvent(mContext, "personal_center_aboutus")
            val intent = Intent(activity, MyFragmentActivity::class.java)
            intent.putExtra("fragment", "contractUs")
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_setting).setOnClickListener{
            MobclickAgent.onEvent(mContext, "personal_center_setup")
            val intent = Intent(activity, MyFragmentActivity::class.java)
            intent.putExtra("fragment", "setting")
            startActivity(intent)
        }
        // Tapping the avatar opens the album-or-camera chooser used to replace the portrait.
        requireView().findViewById<CircleImageView>(R.id.iv_person_icon).setOnClickListener{
            showActionSheetDialog()
        }
        requireView().findViewById<TextView>(R.id.tv_my_file).setOnClickListener{
            if(ensureSchoolId()) {
                MobclickAgent.onEvent(mContext, "personal_center_mylibrary")
                val intent = Intent(activity, MyLibraryActivity::class.java)
                MobclickAgent.onEvent(mContext, resources.getString(R.string.my_library))
                startActivity(intent)
            }else{
                showError(getString(R.string.no_school))
            }
        }
        // A view keeps only one click listener, so this one replaces the listener set earlier and
        // is what runs when the message icon is tapped.
        requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).setOnClickListener{
            val intent = Intent(activity, MyMsgActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.tv_refund).setOnClickListener{
            if(ensureSchoolId()) {
                MobclickAgent.onEvent(mContext, "personal_center_refund")
                val intent = Intent(activity, RefundReportActivity::class.java)
                startActivity(intent)
            }else{
                showError(getString(R.string.no_school))
            }
        }

        // throttleFirst passes the first click and drops any others within the next 3 seconds, so
        // a double tap opens one activity. Opening also needs mUserInfo, which saveUserInfo fills,
        // and it is passed on as the "userInfo" extra.
        RxView.clicks(requireView().findViewById<ConstraintLayout>(R.id.daily_task)).throttleFirst(3, TimeUnit.SECONDS).subscribe { _ ->
            if(ensureSchoolId() && mUserInfo != null){
                MobclickAgent.onEvent(mContext, "person_center_daily_task_clik")
                val intent = Intent(activity, DailyTaskActivity::class.java)
                intent.putExtra("userInfo", mUserInfo)
                startActivity(intent)
            }else{
                showError(getString(R.string.no_school))
            }
        }

        // post delays the animation until the view has been attached and laid out.
        val coinGo = requireView().findViewById<ImageView>(R.id.coin_go)
        coinGo.post {
            // The path runs from (0.8, 0.8) to (1, 1), and its x and y drive scaleX and scaleY
            // together, so the coin scales uniformly.
            val path = Path()
            path.moveTo(0.8f, 0.8f)
            path.lineTo(1f, 1f)
            val animator = ObjectAnimator.ofFloat(coinGo, "scaleX", "scaleY", path)
            // Reverse mode with infinite repeats makes the coin pulse between 80% and 100% size,
            // taking 1000 ms each way.
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            animator.interpolator = AccelerateInterpolator()
            animator.duration = 1000
            animator.start()
        }

        // Opens the study-team page of a mini program through a WeChat launch request built from
        // the SDK's API object.
        requireView().findViewById<TextView>(R.id.tv_study_team).setOnClickListener {
            MobclickAgent.onEvent(mContext, "personal_center_studyteam")
            val api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_MINI_PROGRAM_ID" // 填小程序原始id
            req.path = "pages/studyTeam/studyTeam"
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版本，体验版本和正式版本
            api.sendReq(req)
        }

    }

    /**
     * Each entry is shown only when the config's functionItems contains its key. An empty list
     * hides all four entries. A missing MYWALLET hides the whole wallet_layout row.
     */
    private fun menuPermission() {
        // Each flag starts false, so a key absent from the config hides its entry. Duplicate keys
        // just set the same flag again.
        var myFile = false
        var myPurse = false
        var refundReport = false
        var study_team = false
        for(i in apiContentManager.systemCofig.functionItems){
            if(i.name_key == "MYDOCUMENT")
                myFile = true
            if(i.name_key == "MYWALLET")
                myPurse = true
            if(i.name_key == "APPLYREFUND")
                refundReport = true
            if(i.name_key == "APPSTUDYGROUP")
                study_team = true
        }
        // Each entry is set both ways, so an entry hidden by one config becomes visible again
        // after a later config adds its key.
        if(myFile) requireView().findViewById<TextView>(R.id.tv_my_file).visibility = View.VISIBLE
        else requireView().findViewById<TextView>(R.id.tv_my_file).visibility = View.GONE
        if(myPurse) requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.VISIBLE
        else requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.GONE
        if(study_team) requireView().findViewById<TextView>(R.id.tv_study_team).visibility = View.VISIBLE
        else requireView().findViewById<TextView>(R.id.tv_study_team).visibility = View.GONE
        if(refundReport) requireView().findViewById<TextView>(R.id.tv_refund).visibility = View.VISIBLE
        else requireView().findViewById<TextView>(R.id.tv_refund).visibility = View.GONE
    }

    /**
     * Null until the first share tap. Its tag holds Boolean true while showing and false after a
     * dismiss that resets it.
     */
    var shareboard: View? = null
    /**
     * Fires when the host shows or hides this fragment through transactions. Coming back into view
     * refreshes the profile.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            personalCenterPresenter!!.getPersonalIndo(retrofit)
        }
    }

    /**
     * Only the value 1 shows the reward image. Every other value hides it.
     */
    private var isShow = 0
    fun setActivityStatus(status: Int) {
        isShow = status
       if(isShow == 1){
           requireView().findViewById<ImageView>(R.id.reward_view).visibility = View.VISIBLE
       }else{
           requireView().findViewById<ImageView>(R.id.reward_view).visibility = View.GONE
       }
    }

    /**
     * Loads the picture at the given path into the avatar, showing the loading image until it
     * arrives.
     */
    fun setUserPortrait(localpath: String){
        val circleImageView = requireView().findViewById<CircleImageView>(R.id.iv_person_icon)
        Glide.with(activity!!).load(localpath).centerCrop().placeholder(R.mipmap.ic_img_loading).into(circleImageView)
    }
    /**
     * Keeps the user for the daily-task entry and fills the header. The points text comes from the
     * stored system config, not from userInfo.
     */
    fun saveUserInfo(userInfo: UserInfo) {
        this.mUserInfo = userInfo
        showImg(userInfo.headportrait_addr, requireView().findViewById<CircleImageView>(R.id.iv_person_icon), R.mipmap.ic_img_loading)
        requireView().findViewById<TextView>(R.id.rest_points).text = getString(R.string.rest_yuzi, apiContentManager.systemCofig.points)
        requireView().findViewById<TextView>(R.id.tv_name).text = userInfo.nickname
        requireView().findViewById<TextView>(R.id.tv_user_id).text = "ID：" + userInfo.user_id
        // Writes the nickname and phone back into the system config and saves it, so other screens
        // read the latest profile values.
        var setting = apiContentManager.systemCofig
        setting.nickName = userInfo.nickname.toString()
        setting.loginPhone = userInfo.cellphone
        apiContentManager.updateSystemConfig(setting)
    }

    /**
     * Shares the app logo plus a web link to the chosen platform. Every callback slides the board
     * down.
     */
    internal fun share(share_media: SHARE_MEDIA) {
        val image = UMImage(mContext, BitmapFactory.decodeResource(resources, R.mipmap.ic_logo))
        val web = UMWeb("http://a.app.qq.com/o/simple.jsp?pkgname=cn.edu.brarador.cqutprint")
        web.setTitle("流海云印app下载")//标题
        web.setDescription("随时随地打印")//描述
        // The board-click callback only logs, because the platform is already fixed by
        // setPlatform.
        ShareAction(activity).setPlatform(share_media).withMedia(image).withMedia(web).setShareboardclickCallback { snsPlatform, SHARE_MEDIA ->
            Log.i("umeng", "snsPlatform=$snsPlatform SHARE_MEDIA=$SHARE_MEDIA")
        }.setCallback(object : UMShareListener {
            // The board is dismissed as soon as sharing starts, and its tag is cleared so back no
            // longer targets it.
            override fun onStart(share_media: SHARE_MEDIA) {
                Log.d("umeng", "onStart")
                val contentView = MyViewHelper.findContentView(activity) as ViewGroup
                MyViewHelper.dismissViewFromBottom(contentView, shareboard)
                shareboard!!.tag = false
            }
            override fun onResult(share_media: SHARE_MEDIA) {
                Log.d("umeng", "onResult")
                mToastUtil.showShortToast("分享成功")
                val contentView = MyViewHelper.findContentView(activity) as ViewGroup
                MyViewHelper.dismissViewFromBottom(contentView, shareboard)
                shareboard!!.tag = false
            }

            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                Log.d("umeng", "onError")
                // An error whose message contains the code checked here gets its own toast. Other
                // errors only close the board.
                if (throwable.message!!.contains("2008"))
                    mToastUtil.showShortToast("未安装该应用")
                val contentView = MyViewHelper.findContentView(activity) as ViewGroup
                MyViewHelper.dismissViewFromBottom(contentView, shareboard)
                shareboard!!.tag = false
            }

            // Cancel dismisses the board and shows a toast but leaves the tag as it was.
            override fun onCancel(share_media: SHARE_MEDIA) {
                Log.d("umeng", "onCancel")
                mToastUtil.showShortToast("分享取消")
                val contentView = MyViewHelper.findContentView(activity) as ViewGroup
                MyViewHelper.dismissViewFromBottom(contentView, shareboard)
            }
        }).share()
    }

    /**
     * Gives callers the database manager held by the base fragment.
     */
    fun getDBManager(): DbManager {
        return dbManager
    }


    /**
     * Builds a two-button chooser: the "cancel" button opens the album, and the "confirm" button
     * opens the camera.
     */
    private fun showActionSheetDialog() {
        val actionSheetDialog = MyAlertDialog.newInstance()
        val bundle = Bundle()
        bundle.putString("title", "请选择图片进行上传。")
        bundle.putString("cancel", "从相册选择")
        bundle.putString("confirm", "相机拍照")
        bundle.putInt("textColor", R.color.common_black)
        actionSheetDialog.arguments = bundle
        // Album flow: pick one image, copy it into the temp folder under a new name, then upload
        // the copy.
        actionSheetDialog.setNegtiveClickListener {
            actionSheetDialog.dismiss()
            AndroidImagePicker.getInstance().pickSingle(activity, false, object : AndroidImagePicker.OnImagePickCompleteListener {
                override fun onImagePickComplete(items: List<ImageItem>?) {
                    // A null or empty result, or a first item without a path, ends the flow
                    // without any upload.
                    if (items == null || items.size == 0 || TextUtils.isEmpty(items[0].path))
                        return
                    // Uses a millisecond timestamp as the name, for example 1700000000000.jpg, so
                    // each pick gets its own temp file.
                    newName = System.currentTimeMillis().toString() + ".jpg"
                    // take(1) keeps one permission answer. Throwing inside map sends a denial to
                    // the error handler, which shows its message as a toast.
                    RxPermissionUtils.getSDCardPermission(activity).take(1).map {permission ->
                        if(permission != null && !permission.granted){
                            throw ApiException("请在您的手机权限管理中开启\"" + resources.getString(R.string.app_name) + "\"读取外置存储设备权限")
                        }
                        // getBitmap gets the source path and the temp target and returns a
                        // Boolean. Only true leads to the upload below.
                        return@map BitmapUtils.getBitmap(items[0].path, Constants.temp_img_path + newName)
                    }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        if (it) {
                            // Recording the path lets onDestroyView delete the temp copy later.
                            paths.add(Constants.temp_img_path + newName)
                            personalCenterPresenter?.uploadImage(Constants.temp_img_path + newName, retrofit)
                        }
                    }, {
                        mToastUtil.showShortToast(ApiException(it).message!!)
                    })
                }

            })
        }
        // Camera flow: the photo is written under imgName, and onActivityResult picks it up
        // through request code 103.
        actionSheetDialog.setPositiveClickListener {
            actionSheetDialog.dismiss()
            imgName = System.currentTimeMillis().toString() + ".jpg"
            RxPermissionUtils.getCameraPermission(activity).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it)
                            startActivityForResult(IntentUtils.getPickImgFromCameraIntent(imgName, context), 103)
                        else
                            mToastUtil.showShortToast("无权限访问相机")

                    }, { })

        }
        // 实例化 FragmentTransaction
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        // 这里添加一个去重的操作
        val requestDialog = activity!!.supportFragmentManager.findFragmentByTag("headImgDialog")
        // Removing a dialog still tagged headImgDialog in the same transaction keeps only one
        // chooser on screen.
        if (requestDialog != null) {
            fragmentTransaction.remove(requestDialog)
        }
        // Adding to the back stack lets the back key dismiss the chooser.
        fragmentTransaction.addToBackStack(null)
        // 显示一个 DialogFragment
        actionSheetDialog.show(fragmentTransaction, "headImgDialog")
    }

    /**
     * Set by the album flow and by the camera result. onUploadImgSuccess reads it, so it must
     * still name the uploaded file when the upload finishes.
     */
    private var newName = ""
    /**
     * Name of the raw camera photo in the temp folder, which onActivityResult turns into an upload
     * copy.
     */
    var imgName = ""

    private fun updatePersonIcon(path: String) {
        Glide.with(activity!!).load(path).centerCrop().placeholder(R.mipmap.ic_img_loading).into(requireView().findViewById<CircleImageView>(R.id.iv_person_icon))
    }

    /**
     * Forwards every result to the share SDK first, before the result check, so share callbacks
     * also see cancelled results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            103 -> {
                // The camera photo gets the same copy-then-upload treatment as an album pick,
                // under a fresh name in newName.
                newName = System.currentTimeMillis().toString() + ".jpg"
                Observable.create<Boolean>(Observable.OnSubscribe { subscriber ->
                    subscriber.onNext(BitmapUtils.getBitmap(Constants.temp_img_path + imgName, Constants.temp_img_path + newName))
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    if (it) {
                        paths.add(Constants.temp_img_path + newName)
                        personalCenterPresenter?.uploadImage(Constants.temp_img_path + newName, retrofit)
                    }
                }, {
                    mToastUtil.showShortToast(ApiException(it).message!!)
                })
            }
        }

    }

    /**
     * Temp copies made in this view's lifetime. Only successful copies are added.
     */
    private val paths = ArrayList<String>()

    /**
     * Deletes the temp files that still exist, then releases the presenter. Later presenter calls
     * through !! would throw until initView runs again.
     */
    override fun onDestroyView() {
        for (path in paths) {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        }
        paths.clear()
        personalCenterPresenter!!.onDestory()
        personalCenterPresenter = null
        super.onDestroyView()
    }

    /**
     * The upload callbacks frame the presenter's request with a progress dialog.
     */
    override fun onUploadImgStart() {
        showProgressDialog("正在上传...")
    }

    /**
     * Shows the local copy named by newName instead of reloading the portrait from the server.
     */
    override fun onUploadImgSuccess() {
        closeProgressDialog()
        updatePersonIcon(Constants.temp_img_path + newName)
    }

    override fun onUploadImgFailed(msg: String) {
        closeProgressDialog()
        mToastUtil.showShortToast(msg)
    }

    /**
     * A count of 5 shows a "5" badge, and 0 or less hides it. The pre-queue count is posted on the
     * bus for MainNewActivity.
     */
    override fun ongetMsgCountSuccess(preQueue: PreQueue) {
        if(preQueue.message_count>0)
            requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).showTextBadge(""+preQueue.message_count)
        else
            requireView().findViewById<BGABadgeTextView>(R.id.tv_msg).hiddenBadge()
        Bus.getDefault().post(MainNewActivity.SetToPayCount(preQueue.pre_queue_count))
    }

    /**
     * Bus handler that opens the wallet under the same school check as the wallet entry.
     */
    @BusReceiver
    fun toWallet(event: ToWalletGetActivity){
        if(ensureSchoolId()) {
            startActivity(Intent(activity, CardActivity::class.java))
            MobclickAgent.onEvent(mContext, "personal_center_mywallet")
        }else{
            showError(getString(R.string.no_school))
        }
    }

    /**
     * Bus event posted to ask this fragment to open the wallet.
     */
    @BusEvent
    data class ToWalletGetActivity(
            val order_id: String
    )

    /**
     * Chooses between the activity dialog and the success dialog. Each replaces any earlier dialog
     * with the same tag.
     */
    fun showSignDialog(sign: SignTimes?, isAreadySigned: Boolean) {
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        /**
         * A non-null sign whose signtype is not 1, for example 2, gets the activity dialog. A null
         * sign or signtype 1 gets the success dialog.
         */
        if(sign != null && sign.signtype != 1) {
            val requestDialog = activity!!.supportFragmentManager.findFragmentByTag("activityDialog")
            if (requestDialog != null) {
                fragmentTransaction.remove(requestDialog)
            }
            val signActivityDialog = SignActivityDialog()
            val bundle = Bundle()
            bundle.putInt("continuoussign", sign.continuoussign)
            // Both coupon and activity lists are cast to Parcelable lists so the dialog can read
            // them from its arguments. Points go under the key "yuzi".
            bundle.putParcelableArrayList("coupon", sign!!.coupons_info as ArrayList<out Parcelable>?)
            bundle.putInt("yuzi", sign.points)
            bundle.putParcelableArrayList("signActive", sign.signactive as ArrayList<out Parcelable>)
            // The message is added only when it is not empty, so the dialog sees a missing key
            // rather than an empty text.
            if(sign.message != ""){
                bundle.putString("message", sign.message)
            }
            signActivityDialog.arguments = bundle
            fragmentTransaction.addToBackStack(null)
            // 显示一个 DialogFragment
            signActivityDialog.show(fragmentTransaction, "activityDialog")
        }else {
            val requestDialog = activity!!.supportFragmentManager.findFragmentByTag("signdialog")
            if (requestDialog != null) {
                fragmentTransaction.remove(requestDialog)
            }
                val signSuccessDialog = SignSuccessDialog()
                val bundle = Bundle()
                // Without a sign result the dialog gets 0 sign times, and coupons are added only
                // when present.
                if (sign != null) {
                    bundle.putInt("signtimes", sign.signtimes)
                    bundle.putInt("points", sign.points)
                    if (sign.coupons_info != null) {
                        bundle.putParcelableArrayList("coupons", sign!!.coupons_info as ArrayList<out Parcelable>)
                    }
                } else {
                    bundle.putInt("signtimes", 0)
                }

                // Tells the dialog whether the user had already signed in before this call.
                bundle.putBoolean("isSigned", isAreadySigned)
                signSuccessDialog.arguments = bundle
                fragmentTransaction.addToBackStack(null)
                // 显示一个 DialogFragment
                signSuccessDialog.show(fragmentTransaction, "signdialog")
        }
    }
    /**
     * Returns true when the back press was used to close an open share board, and false to let the
     * host handle it.
     */
    override fun onBackPressed(): Boolean {
        if(shareboard != null){
            // A null tag means the board has never been shown, so back falls through to the host.
            if(shareboard!!.tag != null && shareboard!!.tag as Boolean == true) {
                val contentView = MyViewHelper.findContentView(activity) as ViewGroup
                MyViewHelper.dismissViewFromBottom(contentView, shareboard)
                shareboard!!.tag = false
                return true
            }
        }
        return false
    }

    /**
     * A school id of 0 means no print school is set in the stored config.
     */
    private fun ensureSchoolId(): Boolean{
        return apiContentManager.systemCofig.printSchoolID != 0
    }

    /**
     * Share targets in the order the board's click listeners index them.
     */
    companion object {
        private val displaylist = arrayOf<SHARE_MEDIA>(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
    }
}
