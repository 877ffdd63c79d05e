/*
 * Holds two integer ad switches and lets Android pass them between components as a Parcel. The
 * Parcel constructor reads them in the same order that writeToParcel writes them.
 */
package cn.edu.brarador.cqutprint.module.ad.domain

import android.os.Parcel
import android.os.Parcelable

class AdConfig : Parcelable {
    var INTERACTIVE: Int = 0 //允许互动

    var OPEN_SCRREN: Int = 0 //允许开屏广告

    constructor() {}

    /**
     * Reads INTERACTIVE first and OPEN_SCRREN second. This order must match writeToParcel, or the
     * two values come back swapped.
     */
    constructor(`in`: Parcel) {
        INTERACTIVE = `in`.readInt()
        OPEN_SCRREN = `in`.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.INTERACTIVE)
        dest.writeInt(this.OPEN_SCRREN)
    }

    companion object CREATOR : Parcelable.Creator<AdConfig> {
        override fun createFromParcel(parcel: Parcel): AdConfig {
            return AdConfig(parcel)
        }

        override fun newArray(size: Int): Array<AdConfig?> {
            return arrayOfNulls(size)
        }
    }
}
