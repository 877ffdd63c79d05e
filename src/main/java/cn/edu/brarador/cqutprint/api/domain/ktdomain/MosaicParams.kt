/*
 * Mutable holder for a type code, two image strings and a channel name.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import cn.edu.brarador.cqutprint.api.config.ApiConstants

class MosaicParams{
    var type:Int=0
    var img1:String=""
    var img2:String=""
    /**
     * Starts as the shared ApiConstants channel value unless reassigned.
     */
    var front_channel_name:String=ApiConstants.front_chanel
}
