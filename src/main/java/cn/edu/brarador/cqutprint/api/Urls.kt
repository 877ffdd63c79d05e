/*
 * Holds the fixed base addresses for the API, login, ad and lucky-draw endpoints.
 */
package cn.edu.brarador.cqutprint.api

object Urls {
    const val LUCKY_DRAW = "https://draw.campusprint.example/#/?front_channel_name="
    const val AD_BASE_URL = "https://ads.campusprint.example/"
    const val BASE_URL = "https://api.campusprint.example/"
    const val LOGIN_URL = "https://users.campusprint.example/"
}
