/*
 * Describes the "user_question_set_center" unit: its fixed key and launch settings, and
 * MyQuestionSetActivity as its main page. It can cross a Parcel by writing eight fields in a fixed
 * order, which the protected constructor reads back in the same order.
 */
package cn.net.eldatia.zjt.units.user_question_set_center;

import android.os.Parcel;
import android.os.Parcelable;

import cn.net.eldatia.zjt.pdu.utils.BaseUnit;
import cn.net.eldatia.zjt.units.user_question_set_center.page.MyQuestionSetActivity;

public class User_question_set_center extends BaseUnit implements Parcelable {

  /**
   * Rebuilds the unit through the Parcel constructor; newArray only allocates empty slots.
   */
  public static final Creator<User_question_set_center> CREATOR =
      new Creator<User_question_set_center>() {
        @Override
        public User_question_set_center createFromParcel(Parcel in) {
          return new User_question_set_center(in);
        }

        @Override
        public User_question_set_center[] newArray(int size) {
          return new User_question_set_center[size];
        }
      };

  /**
   * constructParam and unitDataUpdatdPack are left as BaseUnit initialises them.
   */
  public User_question_set_center() {
    containerKey = null;
    rootstack = false;
    animat = true;
    construct = "Local";
    constructMode = "Async";
    unitKey = "user_question_set_center";
  }

  @Override
  public Class<?> getMainPage() {
    return MyQuestionSetActivity.class;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the Parcel constructor exactly. Booleans travel
    // as one byte each, 1 or 0.
    dest.writeString(unitKey);
    dest.writeString(containerKey);
    dest.writeByte((byte) (rootstack ? 1 : 0));
    dest.writeByte((byte) (animat ? 1 : 0));
    dest.writeString(construct);
    dest.writeString(constructParam);
    dest.writeString(constructMode);
    dest.writeString(unitDataUpdatdPack);
  }

  /**
   * Any byte other than 0 reads back as true.
   */
  protected User_question_set_center(Parcel in) {
    unitKey = in.readString();
    containerKey = in.readString();
    rootstack = in.readByte() != 0;
    animat = in.readByte() != 0;
    construct = in.readString();
    constructParam = in.readString();
    constructMode = in.readString();
    unitDataUpdatdPack = in.readString();
  }


}
