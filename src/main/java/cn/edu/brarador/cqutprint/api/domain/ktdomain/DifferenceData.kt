/*
 * Holds an order id with school info as text; both fields are reassignable.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class DifferenceData(var order_id:Long, var school_info:String)
