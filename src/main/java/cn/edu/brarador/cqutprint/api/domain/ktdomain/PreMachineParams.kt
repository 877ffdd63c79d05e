/*
 * Packs a print order's files, school, order, page count, location and coupon into a Parcelable so
 * it can pass between Android components, and CREATOR rebuilds it through the parcel constructor.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

import cn.edu.brarador.cqutprint.api.domain.libraray.Article

class PreMachineParams() : Parcelable {
    var file_list: MutableList<Article>? = null
    var school_id: Int = 0
    var order_id: Int = 0
    var total_page: Int = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var coupon_id: Int = 0

    /**
     * Reads fields in the exact order writeToParcel writes them; any mismatch shifts every later
     * read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        // If a null list was written, createTypedArrayList yields null, so file_list stays null
        // after the round trip.
        file_list = parcel.createTypedArrayList(Article)
        school_id = parcel.readInt()
        order_id = parcel.readInt()
        total_page = parcel.readInt()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        coupon_id = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(file_list)
        parcel.writeInt(school_id)
        parcel.writeInt(order_id)
        parcel.writeInt(total_page)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeInt(coupon_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PreMachineParams> {
        override fun createFromParcel(parcel: Parcel): PreMachineParams {
            return PreMachineParams(parcel)
        }

        override fun newArray(size: Int): Array<PreMachineParams?> {
            return arrayOfNulls(size)
        }
    }

}
