// Stand-in for the old Tencent IM SDK (not served): new-message callback.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
