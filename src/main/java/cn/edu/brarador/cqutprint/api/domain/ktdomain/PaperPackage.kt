/*
 * Carries one package's prices, codes, ids and an optional GiftDetail across Android Parcel
 * boundaries. writeToParcel flattens the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order. Android uses the CREATOR companion to rebuild instances and
 * arrays.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

data class PaperPackage(
    var discount_package_code:String,var discount_package_id:Int,
    var discount_package_name:String,var gift_content:String,var gift_detail: GiftDetail?,
    var original_price:String, var paper_check_method_id:Int,var price:String,
    var vendor_en_name:String, var word_count:Int
         ):Parcelable {
    /**
     * The reads must match writeToParcel's order exactly, or values shift into the wrong fields.
     * Since readString() may return null, toString() turns a null string into the text "null"
     * instead of failing.
     */
    constructor(
        parcel: Parcel,
    ) : this(
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readParcelable(GiftDetail::class.java.classLoader),
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readInt()
    ) {
    }

    /**
     * Writes the fields in constructor order; gift_detail may be null, and writeParcelable stores
     * that null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(discount_package_code)
        parcel.writeInt(discount_package_id)
        parcel.writeString(discount_package_name)
        parcel.writeString(gift_content)
        parcel.writeParcelable(gift_detail, flags)
        parcel.writeString(original_price)
        parcel.writeInt(paper_check_method_id)
        parcel.writeString(price)
        parcel.writeString(vendor_en_name)
        parcel.writeInt(word_count)
    }

    /**
     * Returns 0 because no flags for special contents are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<PaperPackage> {
        override fun createFromParcel(parcel: Parcel): PaperPackage {
            return PaperPackage(parcel)
        }

        override fun newArray(size: Int): Array<PaperPackage?> {
            return arrayOfNulls(size)
        }
}
}
