package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 购卡返回
 */
data class CardBuyResponse(
    val order_id: Long,
    val order_number: String
)
