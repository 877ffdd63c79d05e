package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 打印服务类型
 */
data class PrintServiceType(
        val function_type_id: Int ,
        val function_type_name: String
)
