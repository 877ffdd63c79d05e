package cn.edu.brarador.cqutprint.viewmodels

import android.util.Log
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.FileItem2
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.di.application.AppApplication
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader
import cn.edu.brarador.cqutprint.utils.FileScanRunner
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import java.io.File
import java.io.FileFilter
import java.util.Timer
import java.util.TimerTask
import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * 上传界面viewmodel，记录各种状态
 */
class FileUploadViewModel {

    object DocumentFileFilter : FileFilter {
        override fun accept(file: File): Boolean {
            return if (file.isDirectory) {
                file.name != "liuhai"
            } else {
                val name = file.name.toLowerCase()
                // This matches by suffix only, with no dot required before the extension.
                var b = (name.endsWith("pdf") || name.endsWith("docx")
                        || name.endsWith("doc") || name.endsWith("xls") || name.endsWith("xlsx")
                        || name.endsWith("ppt") || name.endsWith("pptx"))
                if (b) {
                    // Documents must be under 1024 * 1024 * 30 = 31,457,280 bytes, and larger ones
                    // are skipped.
                    b = file.length() < 1024 * 1024 * 30
                }
                return b
            }
        }
    }

    inner class ScanCompleteListener(private val timer: Timer, private val dbManager: DbManager) : FileScanRunner.Listener {
        override fun complete() {
            Log.i("directoryList", "thread_pools activeCount=" + thread_pools.activeCount
                    + " completedTaskCount=" + thread_pools.completedTaskCount)
            // The scan's final load runs only when a single pool task is still active, so earlier
            // completions do nothing.
            if (thread_pools.activeCount == 1) {
                // The timer is cancelled first so the periodic ScanTimerTask stops refreshing
                // after the final load.
                timer.cancel()
                loadFileFromDb(dbManager, 2)
            }
        }
    }

    inner class ScanTimerTask(private val dbManager: DbManager) : TimerTask() {
        override fun run() {
            loadFileFromDb(dbManager, 2)
        }
    }


    /**
     * 秒传文件失败后开始上传
     */
    fun checkFileMd5Upload(localFile: LocalFile) {
        val fileMd5Check = repository.checkMD5(localFile.file_md5, localFile.file_name)
        fileMd5Check.map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<FileItem2>() {
                    // If the MD5 check fails, the file falls back to a full upload.
                    override fun onError(e: Throwable) {
                        uploadFile(localFile, RxOssUploader.UploadType.file)
                    }

                    override fun onNext(fileItem2: FileItem2?) {
                        // A file the server already has is sent via quickUpload with no transfer.
                        if (fileItem2 != null && fileItem2.isexist) { //秒传文件
                            quickUpload(localFile)
                        } else {
                            uploadFile(localFile, RxOssUploader.UploadType.file)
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
        dbManager.localFile.map { files ->
            files.forEach { file ->
                val filePath = file.file_path
                val exists = File(filePath).exists()
                if (exists) {
                    // A file counts as a duplicate only if it matches both by MD5 (ignoring case)
                    // and by path, so the same content at another path is still listed.
                    val localFiles = fileList.filter { f ->
                        f.file_md5.equals(file.file_md5, true)
                                && (f.file_path == file.file_path)
                    }
                    if (localFiles.isEmpty()) {
                        fileList.add(file)
                    }
                } else {
                    try {
                        // A database row whose file no longer exists on disk is removed. Failures
                        // are only logged so the loop continues.
                        dbManager.deleteFileByMD5(file.file_md5)
                    } catch (e: Exception) {

                        Log.e("dbmanager", "error=" + e.toString())
                    }
                }
            }
            // This returns the shared fileList, which builds up across calls rather than being
            // rebuilt from the database rows.
            fileList
        }.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.newThread())
        .subscribe(object : Subscriber<List<LocalFile>>() {

            override fun onError(e: Throwable) {
                Log.i("current_tab", "onError current_tab=" + currentTab)
                // Even on error, the list gathered so far is posted. Tab 2 goes to fileLoader and
                // other tabs go to tab_files.
                if (currentTab == 2) {
                    fileLoader.postValue(fileList)
                } else {
                    tab_files.postValue(TabFiles(currentTab, fileList))
                }
            }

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


    class FederationCredentialProvider(private val ak: String, private val sk: String,
                                       private val token: String, private val expiration: String) : OSSFederationCredentialProvider() {

        /**
         * Each call builds the token from the same fixed values, so it is never refreshed.
         */
        override fun getFederationToken(): OSSFederationToken {
            return OSSFederationToken(ak, sk, token, expiration)
        }

    }

    class OssUploadParams(file: LocalFile) : HashMap<String, String>() {
        init {
            this["x:user_id"] = AppApplication.userid.toString() + ""
            this["x:filename"] = file.file_name
            this["x:print_service_type_code"] = file.print_service_type_code.toString() + ""
            this["x:front_channel_name"] = ApiConstants.front_chanel
            this["x:error_declare_id"] = file.error_declare_id.toString() + ""
            if (file.photoPrint) {
                this["x:picture_type"] = "2"
                this["x:picture_size_code"] = "0"
                this["x:is_handle"] = "0"
                // Photo uploads override the service type code set above.
                this["x:print_service_type_code"] = "4"
            }
        }
    }

    class OssCallbackParams(file: LocalFile) : HashMap<String, String>() {
        init {
            if (file.photoPrint) {
                this["callbackBodyType"] = "application/json"
                // OSS fills in the ${...} placeholders from the object key and the x: variables.
                // The picture keys are set only for photo uploads.
                this["callbackBody"] = "{\"origin_ossaddress\":\${object},\"user_id\":\${x:user_id},\"front_channel_name\":\${x:front_channel_name},\"filename\":\${x:filename},\"picture_type\":\${x:picture_type},\"picture_size_code\":\${x:picture_size_code},\"is_handle\":\${x:is_handle},\"print_service_type_code\":\${x:print_service_type_code}}"
            } else {
                this["callbackBodyType"] = "application/json"
                this["callbackBody"] = "{\"user_id\":\${x:user_id},\"filename\":\${x:filename},\"origin_ossaddress\":\${x:origin_ossaddress},\"front_channel_name\":\${x:front_channel_name},\"print_service_type_code\":\${x:print_service_type_code},\"error_declare_id\":\${x:error_declare_id},\"oss_address\":\${x:oss_address}}"
            }
        }
    }

}
