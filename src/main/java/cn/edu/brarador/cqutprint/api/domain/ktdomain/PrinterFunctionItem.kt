/*
 * Pairs a print service's numeric id with its name, both mutable.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PrinterFunctionItem(
    var print_service_id:Int,
    var print_service_name:String
)
