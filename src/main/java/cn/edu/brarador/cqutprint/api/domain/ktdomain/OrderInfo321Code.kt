/*
 * Order record with status, school, type and deletion flag; payment_amount is text, not a number.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class OrderInfo321Code(var is_deleted:Int, var order_id:Int, var order_number:String,
                            var order_status_code:Int, var payment_amount:String, var school_id:Int, var type:Int)
