/*
 * Building is a Parcelable value holding a building id and an optional name, so it can be passed
 * between Android components inside a Bundle or Intent.
 */
package cn.edu.brarador.cqutprint.api.domain.user

import android.os.Parcel
import android.os.Parcelable

data class Building(
        var building_id: Int,
        var building_name: String?
) : Parcelable {
    /**
     * Reads the int and then the string in the exact order writeToParcel writes them, so swapping
     * either side misreads the fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(building_id)
        parcel.writeString(building_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Building> {
        override fun createFromParcel(parcel: Parcel): Building {
            return Building(parcel)
        }

        override fun newArray(size: Int): Array<Building?> {
            return arrayOfNulls(size)
        }
    }
}
