/*
 * Immutable value holding a queue payment comparison: original and current amounts, their
 * difference and a flag, plus two school id/name pairs; all amounts are Strings, so arithmetic
 * needs parsing.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class QueueDifference(
    val current_payment_amount: String,
    val difference_in_amount: String,
    val is_difference_flg: Int,
    val original_payment_amount: String,
    val print_school_id: Int,
    val print_school_name: String,
    val school_id: Int,
    val school_name: String
)
