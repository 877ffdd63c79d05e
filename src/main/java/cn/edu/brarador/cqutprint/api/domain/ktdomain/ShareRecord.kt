package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * One user who picked up words from a shared paper-check package.
 */
data class ShareRecord(
    val nickname: String,
    val headportrait_addr: String,
    val word_count: Int
)
