package cn.edu.brarador.cqutprint.api.domain.coupon

import cn.edu.brarador.cqutprint.api.domain.Coupon

/**
 * The first-recharge offer: recharge at least recharge_amount to get the coupons and the bonus
 * points.
 */
data class CouponRechargeModel(
        val coupons_ids: List<Coupon>,
        val recharge_amount: Float,
        val points: Float
)
