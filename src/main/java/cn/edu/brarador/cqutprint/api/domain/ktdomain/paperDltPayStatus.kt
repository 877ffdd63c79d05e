/*
 * Read-only record of an order: word counts as Int, unit price and pay amounts as Float, status
 * code and name, the order number, and ids for the check file, check order, school, discount
 * package and user.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class paperDltPayStatus(
    val discount_package_pay_word_count: Int,
    val order_type_code: Int,
    val is_delete: Int,
    val front_channel_code: Int,
    val cash_pay_word_count: Int,
    val unit_price: Float,
    val check_file_id: Int,
    val order_status_code: Int,
    val check_order_id: Int,
    val actual_pay_amount: Float,
    val pay_amount: Float,
    val school_id: Int,
    val discount_package_id: Int,
    val order_status_name: String,
    val need_pay_word_total_count: Int,
    val order_number: String,
    val user_id: Int
)
