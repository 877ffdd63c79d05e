/*
 * Holds a flat set of mutable, non-null values under upper-case names: some are Int counts or
 * intervals, the rest are Strings. As a data class, it gets equality and copying based on all
 * thirteen fields.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class AdSwitch(
        var ANDROID_HUAWEI_REJECT:Int,
        var COMPLETE_SCREEN:String,
        var INCENTIVE_VIDEO:String,
        var INCENTIVE_VIDEO_WATCH_INTERVAL:Int,
        var INTERACTIVE_AFTER_PAY_SUCCESS:String,
        var INTERACTIVE_SCAN_QRCODE:String,
        var INTERACTIVE_URL_AFTER_PAY_SUCCESS:String,
        var INTERACTIVE_URL_SCAN_QRCODE:String,
        var INTERACTIVE_PROMOTE_CODE:String,
        var INTERACTIVE_URL_PROMOTE_CODE:String,
        var IOS_REJECT:Int,
        var OPEN_SCREEN:String,
        var OPEN_SCREEN_INTERVAL:Int
)
