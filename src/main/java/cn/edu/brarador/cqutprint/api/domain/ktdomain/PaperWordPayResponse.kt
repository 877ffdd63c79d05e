package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Pairs OrderPaper order data with a boolean result flag.
 */
data class PaperWordPayResponse(
    var orders_data: OrderPaper,
    var result: Boolean
)
