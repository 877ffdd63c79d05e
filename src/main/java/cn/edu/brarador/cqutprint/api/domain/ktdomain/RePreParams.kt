/*
 * Immutable parameter set bundling cellphone, day, machine, order and time-frame values together.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class RePreParams(
    val appointment_cellphone: String,
    val appointment_day: String,
    val machine_id: Int,
    val order_id: Int,
    val time_frame_id: Int
)
