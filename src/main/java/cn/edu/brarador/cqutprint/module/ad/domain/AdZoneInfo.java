/*
 * Plain data holder that pairs a school id with a list of AdInfo entries and is read and written
 * only through its getters and setters.
 */
package cn.edu.brarador.cqutprint.module.ad.domain;

import java.util.List;

public class AdZoneInfo {
    private List<AdInfo> zone_ad_info;
    private int school_id;

    public List<AdInfo> getZone_ad_info() {
        return zone_ad_info;
    }

    public void setZone_ad_info(List<AdInfo> zone_ad_info) {
        this.zone_ad_info = zone_ad_info;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }
}
