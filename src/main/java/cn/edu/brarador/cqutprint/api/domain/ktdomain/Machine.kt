/*
 * Holds one machine's location, paper and ink levels, status and capabilities as read-only values
 * compared by content.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Ink is held twice: ink_remain as text and inks_remain as an integer.
 */
data class Machine (val papers_remain_4x6:Int,val A4_papers_remain:Int,val address:String,val ink_remain:String,
                    val inks_remain:Int,val latitude:Double,val longitude:Double,val machine_friendlyname:String,
                    val machine_id:Int,val machine_name:String,val machine_status_type_id:Int,
                    val machine_status_type_name:String,val print_pages:Int,val support_color:Int,
                    val support_function:String)
