/*
 * Mutable signing fields; `package` needs backticks because it is a Kotlin keyword.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperSign(
    var appId: String,
    var nonceStr: String,
    var `package`: String,
    var sign: String,
    var signType: String,
    var timeStamp: Int
)
