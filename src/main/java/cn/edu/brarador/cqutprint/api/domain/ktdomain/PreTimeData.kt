/*
 * Carries an appointment slot's day, time frame, machine, contacts, reward and payment values
 * between Android components as a Parcelable. Nullable Ints go through writeValue and readValue so
 * null survives the trip, while non-null Ints use writeInt and readInt. The parcel constructor
 * must read in the same order writeToParcel writes.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import android.os.Parcel
import android.os.Parcelable

class PreTimeData() : Parcelable {
    var appointment_day: String? = null
    var time_frame_id: Int? = null
    var reward_amount: Int = 0
    var appointment_cellphone: String = ""
    var estimated_time: Int? = null
    var machine_id: Int? = null
    var is_full: Int = 0
    var admin_cellphone: String? = null
    var is_full_des: String? = null
    var time_frame: String? = null
    var machine_addr: String? = null
    var terminal_name: String? = null
    var time_frame_name: String? = null
    var realPay: String? = null
    var realPayPoints: Int? = null

    constructor(parcel: Parcel) : this() {
        appointment_day = parcel.readString()
        // readValue gives back null when null was written, and the safe cast keeps the field null
        // instead of throwing.
        time_frame_id = parcel.readValue(Int::class.java.classLoader) as? Int?
        reward_amount = parcel.readInt()
        // appointment_cellphone is non-null when written, so toString only turns the nullable read
        // result into a String.
        appointment_cellphone = parcel.readString().toString()
        estimated_time = parcel.readValue(Int::class.java.classLoader) as? Int
        machine_id = parcel.readValue(Int::class.java.classLoader) as? Int
        is_full = parcel.readInt()
        admin_cellphone = parcel.readString()
        is_full_des = parcel.readString()
        time_frame = parcel.readString()
        machine_addr = parcel.readString()
        terminal_name = parcel.readString()
        time_frame_name = parcel.readString()
        realPay = parcel.readString()
        realPayPoints = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Each write here pairs by position with a read in the parcel constructor, so a new field must
     * be added at the same spot in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appointment_day)
        parcel.writeValue(time_frame_id)
        parcel.writeInt(reward_amount)
        parcel.writeString(appointment_cellphone)
        parcel.writeValue(estimated_time)
        parcel.writeValue(machine_id)
        parcel.writeInt(is_full)
        parcel.writeString(admin_cellphone)
        parcel.writeString(is_full_des)
        parcel.writeString(time_frame)
        parcel.writeString(machine_addr)
        parcel.writeString(terminal_name)
        parcel.writeString(time_frame_name)
        parcel.writeString(realPay)
        parcel.writeValue(realPayPoints)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PreTimeData> {
        override fun createFromParcel(parcel: Parcel): PreTimeData {
            return PreTimeData(parcel)
        }

        override fun newArray(size: Int): Array<PreTimeData?> {
            return arrayOfNulls(size)
        }
    }
}
