/*
 * Copy home screen with two entries: image printing and ID-card printing. For image printing, a
 * tap asks for storage permission, then opens a single-image picker. The picked path goes to the
 * handler as a PICK_IMAGE message. The handler builds an ImageGroup on the io scheduler,
 * compresses the picked image, and fills its path map. Back on the main thread it closes the
 * progress dialog and starts ImageProccessActivity with the group. The field imageGroup is shared
 * between the background build and that launch, so the launch waits for onNext.
 */
package cn.edu.brarador.cqutprint.module.copy

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Button

import androidx.cardview.widget.CardView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.identityCardPrint.view.IdentityCardUploadActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.BitmapUtils
import cn.edu.brarador.cqutprint.utils.DateUtil

import com.jakewharton.rxbinding.view.RxView
import com.pizidea.imagepicker.AndroidImagePicker
import com.pizidea.imagepicker.bean.ImageItem
import com.tbruyelle.rxpermissions.Permission
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class CopyHomeActivity : BaseActivity() {

    /**
     * Written on the io thread inside the handler's Observable and read by
     * startImageProccessActivity. It stays null until an image has been picked and processed.
     */
    private var imageGroup: ImageGroup? = null

    override fun initView() {

        initTopBar("复印")

        (findViewById<TopBar>(R.id.topBar)).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })

        // The button and the card share one click stream. throttleFirst keeps only the first tap
        // in each 2-second window, so a double tap opens the picker once.
        RxView.clicks(findViewById<Button>(R.id.btn_img_print)).mergeWith(RxView.clicks(findViewById<CardView>(R.id.cardview_img_print))).throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void> {
            override fun call(aVoid: Void?) {

                // take(1) uses only the first permission result and then unsubscribes.
                RxPermissionUtils.getSDCardPermission(this@CopyHomeActivity)
                        .take(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Action1<Permission> {
                            override fun call(permission: Permission?) {

                                // A null permission is treated the same as granted, so the picker
                                // still opens.
                                if (permission == null || permission.granted) {
                                    AndroidImagePicker.getInstance()
                                            .pickSingle(this@CopyHomeActivity, true, object : AndroidImagePicker.OnImagePickCompleteListener {
                                                override fun onImagePickComplete(list: List<ImageItem>?) {

                                                    if (list == null) {
                                                        return
                                                    }
                                                    if (!TextUtils.isEmpty(list[0].path)) {
                                                        // The path goes through the handler instead of being
                                                        // processed here, so the heavy work starts from the
                                                        // handler's callback.
                                                        val message = Message.obtain()
                                                        message.what = PICK_IMAGE
                                                        message.obj = list[0].path
                                                        handler.sendMessage(message)
                                                    }
                                                }
                                            })
                                } else {
                                    mToastUtil.showShortToast("请在您的手机权限管理中开启\"流海\"读取存储设备权限")
                                }
                            }

                        }, object : Action1<Throwable> {
                            override fun call(throwable: Throwable) {
                                // Any permission error is shown to the user as a short toast with
                                // the wrapped message.
                                mToastUtil.showShortToast(ApiException(throwable).message!!)
                            }
                        })
                MobclickAgent.onEvent(mContext, resources.getString(R.string.scan_copy_print_click));
            }
        })



        // Uses the same merge and throttle as the image entry, but starts the ID-card upload
        // screen directly, without a permission check.
        RxView.clicks(findViewById<Button>(R.id.btn_idcard)).mergeWith(RxView.clicks(findViewById<CardView>(R.id.cardview_idcard))).throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void> {
            override fun call(aVoid: Void?) {

                val mIntent = Intent(this@CopyHomeActivity, IdentityCardUploadActivity::class.java)
                startActivity(mIntent)
                MobclickAgent.onEvent(mContext, resources.getString(R.string.idcard_print))
            }
        })

        options.add("拍照")
        options.add("从相册中选择")
        options.add("取消")
    }

    private val options = ArrayList<String>()


    override fun getLayoutResouceId(): Int {
        return R.layout.activity_copy_home
    }

    /**
     * Wraps a single picked image in a new group. The group id is taken from the clip's fileid,
     * and the names carry a millisecond timestamp and a minute-precision date.
     */
    private fun initImageGroup(orignPath: String): ImageGroup {
        val mImageClipinfo = ImageClipinfo()
        mImageClipinfo.originPath = orignPath
        mImageClipinfo.name = "文件" + System.currentTimeMillis()
        val mImageGroup = ImageGroup()
        mImageGroup.groupid = mImageClipinfo.fileid
        mImageGroup.name = "扫描文档" + DateUtil.getCurrentDate("yyyyMMddHHmm")
        val mImageClipinfos = ArrayList<ImageClipinfo>()
        mImageClipinfos.add(mImageClipinfo)
        mImageGroup.images = mImageClipinfos
        return mImageGroup
    }

    private fun startImageProccessActivity() {

        val mIntent = Intent(this, ImageProccessActivity::class.java)
        mIntent.putExtra("ImageGroup", imageGroup)
        startActivity(mIntent)
    }

    /**
     * Writes an A4-scaled, compressed copy of the image to a new temp jpg and returns that copy's
     * path. The original file is left as it is.
     */
    fun handleImg(imgPath: String): String {
        val dstPath = CommonUtil.generateTempFilePathByTime("jpg")
        BitmapUtils.getA4ScaleCompressBitmap(imgPath, dstPath)
        return dstPath
    }

    /**
     * Handles only PICK_IMAGE messages, and returns true for every message so each one counts as
     * handled.
     */
    val handler = Handler(Handler.Callback { msg ->
        if (msg.what == PICK_IMAGE) {
            val path = msg.obj as String

            Observable.create(Observable.OnSubscribe<Boolean> { t ->
                t.onStart()
                imageGroup = initImageGroup(path)
                val dstPath = handleImg(path)
                // Key 360 gets the compressed copy. Keys 90, 180 and 270 each get a freshly
                // generated temp path.
                imageGroup!!.images[0].srcPath.put(360, dstPath)
                imageGroup!!.images[0].srcPath.put(90, CommonUtil.generateTempFilePathByTime("jpg"))
                imageGroup!!.images[0].srcPath.put(180, CommonUtil.generateTempFilePathByTime("jpg"))
                imageGroup!!.images[0].srcPath.put(270, CommonUtil.generateTempFilePathByTime("jpg"))
                t.onNext(true)

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<Boolean>() {
                // Runs on the main thread because of observeOn. It dismisses the dialog before
                // moving on to the processing screen.
                override fun onNext(t: Boolean) {
                    closeProgressDialog()
                    if (t) {
                        startImageProccessActivity()
                    }
                }

                override fun onCompleted() {
                }

                // On failure the dialog is closed and no screen is opened.
                override fun onError(e: Throwable) {
                    closeProgressDialog()
                }

                // onStart is also called from inside the OnSubscribe body on the io thread.
                // Posting to a view moves showProgressDialog onto the UI thread.
                override fun onStart() {
                    findViewById<Button>(R.id.btn_img_print).post(object : Runnable {
                        override fun run() {
                            showProgressDialog()
                        }
                    })

                }
            })

        }
        true
    })


    companion object {
        private val PICK_IMAGE = 100
    }

    override fun onDestroy() {
        // The picker is a shared instance from getInstance, so its completion listener is cleared
        // before the activity is torn down.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener()
        super.onDestroy()
    }
}
