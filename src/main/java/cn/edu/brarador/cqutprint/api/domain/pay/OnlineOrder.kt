package cn.edu.brarador.cqutprint.api.domain.pay

import cn.edu.brarador.cqutprint.api.config.ApiConstants

class OnlineOrder {
    companion object {
        /**
         * Values for bigorder_flag: 0 means not a big order, 1 means big order.
         */
        const val isNotBigOrder = 0
        const val isBigOrder = 1
    }
    var ordertype: String? = null
    var school_id = 0
    /**
     * Every new order takes its channel from ApiConstants.front_chanel unless it is reassigned.
     */
    var front_channel_name: String = ApiConstants.front_chanel
    var filelist: List<OrderFileBean>? = null

    //外卖新增加字段
    var appointment_day: String? = null  //最迟打印日期//预约打印日期 例"2019-03-20"
    var estimated_time //最迟完成时间 例“12:00”//预约打印的时间段字段
            : String? = null
    var destination //外卖配送地点
            : String? = null
    var appointment_cellphone //外卖配送手机号码
            : String? = null
    var promotion_ids
            : String? = null
    var promotion_id = 0
    /**
     * Defaults to isNotBigOrder (0). Use isBigOrder (1) to mark a big order.
     */
    var bigorder_flag: Int = isNotBigOrder  //大订单打印
    var bigorders: BigOrder? = null
    var use_card_flg = 0
    var user_card_id = 0

    class BigOrder{
        var delivery_mode_id = 0//配送方式
        var binding_mode_id = 0//装订方式
        var delivery_address_id = 0 //配送地址
        var comment: String? = null  //注释
    }
    var machine_id
            : Int? = null
    var time_frame_id //打印时间
            : Int? = null
    var print_service_id: Int? = null //类型  1黑白 2彩印
    var coupon_code_id = 0
    var reward_amount
            : Int? = null

    /**
     * Shows only four fields, so logs leave out delivery, promotion and card data.
     */
    override fun toString(): String {
        return "OnlineOrder{ordertype='$ordertype', school_id=$school_id, front_channel_name='$front_channel_name', filelist=$filelist}"
    }

    /**
     * Inner class: each instance keeps a reference to its OnlineOrder and must be created through
     * one, as order.OrderFileBean().
     */
    inner class OrderFileBean {
        var filename: String? = null
        var file_id = 0
        var pages2page /* 2页转1页，以此类推  目前有 0,1,2,4 默认0*/= 0

        var copies = 0 //总份数
        var isduplexpage = 0 //是否双面打印  0:不是双面，1是双面打印
        var scope: String? = null //打印范围  例如0:全部 或1-3&8或1&2&3
        var paper_type: String? = null //打印纸张大小类型  例A4；取值范围：0/A3/A4/A5
        var print_service_id = 0 //打印方式; 小程序是ps_id    1/2         ======  1:黑白  2:彩色
        var print_service_type_name: String? = null //打印类型名字 黑白 彩印
        var colorful_scope: String? = null //彩印范围 例0表示全部；1-2&10表示彩色打印第1-2页和第10页
        var iscolorful = 0 //是否彩色打印   0:黑白  1:彩印 print_service_id和iscolorful 两个皆有
        var scaling_rules: String? = null //缩放规则 例如0(不缩放);1x2;1x4;2x4
        var payment_amount // 总支付金额
                = 0f
        var print_type //文件类型 0(按页打印)  1(按份打印)2（拍照打印）3（上传打印）
                = 0
        var shop_taken = 0 //到店自取  0 外卖 1到店自取
        var use_card_flg //用卡标志 0 不使用  1使用
                = 0
        var user_card_id //用户持卡id
                = 0
    }
}
