/*
 * Holds one mutable alteration record, linked to an order through its order number.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class Alteration(
    var alter_time : String,
    var alter_type_code : Int,
    var alter_type_name : String,
    var alter_value : Int,
    var alteration_id : Int,
    var order_number : String
)
