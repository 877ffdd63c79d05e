/*
 * Wraps an HTTP response body so that every read of its content reports the running byte count to
 * a listener. Length and type pass through unchanged from the wrapped body.
 */
package cn.edu.brarador.cqutprint.api

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source

/**
 * Description: 重写文件下载
 */
class ProgressResponseBody(val responseBody: ResponseBody,var listener: DownLoadListener) : ResponseBody() {

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    /**
     * Built on first access, so the counting wrapper goes around the underlying source once and
     * every source() call returns that same buffered source.
     */
    private var bufferedSource:BufferedSource? = null
        get() {
            if (field == null){
                field = source(responseBody.source()).buffer()
            }
            return field!!
        }

    override fun source(): BufferedSource {
        return bufferedSource!!
    }

    private fun source(source:Source): Source{
        var totalReadBytes = 0L
        return object : ForwardingSource(source){
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                // End of stream returns -1, which adds nothing. For example, a read of 4096 bytes
                // and then -1 reports 4096 twice, the second time with done set to true.
                totalReadBytes += if (read != -1L) read else 0L
                // The reported total comes from contentLength, which OkHttp gives as -1 when the
                // length is unknown.
                listener.updateProgress(responseBody.contentLength(),totalReadBytes,read == -1L)
                return read
            }
        }
    }
}
