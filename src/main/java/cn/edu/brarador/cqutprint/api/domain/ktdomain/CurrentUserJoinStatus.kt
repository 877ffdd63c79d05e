/*
 * Pairs a coupon list with an integer status and makes it Parcelable. writeToParcel and the Parcel
 * constructor must read and write the list first and the int second.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

data class CurrentUserJoinStatus(
    val coupon_info_list: List<CouponInfo>,
    val obtain_status: Int
) : Parcelable {
    /**
     * Throws if the list read back is null, because of the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(CouponInfo.CREATOR)!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(coupon_info_list)
        parcel.writeInt(obtain_status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CurrentUserJoinStatus> {
        override fun createFromParcel(parcel: Parcel): CurrentUserJoinStatus {
            return CurrentUserJoinStatus(parcel)
        }

        override fun newArray(size: Int): Array<CurrentUserJoinStatus?> {
            return arrayOfNulls(size)
        }
    }
}
