/*
 * Pairs a package name with its ActivityJoinRes details.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import cn.edu.brarador.cqutprint.api.domain.coupon.ActivityJoinRes

data class BigGiftPackage(val package_name:String,val package_info: ActivityJoinRes){
    /**
     * Builds the same text a data class would generate by default.
     */
    override fun toString(): String {
        return "BigGiftPackage(package_name=$package_name, package_info=$package_info)"
    }
}
