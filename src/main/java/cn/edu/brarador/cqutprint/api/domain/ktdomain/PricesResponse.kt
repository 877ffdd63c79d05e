/*
 * Holds a price quote as an immutable data class: per-file entries, page counts, point totals and
 * discount figures, with equality and copy generated from all seventeen properties.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Money amounts are Strings while points and page counts are Ints, so sums need parsing first.
 */
data class PricesResponse(
    val bigorder_message: String,
    val card_info: CardInfo,
    val coupon_discounts: String,
    val discount_points: Int,
    val discount_shouldpay: String,
    val files: List<File>,
    val group_discounts: String,
    val page_count: Int,
    val print_card_deduction_amount: String,
    val print_card_deduction_page_count: Int,
    val print_card_discounts: String,
    val promotion_points: Int,
    val promotion_shouldpay: String,
    val promotion_total_points: Int,
    val promotion_total_shouldpay: String,
    val total_points: Int,
    val total_shouldpay: String
)
