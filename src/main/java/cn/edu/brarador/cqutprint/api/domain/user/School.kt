/*
 * School is a Parcelable record of a user's class, college, major and school, with ids for the
 * major and school and nullable names for the rest. The Parcel constructor and writeToParcel form
 * one round trip.
 */
package cn.edu.brarador.cqutprint.api.domain.user

import android.os.Parcel
import android.os.Parcelable

data class School(
        var class_name: String?,
        var college_name: String?,
        var major_id: Int,
        var major_name: String?,
        var school_id: Int,
        var school_name: String?
) : Parcelable {
    /**
     * The six reads are positional and must follow the write order below exactly: string, string,
     * int, string, int, string. Adding a field means inserting it at the same position on both
     * sides.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(class_name)
        parcel.writeString(college_name)
        parcel.writeInt(major_id)
        parcel.writeString(major_name)
        parcel.writeInt(school_id)
        parcel.writeString(school_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<School> {
        override fun createFromParcel(parcel: Parcel): School {
            return School(parcel)
        }

        override fun newArray(size: Int): Array<School?> {
            return arrayOfNulls(size)
        }
    }
}
