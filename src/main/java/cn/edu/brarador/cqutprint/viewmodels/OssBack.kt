/*
 * Holds one uploaded picture's OSS address, type, size code, handling flag and owner ids, with
 * front_channel_name defaulting to ApiConstants.front_chanel.
 */
package cn.edu.brarador.cqutprint.viewmodels

import cn.edu.brarador.cqutprint.api.config.ApiConstants

class OssBack {
     var origin_ossaddress: String? = null
     var picture_type: Int =0//(0：普通图片；1：证件)
     var picture_size_code: Int = 0//  此属性只为证件照片服务（1：1寸；2：2寸；3:身份证正反面）
     var is_handle: Int  = 0//      是否是处理后的图片
     var print_service_type_code:Int = 0
     var filename:String? = null
     var group_id:Int = 0;
     var user_id:Int = 0
     var front_channel_name:String = ApiConstants.front_chanel
     var error_declare_id = 0
}
