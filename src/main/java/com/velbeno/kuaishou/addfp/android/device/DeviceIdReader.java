/*
 * Reads the device ID and SIM serial number by sending named transactions straight to the
 * "iphonesubinfo" system service through a ServiceCaller, which supplies the interface descriptor
 * and performs the transact. Each getter yields an empty string when the SDK level is 29 or
 * higher, the descriptor is empty, transact returns null, or the reply holds a SecurityException.
 */
package com.velbeno.kuaishou.addfp.android.device;

import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

public final class DeviceIdReader {
  private final String serviceName;
  private ServiceCaller manager;

  public DeviceIdReader(ServiceCaller manager) {
    this.manager = manager;
    this.serviceName = "iphonesubinfo";
  }

  // Calls the named transaction of the system service directly over its binder.
  private String queryService(String transactionName, String serviceName) {
    // Returning here, before any parcel is obtained, leaves nothing to recycle.
    if (Build.VERSION.SDK_INT >= 29) return "";
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    String descriptor = this.manager.getInterfaceDescriptor(serviceName);
    if (TextUtils.isEmpty(descriptor)) {
      reply.recycle();
      data.recycle();
      return "";
    }
    data.writeInterfaceToken(descriptor);
    if (Build.VERSION.SDK_INT >= 23) {
      // From SDK 23 the package name follows the interface token, so the request layout depends on
      // the SDK level.
      data.writeString(ServiceCaller.context.getPackageName());
    }
    String result = "";
    if (this.manager.transact(serviceName, transactionName, data, reply) != null) {
      try {
        // This rethrows any exception the service wrote into the reply; only SecurityException is
        // caught, so any other exception reaches the caller and both parcels are not recycled.
        reply.readException();
      } catch (SecurityException e) {
        reply.recycle();
        data.recycle();
        return "";
      }
      result = reply.readString();
    }
    reply.recycle();
    data.recycle();
    return result;
  }

  public final String getDeviceId() {
    return queryService("TRANSACTION_getDeviceId", "iphonesubinfo");
  }
  public final String getIccSerialNumber() {
    return queryService("TRANSACTION_getIccSerialNumber", "iphonesubinfo");
  }

}
