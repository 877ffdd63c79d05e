/*
 * Mutable record of one file's upload: its local path and name, its OSS addresses and MD5, the
 * running OSSAsyncTask, progress, a completion flag, and a status code defaulting to 200 with an
 * empty error message.
 */
package cn.edu.brarador.cqutprint.viewmodels

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask

class FileUploadStatus() {
    var file_id=0;
    var file_path:String?=null
    var file_name:String?=null
    /**
     * Oss或其他服务器地址
     */
    var ossServerAddress:String?=null
    var ossOriginAdress:String?=null

    /**
     * 打印文件保存地址
     */
    var ossPath:String?=null
    var file_md5:String?=null
    /**
     * 上传任务
     */

    var ossTask: OSSAsyncTask<*>?=null

    var process:Int=0

    /**
     * 是否已经完成上传
     */
    var isComplete:Boolean=false

    var code:Int=200

    var errorMessage:String=""

    var file_type:String=""
}
