package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * The fish roe in the pool, as the daily-task screen reads it. PoolRes implements it.
 */
interface PoolReward {
    val yuzi_rewards_sum: Int
}
