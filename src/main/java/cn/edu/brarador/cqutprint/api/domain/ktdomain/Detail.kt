/*
 * Mutable record of prices kept as strings, day counts and a checked selection flag; its last five
 * fields default to null or zero.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class Detail(
    var detail_id: Int,
    var original_price: String,
    var price: String,
    var unit_price: String,
    var validity_days: Int,
    var checked: Boolean,  // 是否被选中
    var date_range: String? = null,
    var printable_day: Int = 0,
    var printable_total: Int = 0,
    var date_from_satart: Long = 0,
    var date_to_end: Long = 0
)
