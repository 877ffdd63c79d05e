/*
 * Carries the file and queue ids, page count and OSS paths.
 */
package cn.edu.brarador.cqutprint.viewmodels

data class OssBackResponse(
    var file_id: Int,
    var pre_queue_detail_id: Int,
    var total_pages:Int,
    var oss_path: String,
    var origin_ossaddress: String
)
