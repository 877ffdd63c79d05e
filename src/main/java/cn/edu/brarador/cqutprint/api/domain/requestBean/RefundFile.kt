/*
 * Carries one printed file's settings, page and paper counts, payment amount and refund selection
 * state.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean

/**
 * All properties are mutable vars with no defaults, so each one must be supplied when constructed.
 */
data class RefundFile(
        var copies: Int,
        var filename: String,
        var iscolorful: Int,
        var isduplexpage: Int,
        var order_detail_id: Int,
        var paper_type: String,
        var payment_amount: String,
        var print_service_type_code: Int,
        var printed_pages: Int,
        var total_papers: Int,
        var totalpages: Int,

        var file_flag_code: Int,

        var refund_paper_number: Int,
        var checked: Boolean

)
