/*
 * Holds one coupon record, with its identifiers, names, discount amount and rate, minimum spend,
 * time fields and status, plus an isSelected flag stored alongside that data.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Every property is a non-null var with no default, so all 31 must be passed at construction; the
 * generated equals, hashCode and copy cover them all, so flipping isSelected makes two otherwise
 * identical items unequal.
 */
data class CouponInfoItem(
        var absolute_url: String,
        var activity_id: String,
        var activity_school_ids: String,
        var app_id_list: String,
        var app_name_str: String,
        var can_use: Int,
        var code: String,
        var code_id: Int,
        var comments: String,
        var coupon_id: Int,
        var coupon_name: String,
        var coupon_type: Int,
        var coupon_type_name: String,
        var discount_money: Float,
        var discount_rate: Float,
        var discount_rules: String,
        var end_time: String,
        var event_id: Int,
        var file_name: String,
        var md5: String,
        var min_money: Int,
        var print_service_type_code_list: String,
        var print_service_type_name_str: String,
        var region_limit: String,
        var school_id: Int,
        var start_time: String,
        var status: Int,
        var template_url: String,
        var validity_end_time: String,
        var validity_start_time: String,
        var isSelected: Boolean
)
