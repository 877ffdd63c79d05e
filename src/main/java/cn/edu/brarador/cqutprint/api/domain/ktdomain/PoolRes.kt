package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 描述: 积分池子的返回
 */

/**
 * total_amount	Int	总的积分数量
 * product_list	Array[Object]	送积分的结构
 * amount	Int	积分数量
 * aquatic_product_id	Int	积分流水编号
 * aquatic_product_source_type	Double	积分类型
 */
data class PoolRes(
    var product_list: MutableList<PoolItem> = mutableListOf(),
    var total_amount: Int
) : PoolReward {
    override val yuzi_rewards_sum: Int
        get() = total_amount
}
