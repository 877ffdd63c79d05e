package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

/**
 * One file of a scanned print-shop order. Parcelable so the preview screen can get it as the
 * "FileList" extra; scope, copies and pages2page are the print settings the preview fills in.
 */
data class Filelist(
    var file_id: Int,
    var filename: String,
    var origin_pdf_ossaddress: String?,
    var total_pages: Int,
    var payment_amount: String?,
    var scope: String?,
    var copies: Int,
    var pages2page: Int
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(file_id)
        parcel.writeString(filename)
        parcel.writeString(origin_pdf_ossaddress)
        parcel.writeInt(total_pages)
        parcel.writeString(payment_amount)
        parcel.writeString(scope)
        parcel.writeInt(copies)
        parcel.writeInt(pages2page)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Filelist> {
        override fun createFromParcel(parcel: Parcel): Filelist {
            return Filelist(parcel)
        }

        override fun newArray(size: Int): Array<Filelist?> {
            return arrayOfNulls(size)
        }
    }
}
