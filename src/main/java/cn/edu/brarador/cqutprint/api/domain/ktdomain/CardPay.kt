/*
 * Immutable pair of a payment method code and a Long order id.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class CardPay(
    val pay_method_code: Int,
    val order_id: Long
)
