/*
 * Carries the single id of one refund work order.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean

data class RefundDelete(val refund_work_order_id: Int)
