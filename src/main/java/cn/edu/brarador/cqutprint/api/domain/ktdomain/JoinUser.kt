/*
 * Describes a joined user by coupon info list, avatar address and nickname, parcelled as a typed
 * list followed by two nullable strings.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

data class JoinUser(
    val coupon_info_list: List<CouponInfo>,
    val headportrait_addr: String?,
    val nickname: String?
) :Parcelable{
    /**
     * The list is asserted non-null on read, which holds for parcels written by this class because
     * the non-null field is always written as a list.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(CouponInfo.CREATOR)!!,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(coupon_info_list)
        parcel.writeString(headportrait_addr)
        parcel.writeString(nickname)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JoinUser> {
        override fun createFromParcel(parcel: Parcel): JoinUser {
            return JoinUser(parcel)
        }

        override fun newArray(size: Int): Array<JoinUser?> {
            return arrayOfNulls(size)
        }
    }
}
