/*
 * Holds a mutable list of CouponInfoItem entries together with an integer count.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class newCoupon(
    var coupon_info_list: List<CouponInfoItem>,
    var count:Int
)
