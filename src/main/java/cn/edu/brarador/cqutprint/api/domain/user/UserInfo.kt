/*
 * Moves the profile between screens by writing each field to a Parcel and reading the fields back
 * in the same order. The nested school travels inside the same Parcel as its own Parcelable.
 */
package cn.edu.brarador.cqutprint.api.domain.user

import android.os.Parcel
import android.os.Parcelable

/**
 * The signed-in user's profile (user/info). Parcelable so it can travel in an Intent.
 */
data class UserInfo(
        var user_id: Int,
        var nickname: String,
        var cellphone: String,
        var headportrait_addr: String?,
        var name: String?,
        var sex: String?,
        var birthday: String?,
        var email: String?,
        var school_year: Int,
        var graduation_year: Int,
        var completion: Int,
        var terms_read_status: Int,
        var school: School?
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readParcelable(School::class.java.classLoader)) {
    }

    /**
     * The order here must match the Parcel constructor exactly: adding or moving a field on only
     * one side shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(user_id)
        // nickname and cellphone are non-null, and the reader turns a null read back into an empty
        // string.
        parcel.writeString(nickname)
        parcel.writeString(cellphone)
        parcel.writeString(headportrait_addr)
        parcel.writeString(name)
        parcel.writeString(sex)
        parcel.writeString(birthday)
        parcel.writeString(email)
        parcel.writeInt(school_year)
        parcel.writeInt(graduation_year)
        parcel.writeInt(completion)
        parcel.writeInt(terms_read_status)
        // writeParcelable writes a null marker when school is null, so a missing school comes back
        // as null.
        parcel.writeParcelable(school, flags)
    }

    /**
     * 0 means none of the written fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
