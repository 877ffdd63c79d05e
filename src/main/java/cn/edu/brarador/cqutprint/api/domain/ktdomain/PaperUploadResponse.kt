package cn.edu.brarador.cqutprint.api.domain.ktdomain

//论文文献上传的返回
data class PaperUploadResponse(
    var check_file_id: Int
)
