/*
 * Plain data holder pairing a school id and channel name with a url key.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class LinkShareObtain(
    val school_id: Int,
    val front_channel_name: String,
    val url_key: String
)
