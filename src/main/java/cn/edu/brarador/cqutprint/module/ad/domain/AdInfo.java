/*
 * Holds the counts of one zone as a zone id plus a list of per-banner entries, each with its own
 * zone id, banner id, shown count and clicked count. The outer zone_id and each entry's zone_id
 * are separate fields; setting one never changes the other.
 */
package cn.edu.brarador.cqutprint.module.ad.domain;

import java.util.List;

/**
 * The shown and clicked counts of one ad zone, as reported to the ads host: one AdInfoBean per
 * banner of the zone.
 */
public class AdInfo {
    private int zone_id;
    /**
     * Null until set; the setter stores the caller's list itself, so later changes to that list
     * show here.
     */
    private List<AdInfoBean> ad_info;

    public int getZone_id() {
        return zone_id;
    }

    public void setZone_id(int zone_id) {
        this.zone_id = zone_id;
    }

    public List<AdInfoBean> getAd_info() {
        return ad_info;
    }

    public void setAd_info(List<AdInfoBean> ad_info) {
        this.ad_info = ad_info;
    }

    /**
     * Static nested, so entries can be built without an AdInfo instance.
     */
    public static class AdInfoBean {
        private int zone_id;
        private int banner_id;
        /**
         * Both counts are plain ints and stay 0 until set.
         */
        private int impression_count;
        private int click_count;

        public int getZone_id() {
            return zone_id;
        }

        public void setZone_id(int zone_id) {
            this.zone_id = zone_id;
        }

        public int getBanner_id() {
            return banner_id;
        }

        public void setBanner_id(int banner_id) {
            this.banner_id = banner_id;
        }

        public int getImpression_count() {
            return impression_count;
        }

        public void setImpression_count(int impression_count) {
            this.impression_count = impression_count;
        }

        public int getClick_count() {
            return click_count;
        }

        public void setClick_count(int click_count) {
            this.click_count = click_count;
        }
    }
}
