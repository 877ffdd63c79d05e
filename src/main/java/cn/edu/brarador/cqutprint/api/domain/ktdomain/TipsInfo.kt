/*
 * Groups an estimated time, a printer model description and a total page count.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class TipsInfo(
        val estimated_time: Int,
        val printer_model_description: String,
        val total_page: Int
)
