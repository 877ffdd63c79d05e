/*
 * Holds two integer ids and a string in a mutable data class.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperOrderPost(
    var school_id: Int,
    var discount_package_id: Int,
    var front_channel_name: String)
