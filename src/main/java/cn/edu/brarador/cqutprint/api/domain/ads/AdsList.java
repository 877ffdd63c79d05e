package cn.edu.brarador.cqutprint.api.domain.ads;

import java.util.List;

/**
 * Groups advertisement lists by the page they belong to: home, launch, payment failure, payment
 * success, library search and upload. Each list is stored exactly as passed in, so any of them is
 * null until set. The getters hand back that same list object, not a copy, so callers can change
 * the stored contents directly.
 */
public class AdsList {
    private List<Ads> home_page;
    private List<Ads> launch_page;//启动页广告
    private List<Ads> pay_failed_page;//下单失败后的广告
    private List<Ads> pay_success_page;//下单成功后的广告
    private List<Ads> library_search_page;//书籍列表广告
    private List<Ads> upload_page;//接受上传文字广告

    public List<Ads> getHome_page() {
        return home_page;
    }

    public void setHome_page(List<Ads> home_page) {
        this.home_page = home_page;
    }

    /**
     * The upload_page accessors sit here, out of field order, and work the same as the others.
     */
    public List<Ads> getUpload_page() {
        return upload_page;
    }

    public void setUpload_page(List<Ads> upload_page) {
        this.upload_page = upload_page;
    }

    public List<Ads> getLaunch_page() {
        return launch_page;
    }

    public void setLaunch_page(List<Ads> launch_page) {
        this.launch_page = launch_page;
    }

    public List<Ads> getPay_failed_page() {
        return pay_failed_page;
    }

    public void setPay_failed_page(List<Ads> pay_failed_page) {
        this.pay_failed_page = pay_failed_page;
    }

    public List<Ads> getPay_success_page() {
        return pay_success_page;
    }

    public void setPay_success_page(List<Ads> pay_success_page) {
        this.pay_success_page = pay_success_page;
    }

    public List<Ads> getLibrary_search_page() {
        return library_search_page;
    }

    public void setLibrary_search_page(List<Ads> library_search_page) {
        this.library_search_page = library_search_page;
    }
}
