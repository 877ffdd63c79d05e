package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * @描述 论文订单ID与订单号
 */
data class PaperOrderId(
    var check_order_id: Int,

    var order_number: String
)
