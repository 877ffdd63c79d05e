/*
 * Immutable bundle of channel name, login token and type; equality compares all three.
 */
package cn.edu.brarador.cqutprint.api.domain

data class OneClickLogin(
    val front_channel_name: String,
    val login_token: String,
    val type: String
)
