/*
 * Describes an order for refunding: its status and type codes, discounted price as a string, and
 * its RefundFile entries.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean

data class RefundOrder(
        var file_count: Int,
        var file_list: List<RefundFile>,
        var have_printed_pages: Int,
        var isdeleted: Int,
        var order_id: Int,
        var order_number: String,
        var order_status_code: Int,
        var order_type_code: Int,
        var order_type_name: String,
        var price_after_discount: String,
        var user_id: Int
)
