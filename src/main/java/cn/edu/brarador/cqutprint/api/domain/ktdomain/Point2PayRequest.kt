package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 描述: 使用积分支付进行打印请求
 */

/**
 * order_id	Int	打印订单编号
 * pay_method_code	String	支付方式编号
 */
data class Point2PayRequest(
    var order_id: Int,
    var pay_method_code: String
)
