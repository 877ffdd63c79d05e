/*
 * Like DifferenceData, but the school is given as a numeric id; both fields are mutable.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class DifferenceDataNew(var order_id: Long, var school_id: Int)
