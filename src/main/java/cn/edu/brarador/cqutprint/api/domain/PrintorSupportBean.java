/*
 * Describes which printers support a request. all_suport is a single int flag, and machine_list
 * holds one MachineListBean per printer with id, distance, paper and ink levels, type,
 * coordinates, name, status and address. Both the outer bean and the nested MachineListBean
 * implement Parcelable, so the whole structure can travel in an Android Parcel. The outer Parcel
 * constructor rebuilds the list through MachineListBean.CREATOR, which reads each entry's fields
 * in the order that entry's writeToParcel wrote them.
 */
package cn.edu.brarador.cqutprint.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PrintorSupportBean implements Parcelable {
    /**
     * Public constant holding 1. It is separate from the all_suport field, and nothing in this
     * class compares the two.
     */
    public static final int allsupport =1;
    private int all_suport;
    /**
     * May be null until set. writeTypedList writes a null list as a marker that
     * createTypedArrayList turns back into null.
     */
    private List<MachineListBean> machine_list;

    public int getAll_suport() {
        return all_suport;
    }

    public void setAll_suport(int all_suport) {
        this.all_suport = all_suport;
    }

    public List<MachineListBean> getMachine_list() {
        return machine_list;
    }

    public void setMachine_list(List<MachineListBean> machine_list) {
        this.machine_list = machine_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the support int, then the machine list. The Parcel constructor reads both back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.all_suport);
        // Each element is flattened with its own writeToParcel, and a null element is written as a
        // null marker.
        dest.writeTypedList(this.machine_list);

    }

    public PrintorSupportBean() {
    }

    /**
     * createTypedArrayList returns a new ArrayList built with MachineListBean.CREATOR, so the
     * restored list is a fresh object, not the one that was sent.
     */
    protected PrintorSupportBean(Parcel in) {
        this.all_suport = in.readInt();
        this.machine_list = in.createTypedArrayList(MachineListBean.CREATOR);

    }

    public static final Creator<PrintorSupportBean> CREATOR = new Creator<PrintorSupportBean>() {
        @Override
        public PrintorSupportBean createFromParcel(Parcel source) {
            return new PrintorSupportBean(source);
        }

        @Override
        public PrintorSupportBean[] newArray(int size) {
            return new PrintorSupportBean[size];
        }
    };

    /**
     * One printer entry inside machine_list. Its only declared constructor reads a Parcel, so it
     * has no public no-argument constructor.
     */
    public static class MachineListBean  implements Parcelable {
        private int machine_id;
        /**
         * distance is an int; this class attaches no unit and does no rounding.
         */
        private int distance;
        private int papers_remain;
        private String support_printer_type;
        private String ink_remain;

        public String getInk_remain() {
            return ink_remain;
        }

        public void setInk_remain(String ink_remain) {
            this.ink_remain = ink_remain;
        }

        /**
         * Coordinates are declared after the ink accessors but written between ink_remain and the
         * friendly name. Only the order in writeToParcel and the Parcel constructor matters, not
         * the order in the source.
         */
        private float longitude;
        private float latitude;
        private String machine_friendlyname;
        private String machine_status_type_name;
        private String address;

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
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.machine_id);
            dest.writeInt(this.distance);
            dest.writeInt(this.papers_remain);
            dest.writeString(this.support_printer_type);
            dest.writeString(this.ink_remain);
            dest.writeFloat(this.longitude);
            dest.writeFloat(this.latitude);
            dest.writeString(this.machine_friendlyname);
            dest.writeString(this.machine_status_type_name);
            dest.writeString(this.address);
        }

        protected MachineListBean(Parcel in) {
            this.machine_id = in.readInt();
            this.distance = in.readInt();
            this.papers_remain = in.readInt();
            this.support_printer_type = in.readString();
            this.ink_remain=in.readString();
            this.longitude=in.readFloat();
            this.latitude=in.readFloat();
            this.machine_friendlyname = in.readString();
            this.machine_status_type_name = in.readString();
            this.address = in.readString();
        }

        /**
         * Used by the outer bean's createTypedArrayList to rebuild each entry. Android also finds
         * it by the name CREATOR.
         */
        public static final Parcelable.Creator<MachineListBean> CREATOR = new Parcelable.Creator<MachineListBean>() {
            @Override
            public MachineListBean createFromParcel(Parcel source) {
                return new MachineListBean(source);
            }

            @Override
            public MachineListBean[] newArray(int size) {
                return new MachineListBean[size];
            }
        };
    }

}
