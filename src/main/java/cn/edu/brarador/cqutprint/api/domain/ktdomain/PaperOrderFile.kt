package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 查重订单文件数据
 */
data class PaperOrderFile (
    /** 学校ID*/
    var school_id: Int,

    /** 待查重论文ID*/
    var check_file_id: Int,

    /** 前端渠道名称*/
    var front_channel_name: String
)
