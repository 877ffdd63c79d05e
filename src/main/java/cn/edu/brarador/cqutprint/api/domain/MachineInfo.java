/*
 * Holds one printer's details (name, status, supported function and type, colour flag, paper and
 * ink levels, address, coordinates and id) as plain fields with getters and setters. It implements
 * Parcelable, so writeToParcel flattens an instance into an Android Parcel and CREATOR rebuilds it
 * through the Parcel constructor. Those two must handle the same fields in the same order.
 * getSupport_printer_function is the only accessor with logic: it falls back to
 * support_printer_type when its own field is null.
 */
package cn.edu.brarador.cqutprint.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打印机的详细信息
 *
 */

public class MachineInfo implements Parcelable {
    private String machine_friendlyname;
    private String machine_status_type_name;
    private String support_printer_function;

    private String support_printer_type;
    private int support_color;

    public String getSupport_printer_type() {
        return support_printer_type;
    }

    public void setSupport_printer_type(String support_printer_type) {
        this.support_printer_type = support_printer_type;
    }

    public int getSupport_color() {
        return support_color;
    }

    public void setSupport_color(int support_color) {
        this.support_color = support_color;
    }

    private int papers_remain;
    private int machine_status_type_id;
    private String address;
    /**
     * Coordinates are stored as float. The int setter overloads further down widen their arguments
     * into these same two fields.
     */
    private float longitude;
    private float latitude;
    private String ink_remain;
    private int machine_id;

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public String getInk_remain() {
        return ink_remain;
    }

    public void setInk_remain(String ink_remain) {
        this.ink_remain = ink_remain;
    }

    public String getMachine_friendlyname() {
        return machine_friendlyname;
    }

    public void setMachine_friendlyname(String machine_friendlyname) {
        this.machine_friendlyname = machine_friendlyname;
    }

    public String getMachine_status_type_name() {
        return machine_status_type_name;
    }

    public void setMachine_status_type_name(String machine_status_type_name) {
        this.machine_status_type_name = machine_status_type_name;
    }

    /**
     * Returns support_printer_function unless it is null, in which case support_printer_type is
     * returned instead. For example, a null function with type "A4" gives "A4". An empty string is
     * not null, so it is returned as is, and if both fields are null the result is null.
     */
    public String getSupport_printer_function() {
        if (support_printer_function == null) {
            return support_printer_type;
        }
        return support_printer_function;
    }

    public void setSupport_printer_function(String support_printer_function) {
        this.support_printer_function = support_printer_function;
    }

    public int getPapers_remain() {
        return papers_remain;
    }

    public void setPapers_remain(int papers_remain) {
        this.papers_remain = papers_remain;
    }

    /**
     * Overload that takes an int and widens it into the float latitude field, so setLatitude(30)
     * stores 30.0f. Java picks this version for int arguments and the float version for float
     * arguments.
     */
    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getMachine_status_type_id() {
        return machine_status_type_id;
    }

    public void setMachine_status_type_id(int machine_status_type_id) {
        this.machine_status_type_id = machine_status_type_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Same widening as the int latitude setter: setLongitude(106) stores 106.0f in the float
     * longitude field.
     */
    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getMachine_id() {
        return machine_id;
    }

    public void setMachine_id(int machine_id) {
        this.machine_id = machine_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.machine_friendlyname);
        dest.writeString(this.machine_status_type_name);
        dest.writeString(this.support_printer_function);
        dest.writeString(this.support_printer_type);
        dest.writeInt(this.papers_remain);
        dest.writeFloat(this.latitude);
        dest.writeInt(this.machine_status_type_id);
        dest.writeString(this.address);
        dest.writeFloat(this.longitude);
        dest.writeString(this.ink_remain);
        dest.writeInt(this.machine_id);
        dest.writeInt(this.support_color);
    }

    /**
     * No-argument constructor for building an instance and filling it through setters.
     */
    public MachineInfo() {
    }

    /**
     * Reads in the order writeToParcel wrote: four strings, then papers_remain, latitude, status
     * id, address, longitude, ink, machine id, and support_color last.
     */
    protected MachineInfo(Parcel in) {
        this.machine_friendlyname = in.readString();
        this.machine_status_type_name = in.readString();
        this.support_printer_function = in.readString();
        this.support_printer_type = in.readString();
        this.papers_remain = in.readInt();
        this.latitude = in.readFloat();
        this.machine_status_type_id = in.readInt();
        this.address = in.readString();
        this.longitude = in.readFloat();
        this.ink_remain = in.readString();
        this.machine_id = in.readInt();
        this.support_color = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel MachineInfo.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array whose
     * entries are all null.
     */
    public static final Creator<MachineInfo> CREATOR = new Creator<MachineInfo>() {
        @Override
        public MachineInfo createFromParcel(Parcel source) {
            return new MachineInfo(source);
        }

        @Override
        public MachineInfo[] newArray(int size) {
            return new MachineInfo[size];
        }
    };
}
