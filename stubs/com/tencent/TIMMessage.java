// Stand-in for the old Tencent IM SDK (not served): a message made of elements.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private final TIMUserProfile senderProfile = new TIMUserProfile();

    /** 0 when the element was added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int index) {
        return elements.get(index);
    }

    public long getElementCount() {
        return elements.size();
    }

    /** The conversation the message came in or went out through: none here, as no message is sent or received. */
    public TIMConversation getConversation() {
        return null;
    }

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }
}
