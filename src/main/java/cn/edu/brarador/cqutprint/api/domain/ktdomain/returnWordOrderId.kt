/*
 * Wraps a single mutable check_order_id integer in a data class.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class returnWordOrderId(
    var check_order_id:Int
)
