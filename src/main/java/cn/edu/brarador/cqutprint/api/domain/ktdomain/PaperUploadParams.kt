package cn.edu.brarador.cqutprint.api.domain.ktdomain

//论文上传提交时需要的参数
data class PaperUploadParams(
    var file_name: String,
    var paper_check_method_id: Int,
    var paper_check_type_id: Int,
    var paper_oss_path: String
)
