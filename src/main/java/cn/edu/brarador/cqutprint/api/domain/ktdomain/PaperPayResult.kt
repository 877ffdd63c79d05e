/*
 * Holds the details of one paper check order in a mutable data class, so equality, hashing, copy
 * and toString cover all thirteen properties.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperPayResult(
    var check_file_id: Int,
    var check_order_id: Int,
    var file_name: String,
    var order_number: String,
    var order_status_code: Int,
    var paper_author: String,
    var paper_check_method_id: Int,
    var paper_check_time: String,
    var paper_check_type_id: Int,
    var paper_check_type_name: String,
    var paper_title: String,
    var paper_word_count: Int,
    var vendor_en_name: String
)
