package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

/**
 * The answer to a profile update: how complete the profile now is (in percent) and the coupons
 * given for completing it.
 */
public class UpdateUserInfoResponse {
    private int completion;
    private PackageInfoBean package_info;

    public int getCompletion() {
        return completion;
    }

    public void setCompletion(int completion) {
        this.completion = completion;
    }

    public PackageInfoBean getPackage_info() {
        return package_info;
    }

    public void setPackage_info(PackageInfoBean package_info) {
        this.package_info = package_info;
    }

    public static class PackageInfoBean {
        private List<Coupon> coupon_list;

        public List<Coupon> getCoupon_list() {
            return coupon_list;
        }

        public void setCoupon_list(List<Coupon> coupon_list) {
            this.coupon_list = coupon_list;
        }
    }
}
