/*
 * Carries a settable task id (default 0) and school id (default null) plus a fixed channel name.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import cn.edu.brarador.cqutprint.api.config.ApiConstants

class TaskParam {
    var task_id:Int =0
    var school_id:String? = null
    val front_channel_name = ApiConstants.front_chanel
}
