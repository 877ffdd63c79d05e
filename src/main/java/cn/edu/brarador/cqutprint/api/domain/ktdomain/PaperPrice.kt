/*
 * Carries the pricing figures for one paper in a mutable data class of thirteen non-null
 * properties.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * The amounts and unit price are Float, so totals built from them can show binary rounding, while
 * the word counts and the fishcoin amount are Int.
 */
data class PaperPrice(
    var actual_pay_amount: Float,
    var actual_pay_amount_fishcoin: Int,
    var already_buy_word_count: Int,
    var cash_pay_word_count: Int,
    var discount_package_pay_word_count: Int,
    var need_pay_word_total_count: Int,
    var paper_author: String,
    var paper_check_type_id: Int,
    var paper_check_type_name: String,
    var paper_title: String,
    var paper_word_count: Int,
    var pay_amount: Float,
    var unit_price: Float
)
