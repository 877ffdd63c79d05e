/*
 * Holds one color and duplex option with its price, flattened into a parcel as int, string, int,
 * string, double and read back in that same order.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

data class ItemX(
    val color_id: Int,
    val color_name: String?,
    val duplex_id: Int,
    val duplex_name: String?,
    val price: Double
) :Parcelable{
    /**
     * Reads must follow writeToParcel's order exactly, since swapping the two int or two string
     * reads would still compile but mix up color and duplex values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(color_id)
        parcel.writeString(color_name)
        parcel.writeInt(duplex_id)
        parcel.writeString(duplex_name)
        parcel.writeDouble(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemX> {
        override fun createFromParcel(parcel: Parcel): ItemX {
            return ItemX(parcel)
        }

        override fun newArray(size: Int): Array<ItemX?> {
            return arrayOfNulls(size)
        }
    }
}
