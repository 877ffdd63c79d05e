/*
 * Downloads files over HTTP to a local path (the cache directory by default) and fetches images as
 * bitmaps, delivering results through LiveData. Each file_downloader call parses a name and type
 * from the URL, publishes a status at once, then in fileScope either reuses an existing non-empty
 * file or calls downLoadFile. downLoadFile streams the body into a ".part" file and renames it,
 * updating the same status object with progress as bytes arrive. Since setValue is used before
 * launching, file_downloader must be called on the main thread; fileScope is cancelled in
 * onCleared.
 */
package cn.edu.brarador.cqutprint.viewmodels

import cn.edu.brarador.cqutprint.utils.ServerSetting
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.DownLoadListener
import cn.edu.brarador.cqutprint.api.ProgressResponseBody
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.di.application.AppApplication

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class PreviewViewModel(application: Application) : BaseViewModel(application) {
    /**
     * With no dispatcher given, launched blocks run on Dispatchers.Default, never on the main
     * thread; the scope is cancelled when the view model is cleared.
     */
    private val fileScope: CoroutineScope = CoroutineScope(Job())

    /**
     * Cancellation is cooperative, so a blocking execute or read already running in fileScope is
     * not interrupted by this.
     */
    override fun onCleared() {
        super.onCleared()
        fileScope.cancel()
    }

    /**
     * Blocking; returns save_path only after a complete write and successful rename, and an empty
     * string on a non-2xx response, any exception or a failed rename. Exceptions are swallowed,
     * never thrown to the caller.
     */
    private fun downLoadFile(file_url: String, save_path: String, status: FileUploadStatus?): String {
        // 函数内做了网络访问，必须在异步线程中运行，禁止在主线程运行
        var response: Response? = null

        try {
            val client = OkHttpClient.Builder().addInterceptor(ServerSetting.interceptor()).build()

            val progressInterceptor: Interceptor = object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    // 拦截
                    val originalResponse = chain.proceed(chain.request())
                    // Only a response with a body is wrapped; the listener is handed to
                    // ProgressResponseBody, so progress is tied to reading the replaced body
                    // below.
                    return if (originalResponse.body != null) {
                        originalResponse.newBuilder()
                            .body(
                                originalResponse.body?.let {
                                    ProgressResponseBody(
                                        it,
                                        object : DownLoadListener {
                                            // 下载进度监听
                                            override fun updateProgress(
                                                totalBytes: Long,
                                                readBytes: Long,
                                                done: Boolean
                                            ) {
                                                // The same status object is changed and re-posted;
                                                // postValue is used because this runs on the network
                                                // thread.
                                                // Percent done: 512 of 2048 bytes gives 25. A zero
                                                // total does not throw, since float division yields
                                                // NaN or infinity, which toInt turns into 0 or
                                                // Int.MAX_VALUE.
                                                status?.process = ((readBytes.toFloat() / totalBytes.toFloat()) * 100).toInt()
                                                file_downloader.postValue(status)
                                            }
                                        }
                                    )
                                }
                            )
                            .build()
                    } else {
                        originalResponse
                    }
                }
            }

            // The progress interceptor is added after ServerSetting's, so it wraps the body before
            // the response passes back through the earlier interceptor.
            val client2 = client.newBuilder().addInterceptor(progressInterceptor).build()
            val request: Request = Request.Builder().url(file_url).build()
            // execute blocks this thread; a network failure throws and is caught by the outer
            // catch.
            response = client2.newCall(request).execute()

            // 成功
            if (response.isSuccessful) {
                val responseBody: ResponseBody? = response.body

                //如果保存文件的目录不存在，则创建目录
                var inLen = 0
                // 2 KiB per read, so a 10 KiB file needs at least five reads.
                val buffer = ByteArray(2 * 1024)
                var inputStream: InputStream? = null
                var outputStream: BufferedOutputStream? = null
                try {
                    inputStream = responseBody!!.byteStream()
                    // For "/data/cache/doc.pdf" this gives "/data/cache". A path with no '/' makes
                    // lastIndexOf return -1, substring throws, and the method returns an empty
                    // string.
                    val dir = save_path.substring(0, save_path.lastIndexOf('/'))
                    val ddir = File(dir)
                    if (!ddir.exists()) {
                        ddir.mkdirs()
                    }
                    // Writing to "<save_path>.part" keeps a half-written file from sitting at
                    // save_path, where file_downloader's existence check would take it as
                    // finished.
                    outputStream = BufferedOutputStream(FileOutputStream("$save_path.part"))
                    // read returns -1 at end of stream, which ends the loop.
                    while (inputStream?.read(buffer)!!.also { inLen = it } > 0) {
                        outputStream.write(buffer, 0, inLen)
                    }
                    // Flushing before the rename puts every buffered byte in the file; the streams
                    // are still open during the rename and are closed only in the finally below.
                    outputStream.flush()
                    // 保存成功，返回保存的地址
                    if (File("$save_path.part").renameTo(File(save_path))) return save_path
                } catch (e: Exception) {
                } finally {
                    outputStream?.close()
                    inputStream?.close()
                }
            }
        } catch (e: Exception) {
        } finally {
            // Runs on every path, releasing the connection even after a failed response or
            // exception.
            if (response != null) {
                response.body?.close()
            }
        }
        return ""
    }

    // 文件下载, 如果没有储存路径就 下载到缓存目录
    fun file_downloader(file_url: String, save_path: String) {
        // 先获取文件类型
        val status = FileUploadStatus()

        val index2 = file_url.indexOf("?")
        val index = file_url.lastIndexOf("/", if (index2 < 0) file_url.length else index2)
        status.file_name = file_url.substring(index + 1, if (index2 < 0) file_url.length else index2)
        // Takes the text after the last dot: "doc.pdf" gives "pdf"; a name without a dot yields
        // the whole name as type.
        status.file_type = status.file_name!!.substring(status.file_name!!.lastIndexOf(".") + 1)
        file_downloader.setValue(status)
        fileScope.launch(block = {
            try {
                // The substring starts at the slash, so save_path "/sdcard/x" becomes
                // "/sdcard/x/doc.pdf". A URL with no '/' makes index -1, this substring throws,
                // and the catch means no completion status is ever posted.
                val filepath = ((if (save_path == "") CommonUtil.getCachePath(getApplication()) else save_path) +
                        file_url.substring(index, if (index2 < 0) file_url.length else index2))

                val new_status : FileUploadStatus? = status
                val file = File(filepath)
                // An existing non-empty file is reused without any request, so no progress updates
                // are posted for it.
                if (file.exists() && file.isFile && file.length() != 0.toLong()) {
                    new_status?.file_path = filepath
                } else {
                    Log.i("downloader", "filepath=" + filepath)
                    val downreturn = downLoadFile(file_url, filepath, new_status)
                    // On failure file_path becomes an empty string, yet isComplete is still set,
                    // so observers must check file_path to tell success from failure.
                    new_status?.file_path = downreturn
                }
                new_status?.isComplete = true
                file_downloader.postValue(new_status)
            } catch (e: Exception) {
            }
        })
    }

    /**
     * Same steps as the other overload with save_path empty: the file always goes to the cache
     * directory.
     */
    fun file_downloader(file_url: String) {
        // 先获取文件类型
        val status = FileUploadStatus()

        val index2 = file_url.indexOf("?")
        val index = file_url.lastIndexOf("/", if (index2 < 0) file_url.length else index2)
        status.file_name = file_url.substring(index + 1, if (index2 < 0) file_url.length else index2)
        status.file_type = status.file_name!!.substring(status.file_name!!.lastIndexOf(".") + 1)
        file_downloader.setValue(status)
        fileScope.launch(block = {
            try {
                val filepath = CommonUtil.getCachePath(getApplication()) +
                        file_url.substring(index, if (index2 < 0) file_url.length else index2)

                val new_status : FileUploadStatus? = status
                val file = File(filepath)
                if (file.exists() && file.isFile && file.length() != 0.toLong()) {
                    new_status?.file_path = filepath
                } else {
                    Log.i("downloader", "filepath=" + filepath)
                    val downreturn = downLoadFile(file_url, filepath, new_status)
                    new_status?.file_path = downreturn
                }
                new_status?.isComplete = true
                file_downloader.postValue(new_status)
            } catch (e: Exception) {
            }
        })
    }

    /**
     * One LiveData for all calls; concurrent downloads post their own status objects to it in
     * whatever order they finish.
     */
    val file_downloader: MutableLiveData<FileUploadStatus> = MutableLiveData()

    /** The image fetched by stream_img(url); null when it could not be had. */
    val stream_img: MutableLiveData<Bitmap?> = MutableLiveData()

    /**
     * Fetches an image (e.g. a QR code) from the print service with the app's client, so the
     * request carries the login cookie and follows the server setting.
     */
    fun stream_img(url: String) {
        // bitmap stays null on a non-2xx response, an exception, or data decodeStream cannot
        // decode.
        fileScope.launch {
            var bitmap: Bitmap? = null
            try {
                // Reuses the app's Retrofit call factory instead of building a new client; use
                // closes the response after decoding.
                val client = AppApplication.get(getApplication()).appComponent.retrofit.callFactory()
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) {
                        bitmap = response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
                    }
                }
            } catch (e: Exception) {
            }
            // Posted after every attempt, so observers receive null rather than nothing when the
            // fetch fails.
            stream_img.postValue(bitmap)
        }
    }
}
