/*
 * Immutable data for one appointment time frame, including its order count and fullness flag.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class AppointmentTimeFrameInfo(
    val is_full: Int,
    val order_count: Int,
    val time_frame: String,
    val time_frame_id: Int,
    val total_time: Int
)
