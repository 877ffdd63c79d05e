/*
 * Describes one advertisement: a jump address and an image address, start and end date strings, a
 * title, a channel name, a detail text, a resolution string and a position on the page. Values are
 * only stored and returned through getters and setters. Dates and resolution stay raw strings, and
 * nothing here parses or checks them. toString lists every field for logging or debugging.
 */
package cn.edu.brarador.cqutprint.api.domain.ads;

public class Ads {
    private String jump_url;
    private String startdate;
    private String enddate;
    private String ads_title;
    private String front_channel_name;
    private String ads_detail;
    private String resolution;
    /**
     * Integer position within its page; nothing in this class sorts or checks it.
     */
    private int order_in_page;
    private String ads_url;

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getAds_title() {
        return ads_title;
    }

    public void setAds_title(String ads_title) {
        this.ads_title = ads_title;
    }

    public String getFront_channel_name() {
        return front_channel_name;
    }

    public void setFront_channel_name(String front_channel_name) {
        this.front_channel_name = front_channel_name;
    }

    public String getAds_detail() {
        return ads_detail;
    }

    public void setAds_detail(String ads_detail) {
        this.ads_detail = ads_detail;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getOrder_in_page() {
        return order_in_page;
    }

    public void setOrder_in_page(int order_in_page) {
        this.order_in_page = order_in_page;
    }

    public String getAds_url() {
        return ads_url;
    }

    public void setAds_url(String ads_url) {
        this.ads_url = ads_url;
    }

    /**
     * Each string field is shown inside single quotes, while order_in_page is printed bare. A null
     * field becomes the text null inside the quotes, so a title that is null reads
     * ads_title='null', just like a title whose text is the word null.
     */
    @Override
    public String toString() {
        return "Ads{" +
                "jump_url='" + jump_url + '\'' +
                ", startdate='" + startdate + '\'' +
                ", enddate='" + enddate + '\'' +
                ", ads_title='" + ads_title + '\'' +
                ", front_channel_name='" + front_channel_name + '\'' +
                ", ads_detail='" + ads_detail + '\'' +
                ", resolution='" + resolution + '\'' +
                ", order_in_page=" + order_in_page +
                ", ads_url='" + ads_url + '\'' +
                '}';
    }
}
