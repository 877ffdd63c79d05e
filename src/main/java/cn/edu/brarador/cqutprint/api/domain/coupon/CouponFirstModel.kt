package cn.edu.brarador.cqutprint.api.domain.coupon

import cn.edu.brarador.cqutprint.api.domain.Coupon

/**
 * The first-recharge reward given after a recharge: coupons and bonus points.
 */
data class CouponFirstModel(
        val coupons_ids: List<Coupon>,
        val points: Float
)
