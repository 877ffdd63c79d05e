/*
 * Lets the user take or pick one photo for a registration print, re-encodes it into a JPEG temp
 * file described by a LocalFile, uploads it through SelectFileModel, and opens PreviewActivity
 * with a fixed single-page 4x6 colour Article. Two cards set whether the photo counts as already
 * registered, and a bottom sheet then offers camera, album or cancel. The camera path stores
 * imgName and cameraHasRegistration in fields before launching the capture with request code 102,
 * because onActivityResult rebuilds the file from Constants.temp_img_path plus imgName. The album
 * path builds and uploads the file inside the picker callback. Both paths end in uploadToOSS,
 * whose uploadNum counter decides when toPreview runs.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.content.Intent
import android.text.TextUtils
import android.util.Log

import androidx.cardview.widget.CardView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.domain.FileItem2
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.api.domain.OssInfo
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.module.print.model.SelectFileModel
import cn.edu.brarador.cqutprint.uilib.BottomOptionView
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.BitmapUtils
import cn.edu.brarador.cqutprint.utils.IntentUtils
import cn.edu.brarador.cqutprint.utils.MD5Util

import com.jakewharton.rxbinding.view.RxView
import com.pizidea.imagepicker.AndroidImagePicker
import com.pizidea.imagepicker.bean.ImageItem
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RegistrationActivity : BaseActivity() {
    /**
     * Camera capture file name, set in pickImg just before the camera intent and read back in
     * onActivityResult; it stays empty until the camera option is chosen.
     */
    var imgName: String = ""
    /**
     * Remembers which card started the camera capture, because onActivityResult cannot see the
     * hasRegistration argument of pickImg.
     */
    private var cameraHasRegistration: Boolean = false
    private lateinit var selectFileModel: SelectFileModel
    // Number of uploads still running; the preview opens once it drops back to zero
    private var uploadNum: Int = 0
    /**
     * The sheet rows in index order; onSelect treats position 0 as camera and 1 as album, and any
     * other position (the cancel row) does nothing.
     */
    private val options = ArrayList<String>()
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_registration
    }

    override fun initView() {
        initTopBar(getString(R.string.registration_photo))
        options.add("拍照")
        options.add("从相册中选择")
        options.add("取消")
        selectFileModel = SelectFileModel(null, null)
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })
        // throttleFirst drops further taps for two seconds after the first, so a double tap opens
        // only one sheet; the other card is throttled separately.
        RxView.clicks(findViewById<CardView>(R.id.has_registration)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            pickImg(true)
        }
        RxView.clicks(findViewById<CardView>(R.id.no_registration)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            pickImg(false)
        }
    }

    /**
     * Shows the camera/album/cancel sheet; hasRegistration picks the upload type later used for
     * the photo.
     */
    private fun pickImg(hasRegistration: Boolean) {
        BottomOptionView(this@RegistrationActivity)
                .setData(options)
                .setItemRes(R.layout.list_item_print_setting, R.id.textView)
                .setOnItemSelectListener(object : BottomOptionView.OnItemSelectListener {
                    override fun onSelect(s: String, i: Int) {
                        if (i == 0) {
                            // Current epoch milliseconds plus ".jpg", so each capture gets a fresh
                            // name under the temp image directory.
                            this@RegistrationActivity.imgName = System.currentTimeMillis().toString() + ".jpg"
                            this@RegistrationActivity.cameraHasRegistration = hasRegistration
                            // A denied camera permission shows a toast; an error from the
                            // permission stream is swallowed by the empty handler.
                            RxPermissionUtils.getCameraPermission(this@RegistrationActivity)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ aBoolean ->
                                        if (aBoolean) {
                                            // Request code 102 routes the captured photo to
                                            // onActivityResult, which checks
                                            // cameraHasRegistration.
                                            startActivityForResult(IntentUtils.getPickImgFromCameraIntent(this@RegistrationActivity.imgName, context), 102)
                                        } else {
                                            showLongToast(getString(R.string.warn_photo_permission, getString(R.string.app_name)))
                                        }
                                    }, { throwable -> })
                        } else if (i == 1) {
                            // take(1) handles only the first permission result; a null permission
                            // is treated as granted and goes on to the picker.
                            RxPermissionUtils.getSDCardPermission(this@RegistrationActivity).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe({ permission ->
                                if (permission != null) {
                                    if (!permission.granted) {
                                        showLongToast(getString(R.string.warn_storage_permission, getString(R.string.app_name)))
                                        return@subscribe
                                    }
                                }
                                // A select limit of one means the loop below normally sees at most
                                // one item.
                                AndroidImagePicker.getInstance().setSelectLimit(1)
                                AndroidImagePicker.getInstance().pickMulti(this@RegistrationActivity, false, object : AndroidImagePicker.OnImagePickCompleteListener {
                                    override fun onImagePickComplete(list: List<ImageItem>?) {
                                        if (list == null) {
                                            return
                                        }

                                        // Runs on the io scheduler, so the image re-encoding in
                                        // getImageLocalFile stays off the main thread. If it
                                        // returns null, the !! throws, and RxJava passes that to
                                        // onError, which closes the dialog and shows a toast.
                                        Observable.create<LocalFile> { subscriber ->
                                            subscriber.onStart()

                                            for (i in 0 until list.size) {
                                                val item = list[i]
                                                if (!TextUtils.isEmpty(item.path)) {
                                                    val localFile = getImageLocalFile(item.path)!!
                                                    // Album photos are marked as non-photo-print with
                                                    // service type code 4, the same code
                                                    // getImageLocalFile already sets.
                                                    localFile.setPhotoPrint(false)
                                                    localFile.setPrint_service_type_code(4)
                                                    subscriber.onNext(localFile)
                                                }
                                            }
                                        }
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object : Subscriber<LocalFile>() {
                                                    override fun onStart() {
                                                        showProgressDialog("正在上传", true)
                                                    }

                                                    override fun onCompleted() {

                                                    }

                                                    override fun onError(e: Throwable) {
                                                        closeProgressDialog()
                                                        showShortToast(ApiException(e).message)
                                                    }

                                                    override fun onNext(localFile: LocalFile?) {
                                                        if (localFile != null)
                                                            // A registered photo uploads as registration, any
                                                            // other as registration_online.
                                                            if (hasRegistration)
                                                                uploadToOSS(localFile, RxOssUploader.UploadType.registration)
                                                            else
                                                                uploadToOSS(localFile, RxOssUploader.UploadType.registration_online)
                                                    }
                                                })
                                    }
                                })
                            }, { throwable -> showShortToast(ApiException(throwable).message) })
                        }
                        // The analytics event is sent for camera and album choices only, not for
                        // cancel.
                        if (i == 0 || i == 1)
                            MobclickAgent.onEvent(mContext, resources.getString(R.string.image_print))
                    }
                }).build().show()
    }

    /**
     * Increments the counter before subscribing; onNext and onError each decrement it. With two
     * uploads running, the first onNext leaves 1 and does nothing, and the second brings it to 0
     * and opens the preview with its own file.
     */
    internal fun uploadToOSS(localFile: LocalFile, type: RxOssUploader.UploadType) {
        uploadNum++
        selectFileModel.uploadFileToOss(localFile, type, this, retrofit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<FileItem2>() {
                    override fun onStart() {
                        // Every upload reopens the progress dialog, which is closed only in
                        // onError or toPreview.
                        showProgressDialog(getString(R.string.file_uploading), true)
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        closeProgressDialog()
                        // A failed upload still decrements, so a later success among several
                        // uploads can still reach zero and open the preview.
                        uploadNum--
                        Log.d("lzs", "error msg:" + ApiException(e).message)
                        showShortToast(ApiException(e).message)
                    }

                    override fun onNext(fileItem2: FileItem2) {
                        uploadNum--
                        if (uploadNum == 0) {
                            toPreview(OssInfo(fileItem2.file_id, fileItem2.ossOriginAdress, fileItem2.ossPath))
                        }
                    }
                })
    }

    /**
     * Handles request code 102 from pickImg and also 103. Both rebuild the file from
     * Constants.temp_img_path plus imgName, so imgName must still hold the name of the last
     * capture.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 103 || requestCode == 102) {
            Observable.create<LocalFile> { subscriber ->
                subscriber.onStart()
                val localFile = getImageLocalFile(Constants.temp_img_path + imgName)!!
                // Code 103 marks the photo as a photo print with service code 4; code 102 marks it
                // as non-photo-print with code 5.
                if (requestCode == 103) {
                    localFile.setPhotoPrint(true)
                    localFile.setPrint_service_type_code(4)
                } else {
                    localFile.setPhotoPrint(false)
                    localFile.setPrint_service_type_code(5)
                }
                subscriber.onNext(localFile)
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<LocalFile>() {
                        override fun onStart() {
                            // Calls getImageLocalFile again on the main thread, re-encoding to one
                            // more temp file, only to decide whether to show the dialog; the
                            // LocalFile it returns is not used further.
                            val localFile = getImageLocalFile(Constants.temp_img_path + imgName)
                            if (null != localFile) {
                                showProgressDialog("正在上传", true)
                            }
                        }

                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {

                        }

                        override fun onNext(localFile: LocalFile?) {
                            if (localFile != null)
                                // Code 103 uploads as a plain image; code 102 uses the
                                // registration choice remembered in cameraHasRegistration.
                                if (requestCode != 102)
                                    uploadToOSS(localFile, RxOssUploader.UploadType.image)
                                else if (cameraHasRegistration)
                                    uploadToOSS(localFile, RxOssUploader.UploadType.registration)
                                else
                                    uploadToOSS(localFile, RxOssUploader.UploadType.registration_online)
                        }
                    })
        }
    }

    /**
     * Builds the preview Article from the upload result: the OSS path becomes the watermark
     * address and the origin address the file address. Page count, paper size, colour and service
     * code are fixed values, whatever code the uploaded LocalFile carried.
     */
    fun toPreview(ossInfo: OssInfo) {
        closeProgressDialog()
        val intent = Intent(this, PreviewActivity::class.java)
        val article = Article()
        article.watermark_ossaddress = ossInfo.oss_path
        article.file_id = ossInfo.file_id
        article.file_address = ossInfo.origin_ossaddress
        article.total_pages = 1
        article.totalpages = 1
        article.paper_type = "4x6"
        article.iscolorful = 1
        // Code 4 is sent even when the camera path gave the LocalFile code 5.
        article.print_service_type_code = 4
        intent.putExtra("Article", article)
        startActivity(intent)
    }

    /**
     * Re-encodes the image at path into a new time-named JPEG temp file and returns a LocalFile
     * that describes that copy. It returns null if BitmapUtils.getBitmap reports failure or an
     * IOException is thrown.
     */
    internal fun getImageLocalFile(path: String): LocalFile? {
        var ex: String = ""
        var md5: String = ""
        var tmpPath: String = ""
        try {
            // For a path without a dot, lastIndexOf gives -1 and substring(0) returns the whole
            // path.
            val dot = path.lastIndexOf(".")
            ex = path.substring(dot + 1)
            // The image is always re-encoded into a new time-based ".jpg" temp file. The md5, path
            // name and type describe that copy.
            tmpPath = CommonUtil.generateTempFilePathByTime("jpg")
            if (!BitmapUtils.getBitmap(path, tmpPath)) {
                Log.d("lzs", "path:" + path + "  tmpPath:" + tmpPath)
                return null
            }
            // The hash is taken over the re-encoded copy, so the same source image can give
            // different hashes if the encoding output differs.
            md5 = MD5Util.getFileMD5String(tmpPath)

        } catch (e: IOException) {
            // An IOException returns null instead of a LocalFile.
            Log.d("lzs", "e:" + e.message)
            e.printStackTrace()
            return null
        }
        val file = File(tmpPath)
        val localFile = LocalFile()
        localFile.setFile_md5(md5)
        localFile.setFile_path(tmpPath)
        localFile.setFile_type("jpg")
        // The stored name is the generated temp file name, not the original image's name.
        localFile.setFile_name(file.name)
        // Code 4 is a default; both callers set the service type code again after this returns.
        localFile.setPrint_service_type_code(4)
        return localFile
    }
}
