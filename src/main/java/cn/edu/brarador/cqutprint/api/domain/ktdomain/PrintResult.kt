/*
 * Carries one print record: machine, order number, times and status codes.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Only detail is nullable, so callers must handle it missing.
 */
data class PrintResult(
        val detail: List<QueueDetail>?,
        val end_time: String,
        val front_channel_code: Int,
        val machine_name: String,
        val order_number: String,
        val print_status: Int,
        val printer_no_list: String,
        val record_id: Int,
        val start_time: String
)
