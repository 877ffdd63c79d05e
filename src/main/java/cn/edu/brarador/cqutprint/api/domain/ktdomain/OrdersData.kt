/*
 * Groups an order id with its status and type codes, all mutable ints.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class OrdersData(
		var order_id: Int,
		var order_status_code:Int,
		var order_type_code:Int
)
