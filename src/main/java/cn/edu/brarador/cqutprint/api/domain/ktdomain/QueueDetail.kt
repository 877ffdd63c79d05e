/*
 * Immutable record of one queued print: file, printer, numeric status, and times as strings.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class QueueDetail(
    val end_time: String,
    val filename: String,
    val order_detail_id: Int,
    val print_status: Int,
    val printer_name: String,
    val printer_no: Int,
    val start_time: String
)
