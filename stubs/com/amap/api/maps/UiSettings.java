// Stand-in for the AMap maps SDK (not served): map UI settings.
package com.amap.api.maps;

public class UiSettings {
    private int logoPosition;

    public int getLogoPosition() {
        return logoPosition;
    }

    public void setLogoPosition(int logoPosition) {
        this.logoPosition = logoPosition;
    }
}
