/*
 * Holds one paper-check method offer, with its billing fields and vendor names, and makes it
 * Parcelable so Android components can pass it along. writeToParcel writes four ints and then
 * three strings. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two lists must change together.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

/**
 * @描述 查重可用方法对象类
 *
 * @属性
 *      charge_type : 计费模式
 *      discount_package_word_count : 折扣套餐字数
 */
data class PaperDoc (
    var charge_type: Int,
    var discount_package_word_count: Int,
    var paper_check_method_id: Int,
    var unit_per_words: Int,
    var unit_price: String,
    var vendor_en_name: String,
    var vendor_zh_name: String
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(charge_type)
        parcel.writeInt(discount_package_word_count)
        parcel.writeInt(paper_check_method_id)
        parcel.writeInt(unit_per_words)
        // The strings come after the ints, and the constructor reads them in this position.
        parcel.writeString(unit_price)
        parcel.writeString(vendor_en_name)
        parcel.writeString(vendor_zh_name)
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Parcelable looks for a creator object named CREATOR.
     */
    companion object CREATOR :Parcelable.Creator<PaperDoc>{
        override fun createFromParcel(parcel: Parcel): PaperDoc {
            return PaperDoc(parcel)
        }

        override fun newArray(size: Int): Array<PaperDoc?> {
            // All slots start as null, and the caller fills them.
            return arrayOfNulls<PaperDoc>(size)
        }
    }
    // 字符串为空时读出 "null"
    constructor(parcel: Parcel) : this(
        charge_type = parcel.readInt(),
        discount_package_word_count = parcel.readInt(),
        paper_check_method_id = parcel.readInt(),
        unit_per_words = parcel.readInt(),
        unit_price = parcel.readString().toString(),
        vendor_en_name = parcel.readString().toString(),
        vendor_zh_name = parcel.readString().toString(),
    )
}
