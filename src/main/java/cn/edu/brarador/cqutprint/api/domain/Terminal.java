/*
 * Holds one terminal's id, address and school id, and writes them to and reads them from a Parcel
 * so the object can travel in an Intent extra.
 */
package cn.edu.brarador.cqutprint.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A print terminal of a school (school/machine), handed back to the fault report as the
 * "terminal" extra, so it is Parcelable; the report names it by machine_id.
 */
public class Terminal implements Parcelable {
    private int machine_id;
    private String address;
    private int school_id;

    public Terminal() {
    }

    /**
     * Reads int, string, int in the same order writeToParcel writes them; changing one method
     * without the other swaps the fields.
     */
    protected Terminal(Parcel in) {
        machine_id = in.readInt();
        address = in.readString();
        school_id = in.readInt();
    }

    public int getMachine_id() {
        return machine_id;
    }

    public void setMachine_id(int machine_id) {
        this.machine_id = machine_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(machine_id);
        dest.writeString(address);
        dest.writeInt(school_id);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so zero.
        return 0;
    }

    /**
     * The static CREATOR is what Android uses to rebuild a Terminal from a parcel; newArray only
     * allocates an empty array.
     */
    public static final Creator<Terminal> CREATOR = new Creator<Terminal>() {
        @Override
        public Terminal createFromParcel(Parcel in) {
            return new Terminal(in);
        }

        @Override
        public Terminal[] newArray(int size) {
            return new Terminal[size];
        }
    };
}
