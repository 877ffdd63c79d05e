/*
 * Callback that receives total bytes, bytes read so far, and a completion flag.
 */
package cn.edu.brarador.cqutprint.api

/**
 * Description: 下载进度回调事件
 */
interface DownLoadListener{
    fun updateProgress(total:Long, current:Long, done:Boolean)
}
