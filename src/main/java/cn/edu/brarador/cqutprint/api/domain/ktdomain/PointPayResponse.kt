package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 描述: 积分支付返回
 */
data class PointPayResponse(
    var orders_data: OrdersData,
    var result: Boolean
)
