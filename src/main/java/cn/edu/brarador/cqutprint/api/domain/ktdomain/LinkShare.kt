/*
 * Bundles a share link's state, made of the current user's join status, the joined users, a status
 * code and the url key, all parcelled in one fixed order.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

data class LinkShare(
    val current_user_join_status: CurrentUserJoinStatus,
    val join_user_list: List<JoinUser>,
    val share_url_status: Int,
    var url_key: String
) :Parcelable{
    /**
     * Other reads are asserted non-null, while the string template turns a null url_key read into
     * the text "null", keeping the property non-null without throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(CurrentUserJoinStatus::class.java.classLoader)!!,
        parcel.createTypedArrayList(JoinUser.CREATOR)!!,
        parcel.readInt(),
        "${parcel.readString()}"
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(current_user_join_status, flags)
        parcel.writeTypedList(join_user_list)
        parcel.writeInt(share_url_status)
        parcel.writeString(url_key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LinkShare> {
        override fun createFromParcel(parcel: Parcel): LinkShare {
            return LinkShare(parcel)
        }

        override fun newArray(size: Int): Array<LinkShare?> {
            return arrayOfNulls(size)
        }
    }
}
