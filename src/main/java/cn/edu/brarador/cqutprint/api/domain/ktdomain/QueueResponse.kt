/*
 * Wraps code, message and result with a QueueDifference body that may be null.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class QueueResponse(
    val body: QueueDifference?,
    val code: String,
    val message: String,
    val result: Int
)
