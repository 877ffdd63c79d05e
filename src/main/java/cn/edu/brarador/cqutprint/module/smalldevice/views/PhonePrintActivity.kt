/*
 * Lets the user choose what to print: an image taken with the camera or picked from the gallery, a
 * document, or an identity card. The document and identity-card cards open other screens and pass
 * along the incoming "machine_name" extra. Image paths are turned into LocalFile descriptions on
 * an io thread by getImageLocalFile, and each one goes to uploadToOSS. uploadToOSS counts the
 * uploads in flight in uploadNum and moves on to MainNewActivity once that count drops back to
 * zero. imgName holds the camera file name between launching the camera and onActivityResult.
 */
package cn.edu.brarador.cqutprint.module.smalldevice.views

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.Log

import androidx.cardview.widget.CardView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.domain.FileItem2
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.identityCardPrint.view.IdentityCardUploadActivity
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader
import cn.edu.brarador.cqutprint.module.print.model.SelectFileModel
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity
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

/**
 * Implements the TopBar left-button callback, so the top bar's back button closes this screen
 * through onLeftBtnClick.
 */
class PhonePrintActivity : BaseActivity(), TopBar.onLeftBtnClickListener {
  /**
   * Created in initView and dereferenced with !!, so it must not be used before initView runs; it
   * delays the gallery progress dialog and is cleared on error.
   */
  var handler: Handler? = null
  private var selectFileModel: SelectFileModel? = null
  /**
   * Incremented in uploadToOSS before each upload subscribes, and decremented on either success or
   * error. For example, two uploads go 2 → 1 → 0, and only the onNext that reaches 0 navigates on.
   */
  var uploadNum = 0
  /**
   * Set when the camera option is chosen and read again in onActivityResult, where it rebuilds the
   * capture path as Constants.temp_img_path + imgName.
   */
  var imgName = ""

  override fun getLayoutResouceId(): Int {
    return R.layout.activity_phone_print
  }

  /**
   * The order is meaningful: onSelect maps index 0 to the camera and index 1 to the gallery, and
   * index 2 only dismisses the sheet.
   */
  val options: MutableList<String> = ArrayList()

  override fun initView() {
    options.add("拍照")
    options.add("从相册中选择")
    options.add("取消")

    // Built with two nulls and later dereferenced with !! in uploadToOSS, so initView must run
    // before any upload.
    selectFileModel = SelectFileModel(null, null)
    findViewById<TopBar>(R.id.topBar).setTitle(resources.getString(R.string.print_choose))
    findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(this)
    handler = Handler()

    // throttleFirst drops further taps within two seconds of the first, so a quick double tap
    // opens one bottom sheet, not two.
    RxView.clicks(findViewById<CardView>(R.id.image_open)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
      var view = BottomOptionView(this)
      view.setData(options).setItemRes(R.layout.list_item_print_setting, R.id.textView)
        .setOnItemSelectListener(object : BottomOptionView.OnItemSelectListener {
          override fun onSelect(item: String, i: Int) {
            view.dimiss()
            if (i == 0) {
              // The name is the current time in milliseconds plus ".jpg", so each capture gets a
              // different file name.
              imgName = System.currentTimeMillis().toString() + ".jpg"
              // The permission check subscribes on a new thread but delivers on the main thread,
              // where the activity can be started; its error callback is empty, so a failed
              // request shows nothing.
              RxPermissionUtils.getCameraPermission(this@PhonePrintActivity)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ b ->
                  if (b) {
                    startActivityForResult(
                      IntentUtils.getPickImgFromCameraIntent(imgName, context),
                      PICK_IMG_REQUEST_CAREMA
                    )
                  } else {
                    mToastUtil.showShortToast("请在您的手机权限管理中允许\"" + resources.getString(R.string.app_name) + "\"访问相机设备权限")
                  }
                }, {

                })
            } else if (i == 1) {
              // Only the first permission result is taken. A null permission falls into the else
              // branch and opens the picker, the same as a granted one.
              RxPermissionUtils.getSDCardPermission(this@PhonePrintActivity).take(1)
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ permission ->
                  if (permission != null && !permission.granted) {
                    mToastUtil.showShortToast("请在您的手机权限管理中开启\"" + resources.getString(R.string.app_name) + "\"读取存储设备权限")
                  } else {
                    val mAndroidImagePicker = AndroidImagePicker.getInstance()
                    // Each pick is capped at five images.
                    mAndroidImagePicker.setSelectLimit(5)

                    AndroidImagePicker.getInstance()
                      .pickMulti(this@PhonePrintActivity, false, object :
                        AndroidImagePicker.OnImagePickCompleteListener {
                        override fun onImagePickComplete(items: List<ImageItem>?) {
                          if (items == null) {
                            return
                          }
                          // Emits one LocalFile per item with a non-empty path, in the order the
                          // picker returned them, and never calls onCompleted.
                          Observable.create(object :
                            Observable.OnSubscribe<LocalFile> {
                            override fun call(subscriber: Subscriber<in LocalFile>) {
                              subscriber.onStart()
                              for (item in items) {
                                if (!TextUtils.isEmpty(item.path)) {
                                  subscriber.onNext(getImageLocalFile(item.path))
                                }
                              }
                            }
                          }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :
                              Subscriber<LocalFile>() {
                              // The dialog is only scheduled when no upload is already in flight,
                              // and it appears 500 ms later, so short conversions never flash it.
                              override fun onStart() {
                                if (uploadNum == 0) {
                                  handler!!.postDelayed({
                                    this@PhonePrintActivity.showProgressDialog(
                                      "正在上传",
                                      true
                                    )
                                  }, 500)
                                }
                              }

                              override fun onNext(localFile: LocalFile) {
                                // Every emitted file starts its own upload right away, so several
                                // uploads can run at once and uploadNum rises with each.
                                uploadToOSS(localFile, RxOssUploader.UploadType.image)
                              }

                              override fun onError(e: Throwable) {
                                // Removing every pending callback cancels the delayed dialog if
                                // the failure arrives within the 500 ms window.
                                handler!!.removeCallbacksAndMessages(null)
                                closeProgressDialog()
                                showShortToast(ApiException(e).message)
                              }

                              override fun onCompleted() {
                              }
                            })
                        }
                      })
                  }
                }, { e ->
                  mToastUtil.showShortToast(ApiException(e).message!!)
                })
            }
            // Logged for every selection, the cancel entry included, because it sits outside the
            // index checks.
            MobclickAgent.onEvent(mContext, resources.getString(R.string.image_print))
          }
        }).build().show()
    }

    RxView.clicks(findViewById<CardView>(R.id.file_open)).throttleFirst(2, TimeUnit.SECONDS)
      .subscribe(object : Subscriber<Void?>() {
        override fun onCompleted() {
        }

        override fun onError(e: Throwable) {
        }

        override fun onNext(aVoid: Void?) {
          // Forwards the machine name this screen received, so the document flow targets the same
          // machine.
          val intent = Intent(this@PhonePrintActivity, PrintHomeActivity::class.java)
          intent.putExtra("machine_name", this@PhonePrintActivity.intent.getStringExtra("machine_name"))
          startActivity(intent)
          MobclickAgent.onEvent(mContext, resources.getString(R.string.scan_print_file_open))
        }
      })

    RxView.clicks(findViewById<CardView>(R.id.print_card)).throttleFirst(2, TimeUnit.SECONDS)
    .subscribe(object : Subscriber<Void?>() {
      override fun onCompleted() {
      }

      override fun onError(e: Throwable) {
      }

      override fun onNext(aVoid: Void?) {
        // Like the document card, this passes the received machine name on to the identity-card
        // upload screen.
        val intent = Intent(this@PhonePrintActivity, IdentityCardUploadActivity::class.java)
        intent.putExtra("machine_name", this@PhonePrintActivity.intent.getStringExtra("machine_name"))
        startActivity(intent)
        MobclickAgent.onEvent(mContext, resources.getString(R.string.idcard_print))
      }
    })
  }

  override fun onLeftBtnClick() {
    finish()
  }

  fun uploadToOSS(localFile: LocalFile?, type: RxOssUploader.UploadType?) {
    // Shows the dialog on every call; only the final successful upload or an error closes it.
    showProgressDialog()
    uploadNum++
    selectFileModel!!.uploadFileToOss(localFile, type, this, retrofit)
      .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : Subscriber<FileItem2>() {
        override fun onStart() {
        }

        override fun onCompleted() {
        }

        override fun onError(e: Throwable) {
          // An error closes the dialog even if other uploads are still running, and it does not
          // navigate.
          closeProgressDialog()
          uploadNum--
          Log.d("lzs", "error msg:" + ApiException(e).message)
          showShortToast(ApiException(e).message)
        }

        override fun onNext(fileItem2: FileItem2) {
          // Decremented before the check, so the upload that brings the count to zero closes the
          // dialog and opens the main screen with "to_pay" set to 0.
          uploadNum--
          if (uploadNum == 0) {
            closeProgressDialog()
            val intent = Intent(this@PhonePrintActivity, MainNewActivity::class.java)
            intent.putExtra("to_pay", 0)
            intent.putExtra("machine_name", this@PhonePrintActivity.intent.getStringExtra("machine_name"))
            startActivity(intent)
          }
        }
      })
  }

  // Re-encodes the picked image into a temporary jpg and describes that copy for upload
  fun getImageLocalFile(path: String): LocalFile? {
    var suffix = ""
    var md5 = ""
    var tmpPath = ""
    // An IOException is only logged: the LocalFile is still built, with md5 left at its initial
    // value and tmpPath holding whatever was assigned before the throw.
    try {
      // The recorded type is that of the jpg copy, whatever the extension of the source path.
      suffix = "jpg"
      tmpPath = CommonUtil.generateTempFilePathByTime("jpg")
      // A false result makes the method return null, so the caller gets no file for that image.
      val ot = BitmapUtils.getBitmap(path, tmpPath)
      if (!ot) {
        Log.d("lzs", "path:$path  tmpPath:$tmpPath")
        return null
      } else {
        // The checksum is taken from the re-encoded copy, not from the source image at path.
        md5 = MD5Util.getFileMD5String(tmpPath)
      }
    } catch (e: IOException) {
      Log.d("lzs", "e:" + e.message)
      e.printStackTrace()
    }
    // The recorded name comes from the generated temporary path, so the upload never carries the
    // source file's name.
    val file = File(tmpPath)
    val localFile = LocalFile()
    localFile.file_md5 = md5
    localFile.file_path = tmpPath
    localFile.file_type = suffix
    localFile.file_name = file.name
    // Every image produced here gets the same service code and is flagged as a photo print.
    localFile.print_service_type_code = 1
    localFile.photoPrint = true

    return localFile
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)

    // Only the camera request code is handled, and only when the capture succeeded.
    if (requestCode == PICK_IMG_REQUEST_CAREMA && resultCode == RESULT_OK) {
      // Emits a single LocalFile for the captured image, built on an io thread from the same path
      // the camera intent was given.
      Observable.create(object : Observable.OnSubscribe<LocalFile> {
        override fun call(subscriber: Subscriber<in LocalFile>) {
          subscriber.onStart()
          subscriber.onNext(
            getImageLocalFile(
              Constants.temp_img_path + imgName
            )
          )
        }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(object :
          Subscriber<LocalFile>() {
          override fun onStart() {
            // This runs getImageLocalFile a second time, on the subscribing thread, and shows the
            // dialog only if that conversion succeeds.
            if (null != getImageLocalFile(Constants.temp_img_path + imgName)) {
              showProgressDialog("正在上传", true)
            }
          }

          override fun onNext(localFile: LocalFile) {
            // The captured image goes through the same uploadToOSS path as gallery picks, so the
            // same counter decides when to navigate.
            uploadToOSS(localFile, RxOssUploader.UploadType.image)
          }

          override fun onCompleted() {
          }

          override fun onError(e: Throwable) {
            closeProgressDialog()
            showShortToast(ApiException(e).message)
          }
        })
    }
  }

  companion object {
    const val PICK_IMG_REQUEST_GARARY = 101
    /**
     * The request code given to the camera intent, and the only code onActivityResult acts on.
     */
    const val PICK_IMG_REQUEST_CAREMA = 102
  }
}
