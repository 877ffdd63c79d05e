package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

/**
 * A coupon won through a shared order link (LinkShare). A discount_rate of 0 means a money
 * coupon.
 */
data class CouponInfo(
    val coupon_name: String?,
    val coupon_type_name: String?,
    val discount_money: Double,
    val discount_rate: Double
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coupon_name)
        parcel.writeString(coupon_type_name)
        parcel.writeDouble(discount_money)
        parcel.writeDouble(discount_rate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponInfo> {
        override fun createFromParcel(parcel: Parcel): CouponInfo {
            return CouponInfo(parcel)
        }

        override fun newArray(size: Int): Array<CouponInfo?> {
            return arrayOfNulls(size)
        }
    }
}
