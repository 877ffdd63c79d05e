// Stand-in for the old Tencent IM SDK (not served): a text element.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text;

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
