// Stand-in for the Qiyu customer-service SDK (not served): chat screen styling.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int titleBarStyle;
    public int titleBackgroundResId;
    public int buttonBackgroundColorList;
    public String rightAvatar;
    public int avatarShape;
}
