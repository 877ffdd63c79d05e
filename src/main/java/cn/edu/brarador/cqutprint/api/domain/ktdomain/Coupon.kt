package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

/**
 * A coupon given with a paper-check package (GiftDetail): valid for valid_day days after it is
 * given. Type 3 is a discount rate, the others a money amount.
 */
data class Coupon(
    var coupon_name: String?,
    var coupon_type: Int,
    var coupon_type_name: String?,
    var discount_money: Double,
    var discount_rate: Double,
    var valid_day: Int
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coupon_name)
        parcel.writeInt(coupon_type)
        parcel.writeString(coupon_type_name)
        parcel.writeDouble(discount_money)
        parcel.writeDouble(discount_rate)
        parcel.writeInt(valid_day)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Coupon> {
        override fun createFromParcel(parcel: Parcel): Coupon {
            return Coupon(parcel)
        }

        override fun newArray(size: Int): Array<Coupon?> {
            return arrayOfNulls(size)
        }
    }
}
