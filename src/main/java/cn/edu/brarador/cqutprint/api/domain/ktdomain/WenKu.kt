package cn.edu.brarador.cqutprint.api.domain.ktdomain

//对于JSON中整形数据，生成的类型应该是Int类型
//对于JSON中浮点性数据，生成的类型应该是Float类型
data class WenKu (
    val filename: String,
    val total_pages: Int,
    val file_id: Int,
    val watermark_ossaddress: String,
    val image_url: String,
    val title: String

)
