/*
 * Lets the user pick a front and a back ID-card photo, shows each one in its own preview ImageView
 * and hands the pair to IdCardUploadPresenter for upload. Tapping either side sets isPosOrNeg and
 * then calls pickImg, which asks for storage permission and shows a gallery/camera action sheet
 * whose choice goes to the presenter. When showImgSelected is called with a path, isPosOrNeg
 * decides which view shows it. The upload button checks that the presenter holds a path for both
 * sides before uploading. The view callbacks then show a toast, open PreviewActivity, or clear the
 * temp folder and open MainNewActivity.
 */
package cn.edu.brarador.cqutprint.module.identityCardPrint.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.domain.OssInfo
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.identityCardPrint.IDCardUpoadContract
import cn.edu.brarador.cqutprint.module.identityCardPrint.presenter.IdCardUploadPresenter
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.ActionSheet
import cn.edu.brarador.cqutprint.uilib.dialog.ActionSheetDialog
import cn.edu.brarador.cqutprint.utils.FileUtil
import cn.edu.brarador.cqutprint.utils.ScreenUtils
import cn.edu.brarador.cqutprint.utils.dpUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.tbruyelle.rxpermissions.Permission
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_id_card_upload.*

import retrofit2.Retrofit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class IdentityCardUploadActivity : BaseActivity(),IDCardUpoadContract.ICardUploadView {

    /**
     * Created in initView, so every click handler and callback that uses it depends on initView
     * having run first.
     */
    lateinit var presenter :IdCardUploadPresenter
    /**
     * A constant true, so showImgSelected uses MyBitmapTransformation and the upload button calls
     * presenter.upload rather than mosaicPic.
     */
    val oldPrintIdCard = true
    /**
     * Shared between the two side click handlers and showImgSelected; whichever side was tapped
     * last decides where the next picked image is shown.
     */
    var isPosOrNeg = true//true:正面，false:反面
    /**
     * Holds the pending timer from onTimeOut, so a repeated timeout can replace it and onDestroy
     * can cancel it.
     */
    private var timeOutSubscription: rx.Subscription? = null

    fun getRetrofit(): Retrofit {
        return retrofit
    }

    override fun initView() {

        initTopBar(getString(R.string.idcard_title))
        topBar.setonLeftBtnClickListener( object :TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick() {
                this@IdentityCardUploadActivity.finish()
            }
        })

        // Both previews start GONE so the placeholder layouts behind them show until a photo is
        // chosen.
        this.showOrHideImgView(this.iv_card_pos_side,false)
        this.showOrHideImgView(this.iv_card_neg_side,false)
        // Passing true styles the button and attaches its throttled click handler.
        this.setUploadBtnEnable(true)

        // The presenter must exist before it is registered on the Bus and before any click stream
        // below can reach it.
        presenter = IdCardUploadPresenter(this)

        Bus.getDefault().register(presenter)

        // Clicks on the placeholder layout and on the photo view are merged, so either area opens
        // the picker. throttleFirst drops further taps for two seconds after an accepted one.
        RxView.clicks(rl_card_pos_side).mergeWith(RxView.clicks(iv_card_pos_side))
                .throttleFirst(2, TimeUnit.SECONDS).subscribe(object :Action1<Void>{
                    override fun call(t: Void?) {
                        // Set before pickImg so the image returned for this pick is shown in the
                        // front view.
                        this@IdentityCardUploadActivity.isPosOrNeg = true

                        this@IdentityCardUploadActivity.pickImg()

                        MobclickAgent.onEvent(mContext,resources.getString(R.string.idcard_page_positive))
                    }
                })


        RxView.clicks(rl_card_neg_side).mergeWith(RxView.clicks(iv_card_neg_side))
                .throttleFirst(2, TimeUnit.SECONDS).subscribe(object :Action1<Void>{
                    override fun call(t: Void?) {
                        this@IdentityCardUploadActivity.isPosOrNeg = false

                        this@IdentityCardUploadActivity.pickImg()
                        MobclickAgent.onEvent(mContext,resources.getString(R.string.idcard_page_negtive))
                    }
                })

    }

    /**
     * 相册或相机返回后显示待上传的照片
     */
    fun showImgSelected(path: String) {
        // For example, after a tap on the back side isPosOrNeg is false, so the photo goes into
        // iv_card_neg_side and that view becomes visible.
        val imgView = if (isPosOrNeg)iv_card_pos_side else iv_card_neg_side
        this.showOrHideImgView(imgView, true)
        Log.e("lzs", "显示图片" + path)


        if (!oldPrintIdCard) {
            Glide.with(this@IdentityCardUploadActivity)
                    .load(path)
                    .placeholder(R.mipmap.ic_img_loading)
                    .centerCrop()
                    .into(imgView)
        } else {

            Glide.with(this).load(path).transform(MyBitmapTransformation(getApplicationContext())).into(imgView)
        }


        // Any progress dialog still open is closed once the image has been handed to Glide.
        closeProgressDialog()

    }


    /**
     * @param imageView
     * @param show      true为显示，false为展示占位背景
     */
    fun showOrHideImgView(imageView: ImageView?, show: Boolean) {
        // imageView must be non-null, because both branches dereference it with !!. GONE rather
        // than INVISIBLE lets the placeholder background take the space.
        if (show) {
            imageView!!.visibility = View.VISIBLE
        } else {
            imageView!!.visibility = View.GONE
        }
    }


    fun setUploadBtnEnable(enable: Boolean) {
        // Only clickability changes here; the click handling itself is attached in the enabled
        // branch below.
        btn_upload.isClickable = enable

        if (enable) {

            Log.d("lzs","btnUpload onclick")
            btn_upload.setBackgroundResource(R.drawable.shape_splash_login_btn)
            //上传
            RxView.clicks(btn_upload).throttleFirst(5,TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :rx.Subscriber<Void>() {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable?) {
                            showShortToast(ApiException(e).message)
                        }

                        override fun onNext(t: Void?) {
                            Log.d("lzs","btnUpload onNext")

                            // The front is checked first, so with neither side chosen only the
                            // front-side toast appears and the method returns.
                            val posPaht  = presenter.posIdCard
                            if (TextUtils.isEmpty(posPaht.file_path)){
                                showShortToast("请选择身份证正面")
                                return
                            }

                            var negPaht  = presenter.negIdCard
                            if (TextUtils.isEmpty(negPaht.file_path)){
                                showShortToast("请选择身份证反面")
                                return
                            }
                            // Only the mosaicPic path opens a progress dialog here; the upload
                            // path relies on onUploadStart to do so.
                            if (oldPrintIdCard){
                                presenter.upload(retrofit)
                            }else{
                                showProgressDialog(getString(R.string.doing), false)
                                presenter.mosaicPic(retrofit)
                            }

                            MobclickAgent.onEvent(mContext,resources.getString(R.string.idcard_page_upload))
                        }
                    })

        } else {
            // The disabled state only greys out the background and text colour.
            btn_upload.setBackgroundResource(R.drawable.btn_shape_cancel_n)
            btn_upload.setTextColor(getResources().getColor(R.color.light_black_c))
        }
    }


    /**
     * Builds a single-page Article from the OSS result, with both page counters set to 1 and
     * print_service_type_code set to 2. It is passed to PreviewActivity under the "Article" extra.
     * This activity stays open behind it.
     */
    fun toPreview(ossInfo: OssInfo){
        closeProgressDialog()
        var intent = Intent(this,PreviewActivity::class.java)

        var article = Article()
        article.watermark_ossaddress = ossInfo.oss_path
        article.file_id = ossInfo.file_id
        article.file_address = ossInfo.origin_ossaddress
        article.total_pages = 1
        article.totalpages = 1
        article.print_service_type_code = 2
        intent.putExtra("Article",article)
        startActivity(intent)
    }

    /**
     * Any fragment already tagged ActionSheetDialog is removed in the same transaction, so only
     * one is shown. addToBackStack lets the back key dismiss it.
     */
    private fun showActionSheetDialog(actionSheetDialog: ActionSheetDialog) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        val prev = supportFragmentManager.findFragmentByTag("ActionSheetDialog")
        if (prev != null) {
            fragmentTransaction.remove(prev)
        }

        fragmentTransaction.addToBackStack(null)
        actionSheetDialog.show(fragmentTransaction, "ActionSheetDialog")
    }

    override fun onDestroy() {
        // The presenter is unregistered from the Bus before its ondestroy runs, so no bus event
        // reaches it during teardown. The timer is cancelled so toPrintList cannot fire after the
        // activity is gone.
        Bus.getDefault().unregister(presenter)
        timeOutSubscription?.unsubscribe()
        presenter.ondestroy()
        super.onDestroy()

    }

    @Throws(Throwable::class)
    override fun finalize() {

        super.finalize()
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_id_card_upload
    }

    /**
     * Returns the application context, not this activity.
     */
    override fun getContext(): Context {
        return getApplicationContext()
    }

    /*
    selector
     */
    private fun pickImg() {

        // take(1) keeps only the first permission result, so each tap handles exactly one answer.
        RxPermissionUtils.getSDCardPermission(this)
                .take(1)
                .subscribe(object :rx.Subscriber<Permission>(){
                    override fun onNext(p: Permission?) {
                        // A null result is treated like a granted one and shows the action sheet.
                        if(p != null && !p.granted){
                            showShortToast("请在您的手机权限管理中开启\"" + this@IdentityCardUploadActivity.getResources().getString(R.string.app_name) + "\"读取存储设备权限")
                        } else {
                            val instance = ActionSheet.getInstance()
                            val actions = ArrayList<String>()
                            actions.add("相册")
                            actions.add("相机")
                            val args = Bundle()
                            args.putStringArrayList("items", actions)
                            instance.arguments = args
                            instance.setListener(object : ActionSheet.OnItemClickListener {
                                override fun onItemClick(position: Int, item: String?) {
                                    // The positions follow the insertion order above: 0 is the
                                    // gallery and 1 is the camera.
                                    if (position == 0) { //从相册中上传
                                        presenter.pickImgFromGallary()
                                    } else if (position == 1) {
                                        presenter.pickImgFromCemara()
                                    }
                                }
                            })
                            instance.show(supportFragmentManager, "action_sheet")
                        }
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {

                    }
                })


    }


    override fun onUploadStart() {
        showProgressDialog(getString(R.string.doing),true)
    }

    /**
     * The temp folder is cleared only after a successful upload, so picked files remain if the
     * upload fails.
     */
    override fun onUploadSuccess() {
        closeProgressDialog()
        FileUtil.deleteFiles(File(Constants.TEMP_FILE_PATH))

        showShortToast("处理成功")
        this@IdentityCardUploadActivity.toPrintList()
    }

    /**
     * Opens the main screen with to_pay set to 0. machine_name is forwarded only when the intent
     * that started this activity carried it.
     */
    private fun toPrintList(){
        var intent = Intent(this,MainNewActivity::class.java)
        intent.putExtra("to_pay",0)

            if (this@IdentityCardUploadActivity.intent.getStringExtra("machine_name") != null) {
                intent.putExtra("machine_name",this@IdentityCardUploadActivity.getIntent().getStringExtra("machine_name"))
            }

        startActivity(intent)
        // Finishes this activity so that going back from the main screen does not return to the
        // upload form.
        supportFinishAfterTransition()
    }

    override fun onUploadFailed(msg: String) {
        closeProgressDialog()
        showShortToast(msg)
    }

    /**
     * A previous timer is cancelled first, so repeated timeouts leave a single pending navigation.
     * After two seconds on the main thread it clears the temp folder and goes to the print list,
     * without a toast.
     */
    override fun onTimeOut() {
        timeOutSubscription?.unsubscribe()
        timeOutSubscription = Observable.timer(2,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                        fun (i:Long){
                            FileUtil.deleteFiles(File(Constants.TEMP_FILE_PATH))

                            this@IdentityCardUploadActivity.toPrintList()
                        },
                        fun (t:Throwable) {

                        }
                )

    }

    /**
     * 自定义的Glide处理工具
     */
    class MyBitmapTransformation(private val context: Context) : BitmapTransformation() {

        /**
         * Crops the centred share of the bitmap that CameraCover's ID-card frame (2.0220473 by
         * 1.2755905 inches, times the screen's dpi) takes of the screen. Example: 480 dpi, bitmap
         * and screen both 1080 wide gives widthMillimeter about 970.6, realWidthMillimeter about
         * 109.4, beginX 54 and a crop 970 pixels wide.
         */
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val widthMillimeter = dpUtils.getDensity(context) * 2.0220473f
            val heightMillimeter = dpUtils.getDensity(context) * 1.2755905f
            val _sysScreenWidth = ScreenUtils.widthPixels(context)
            val _sysScreenHeight = ScreenUtils.heightPixels(context)

            val _sysWidth = toTransform.width
            val _sysHeight = toTransform.height
            val realWidthMillimeter = toTransform.width - widthMillimeter * toTransform.width / _sysScreenWidth

            val beginX = realWidthMillimeter.toInt() / 2
            // A negative start means the frame is wider than the bitmap's share of the screen, so
            // the bitmap is returned uncropped.
            if (beginX < 0) {
                return toTransform
            }

            // Worked in the same way vertically. At 480 dpi with a 1920-pixel screen height and a
            // 1440-pixel bitmap height, heightMillimeter is about 612.3 and realHeightMillimeter
            // about 980.8, so beginY is 490.
            val realHeightMillimeter = toTransform.height - heightMillimeter * toTransform.height / _sysScreenHeight

            val beginY = realHeightMillimeter.toInt() / 2
            if (beginY < 0) {
                return toTransform
            }

            // widthMillimeter is truncated to an integer before scaling, and the result is clamped
            // to the bitmap width. The height line below does the same; in the example above it
            // gives 612 * 1440 / 1920 = 459.
            val _widthResult = widthMillimeter.toInt() * _sysWidth / _sysScreenWidth
            val _widthMax = if (_widthResult > _sysWidth) _sysWidth else _widthResult

            val _heightResult = heightMillimeter.toInt() * _sysHeight / _sysScreenHeight
            val _heightMax = if (_heightResult > _sysHeight) _sysHeight else _heightResult

            return Bitmap.createBitmap(toTransform, beginX, beginY, _widthMax, _heightMax)
        }

        /**
         * Adds no bytes to Glide's cache key for this transformation.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {

        }
    }

}
