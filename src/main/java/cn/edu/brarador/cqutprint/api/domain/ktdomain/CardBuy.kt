package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 购卡请求参数
 */
data class CardBuy(
    var card_id: Int,
    var detail_id: Int,
    var school_id: Int,
    var share_user_id: Int,
    var front_channel_name: String
)
