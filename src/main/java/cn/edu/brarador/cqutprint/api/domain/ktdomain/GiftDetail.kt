/*
 * Carries an optional coupon list and a point count between Android components as a Parcelable,
 * with the parcel constructor reading fields in the same order that writeToParcel writes them.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

data class GiftDetail(
    var coupon_list: List<Coupon>?,
    var points: Int
) : Parcelable {
    /**
     * A null coupon_list is written as a null typed list and read back as null, so the nullable
     * field survives the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Coupon.CREATOR),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(coupon_list)
        parcel.writeInt(points)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GiftDetail> {
        override fun createFromParcel(parcel: Parcel): GiftDetail {
            return GiftDetail(parcel)
        }

        override fun newArray(size: Int): Array<GiftDetail?> {
            return arrayOfNulls(size)
        }
    }
}
