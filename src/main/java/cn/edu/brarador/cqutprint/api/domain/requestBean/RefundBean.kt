/*
 * Collects a refund request: order number, reason id, image path, a fixed channel name and a
 * mutable list of per-file items.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean

import cn.edu.brarador.cqutprint.api.config.ApiConstants

class RefundBean {
    /**
     * order_number : string
     * refund_reason_id : 0  1废纸  2印错 3误打
     * img_oss_path : string
     * front_channel_name : string
     * file_list : [{"order_detail_id":0,"refund_print_service_id":0,"refund_amount":0,"file_flag_code":0,"refund_waste_number":0,"refund_duplex_number":0,}]
     */
    var order_number: String? = null
    var refund_reason_id = 0
    var img_oss_path: String? = null
    /**
     * Read-only and taken from ApiConstants, so every request carries the same channel value.
     */
    val front_channel_name = ApiConstants.front_chanel
    /**
     * Starts empty rather than null, so items can be added directly.
     */
    var file_list = ArrayList<RefundItem>()

    override fun toString(): String {
        return "RefundBean(order_number=$order_number, refund_reason_id=$refund_reason_id, img_oss_path=$img_oss_path, front_channel_name='$front_channel_name', file_list=$file_list)"
    }

}
