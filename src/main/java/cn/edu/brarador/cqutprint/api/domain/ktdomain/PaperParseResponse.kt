/*
 * Pairs two integer fields in a mutable data class.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class PaperParseResponse(var check_file_id:Int,var paper_word_count:Int)
