/*
 * Queue entry status whose handle_status alone is var and can change after construction; detail
 * may be null rather than empty.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class QueueStatus(
    var handle_status: Int,
    val order_number: String,
    val detail: List<QueueDetail>?,
    val end_time: String,
    val front_channel_code: Int,
    val machine_name: String,
    val print_status: Int,
    val printer_no_list: String,
    val record_id: Int,
    val start_time: String
)
