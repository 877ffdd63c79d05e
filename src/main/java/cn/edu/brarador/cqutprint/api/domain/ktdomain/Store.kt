package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

/**
 * A print store (a school, community or shop point) near the user or found by search. Parcelable
 * so the store detail screen can get it as the "store" extra. distance is the paging cursor of
 * the nearby list, distance_des its text.
 */
data class Store(
    var school_id: Int,
    var school_name: String?,
    var area_attribute: Int,
    var logo_oss_addr: String?,
    var function_info: String?,
    var business_start_time: String?,
    var business_end_time: String?,
    var operating_status: Int,
    var telphone: String?,
    var address: String?,
    var about: String?,
    var longitude: Double,
    var latitude: Double,
    var distance: Int,
    var distance_des: String?
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(school_id)
        parcel.writeString(school_name)
        parcel.writeInt(area_attribute)
        parcel.writeString(logo_oss_addr)
        parcel.writeString(function_info)
        parcel.writeString(business_start_time)
        parcel.writeString(business_end_time)
        parcel.writeInt(operating_status)
        parcel.writeString(telphone)
        parcel.writeString(address)
        parcel.writeString(about)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeInt(distance)
        parcel.writeString(distance_des)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Store> {
        override fun createFromParcel(parcel: Parcel): Store {
            return Store(parcel)
        }

        override fun newArray(size: Int): Array<Store?> {
            return arrayOfNulls(size)
        }
    }
}
