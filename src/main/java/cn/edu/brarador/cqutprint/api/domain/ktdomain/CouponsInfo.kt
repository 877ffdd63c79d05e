/*
 * Holds one coupon record as a mutable data class: the first seventeen properties must be passed
 * in, while the last six default to null or zero and may be omitted.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Equality and hashCode cover every property, including the mutable ones.
 */
data class CouponsInfo(
    var app_name_str: String,
    var can_use: Int,
    var coupon_id: Int,
    var coupon_name: String,
    var coupon_type: Int,
    var coupon_type_name: String,
    var discount_money: Double,
    var discount_rate: Double,
    var discount_rules: String,
    var end_time: String,
    var min_money: Double,
    var print_service_type_name_str: String,
    var region_limit: String,
    var start_time: String,
    var validity_days: Int,
    var validity_end_time: String,
    var validity_start_time: String,
    var title: String? = null,
    var coupon_text: String? = null,
    var coupons_number: Int = 0,
    var use_time_text: String? = null,
    var life_time_day: Int = 0,
    var coupon_cover: String? = null
)
