/*
 * Pairs an integer printer function id with its display name.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperType(
    var printer_function_id: Int,
    var printer_function_name: String
)
