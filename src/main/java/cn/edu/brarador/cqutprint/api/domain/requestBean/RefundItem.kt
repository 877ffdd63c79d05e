package cn.edu.brarador.cqutprint.api.domain.requestBean

/**退款单元*/
data class RefundItem(
        val order_detail_id: Int,
        val refund_paper_number: Int
)
