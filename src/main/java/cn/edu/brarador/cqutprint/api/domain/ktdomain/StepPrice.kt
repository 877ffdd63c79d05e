package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * One price tier of a store: the prices from start_paper to end_paper sheets.
 */
data class StepPrice(
    var start_paper: Int,
    var end_paper: Int,
    var price_list: ArrayList<StorePrice>
)
