// Stand-in for the old Tencent IM SDK (not served): result callback.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
