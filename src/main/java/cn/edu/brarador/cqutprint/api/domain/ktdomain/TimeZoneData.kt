/*
 * Pairs a list of appointment time frames with a single tips value.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class TimeZoneData(
        val appointment_time_frame_info: List<AppointmentTimeFrameInfo>,
        val tips_info: TipsInfo
)
