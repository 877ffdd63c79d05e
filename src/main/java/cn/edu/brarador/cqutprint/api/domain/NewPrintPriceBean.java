/*
 * Holds one service's name and its list of prices, each behind a getter and setter; the list is
 * stored as given and may be null.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

/**
 * The prices of one print service of a school.
 */
public class NewPrintPriceBean {
    private String service_name;
    private List<PriceInfoListBean> price_info_list;

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public List<PriceInfoListBean> getPrice_info_list() {
        return price_info_list;
    }

    public void setPrice_info_list(List<PriceInfoListBean> price_info_list) {
        this.price_info_list = price_info_list;
    }

    /**
     * One price of the service.
     */
    public static class PriceInfoListBean {
        /**
         * The price is text, not a number, so anyone doing sums on it must parse it first.
         */
        private String price;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
