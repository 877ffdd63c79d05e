/*
 * Holds one card's mutable data and maps a type number to a display label.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class Card(
    var card_id: Int,
    var card_name: String,
    var card_type_id: Int,
    var card_type_name: String,
    var detail: List<Detail>,
    var package_info: PackageInfo,
    var printable_pages: Int,
    var printable_restrict: String
)
{
    companion object
    {
        // Only 2 and 3 have their own labels; every other number, such as 1, gets the fallback.
        fun card_adapter_type(type:Int):String{
            return when(type){
                2 -> "经常打印就选超值卡"
                3 -> "频繁打印就选尊享卡"
                else -> "少量打印就选基础卡"
            }
        }
    }
}
