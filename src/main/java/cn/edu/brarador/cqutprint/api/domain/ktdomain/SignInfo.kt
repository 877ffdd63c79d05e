package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Today's sign-in state: days signed in a row, whether today is done and the points it gives.
 */
data class SignInfo(
    var continuous_days: Int,
    var sign_flag: Boolean,
    var points: Int
)
