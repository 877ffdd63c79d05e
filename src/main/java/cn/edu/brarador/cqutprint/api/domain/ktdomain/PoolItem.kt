package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 描述: 积分池子的item
 */

/**
 * amount	Int	积分数量
 * aquatic_product_id	Int	积分流水编号
 * aquatic_product_source_type	Double	积分类型
 */
data class PoolItem(
    var amount: Int,
    var aquatic_product_id: Int,
    var aquatic_product_source_type: Double,
    var aquatic_product_source_type_name: String,
    var aquatic_product_type: Double,
    var aquatic_product_type_name: String,
    var expriration_time: String,
    var obtain_type: Int
)
