/*
 * Immutable record of one file in an order, holding its page counts, price and discount amounts as
 * floats, and integer ids and codes.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Generated equality and hashCode compare all fifteen constructor fields.
 */
data class File(
    val coupon_discounts: Float,
    val discounts_amount: Float,
    val file_id: Int,
    val file_message: String,
    val file_totalpage: Int,
    val group_discounts: Float,
    val group_id: Int,
    val order_detail_id: Int,
    val original_price: Float,
    val payment_amount: Float,
    val print_card_deduction_amount: Float,
    val print_card_deduction_page_count: Int,
    val print_card_discounts: Float,
    val print_service_type_code: Int,
    val use_free_paper: Int,
)
