package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

/**
 * The answer for one shared file; a successful share may bring coupons.
 */
public class ShareResponse {
    private int result;
    private PackageInfoBean package_info;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public PackageInfoBean getPackage_info() {
        return package_info;
    }

    public void setPackage_info(PackageInfoBean package_info) {
        this.package_info = package_info;
    }

    /**
     * The coupons given for sharing.
     */
    public static class PackageInfoBean {
        private List<Coupon> coupons_list;

        public List<Coupon> getCoupons_list() {
            return coupons_list;
        }

        public void setCoupons_list(List<Coupon> coupons_list) {
            this.coupons_list = coupons_list;
        }
    }
}
