/*
 * Holds one order with its pricing, payment, refund and file details, and passes it between
 * Android components as a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. The CREATOR companion hands that constructor to the framework. Any
 * added, removed or retyped field must change both lists at the same position. clone gives a
 * shallow copy, so lists and nested objects stay shared.
 */
package cn.edu.brarador.cqutprint.api.domain

import android.os.Parcel
import android.os.Parcelable
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreTimeData
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.requestBean.ErrorRefundFile

class OrderItem : Parcelable, Cloneable {

    // 分享信息
    var share_info: ShareInfo? = null

    /**
     * Object.clone works here only because the class implements Cloneable. filelist, file_list,
     * appointment_info and share_info are shared with the copy rather than duplicated.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    var order_id = 0
    var order_number: String? = null
    var verification_code: String? = null
    var createtime: String? = null
    var create_time: String? = null
    var modifytime: String? = null
    var order_status_name: String? = null
    var order_type_name: String? = null
    /**
     * Written with writeFloat while total_shouldpay uses writeDouble; each read must use the
     * matching width or every later field shifts.
     */
    var print_total_shouldpay = 0f
    var print_in_school_name = ""
    var difference_in_amount = 0f
    var child_pay_method_name = ""
    var price_after_discount = 0f
    var order_status_code = 0
    var total_shouldpay = 0.0
    var paymethod: String? = null
    var pay_method_name: String? = null
    var pay_method_code = 0
    var appointment_info: PreTimeData? = null
    var reward_amount = 0.0
    fun getfilelist(): List<Article> {
        return filelist
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes show up here.
     */
    fun setList(filelist: ArrayList<Article>) {
        this.filelist = filelist
    }

    var filelist = ArrayList<Article>()
    var school_name: String? = null
    var refund_work_order_id = 0
    var refund_amount = ""
    var refund_reason_id = 0
    var refund_reason_name = ""
    var endtime = ""
    var refund_result = 0
    var refund_description: String? = null
    var refund_status_name = ""
    var print_school_name = ""
    var order_type_code = 0
    var refundtime = ""
    /**
     * Also left out of the Parcel, so it comes back false after a round trip.
     */
    var checked = false
    var refund_points = ""

    constructor() {}
    /**
     * Delegating to this() first runs every property initializer, including file_list's further
     * down, so the values read here are the ones that remain.
     */
    constructor(`in`: Parcel) : this() {
        order_id = `in`.readInt()
        order_number = `in`.readString()
        verification_code = `in`.readString()
        createtime = `in`.readString()
        create_time = `in`.readString()
        modifytime = `in`.readString()
        order_status_name = `in`.readString()
        order_type_name = `in`.readString()
        print_total_shouldpay = `in`.readFloat()
        // toString turns readString's String? into String. When the parcel came from
        // writeToParcel, this value was written from a non-null property.
        print_in_school_name = `in`.readString().toString()
        difference_in_amount = `in`.readFloat()
        child_pay_method_name = `in`.readString().toString()
        price_after_discount = `in`.readFloat()
        order_status_code = `in`.readInt()
        total_shouldpay = `in`.readDouble()
        paymethod = `in`.readString()
        pay_method_name = `in`.readString()
        pay_method_code = `in`.readInt()
        // Uses PreTimeData's class loader to resolve the class that writeParcelable recorded; a
        // null appointment_info comes back null.
        appointment_info = `in`.readParcelable(PreTimeData::class.java.getClassLoader())
        reward_amount = `in`.readDouble()
        // writeTypedList of the non-null filelist records its size, so createTypedArrayList
        // returns a list and the non-null assertion holds.
        filelist = `in`.createTypedArrayList(Article.CREATOR)!!
        school_name = `in`.readString()
        refund_work_order_id = `in`.readInt()
        refund_amount = `in`.readString().toString()
        refund_reason_id = `in`.readInt()
        refund_reason_name = `in`.readString().toString()
        endtime = `in`.readString().toString()
        refund_result = `in`.readInt()
        refund_description = `in`.readString()
        refund_status_name = `in`.readString().toString()
        print_school_name = `in`.readString().toString()
        order_type_code = `in`.readInt()
        refundtime = `in`.readString().toString()
        refund_points = `in`.readString().toString()
        // A null file_list is written as a count of -1, which createTypedArrayList turns back into
        // null.
        file_list = `in`.createTypedArrayList(ErrorRefundFile.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(order_id)
        parcel.writeString(order_number)
        parcel.writeString(verification_code)
        parcel.writeString(createtime)
        parcel.writeString(create_time)
        parcel.writeString(modifytime)
        parcel.writeString(order_status_name)
        parcel.writeString(order_type_name)
        parcel.writeFloat(print_total_shouldpay)
        parcel.writeString(print_in_school_name)
        parcel.writeFloat(difference_in_amount)
        parcel.writeString(child_pay_method_name)
        parcel.writeFloat(price_after_discount)
        parcel.writeInt(order_status_code)
        parcel.writeDouble(total_shouldpay)
        parcel.writeString(paymethod)
        parcel.writeString(pay_method_name)
        parcel.writeInt(pay_method_code)
        parcel.writeParcelable(appointment_info, i)
        parcel.writeDouble(reward_amount)
        parcel.writeTypedList(filelist)
        parcel.writeString(school_name)
        parcel.writeInt(refund_work_order_id)
        parcel.writeString(refund_amount)
        parcel.writeInt(refund_reason_id)
        parcel.writeString(refund_reason_name)
        parcel.writeString(endtime)
        parcel.writeInt(refund_result)
        parcel.writeString(refund_description)
        parcel.writeString(refund_status_name)
        parcel.writeString(print_school_name)
        parcel.writeInt(order_type_code)
        parcel.writeString(refundtime)
        parcel.writeString(refund_points)
        parcel.writeTypedList(file_list)
    }

    /**
     * Zero because no field carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    var file_list: List<ErrorRefundFile>? = null

    /**
     * As an inner class, each instance holds a reference to an outer OrderItem and cannot be
     * created without one.
     */
    inner class ShareInfo {
        var expire_time: String? = null
        var verification_code: String? = null
        var share_id: String? = null
        var is_available: String? = null

        /**
         * Null fields appear as the text null inside the quotes.
         */
        override fun toString(): String {
            return "ShareInfo{" +
                    "expire_time='" + expire_time + '\'' +
                    ", is_available='" + is_available + '\'' +
                    ", share_id='" + share_id + '\'' +
                    ", verification_code='" + verification_code + '\'' +
                    '}'
        }

    }

    /**
     * Naming the companion CREATOR gives OrderItem the static CREATOR field that the Parcelable
     * contract looks up.
     */
    companion object CREATOR : Parcelable.Creator<OrderItem> {
        override fun createFromParcel(parcel: Parcel): OrderItem {
            return OrderItem(parcel)
        }

        override fun newArray(size: Int): Array<OrderItem?> {
            return arrayOfNulls(size)
        }
    }
}
