package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

data class Item(
    val item: List<ItemX>,
    val paper_type_id: Int,
    val paper_type_name: String?
) :Parcelable{
    constructor(parcel: Parcel) : this( parcel.createTypedArrayList(ItemX.CREATOR)!!, parcel.readInt(), parcel.readString()) {
    }

    /**
     * Writes the item list, paper_type_id, then paper_type_name, the order the parcel constructor
     * reads them. Keep both sides in step when fields change.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(item)
        parcel.writeInt(paper_type_id)
        parcel.writeString(paper_type_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            return Item(parcel)
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }
}
