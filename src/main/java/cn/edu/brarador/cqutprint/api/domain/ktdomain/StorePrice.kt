package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

data class StorePrice(
    val item: List<Item>,
    val print_service_id: Int,
    val print_service_name: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Item.CREATOR)!!,
        parcel.readInt(),
        parcel.readString()
    )

    /**
     * Writes the item list, then the id before the name; the parcel constructor reads them in this
     * same order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(item)
        parcel.writeInt(print_service_id)
        parcel.writeString(print_service_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable looks up this companion by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<StorePrice> {
        override fun createFromParcel(parcel: Parcel): StorePrice {
            return StorePrice(parcel)
        }

        override fun newArray(size: Int): Array<StorePrice?> {
            return arrayOfNulls(size)
        }
    }

}
