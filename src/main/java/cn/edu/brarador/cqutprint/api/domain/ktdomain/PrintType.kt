/*
 * Maps a printer function id to its name; both fields are mutable.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PrintType(
    var printer_function_id: Int,
    var printer_function_name: String
)
