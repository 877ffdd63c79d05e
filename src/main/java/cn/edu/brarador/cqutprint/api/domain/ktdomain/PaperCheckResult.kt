package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * 自动查重返回内容类
 */
data class PaperCheckResult(
    /** 待查重论文ID*/
    var check_file_id: Int,
    /** 待查重论文订单ID*/
    var check_order_id: Int,
    /** 订单创建时间*/
    var creat_time: String,
    /** 论文全名*/
    var file_name: String,
    /** 订单号*/
    var order_number: String,
    /** 论文作者*/
    var paper_author: String,
    /** 论文状态ID*/
    var paper_check_status_id: Int,
    /** 论文状态名称*/
    var paper_check_status_name: String,
    /** 论文查重途径ID*/
    var paper_check_type_id: Int,
    /** 论文查重途径名称*/
    var paper_check_type_name: String,
    /** 论文标题*/
    var paper_title: String,
    /** 论文字数*/
    var paper_word_count: Int,
    /** 论文查重结果对象*/
    var report_info: ReportInfo
)
