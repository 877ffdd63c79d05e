/*
 * Immutable pair of string fields, request_data_type and pre_queue_detail_id.
 */
package cn.edu.brarador.cqutprint.viewmodels

data class OrderDelete(
        val request_data_type: String,
        val pre_queue_detail_id: String
)
