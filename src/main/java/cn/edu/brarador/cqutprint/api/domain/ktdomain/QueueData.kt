/*
 * Queue request keyed by school and order, with the channel defaulting to ApiConstants.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import cn.edu.brarador.cqutprint.api.config.ApiConstants

data class QueueData(
    var school_info:String,//学校编号
    var order_number:String,//订单ID
    val front_channel_name:String=ApiConstants.front_chanel//前端通道号
)
