/*
 * A mutable record of one ad event's counters. It starts with one request and one response, and no
 * exposure, click or skip.
 */
package cn.edu.brarador.cqutprint.module.ad.domain


class UserAdAction {
    var third_party_name: String = "GUANGDIAN_MAOMAO"
    var device_type: String = "ANDROID_APP"
    var ads_type: String = "OPEN_SCREEN"

    var request: Int = 1
    var response: Int = 1
    var exposure: Int = 0 //曝光
    var click: Int = 0 //点击
    var skip: Int = 0 //跳过
}
