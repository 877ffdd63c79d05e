package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * What a scanned terminal code is: its type ("epson", "printshop" ...), machine and school.
 */
data class SchoolPrinterInfo(
    var type: String,
    var machine_name: String,
    var school_info: ShopSchool
)
