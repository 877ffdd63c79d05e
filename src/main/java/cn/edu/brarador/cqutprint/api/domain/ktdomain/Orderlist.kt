/*
 * Describes one order with its file list, school, payment details and price strings.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class Orderlist(
	var checked:Boolean,
	val createtime: String,
	val filelist: List<Filelist>,
	val order_id: Int,
	val order_number: Long,
	val order_status_name: String,
	val order_type_name: String,
	val paymethod: String,
	val price_after_discount: String,
	val school_id: Int,
	val school_name: String,
	val total_shouldpay: String,
	val verification_code: String
)
