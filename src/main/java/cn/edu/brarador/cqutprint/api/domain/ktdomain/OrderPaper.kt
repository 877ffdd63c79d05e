/*
 * Pairs an order id to check with its status code; both are mutable.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class OrderPaper(var check_order_id:Int,var order_status_code:Int)
