/*
 * Holds the user's obtained word count, an obtain status code and ShareRecord entries.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperShareInfo(
    val current_user_obtain_word_count: Int,
    val obtain_status: Int,
    val share_record: List<ShareRecord>
)
