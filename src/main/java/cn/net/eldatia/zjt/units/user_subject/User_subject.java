/*
 * Defines the user_subject unit: its constructor sets default unit settings, the Parcelable
 * methods copy every unit field into and out of a Parcel in one fixed order, and getMainPage names
 * UserSubjectActivity as the page that serves the unit.
 */
package cn.net.eldatia.zjt.units.user_subject;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_subject.page.UserSubjectActivity;

public class User_subject extends BaseUnit implements Parcelable {
  /**
   * Defaults for a newly created unit; constructParam and unitDataUpdatdPack keep whatever
   * BaseUnit gives them.
   */
  public User_subject() {
    unitKey = "user_subject";
    containerKey = null;
    rootstack = false;
    animat = true;
    construct = "Local";
    constructMode = "Async";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here must match the read order in the Parcel constructor field for field, or
    // every later value shifts.
    dest.writeString(this.unitKey);
    dest.writeString(this.containerKey);
    // Each boolean travels as one byte, 1 for true and 0 for false.
    dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
    dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
    dest.writeString(this.construct);
    dest.writeString(this.constructParam);
    dest.writeString(this.constructMode);
    dest.writeString(this.unitDataUpdatdPack);
  }

  protected User_subject(Parcel in) {
    this.unitKey = in.readString();
    this.containerKey = in.readString();
    // Any nonzero byte reads back as true.
    this.rootstack = in.readByte() != 0;
    this.animat = in.readByte() != 0;
    this.construct = in.readString();
    this.constructParam = in.readString();
    this.constructMode = in.readString();
    this.unitDataUpdatdPack = in.readString();
  }

  /**
   * Android uses this creator to rebuild the unit from a Parcel, for example after it is passed in
   * an Intent extra.
   */
  public static final Parcelable.Creator<User_subject> CREATOR = new Parcelable.Creator<User_subject>() {
    @Override
    public User_subject createFromParcel(Parcel source) {
      return new User_subject(source);
    }

    @Override
    public User_subject[] newArray(int size) {
      return new User_subject[size];
    }
  };

  @Override
  public Class<?> getMainPage() {
    return UserSubjectActivity.class;
  }
}
