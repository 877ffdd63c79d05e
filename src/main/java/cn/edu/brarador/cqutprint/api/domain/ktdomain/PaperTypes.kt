/*
 * Pairs an integer paper check type id with its name.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperTypes(
    var paper_check_type_id: Int,
    var paper_check_type_name: String
)
