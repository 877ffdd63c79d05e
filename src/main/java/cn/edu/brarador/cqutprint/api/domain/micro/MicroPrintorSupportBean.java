/*
 * Holds a support flag and a list of machine records, and lets both travel through an Android
 * Parcel. The outer class writes the flag as an int and then the list with writeTypedList. Reading
 * rebuilds each list element by calling the nested class's CREATOR. Each nested record writes and
 * reads its ten fields in one fixed order, so the write method and the Parcel constructor of each
 * class must change together.
 */
package cn.edu.brarador.cqutprint.api.domain.micro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MicroPrintorSupportBean implements Parcelable {
    /**
     * Kept as a plain int with no range check; a new instance holds 0 until setIs_suport or a
     * Parcel read sets it.
     */
    private int is_suport;

    public int getIs_suport() {
        return is_suport;
    }

    public void setIs_suport(int is_suport) {
        this.is_suport = is_suport;
    }
    /**
     * Leaves machine_list null, so callers of getMachine_list must handle null until a list is
     * set.
     */
    public MicroPrintorSupportBean() {
    }

    /**
     * Reads the int and then the list, mirroring writeToParcel; if only one side changes, each
     * value is read from another's bytes. A list written as null comes back null rather than
     * empty.
     */
    protected MicroPrintorSupportBean(Parcel in) {
        is_suport = in.readInt();
        machine_list = in.createTypedArrayList(MachineListBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(is_suport);
        dest.writeTypedList(machine_list);
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the written contents.
        return 0;
    }

    /**
     * Parcel code looks up this static field by name to rebuild instances; newArray sizes typed
     * arrays of them.
     */
    public static final Creator<MicroPrintorSupportBean> CREATOR = new Creator<MicroPrintorSupportBean>() {
        @Override
        public MicroPrintorSupportBean createFromParcel(Parcel in) {
            return new MicroPrintorSupportBean(in);
        }

        @Override
        public MicroPrintorSupportBean[] newArray(int size) {
            return new MicroPrintorSupportBean[size];
        }
    };

    public List<MachineListBean> getMachine_list() {
        return machine_list;
    }

    public void setMachine_list(List<MachineListBean> machine_list) {
        this.machine_list = machine_list;
    }

    /**
     * Shared by the getter, setter and Parcel methods; the getter returns the stored list itself,
     * so changes made through it show in this bean.
     */
    private List<MachineListBean> machine_list;

    /**
     * Its only constructor takes a Parcel, so outside its package and subclasses a record can only
     * be made through CREATOR.
     */
    public static class MachineListBean implements Parcelable {
        private int machine_id;
        private int distance;
        private int papers_remain;
        private String support_printer_type;
        private String ink_remain;
        /**
         * Stored as float: near 106 the gap between adjacent floats is 2^-17, about 0.0000076, so
         * finer digits are lost when a value is set or parceled.
         */
        private float longitude;
        private float latitude;
        private String machine_friendlyname;
        private String machine_status_type_name;
        private String address;

        /**
         * Reads three ints, two strings, two floats and three strings, the exact order
         * writeToParcel uses; a new field must go in at the same position in both.
         */
        protected MachineListBean(Parcel in) {
            machine_id = in.readInt();
            distance = in.readInt();
            papers_remain = in.readInt();
            support_printer_type = in.readString();
            ink_remain = in.readString();
            longitude = in.readFloat();
            latitude = in.readFloat();
            machine_friendlyname = in.readString();
            machine_status_type_name = in.readString();
            address = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(machine_id);
            dest.writeInt(distance);
            dest.writeInt(papers_remain);
            dest.writeString(support_printer_type);
            dest.writeString(ink_remain);
            dest.writeFloat(longitude);
            dest.writeFloat(latitude);
            dest.writeString(machine_friendlyname);
            dest.writeString(machine_status_type_name);
            dest.writeString(address);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MachineListBean> CREATOR = new Creator<MachineListBean>() {
            @Override
            public MachineListBean createFromParcel(Parcel in) {
                return new MachineListBean(in);
            }

            @Override
            public MachineListBean[] newArray(int size) {
                return new MachineListBean[size];
            }
        };

        public String getInk_remain() {
            return ink_remain;
        }

        public void setInk_remain(String ink_remain) {
            this.ink_remain = ink_remain;
        }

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

        public int getMachine_id() {
            return machine_id;
        }

        public void setMachine_id(int machine_id) {
            this.machine_id = machine_id;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public int getPapers_remain() {
            return papers_remain;
        }

        public void setPapers_remain(int papers_remain) {
            this.papers_remain = papers_remain;
        }

        public String getSupport_printer_type() {
            return support_printer_type;
        }

        public void setSupport_printer_type(String support_printer_type) {
            this.support_printer_type = support_printer_type;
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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
