/*
 * Carries one update record (version number and name, download location, checksums, sizes and Int
 * flags) and lets Android pass it between components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two sequences must stay aligned.
 */
package cn.edu.brarador.cqutprint.api.domain

import android.os.Parcel
import android.os.Parcelable

class UpdateInfo() : Parcelable {

    var version_code: Int = 0 //版本号

    var apk_url: String? = null //下载地址
    var update_log: String? = null //更新内容
    var new_md5: String? = null
    var patch_md5: String? = null
    var is_force_update: Int = 0//是否强制更新
    var version_name: String? = null //版本名
    var delta: Int = 0//差量更新
    var target_size: Long = 0
    var patch_size: Long = 0
    var is_incremental_update: Int = 0//增量更新
    var isNeccesaryToUpdate: Boolean = false
    // Parcelling part 用于传参
    constructor(parcel: Parcel) : this() {
        // Each read mirrors the matching write in writeToParcel; changing the order or a type on
        // only one side shifts every later value.
        version_code = parcel.readInt()
        apk_url = parcel.readString()
        update_log = parcel.readString()
        new_md5 = parcel.readString()
        patch_md5 = parcel.readString()
        is_force_update = parcel.readInt()
        version_name = parcel.readString()
        delta = parcel.readInt()
        target_size = parcel.readLong()
        patch_size = parcel.readLong()
        is_incremental_update = parcel.readInt()
        // The Boolean is sent as a byte: 1 for true, 0 for false, and any nonzero byte reads back
        // as true.
        isNeccesaryToUpdate = parcel.readByte() != 0.toByte()
    }

    /**
     * Assigns version_code, the same as the property setter.
     */
    fun setVerson_code(version_code: Int) {
        this.version_code = version_code
    }



    override fun writeToParcel(
            parcel: Parcel,
            flags: Int
    ) {
        parcel.apply {
            writeInt(version_code)
            writeString(apk_url)
            writeString(update_log)
            writeString(new_md5)
            writeString(patch_md5)
            writeInt(is_force_update)
            writeString(version_name)
            writeInt(delta)
            writeLong(target_size)
            writeLong(patch_size)
            writeInt(is_incremental_update)
            writeByte(if (isNeccesaryToUpdate) 1.toByte() else 0.toByte())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpdateInfo> {
        override fun createFromParcel(parcel: Parcel): UpdateInfo {
            return UpdateInfo(parcel)
        }

        /**
         * Returns a null-filled array of the requested length, as Parcelable arrays expect.
         */
        override fun newArray(size: Int): Array<UpdateInfo?> {
            return arrayOfNulls(size)
        }
    }
}
