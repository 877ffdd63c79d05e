package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Four String fields, all var, so each can be reassigned after construction.
 */
data class ReportInfo(
    var jianjie_report_url: String,
    var repeat_rate: String,
    var report_download_url: String,
    var yuanwenduizhao_report_url: String
)
