/*
 * Immutable record of a user id plus three Int status fields.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class ChangePhone(
    val user_id: Int,
    val is_delete: Int,
    val is_register: Int,
    val is_binded: Int
)
