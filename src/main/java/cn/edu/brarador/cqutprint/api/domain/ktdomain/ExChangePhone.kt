package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 用于修改手机号时的数据存储
 */
data class ExChangePhone(
    val front_channel_name: String,
    val school_id: Int, //学校id
    val code: String, //用于存储验证码
    val cellphone: String //手机号
)
