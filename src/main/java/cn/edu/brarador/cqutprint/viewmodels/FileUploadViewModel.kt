/*
 * Uploads local files to OSS object storage and finds printable documents on the device,
 * publishing all results through LiveData. Every upload owns a slot: a FileUploadStatus in
 * uploadResult and, at the same position, an UploadVars in uploadVars. findIndex recovers that
 * position by name, path and MD5, and every progress, success or failure callback writes into the
 * slot and re-posts the whole list. The OSS client is built lazily. requestOssAuth fetches
 * credentials, and initOssParams copies bucket, endpoint and callback URLs into Constants, which
 * ossUpload and ossJustUpload read. Scanning queries MediaStore, lists directories through
 * DocumentFileFilter, or merges database rows into fileList. Work runs on fileScope coroutines and
 * RxJava threads, so LiveData is always updated with postValue.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application
import android.database.Cursor
import android.provider.MediaStore
import android.util.Log

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.CropOssBack
import cn.edu.brarador.cqutprint.api.domain.FileItem2
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.api.domain.oss.OSSbean
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.db.DBHelper
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.di.application.AppApplication
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader.UploadType
import cn.edu.brarador.cqutprint.utils.FileScanRunner
import cn.edu.brarador.cqutprint.utils.MD5Util

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.io.FileFilter
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * 上传界面viewmodel，记录各种状态
 */
class FileUploadViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Upload slots for observers. Each post passes the same uploadResult instance, so observers
     * see the slots as they are mutated in place. initOssParams posts null when the OSS client
     * cannot be built.
     */
    val fileUploader = MutableLiveData<ArrayList<FileUploadStatus>>()
    /**
     * Document lists: MediaStore results from scanFileEasy, and database results from
     * loadFileFromDb when currentTab is 2.
     */
    val fileLoader = MutableLiveData<ArrayList<LocalFile>>()
    /**
     * loadFileFromDb results for any tab other than 2, paired with that tab number.
     */
    val tab_files = MutableLiveData<TabFiles>()
    /**
     * Entries of the single directory listed by showDirList, sorted when there are two or more.
     */
    val dirList = MutableLiveData<ArrayList<LocalFile>>()

    /**
     * Overwritten by each ossUpload call for the file, image, idCard, headportrait and error_image
     * types; other types leave the previous value in place.
     */
    private var errorMsg = ""
    /**
     * Parallel to uploadResult: entry i holds the bucket, object key and local path of slot i.
     * Both lists grow together in uploadFile and checkFileMd5Upload and are cleared together in
     * initUploadVars, which keeps indexes from findIndex valid for both.
     */
    private var uploadVars = ArrayList<UploadVars>()
    /**
     * Slots that findIndex searches. The index a callback captures must stay valid until it fires,
     * so entries are only ever appended or cleared as a whole.
     */
    private val uploadResult = ArrayList<FileUploadStatus>()
    /**
     * A scope with no dispatcher, so launch runs on the default background dispatcher; that is why
     * blocking calls such as requestOssAuth are allowed inside it.
     */
    private val fileScope = CoroutineScope(Job())
    /**
     * Documents gathered from the database. loadFileFromDb appends only pairs of MD5 and path that
     * are not already present, and find looks entries up here by path for showDirList.
     */
    internal val fileList = ArrayList<LocalFile>()
    internal var file_scan: FileScanRunner? = null
    internal var wxqq_file_scan: FileScanRunner? = null
    /**
     * Null until initOssParams succeeds. uploadFile checks it to decide whether credentials must
     * be fetched; ossUpload and ossJustUpload dereference it with !! and need it set first.
     */
    internal var oss: OSS? = null

    internal val max_thread = 10
    /**
     * No core threads, at most max_thread, and a SynchronousQueue that holds nothing, so a task
     * submitted while all 10 threads are busy is rejected rather than queued. Idle threads end
     * after 60 seconds. ScanCompleteListener reads activeCount from this pool.
     */
    internal var thread_pools = ThreadPoolExecutor(0, max_thread, 60, TimeUnit.SECONDS, SynchronousQueue())
    /**
     * Used only by showDirList to choose which entries to show.
     */
    private var fileFilter: FileFilter = DocumentFileFilter




    /**
     * Creates or reuses the slot, then on fileScope makes sure the OSS client exists before
     * ossUpload runs. ossUpload looks the slot up with findIndex, so the slot must be added before
     * the coroutine starts.
     */
    fun uploadFile(localFile: LocalFile, uploadType: UploadType) {

        // Duplicates are matched by findIndex (name, path and MD5). A repeat call
        // for the same file reuses its existing slot instead of adding one, and this is what lets
        // quickUpload fall back here without creating a second entry; a file whose content changed
        // gets a new slot.
        if (findIndex(localFile) == -1) {
            // Added in step with the status below, so that index i means the same upload in both
            // lists.
            uploadVars.add(UploadVars())

            val fileUploadStatus = FileUploadStatus()
            fileUploadStatus.file_name = localFile.file_name
            fileUploadStatus.file_path = localFile.file_path
            fileUploadStatus.file_md5 = localFile.file_md5
            uploadResult.add(fileUploadStatus)
            // The whole list is posted, not just the new slot; the same happens for every later
            // change.
            fileUploader.postValue(uploadResult)
        }

        // The rest runs off the caller's thread because requestOssAuth blocks until the server
        // answers.
        fileScope.launch {
            // The paper_doc branch and the other branch do the same work. They differ only in
            // error marking: paper_doc stops after the first matching slot, while the other branch
            // marks every slot that matches.
            if (uploadType == UploadType.paper_doc) {
                if (oss == null) {
                    // Only the first upload after start (or any upload while oss is still null)
                    // fetches credentials; later uploads go straight to ossUpload.
                    val ossBean = requestOssAuth()
                    if (ossBean != null) {
                        //初始化上传参数
                        initOssParams(ossBean)
                        // When it cannot build the client, initOssParams posts null, which observers
                        // show as a failed upload.
                        if (oss != null) ossUpload(localFile, uploadType)
                        // Returns whether or not the client was built, so the credential-failure
                        // path below runs only when ossBean is null.
                        return@launch
                    }
                    // Credentials could not be fetched. The error is written to the slot whose
                    // name, path and MD5 match, read from the list last delivered to observers.
                    val upload = fileUploader.value
                    upload?.forEach {
                        if (it.file_name == localFile.file_name && it.file_path == localFile.file_path && it.file_md5 == localFile.file_md5) {
                            it.errorMessage = "请检查您的网络,或者是否已加密或已损坏"
                            fileUploader.postValue(upload)
                            return@launch
                        }
                    }
                } else {
                    ossUpload(localFile, uploadType)
                }
            } else {
                if (oss == null) {
                    val ossBean = requestOssAuth()
                    if (ossBean != null) {
                        initOssParams(ossBean)
                        if (oss != null) ossUpload(localFile, uploadType)
                        return@launch
                    }

                    // Unlike the paper_doc branch, this loop does not stop at the first match, so
                    // duplicate slots for the same file all get the error.
                    val upload = fileUploader.value
                    upload?.forEach {
                        if (it.file_name == localFile.file_name && it.file_path == localFile.file_path && it.file_md5 == localFile.file_md5) {
                            it.errorMessage = "请检查您的网络,或者是否已加密或已损坏"
                            fileUploader.postValue(upload)
                        }
                    }
                } else {
                    ossUpload(localFile, uploadType)
                }
            }

        }
    }


    /**
     * Must succeed before any upload, because it both builds the client and fills the Constants
     * that ossUpload reads for bucket and callback URLs.
     */
    internal fun initOssParams(ossBean: OSSbean) {
        try {
            val credentials = ossBean.credentials
            val accessKeyId = credentials.accessKeyId
            val accessKeySecret = credentials.accessKeySecret
            val securityToken = credentials.securityToken
            val expiration = credentials.expiration
            val endpoint = credentials.end_point
            val bucketName = credentials.bucket
            val dir = credentials.oss_upload_directory
            // Written globally, so every later upload from any caller uses these values until the
            // next call replaces them.
            Constants.endpoint = endpoint
            Constants.bucketName = bucketName
            Constants.oss_upload_directory = dir
            Constants.paper_check_oss_upload_directory = credentials.paper_check_oss_upload_directory
            Constants.oss_callback_url_toprintorder = credentials.oss_callback_url_toprintorder
            Constants.oss_callback_url_uploadheadportrait = credentials.oss_callback_url_uploadheadportrait
            Constants.oss_callback_url_idcard = credentials.oss_callback_url_idcard
            Constants.oss_callback_url_picture = credentials.oss_callback_url_picture
            Constants.oss_callback_url_sharefile = credentials.oss_callback_url_uploadsharefile
            Constants.oss_callback_url_crop_image = credentials.oss_callback_url_crop_image
            Constants.oss_callback_url_online_crop_image = credentials.oss_callback_url_online_crop_image
            Constants.oss_callback_url_online_registration = credentials.oss_callback_url_online_registration
            Constants.oss_callback_url_online_registration_online = credentials.oss_callback_url_online_registration_online

            // Always returns the same token built from this response; nothing here fetches a new
            // one when it expires.
            val credetialProvider: OSSCredentialProvider = object : OSSFederationCredentialProvider() {
                override fun getFederationToken(): OSSFederationToken {
                    return OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration)
                }
            }
            // Only after this assignment succeeds do ossUpload and ossJustUpload work.
            oss = OSSClient(getApp().applicationContext, endpoint, credetialProvider)
        } catch (e: Exception) {
            // Any failure, such as a missing credentials object, posts null instead of a list, and
            // oss stays null.
            fileUploader.postValue(null)
        }
    }

    /**
     * Scans every slot and keeps the last match, returning -1 when none matches. For example, with
     * slots [A, B, A] where both A entries share name, path and MD5, it returns 2. Duplicates like
     * this can arise because checkFileMd5Upload adds slots without checking.
     */
    private fun findIndex(localFile: LocalFile): Int {
        var size = uploadResult.size
        var index = -1
        for (i in 0 until size) {
            if (localFile!!.file_name == uploadResult[i].file_name
                    && localFile.file_path == uploadResult[i].file_path
                    && localFile.file_md5 == uploadResult[i].file_md5) {
                index = i
            }
        }
        return index
    }

    /**
     * Puts one file to OSS with a server callback. The type chooses the object key, the callback
     * URL and how a successful response is read; every outcome is written to the slot found by
     * findIndex.
     */
    private fun ossUpload(localFile: LocalFile, uploadType: UploadType) {
        // Each upload has its own two maps (uploads run side by side). The key entries are added
        // further down, after the key is generated.
        val callbackVars = OssUploadParams(localFile)
        // Built per call so that concurrent uploads do not share maps. callbackParam holds the URL
        // and body template, and callbackVars holds the x: values that OSS substitutes into that
        // template.
        val callbackParam = OssCallbackParams(localFile)
        Log.i("uploader","callbackParam=$callbackParam")
        val objectKey: String?
        if (uploadType == UploadType.paper_doc) {
            // paper_doc and error_image have their own key generators; every other type uses
            // generateOssObjectKey.
            objectKey = CommonUtil.generateOssPaperObjectKey(localFile.file_path, localFile.file_md5, localFile.file_type)
        } else if (uploadType == UploadType.error_image) {
            objectKey = CommonUtil.generateErrorImageOssObjectKey(localFile.file_path, localFile.file_md5, localFile.file_type)
        } else {
            objectKey = CommonUtil.generateOssObjectKey(localFile.file_path, localFile.file_md5, localFile.file_type)
        }
        // Assumes a slot already exists, as uploadFile guarantees; a missing slot would give -1
        // and an index failure on the next line.
        val tag = findIndex(localFile)
        uploadVars[tag].bucketName = Constants.bucketName
        uploadVars[tag].objkey = objectKey
        uploadVars[tag].localPath = localFile.file_path
        Log.i("uploader", "tag= $tag ${Constants.bucketName} ${uploadVars[tag].objkey} ${uploadVars[tag].localPath}")
        // Bucket, key and local path come from the slot's UploadVars so they match what is stored
        // for it.
        val put = PutObjectRequest(Constants.bucketName, uploadVars[tag].objkey, uploadVars[tag].localPath)
        // Each type sets at most one URL. refund_image is set to empty, and paper_doc is not
        // listed here, so it keeps the empty start value.
        var oss_callback_url: String? = ""
        if (uploadType == UploadType.file) {
            oss_callback_url = Constants.oss_callback_url_toprintorder

            errorMsg = "文件上传失败"

        }
        if (uploadType == UploadType.image) {
            oss_callback_url = Constants.oss_callback_url_picture
            errorMsg = "图片上传失败"
        }
        if (uploadType == UploadType.idCard) {
            oss_callback_url = Constants.oss_callback_url_idcard
            errorMsg = "身份证上传失败"
        }
        if (uploadType == UploadType.headportrait) {
            oss_callback_url = Constants.oss_callback_url_uploadheadportrait
            errorMsg = "头像上传失败"
        }
        if (uploadType == UploadType.error_image) {
            oss_callback_url = Constants.oss_callback_url_error_image
            errorMsg = "图片上传失败"
        }
        if (uploadType == UploadType.refund_image) {
            oss_callback_url = ""
        }
        if (uploadType == UploadType.share_file) {
            oss_callback_url = Constants.oss_callback_url_sharefile
        }
        //裁剪图片
        if (uploadType == UploadType.crop_image) {
            oss_callback_url = Constants.oss_callback_url_crop_image
        }
        //裁剪图片
        if (uploadType == UploadType.crop_image_online) {
            oss_callback_url = Constants.oss_callback_url_online_crop_image
        }

        if (uploadType == UploadType.registration) {
            oss_callback_url = Constants.oss_callback_url_online_registration
        }

        if (uploadType == UploadType.registration_online) {
            oss_callback_url = Constants.oss_callback_url_online_registration_online
        }
        // paper_doc always sends an empty callback URL.
        var url_: String? = ""
        if (uploadType == UploadType.paper_doc) {
            url_ = ""
        } else {
            url_ = oss_callback_url
        }

        // The object key is set both as a callback parameter and as an x: variable, so that the
        // ${x:origin_ossaddress} and ${x:oss_address} placeholders in OssCallbackParams resolve to
        // it.
        callbackParam["callbackUrl"] = url_
        callbackParam["origin_ossaddress"] = objectKey
        callbackVars["x:origin_ossaddress"] = objectKey
        callbackParam["oss_address"] = objectKey
        callbackVars["x:oss_address"] = objectKey
        put.callbackParam = callbackParam
        put.callbackVars = callbackVars
        // Every upload is sent with the generic binary content type, whatever the file really is.
        val metadata = ObjectMetadata()
        metadata.contentType = "application/octet-stream"
        put.metadata = metadata
        // Percent is computed in float, then truncated: 512 of 2048 bytes gives 25. When totalSize
        // is 0, 0/0 becomes NaN and converts to 0, while a positive size over 0 becomes Infinity
        // and converts to Int.MAX_VALUE.
        put.progressCallback = OSSProgressCallback { request, currentSize, totalSize ->
            uploadResult[tag].process = (currentSize.toFloat() / totalSize * 100).toInt()
            Log.i("uploader", "process=${uploadResult[tag].process} isComplete=${uploadResult[tag].isComplete}")
            fileUploader.postValue(uploadResult)
        }
        Log.i("uploader", "put =$put")
        // Asynchronous; the returned task is stored on the slot below, and both callbacks write
        // into the slot captured as tag.
        val task = oss!!.asyncPutObject(put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    // A status of 200 means OSS stored the object. What counts as complete after
                    // that depends on the upload type.
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                        Log.i("uploader", "onSuccess statusCode= ${result.statusCode}")
                        var statusCode = result.statusCode
                        uploadResult[tag].code = statusCode
                        if (statusCode == 200) {
                            // Head portraits finish on the status code alone; the callback body is
                            // not read.
                            if (uploadType == UploadType.headportrait) {
                                uploadResult[tag].isComplete = true
                                fileUploader.postValue(uploadResult)
                                return
                            }
                            if (uploadType == UploadType.refund_image) {
                                uploadResult[tag].ossServerAddress = uploadVars[tag].objkey
                                uploadResult[tag].isComplete = true
                                fileUploader.postValue(uploadResult)
                                return
                            }
                            //裁剪图片
                            if (uploadType == UploadType.crop_image || uploadType == UploadType.crop_image_online || uploadType == UploadType.registration || uploadType == UploadType.registration_online) {
                                // The callback body is parsed with Gson into CropOssBack. A
                                // missing body object makes body!! throw inside this callback
                                // before the slot is updated.
                                val res = result.serverCallbackReturnBody
                                val oosback = Gson().fromJson(res, CropOssBack::class.java)
                                uploadResult[tag].file_id = oosback.body!!.file_id
                                uploadResult[tag].ossPath = oosback.body!!.oss_path
                                uploadResult[tag].ossOriginAdress = oosback.body!!.origin_ossaddress
                                uploadResult[tag].ossServerAddress = uploadVars[tag].objkey
                                uploadResult[tag].isComplete = true
                                fileUploader.postValue(uploadResult)
                                return
                            }
                            // Paper documents have no server callback, so the stored object key is
                            // the result.
                            if (uploadType == UploadType.paper_doc) {
                                uploadResult[tag].file_name = localFile.file_name
                                uploadResult[tag].ossServerAddress = uploadVars[tag].objkey
                                uploadResult[tag].isComplete = true
                                fileUploader.postValue(uploadResult)
                                return
                            }
                            // Remaining types expect a JSON callback body with a result field, and
                            // a code and message when result is not SUCCESS.
                            try {
                                val jsonObject = JSONObject(result.serverCallbackReturnBody)
                                if (ApiConstants.SUCCESS == jsonObject.getInt("result")) {
                                    uploadResult[tag].isComplete = true
                                    fileUploader.postValue(uploadResult)
                                } else {
                                    // get_page_failed reports an unreadable document for any type
                                    // except idCard, with the file name prefixed to the message.
                                    if (jsonObject.getInt("code") == ApiConstants.get_page_failed && uploadType != UploadType.idCard) {
                                        MobclickAgent.onEvent(getApp().applicationContext, "file_upload_fail")
                                        uploadResult[tag].errorMessage = localFile.file_name + "," + "请检查您的文档是否已加密或已损坏"
                                        fileUploader.postValue(uploadResult)
                                    } else if (jsonObject.getInt("code") == ApiConstants.idcard_failed && uploadType == UploadType.idCard) {
                                        // For idCard uploads the server's own message is shown.
                                        MobclickAgent.onEvent(getApp().applicationContext, "file_upload_fail")
                                        uploadResult[tag].errorMessage = jsonObject.getString("message")
                                        fileUploader.postValue(uploadResult)
                                    } else {
                                        uploadResult[tag].errorMessage = jsonObject.getString("message")
                                        MobclickAgent.onEvent(getApp().applicationContext, "file_upload_fail")
                                        fileUploader.postValue(uploadResult)
                                    }
                                }
                            } catch (e: JSONException) {

                                // Reached when the body is not JSON or lacks a key that getInt or
                                // getString asks for.
                                uploadResult[tag].errorMessage = "文件上传失败"
                                MobclickAgent.onEvent(getApp().applicationContext, "file_upload_fail")
                                fileUploader.postValue(uploadResult)
                            }

                        } else if (statusCode == 203) {
                            // A 203 is treated as an object that was stored but whose server
                            // callback failed or timed out.
                            MobclickAgent.onEvent(getApp().applicationContext, "file_upload_fail")
                            uploadResult[tag].errorMessage = "OSS回调请求失败或超时"
                            fileUploader.postValue(uploadResult)
                        } else {
                            // Any other status counts as a failed upload.
                            uploadResult[tag].errorMessage = "文件上传失败"
                            MobclickAgent.onEvent(getApp().applicationContext, "file_upload_fail")
                            fileUploader.postValue(uploadResult)
                        }
                    }

                    // Client and service exceptions lead to the same message; neither is
                    // inspected.
                    override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                        Log.i("uploader", "onSuccess onFailure result= 请检查您的文档是否已加密或已损坏")
                        MobclickAgent.onEvent(getApp().applicationContext, "file_upload_fail")
                        uploadResult[tag].errorMessage = "请检查您的文档是否已加密或已损坏"
                        fileUploader.postValue(uploadResult)
                    }
                })
        // The task is stored after asyncPutObject returns, so a callback could in principle run
        // before ossTask is set.
        uploadResult[tag].ossTask = task
    }

    /**
     * Puts the file to OSS without an OSS server callback. After a successful put it posts an
     * OssBack body to the chosen URL through oss_back. It needs oss set and a slot from findIndex,
     * and checks neither.
     */
    fun ossJustUpload(localFile: LocalFile, uploadType: UploadType?) {

        var objectKey: String
        // Only error_image has its own key generator here; paper_doc uses the generic one, unlike
        // in ossUpload.
        objectKey = if (uploadType == UploadType.error_image) {
            CommonUtil.generateErrorImageOssObjectKey(localFile!!.file_path, localFile.file_md5, localFile!!.file_type)
        } else {
            CommonUtil.generateOssObjectKey(localFile!!.file_path, localFile.file_md5, localFile!!.file_type)
        }

        // Carries the same fields that OssUploadParams sends as x: variables, for a request the
        // app makes itself.
        var ossBack = OssBack()
        ossBack.user_id = AppApplication.userid
        ossBack.filename = localFile!!.file_name
        ossBack.print_service_type_code = localFile.print_service_type_code
        var front_chanel = ApiConstants.front_chanel
        ossBack.front_channel_name = front_chanel
        ossBack.error_declare_id = localFile.error_declare_id

        // Photo prints override the print service type to 4 and add the picture fields, as
        // OssUploadParams does.
        var photoPrint = localFile.photoPrint
        if (photoPrint) {
            ossBack.picture_type = 2
            ossBack.picture_size_code = 0
            ossBack.is_handle = 0
            ossBack.print_service_type_code = 4
        }

        // Only origin_ossaddress is set to the key here; oss_address is not set on this request.
        ossBack.origin_ossaddress = objectKey

        // Same slot lookup as ossUpload; -1 would fail on the next line.
        var tag = findIndex(localFile)
        uploadVars[tag].bucketName = Constants.bucketName
        uploadVars[tag].objkey = objectKey
        uploadVars[tag].localPath = localFile.file_path

        var put = PutObjectRequest(Constants.bucketName, uploadVars[tag].objkey, uploadVars[tag].localPath)
        var oss_callback_url = ""
        // A null uploadType falls into else and keeps the empty URL.
        when (uploadType) {
            UploadType.file -> {
                oss_callback_url = Constants.oss_callback_url_toprintorder
            }
            UploadType.image -> {
                oss_callback_url = Constants.oss_callback_url_picture
            }
            UploadType.idCard -> {
                oss_callback_url = Constants.oss_callback_url_idcard
            }
            UploadType.headportrait -> {
                oss_callback_url = Constants.oss_callback_url_uploadheadportrait
            }
            UploadType.error_image -> {
                oss_callback_url = Constants.oss_callback_url_error_image
            }
            UploadType.refund_image -> {
                oss_callback_url = ""
            }

            UploadType.paper_doc -> {
                oss_callback_url = ""
            }
            UploadType.share_file -> {
                oss_callback_url = Constants.oss_callback_url_sharefile
            }
            UploadType.crop_image -> {
                oss_callback_url = Constants.oss_callback_url_crop_image
            }
            UploadType.crop_image_online -> {
                oss_callback_url = Constants.oss_callback_url_online_crop_image
            }
            UploadType.registration -> {
                oss_callback_url = Constants.oss_callback_url_online_registration
            }
            UploadType.registration_online -> {
                oss_callback_url = Constants.oss_callback_url_online_registration_online
            }
            else -> {
            }
        }


        var metadata = ObjectMetadata()
        metadata.contentType = "application/octet-stream"
        put.metadata = metadata
        put.progressCallback = OSSProgressCallback { request, currentSize, totalSize ->
            uploadResult[tag].process = (currentSize.toFloat() / totalSize * 100).toInt()
            Log.i("uploader", "process=${uploadResult[tag].process} isComplete=${uploadResult[tag].isComplete}")
            fileUploader.postValue(uploadResult)
        }
        // A copy of the slot index for the callbacks below.
        var tag1 = tag
        var task = oss!!.asyncPutObject(put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    // A successful put does not mark the slot complete by itself; completion comes
                    // from oss_back or from the empty-URL branch.
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                        Log.i("uploader", "onSuccess statusCode= ${result.statusCode}")
                        var statusCode = result.statusCode
                        uploadResult[tag1].code = statusCode
                        // A non-empty URL hands completion to oss_back, which updates the slot on
                        // its own thread.
                        if (oss_callback_url != "") {
                            oss_back(ossBack, uploadType, oss_callback_url, tag1)
                            return
                        } else {
                            // With an empty URL, only refund_image and paper_doc complete. Other
                            // types, such as a null type, leave the slot unchanged and post
                            // nothing.
                            when (uploadType) {
                                UploadType.refund_image -> {
                                    uploadResult[tag1].ossServerAddress = uploadVars[tag1].objkey
                                    uploadResult[tag1].isComplete = true
                                    fileUploader.postValue(uploadResult)
                                }
                                UploadType.paper_doc -> {
                                    uploadResult[tag1].ossServerAddress = uploadVars[tag1].objkey
                                    uploadResult[tag1].isComplete = true
                                    fileUploader.postValue(uploadResult)
                                }
                                else -> {
                                }
                            }
                        }

                    }

                    // Any put failure sets one fixed message.
                    override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                        MobclickAgent.onEvent(getApp().applicationContext, "file_upload_fail")
                        uploadResult[tag1].errorMessage = "oss上传失败"
                        fileUploader.postValue(uploadResult)
                    }
                })
        uploadResult[tag].ossTask = task
    }

    /**
     * Reports a finished upload to the given URL and completes slot tag from the reply. The
     * request is subscribed on a new thread.
     */
    fun oss_back(ossBack: OssBack, uploadType: UploadType?, url: String, tag: Int) {
        getRepository().ossBack(url,
                CommonUtil.getRequstBody(ossBack,
                        OssBack::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<OssBackResponse>() {
                    override fun onCompleted() {
                    }

                    // The error text comes from wrapping the Throwable in ApiException.
                    override fun onError(e: Throwable) {
                        uploadResult[tag].errorMessage = ApiException(e).message.toString()
                        fileUploader.postValue(uploadResult)
                    }

                    // The reply's file_id, oss_path and origin_ossaddress are copied only for crop
                    // and registration types; every other type is simply marked complete.
                    override fun onNext(ossBackResponse: OssBackResponse?) {

                        if (ossBackResponse != null) {
                            when (uploadType) {
                                UploadType.headportrait -> {
                                    uploadResult[tag].isComplete = true
                                }
                                UploadType.crop_image -> {
                                    //裁剪图片
                                    uploadResult[tag].file_id = ossBackResponse.file_id
                                    uploadResult[tag].ossPath = ossBackResponse.oss_path
                                    uploadResult[tag].ossOriginAdress = ossBackResponse.origin_ossaddress
                                    uploadResult[tag].ossServerAddress = uploadVars[tag].objkey
                                    uploadResult[tag].isComplete = true
                                }
                                UploadType.crop_image_online -> {
                                    //裁剪图片
                                    uploadResult[tag].file_id = ossBackResponse.file_id
                                    uploadResult[tag].ossPath = ossBackResponse.oss_path
                                    uploadResult[tag].ossOriginAdress = ossBackResponse.origin_ossaddress
                                    uploadResult[tag].ossServerAddress = uploadVars[tag].objkey
                                    uploadResult[tag].isComplete = true
                                }
                                UploadType.registration -> {
                                    uploadResult[tag].file_id = ossBackResponse.file_id
                                    uploadResult[tag].ossPath = ossBackResponse.oss_path
                                    uploadResult[tag].ossOriginAdress = ossBackResponse.origin_ossaddress
                                    uploadResult[tag].ossServerAddress = uploadVars[tag].objkey
                                    uploadResult[tag].isComplete = true
                                }
                                UploadType.registration_online -> {
                                    uploadResult[tag].file_id = ossBackResponse.file_id
                                    uploadResult[tag].ossPath = ossBackResponse.oss_path
                                    uploadResult[tag].ossOriginAdress = ossBackResponse.origin_ossaddress
                                    uploadResult[tag].ossServerAddress = uploadVars[tag].objkey
                                    uploadResult[tag].isComplete = true
                                }
                                else -> {
                                    uploadResult[tag].isComplete = true
                                }
                            }
                        } else {
                            // A null reply counts as failure, and the slot is not marked complete.
                            uploadResult[tag].errorMessage = "上传失败"
                        }
                        // One post covers both branches.
                        fileUploader.postValue(uploadResult)
                    }
                })
    }

    /**
     * Clears both lists together so indexes stay aligned. Nothing is posted, so observers keep
     * their reference to the now empty uploadResult until the next post.
     */
    fun initUploadVars() {
        uploadVars.clear()
        uploadResult.clear()
    }

    /**
     * Adds a slot for the file, then asks the server whether content with this MD5 already exists,
     * so the file can be registered without sending bytes.
     */
    fun checkFileMd5Upload(localFile: LocalFile) {
        Log.i("上传文件", "localFile")
        // Unlike uploadFile, this adds a slot without calling findIndex, so a second call for the
        // same file creates a second slot, and findIndex then picks the later one.
        uploadVars.add(UploadVars())
        val fileUploadStatus = FileUploadStatus()
        fileUploadStatus.file_name = localFile!!.file_name
        fileUploadStatus.file_path = localFile.file_path
        fileUploadStatus.file_md5 = localFile.file_md5
        uploadResult.add(fileUploadStatus)
        fileUploader.postValue(uploadResult)

        //开启协程检查文件是否存在服务器上
        fileScope.launch {
            // checkFileMd5OnServer decides between quickUpload and a full uploadFile.
            checkFileMd5OnServer(localFile)
        }
    }


    /**
     * Registers a file the server already has, by MD5 and file name, without sending its bytes. It
     * marks the slot complete only when the server returns a result.
     */
    fun quickUpload(localFile: LocalFile) {
        // Assumes the slot was added by checkFileMd5Upload; -1 would fail on the next line.
        var index = findIndex(localFile)
        // Progress is shown as 100 but not complete while the server registers the file.
        uploadResult[index].isComplete = false
        uploadResult[index].process = 100
        fileUploader.postValue(uploadResult)
        // JSONObject escapes the file name so quotes in it keep the body valid
        val requestParam = JSONObject()
                .put("front_channel_name", ApiConstants.front_chanel)
                .put("filename", localFile.file_name)
                .toString()
        val body = requestParam.toRequestBody("application/json;charset=utf-8".toMediaType())
        // No subscribeOn, so the request subscribes on the thread that calls quickUpload.
        getRepository().quickUpload(localFile.file_md5, body).map(HttpRespFunc())
                .subscribe(object : Subscriber<FileItem2>() {
                    override fun onCompleted() {

                    }

                    // Any failure here falls back to a full upload. uploadFile finds the existing
                    // slot by name, path and MD5 and reuses it.
                    override fun onError(e: Throwable) {
                        Log.i("uploader", "onSuccess onError result= 请检查您的文档是否已加密或已损坏")
                        uploadFile(localFile, UploadType.file)
                    }

                    // A non-null FileItem2 is taken as success; its fields are not read.
                    override fun onNext(ossBackResponse: FileItem2?) {
                        Log.i("uploader", "onSuccess 快传上传成功")
                        if (ossBackResponse != null) {
                            uploadResult[index].isComplete = true
                            fileUploader.postValue(uploadResult)
                        } else {
                            uploadResult[index].errorMessage = "处理失败,请重新上传"
                            uploadResult[index].isComplete = false
                            fileUploader.postValue(uploadResult)
                        }
                    }
                })
    }


    /**
     * Lists documents from the external MediaStore, newest first by DATE_ADDED. dir and dbManager
     * play no part in the query.
     */
    fun scanFileEasy(dir: String, dbManager: DbManager) {
        fileScope.launch {
            var cursor: Cursor? = null
            try {
                val filePathColumn = arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE)
                cursor = getApp().applicationContext.contentResolver.query(MediaStore.Files.getContentUri("external"), filePathColumn, null, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC")
                // A null cursor makes !! throw. The exception is caught and logged, and nothing is
                // posted.
                fileLoader.postValue(getDocumentFromCursor(cursor!!))
            } catch (e: Exception) {
                Log.e("cursor", "e=$e")
            } finally {
                // Closed in every case, including after a failed query.
                cursor?.close()
            }
        }
    }

    /**
     * Keeps only rows whose MIME type is exactly application/msword or application/pdf. A .docx
     * file, whose MIME type is the Office Open XML one, is therefore skipped.
     */
    private fun getDocumentFromCursor(cursor: Cursor): ArrayList<LocalFile> {
        Log.i("cursor", "cursor=${cursor.count}")
        val data = ArrayList<LocalFile>()
        while (cursor.moveToNext()) {
            val localFile = LocalFile()
            localFile.file_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE))
            if (localFile.file_type == "application/msword" || localFile.file_type == "application/pdf") {
                localFile.file_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                localFile.file_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE))
                localFile.file_size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                Log.i("file_type", "file_type=${localFile.file_type} file_path=${localFile.file_path}")
                data.add(localFile)
            }
        }
        return data
    }

    /**
     * Runs the package-level scanFileQQWx on fileScope, passing this view model and the tab
     * number.
     */
    fun scanFileQQWx(directoryList: ArrayList<File>, dbManager: DbManager, current_tab: Int) {
        fileScope.launch {
            cn.edu.brarador.cqutprint.viewmodels.scanFileQQWx(this@FileUploadViewModel, directoryList, dbManager, current_tab)
        }
    }

    /**
     * Runs the package-level scanFile on fileScope with this view model.
     */
    fun scanFile(dir: String, dbManager: DbManager) {
        fileScope.launch {
            cn.edu.brarador.cqutprint.viewmodels.scanFile(this@FileUploadViewModel, dir, dbManager)
        }
    }


    /**
     * Inserts a database record for a file that has none for this MD5 and path. Existing records
     * are left as they are.
     */
    internal fun cacheFile(path: String, md5: String, dbManager: DbManager) {
        val localFile = dbManager.queryByMD5AndPath(md5, path)
        if (!localFile.isExist) {
            val file = File(path)
            try {
                val name = file.name
                // The type is the text after the last dot. For "report.pdf" the dot is at 6,
                // giving "pdf"; a name without a dot gives lastIndexOf -1, start 0, and the whole
                // name.
                val prefix_index = name.lastIndexOf(".") + 1
                val type = name.substring(prefix_index)
                val lastModify = file.lastModified()
                val size = file.length()
                localFile.file_name = name
                localFile.file_size = size
                localFile.file_lastmodify_time = lastModify
                localFile.file_type = type
                localFile.file_md5 = md5
                localFile.file_path = path
                // Any exception while reading file attributes or inserting is swallowed, and no
                // record is written.
                dbManager.insertLocalFile(DBHelper.class2ContentValues(LocalFile::class.java, localFile))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Lists one directory on fileScope. Entries already in fileList are reused by path, and the
     * others are built by initLocalFile, which reads every new file to compute its MD5.
     */
    fun showDirList(dir: String) {
        fileScope.launch {
            val tempDirList = ArrayList<LocalFile>()
            val file = File(dir)
            if (file.exists()) {
                // An unreadable directory lists as null and is shown empty.
                val listFiles = file.listFiles(fileFilter) ?: arrayOf()
                for (i in listFiles.indices) {
                    val path = listFiles[i].getAbsolutePath()
                    // A path found in fileList keeps the database record, including its stored
                    // MD5.
                    var find = find(path!!)
                    if (find == null) find = initLocalFile(listFiles[i])
                    tempDirList.add(find)
                }
            }
            Log.i("localfile", "tempDirList=" + tempDirList.size)
            try {
                // Sorting by last-modified time happens only for two or more entries. If the
                // comparator throws, the list is still posted in its current order.
                if (tempDirList.size > 1) tempDirList.sortWith(LocalFileLastModifyComparator())
                dirList.postValue(tempDirList)
            } catch (e: Exception) {
                dirList.postValue(tempDirList)
            }
        }
    }


    /**
     * Directories get path, time, name and child count but no MD5. Files get every field, unless
     * hashing fails.
     */
    private fun initLocalFile(file: File): LocalFile {
        val localFile = LocalFile()
        if (file.isDirectory) {
            localFile.file_path = file.absolutePath
            localFile.file_lastmodify_time = file.lastModified()
            localFile.file_name = file.name
            // An unreadable directory gives list() null and a child count of 0.
            localFile.setChildFiles(if (file.list() == null) 0 else file.list().size)
            return localFile
        }
        try {
            // The MD5 is computed first, so if it throws, no field is set and an empty LocalFile
            // is returned.
            val md5 = MD5Util.getMd5ByFile2(file)
            val name = file.name
            val prefix_index = name.lastIndexOf(".") + 1
            val type = name.substring(prefix_index)
            val lastModify = file.lastModified()
            val size = file.length()
            localFile.file_name = name
            localFile.file_size = size
            localFile.file_lastmodify_time = lastModify
            localFile.file_type = type
            localFile.file_md5 = md5
            localFile.file_path = file.absolutePath
        } catch (e: Exception) {
            Log.d("filescan", "error:" + e.message)
        }
        return localFile
    }

    /**
     * Returns the first fileList entry whose path equals the argument, or null if none does.
     */
    private fun find(path: String): LocalFile? {
        val size = fileList.size
        var localFile: LocalFile
        for (i in 0 until size) {
            localFile = fileList[i]
            if (path == localFile.file_path) {
                return fileList[i]
            }
        }
        return null
    }

    /**
     * The OSS credentials (the upload settings) from the print service, asked on the calling
     * thread; null when the request fails.
     */
    private fun requestOssAuth(): OSSbean? {
        // toBlocking().first() waits on the calling thread. Any error, including an empty
        // response, yields null.
        return try {
            repository.getOssAuth().map(HttpRespFunc()).toBlocking().first()
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Decides which entries showDirList displays.
     */
    object DocumentFileFilter : FileFilter {
        override fun accept(file: File): Boolean {
            // Every directory passes except those named "liuhai".
            return if (file.isDirectory) {
                file.name != "liuhai"
            } else {
                // Matching ignores case and needs no dot, so "Report.PDF" passes and so does a
                // name like "notes_doc".
                val name = file.name.toLowerCase()
                var b = (name.endsWith("pdf") || name.endsWith("docx")
                        || name.endsWith("doc") || name.endsWith("xls") || name.endsWith("xlsx")
                        || name.endsWith("ppt") || name.endsWith("pptx"))
                if (b) {
                    // Files must be smaller than 30 MiB, which is 31,457,280 bytes. A file of
                    // exactly that size is rejected.
                    b = file.length() < 1024 * 1024 * 30
                }
                return b
            }
        }
    }

    /**
     * When a scan runner finishes and the pool reports exactly one active thread, it cancels the
     * timer and loads tab 2 from the database once more.
     */
    inner class ScanCompleteListener(private val timer: Timer, private val dbManager: DbManager) : FileScanRunner.Listener {
        override fun complete() {
            Log.i("directoryList", "thread_pools activeCount=" + thread_pools.activeCount
                    + " completedTaskCount=" + thread_pools.completedTaskCount)
            // Any other count leaves the timer running; only the count at the moment of this call
            // matters.
            if (thread_pools.activeCount == 1) {
                timer.cancel()
                loadFileFromDb(dbManager, 2)
            }
        }
    }

    /**
     * Each run reloads tab 2 from the database, so results appear while scans are still running.
     */
    inner class ScanTimerTask(private val dbManager: DbManager) : TimerTask() {
        override fun run() {
            loadFileFromDb(dbManager, 2)
        }
    }


    /**
     * 秒传文件失败后开始上传
     */
    private fun checkFileMd5OnServer(localFile: LocalFile) {
        // A thrown error and a reply saying the file is not present both fall back to a full
        // uploadFile; a reply saying it exists goes to quickUpload.
        val fileMd5Check = repository.checkMD5(localFile.file_md5, localFile.file_name)
        fileMd5Check.map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<FileItem2>() {
                    override fun onError(e: Throwable) {
                        uploadFile(localFile, UploadType.file)
                    }

                    override fun onNext(fileItem2: FileItem2?) {
                        if (fileItem2 != null && fileItem2.isexist()) { //秒传文件
                            quickUpload(localFile)
                        } else {
                            uploadFile(localFile, UploadType.file)
                        }
                    }

                    override fun onCompleted() {

                    }
                })
    }

    /**
     * 从数据库找到所有文档,过滤已删除文件
     */
    fun loadFileFromDb(dbManager: DbManager, currentTab: Int) {
        // On an io thread, merges every database record whose file still exists into fileList and
        // asks dbManager to delete, by MD5, records whose file is gone. The accumulated fileList
        // is then posted.
        dbManager.localFile.map { files ->
            files.forEach { file ->
                val filePath = file.file_path
                // Existence is checked on disk at load time, so a record stays only while its path
                // exists.
                val exists = File(filePath).exists()
                if (exists) {
                    // A record is a duplicate when its MD5 matches ignoring case and its path
                    // matches exactly; duplicates are not added again.
                    val localFiles = fileList.filter { f ->
                        f.file_md5.equals(file.file_md5, true)
                                && (f.file_path == file.file_path)
                    }
                    if (localFiles.isEmpty()) {
                        fileList.add(file)
                    }
                } else {
                    try {
                        // Delete failures are logged, and the loop goes on with the next record.
                        dbManager.deleteFileByMD5(file.file_md5)
                    } catch (e: Exception) {

                        Log.e("dbmanager", "error=" + e.toString())
                    }
                }
            }
            // Emits the shared fileList itself, which keeps entries from earlier calls too.
            fileList
        }.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.newThread())
        .subscribe(object : Subscriber<List<LocalFile>>() {

            // On error, the list gathered so far is still posted, to the same target as onNext.
            override fun onError(e: Throwable) {
                Log.i("current_tab", "onError current_tab=" + currentTab)
                if (currentTab == 2) {
                    fileLoader.postValue(fileList)
                } else {
                    tab_files.postValue(TabFiles(currentTab, fileList))
                }
            }

            // Tab 2 goes to fileLoader; every other tab goes to tab_files with its number.
            override fun onNext(localFiles: List<LocalFile>) {
                Log.i("current_tab", "onNext current_tab=" + currentTab)
                if (currentTab == 2) {
                    fileLoader.postValue(fileList)
                } else {
                    tab_files.postValue(TabFiles(currentTab, fileList))
                }
            }

            override fun onCompleted() {

            }

        })
    }


    /**
     * Returns a fixed token built from the four values passed in; it is never refreshed.
     */
    class FederationCredentialProvider(private val ak: String, private val sk: String,
                                       private val token: String, private val expiration: String) : OSSFederationCredentialProvider() {

        override fun getFederationToken(): OSSFederationToken {
            return OSSFederationToken(ak, sk, token, expiration)
        }

    }

    /**
     * The x: variables that OSS substitutes into the callback body. Every value is a string, so
     * numbers are turned into text with toString.
     */
    class OssUploadParams(file: LocalFile) : HashMap<String, String?>() {
        init {
            this["x:user_id"] = AppApplication.userid.toString() + ""
            this["x:filename"] = file.file_name
            this["x:print_service_type_code"] = file.print_service_type_code.toString() + ""
            this["x:front_channel_name"] = ApiConstants.front_chanel
            this["x:error_declare_id"] = file.error_declare_id.toString() + ""
            // Photo prints replace print_service_type_code with "4" and add the picture fields
            // that the photo body template refers to.
            if (file.photoPrint) {
                this["x:picture_type"] = "2"
                this["x:picture_size_code"] = "0"
                this["x:is_handle"] = "0"
                this["x:print_service_type_code"] = "4"
            }
        }
    }

    /**
     * The JSON body template for the OSS server callback. The escaped dollar signs leave literal
     * ${...} placeholders for OSS to fill from the object key and the x: variables.
     */
    class OssCallbackParams(file: LocalFile) : HashMap<String, String?>() {
        init {
            if (file.photoPrint) {
                this["callbackBodyType"] = "application/json"
                // The photo template takes origin_ossaddress from ${object}, the stored key. The
                // other template uses the x:origin_ossaddress and x:oss_address variables that
                // ossUpload adds.
                this["callbackBody"] = "{\"origin_ossaddress\":\${object},\"user_id\":\${x:user_id},\"front_channel_name\":\${x:front_channel_name},\"filename\":\${x:filename},\"picture_type\":\${x:picture_type},\"picture_size_code\":\${x:picture_size_code},\"is_handle\":\${x:is_handle},\"print_service_type_code\":\${x:print_service_type_code}}"
            } else {
                this["callbackBodyType"] = "application/json"
                this["callbackBody"] = "{\"user_id\":\${x:user_id},\"filename\":\${x:filename},\"origin_ossaddress\":\${x:origin_ossaddress},\"front_channel_name\":\${x:front_channel_name},\"print_service_type_code\":\${x:print_service_type_code},\"error_declare_id\":\${x:error_declare_id},\"oss_address\":\${x:oss_address}}"
            }
        }
    }
}
