/*
 * Pairs a status code and name with shop text, which alone is mutable.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PrintShopStatus(
    val status_code: Int,
    val status_name: String,
    var shop_info: String
)
