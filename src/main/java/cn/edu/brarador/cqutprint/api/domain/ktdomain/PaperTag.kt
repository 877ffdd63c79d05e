/*
 * Wraps one mutable integer new_user_flag, with no other fields or logic.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperTag(
    var new_user_flag: Int
)
