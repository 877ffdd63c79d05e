package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * The card gifts' coupons_info entries, under the name the card store uses.
 */
typealias Coupons_info = CouponsInfo
