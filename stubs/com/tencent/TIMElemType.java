// Stand-in for the old Tencent IM SDK (not served): message element kinds.
package com.tencent;

public enum TIMElemType {
    Text, Image
}
