package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * A colour option of a printer function, like PaperType and PrintType.
 */
data class Color(
    var printer_function_id: Int,
    var printer_function_name: String
)
