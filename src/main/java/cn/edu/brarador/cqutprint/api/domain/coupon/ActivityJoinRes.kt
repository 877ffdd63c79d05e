/*
 * Pairs a list of Coupon values with an Int points count.
 */
package cn.edu.brarador.cqutprint.api.domain.coupon

import cn.edu.brarador.cqutprint.api.domain.Coupon

data class ActivityJoinRes(
        val coupons_info: List<Coupon>,
        val points: Int
)
