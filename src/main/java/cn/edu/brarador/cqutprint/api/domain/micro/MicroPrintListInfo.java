/*
 * Holds an int is_exist and a list of OrderPrintListInfo orders, and carries both across Android
 * Parcels. writeToParcel writes the int and then the typed list. The Parcel constructor, reached
 * through CREATOR and the only constructor, reads them back in that same order.
 */
package cn.edu.brarador.cqutprint.api.domain.micro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MicroPrintListInfo implements Parcelable {
    private int is_exist;
    private List<OrderPrintListInfo> orderlist;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.is_exist);
        // A null orderlist is written as -1, and createTypedArrayList reads that back as null.
        dest.writeTypedList(this.orderlist);
    }

    protected MicroPrintListInfo(Parcel in) {
        this.is_exist = in.readInt();
        // Each order is rebuilt through OrderPrintListInfo.CREATOR, so that type must read its
        // fields in the order it writes them.
        this.orderlist = in.createTypedArrayList(OrderPrintListInfo.CREATOR);
    }

    public static final Parcelable.Creator<MicroPrintListInfo> CREATOR = new Parcelable.Creator<MicroPrintListInfo>() {
        @Override
        public MicroPrintListInfo createFromParcel(Parcel source) {
            return new MicroPrintListInfo(source);
        }

        @Override
        public MicroPrintListInfo[] newArray(int size) {
            return new MicroPrintListInfo[size];
        }
    };

    public int getIs_exist() {
        return is_exist;
    }

    public void setIs_exist(int is_exist) {
        this.is_exist = is_exist;
    }

    public List<OrderPrintListInfo> getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(List<OrderPrintListInfo> orderlist) {
        this.orderlist = orderlist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * orderlist is printed through List.toString, so each order appears the way
     * OrderPrintListInfo's own toString renders it, and a null list prints as null.
     */
    @Override
    public String toString() {
        return "MicroPrintListInfo{" +
                "is_exist=" + is_exist +
                ", orderlist=" + orderlist +
                '}';
    }

}
