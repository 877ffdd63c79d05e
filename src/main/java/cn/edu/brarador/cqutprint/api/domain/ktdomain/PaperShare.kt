/*
 * Holds four integer share values in a mutable data class with value equality.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperShare(
    var share_flg: Int,
    var share_id: Int,
    var share_word_count: Int,
    var total_packet: Int
)
