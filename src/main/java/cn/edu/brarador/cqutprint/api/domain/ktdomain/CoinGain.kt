/*
 * Immutable record of school id, task id, channel name and obtain type.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class CoinGain(
    val school_id: Int,
    val task_id: Int,
    val front_channel_name: String,
    val obtain_type: Int
)
