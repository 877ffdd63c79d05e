/*
 * Describes a price quote for a batch of print files: overall totals in cash and points, promotion
 * variants of those totals, delivery and binding fees, big-order fields, a per-price-type
 * breakdown and one Price entry per file. All members are plain accessors; nothing here computes a
 * total or checks the totals against the per-file list. PriceDetail and Price are non-static inner
 * classes, so each instance of them is tied to an enclosing FilePrices object.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

public class FilePrices {

    private float print_total_shouldpay;
    private PriceDetail price_detail;
    /**
     * Totals come in pairs, total_points with total_shouldpay and promotion_total_points with
     * promotion_total_shouldpay; points are ints and cash amounts are floats, and this class keeps
     * no relation between the pairs.
     */
    private int total_points;
    private int promotion_total_points;
    private float total_shouldpay;
    private float promotion_total_shouldpay;
    private int page_count;

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    /**
     * Stored alongside the totals; nothing in this class adds delivery_price or binding_price into
     * any total.
     */
    private float delivery_price;
    private float binding_price;
    private int promotion_points;//纯积分价格
    private float promotion_shouldpay;//纯现金价格
    /**
     * bigorder and is_bigorder_support are separate int flags; each is read and written on its
     * own, and neither is derived from bigorder_count.
     */
    private int bigorder;//是否支持大批量
    private int bigorder_count;//大批量的计数
    private String bigorder_message;//大批量下单提示信息
    private int bigorder_s_s_page_count;
    private int is_bigorder_support;

    /**
     * Null until setFiles is called; getFiles returns the stored list itself rather than a copy,
     * so changes made through it are seen by every later reader.
     */
    private List<Price> files;

    public int getPromotion_points() {
        return promotion_points;
    }

    public void setPromotion_points(int promotion_points) {
        this.promotion_points = promotion_points;
    }

    public float getPromotion_shouldpay() {
        return promotion_shouldpay;
    }

    public void setPromotion_shouldpay(float promotion_shouldpay) {
        this.promotion_shouldpay = promotion_shouldpay;
    }

    public int getTotal_points() {
        return total_points;
    }

    public void setTotal_points(int total_points) {
        this.total_points = total_points;
    }


    /**
     * This pair and getBigOrder_message/setBigOrder_message both read and write the one
     * bigorder_message field, so a value set through either name is returned by both getters.
     */
    public String getBigorder_message() {
        return bigorder_message;
    }

    public void setBigorder_message(String bigorder_message) {
        this.bigorder_message = bigorder_message;
    }


    public List<Price> getFiles() {
        return files;
    }

    public void setFiles(List<Price> files) {
        this.files = files;
    }

    public float getTotal_shouldpay() {
        return total_shouldpay;
    }

    public void setTotal_shouldpay(float total_shouldpay) {
        this.total_shouldpay = total_shouldpay;
    }


    public int getBigorder() {
        return bigorder;
    }

    public void setBigorder(int bigorder) {
        this.bigorder = bigorder;
    }

    public PriceDetail getPrice_detail() {
        return price_detail;
    }

    public void setPrice_detail(PriceDetail price_detail) {
        this.price_detail = price_detail;
    }

    public String getBigOrder_message() {
        return bigorder_message;
    }

    public void setBigOrder_message(String bigorder_message) {
        this.bigorder_message = bigorder_message;
    }

    public int getIs_bigorder_support() {
        return is_bigorder_support;
    }

    public void setIs_bigorder_support(int is_bigorder_support) {
        this.is_bigorder_support = is_bigorder_support;
    }


    public int getPromotion_total_points() {
        return promotion_total_points;
    }

    public void setPromotion_total_points(int promotion_total_points) {
        this.promotion_total_points = promotion_total_points;
    }

    public float getPromotion_total_shouldpay() {
        return promotion_total_shouldpay;
    }

    public void setPromotion_total_shouldpay(float promotion_total_shouldpay) {
        this.promotion_total_shouldpay = promotion_total_shouldpay;
    }


    public int getBigorder_count() {
        return bigorder_count;
    }

    public void setBigorder_count(int bigorder_count) {
        this.bigorder_count = bigorder_count;
    }

    public float getDelivery_price() {
        return delivery_price;
    }

    public void setDelivery_price(float delivery_price) {
        this.delivery_price = delivery_price;
    }

    public float getBinding_price() {
        return binding_price;
    }

    public void setBinding_price(float binding_price) {
        this.binding_price = binding_price;
    }

    public int getBigorder_s_s_page_count() {
        return bigorder_s_s_page_count;
    }

    public void setBigorder_s_s_page_count(int bigorder_s_s_page_count) {
        this.bigorder_s_s_page_count = bigorder_s_s_page_count;
    }

    public float getPrint_total_shouldpay() {
        return print_total_shouldpay;
    }

    public void setPrint_total_shouldpay(float print_total_shouldpay) {
        this.print_total_shouldpay = print_total_shouldpay;
    }

    /**
     * Holds the breakdown by price type; unlike the float amounts elsewhere in this file, these
     * prices are Strings, so any arithmetic on them needs a parse first.
     */
    public class PriceDetail {
        private String duplex_price;
        private String pic_single_price;
        private String single_price;

        public String getPic_single_price() {
            return pic_single_price;
        }

        public void setPic_single_price(String pic_single_price) {
            this.pic_single_price = pic_single_price;
        }

        public String getSingle_price() {
            return single_price;
        }

        public void setSingle_price(String single_price) {
            this.single_price = single_price;
        }

        public String getDuplex_price() {
            return duplex_price;
        }

        public void setDuplex_price(String duplex_price) {
            this.duplex_price = duplex_price;
        }
    }

    /**
     * One entry per file, identified by file_id, with list and promotion unit prices and payment
     * amounts plus the file's page total. Being a non-static inner class, a Price created outside
     * FilePrices needs an outer instance, as in prices.new Price().
     */
    public class Price {
        private int file_id;
        private String file_message;
        private int order_detail_id;
        private float promotion_unit_price;
        private float promotion_payment_amount;
        private float unit_price;
        /**
         * payment_amount is stored as given; it is not computed here from unit_price and
         * file_totalpage.
         */
        private float payment_amount;
        private int file_totalpage;

        public float getPayment_amount() {
            return payment_amount;
        }

        public void setPayment_amount(float payment_amount) {
            this.payment_amount = payment_amount;
        }

        public int getFile_id() {
            return file_id;
        }

        public void setFile_id(int file_id) {
            this.file_id = file_id;
        }

        public String getFile_message() {
            return file_message;
        }

        public void setFile_message(String file_message) {
            this.file_message = file_message;
        }

        public int getOrder_detail_id() {
            return order_detail_id;
        }

        public void setOrder_detail_id(int order_detail_id) {
            this.order_detail_id = order_detail_id;
        }

        public float getPromotion_unit_price() {
            return promotion_unit_price;
        }

        public void setPromotion_unit_price(float promotion_unit_price) {
            this.promotion_unit_price = promotion_unit_price;
        }

        public float getPromotion_payment_amount() {
            return promotion_payment_amount;
        }

        public void setPromotion_payment_amount(float promotion_payment_amount) {
            this.promotion_payment_amount = promotion_payment_amount;
        }

        public float getUnit_price() {
            return unit_price;
        }

        public void setUnit_price(float unit_price) {
            this.unit_price = unit_price;
        }

        public int getFile_totalpage() {
            return file_totalpage;
        }

        public void setFile_totalpage(int file_totalpage) {
            this.file_totalpage = file_totalpage;
        }
    }
}
