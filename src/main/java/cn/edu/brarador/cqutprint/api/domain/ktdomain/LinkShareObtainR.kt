/*
 * Groups a list of coupon entries with an integer point count.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class LinkShareObtainR (val coupons_info:List<CouponsInfo>,val points:Int)
