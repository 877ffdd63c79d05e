package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * The fish coins that can be picked up now, with today's count and total.
 */
data class CoinReceive(
    var this_obtained_points: Int,
    var daily_times: Int,
    var finished_count: Int,
    var total_obtained_points: Int
)
