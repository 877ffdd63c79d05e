/*
 * Describes one file in a refund and makes it Parcelable, so it can be passed between Android
 * components in a Bundle or Intent. The secondary constructor reads the fields from a Parcel in
 * the same order that writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean

import android.os.Parcel
import android.os.Parcelable

data class ErrorRefundFile(
        /**
         * file_name : 0109_test.doc  文件名
         * order_detail_id : 72350  文件id
         * order_detail_type : 1   文件类型 普通混合文件 01 拍照32 上传17
         * refund_money : 0.2  退款金额 废纸张数×打印单价
         * file_flag_code : 1   废纸为 1  其余为 2  多退或是全退代码 错误代码  20003 30002退款代码
         * refund_paper_number : 2  退款张数
         */

        var file_name: String?,
        var order_detail_id: Int,
        var order_detail_type: Int,
        var refund_money: String?,
        var file_flag_code: Int,
        var refund_paper_number: Int



) : Parcelable {
        /**
         * Reads must match the write order below, because swapping any two shifts every later
         * field. Strings may come back null, which the nullable properties accept.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(file_name)
                parcel.writeInt(order_detail_id)
                parcel.writeInt(order_detail_type)
                parcel.writeString(refund_money)
                parcel.writeInt(file_flag_code)
                parcel.writeInt(refund_paper_number)
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ErrorRefundFile> {
                override fun createFromParcel(parcel: Parcel): ErrorRefundFile {
                        return ErrorRefundFile(parcel)
                }

                /**
                 * Gives an array of nulls of the requested size for the framework to fill.
                 */
                override fun newArray(size: Int): Array<ErrorRefundFile?> {
                        return arrayOfNulls(size)
                }
        }


}
