/*
 * Bundles a list of CouponsInfo with an integer points count, both reassignable.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PackageInfo(
	var coupons_info: List<CouponsInfo>,
	var points: Int
)
