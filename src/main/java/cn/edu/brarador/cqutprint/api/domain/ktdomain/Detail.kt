package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Prices are Strings, so parse them before comparing or summing.
 */
data class Detail(
    var detail_id: Int,
    var original_price: String,
    var price: String,
    var unit_price: String,
    var validity_days: Int,
    var checked: Boolean  // 是否被选中
)
