package cn.edu.brarador.cqutprint.api.domain.ktdomain

//查询论文字数价格
data class PaperWordGet(
    val data: String
)
