/*
 * Pairs an integer is_exist value with a read-only list of Orderlist entries.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class newScanOrderInfo(
    val is_exist: Int,
    val orderlist: List<Orderlist>
)
