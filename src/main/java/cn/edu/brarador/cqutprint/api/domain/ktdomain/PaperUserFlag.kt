package cn.edu.brarador.cqutprint.api.domain.ktdomain

//是否为论文查重新用户
data class PaperUserFlag(
    val new_user_flag: Int
)
