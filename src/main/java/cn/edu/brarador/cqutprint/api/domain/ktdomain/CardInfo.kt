/*
 * Mutable holder for one card's ids, names, page totals, status, renewal data and validity period,
 * all set through the constructor.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Both unit prices and both validity times are Strings, so comparing or adding them needs parsing
 * first.
 */
data class CardInfo(
    var card_detail_id: Int,
    var card_id: Int,
    var card_name: String,
    var card_number: String,
    var card_total_pages: Int,
    var card_type_id: Int,
    var card_type_name: String,
    var first_time_buy_unit_price: String,
    var printable_pages: Int,
    var printable_restrict: String,
    var renew_status: Int,
    var renew_unit_price: String,
    var school_id: Int,
    var status: Int,
    var status_name: String,
    var user_card_id: Int,
    var validity_end_time: String,
    var validity_start_time: String
)
