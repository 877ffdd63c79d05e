/*
 * Immutable pairing of an order id with its order number string.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class DifferenceResponse(val order_id: Long, val order_number: String)
