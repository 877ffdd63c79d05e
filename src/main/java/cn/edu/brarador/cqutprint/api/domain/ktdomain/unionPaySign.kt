package cn.edu.brarador.cqutprint.api.domain.ktdomain

//封装银联的返回值
data class unionPaySign(
    var tn:String,
    var order_number:String
)
