/*
 * Mutable holder of sign-in counts, points, activities and coupons; numbers start at zero, the
 * lists and lastsignintime at null, and message empty.
 */
package cn.edu.brarador.cqutprint.api.domain

class SignTimes {
    var signtimes = 0
    var points = 0
    var signactive: List<SignActiveBody>? = null
    var signtype = 0
    var lastsignintime: String? = null
    var continuoussign = 0
    var current_day_points = 0
    var message: String? = ""
    var coupons_info: List<Coupon>? = null
}
