/*
 * Request body built by the to-print screen to submit print jobs. The outer object carries
 * order-wide choices such as binding, delivery, school, promotions, coupon and card, plus two
 * separate lists of PrintFileBean, files and filelist, each set and read independently.
 * PrintFileBean holds per-file settings such as copies, page scope, duplex, colour and paper. In
 * both classes, setting print_service_type_code also copies the same value into print_service_id,
 * so the two fields stay equal through the shown setters.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

import cn.edu.brarador.cqutprint.api.config.ApiConstants;

import java.util.List;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.ToPrintListFileBean.java
 * @描述 待打印界面提交数据的bean类
 */
public class ToPrintListFileBean {
    /**
     * Defaults to ApiConstants.front_chanel at construction, so a body sent without calling the
     * setter still carries that channel. Calling the setter with null replaces the default.
     */
    private String front_channel_name = ApiConstants.front_chanel;
    private String request_data_type;
    private int binding_mode_id;
    private int delivery_mode_id;
    private int school_id;
    /**
     * promotion_id holds one int and promotion_ids holds a string. The two are separate, and
     * setting one leaves the other unchanged.
     */
    private int promotion_id;
    private String promotion_ids;
    private int print_service_type_code;
    private int print_service_id;
    /**
     * These int ids and flags default to 0 when never set, since primitives cannot be null.
     */
    private int coupon_code_id;
    private int user_card_id;
    private int use_card_flg;
    /**
     * files and filelist are independent lists of the same element type. Neither setter touches
     * the other list, and each stays null until set.
     */
    private List<PrintFileBean> files;
    private List<PrintFileBean> filelist;

    public int getCoupon_code_id() {
        return coupon_code_id;
    }

    public void setCoupon_code_id(int coupon_code_id) {
        this.coupon_code_id = coupon_code_id;
    }

    public int getUser_card_id() {
        return user_card_id;
    }

    public void setUser_card_id(int user_card_id) {
        this.user_card_id = user_card_id;
    }

    public int getUse_card_flg() {
        return use_card_flg;
    }

    public void setUse_card_flg(int use_card_flg) {
        this.use_card_flg = use_card_flg;
    }

    /**
     * Returns print_service_type_code, which setPrint_service_type_code keeps equal to
     * print_service_id.
     */
    public int getPrint_service_id() {
        return print_service_type_code;
    }

    public String getFront_channel_name() {
        return front_channel_name;
    }

    public void setFront_channel_name(String front_channel_name) {
        this.front_channel_name = front_channel_name;
    }

    public List<PrintFileBean> getFilelist() {
        return filelist;
    }

    public void setFilelist(List<PrintFileBean> filelist) {
        this.filelist = filelist;
    }

    public String getRequest_data_type() {
        return request_data_type;
    }

    public void setRequest_data_type(String request_data_type) {
        this.request_data_type = request_data_type;
    }

    public int getBinding_mode_id() {
        return binding_mode_id;
    }

    public void setBinding_mode_id(int binding_mode_id) {
        this.binding_mode_id = binding_mode_id;
    }

    public int getDelivery_mode_id() {
        return delivery_mode_id;
    }

    public void setDelivery_mode_id(int delivery_mode_id) {
        this.delivery_mode_id = delivery_mode_id;
    }

    public String getPromotion_ids() {
        return promotion_ids;
    }

    public void setPromotion_ids(String promotion_ids) {
        this.promotion_ids = promotion_ids;
    }

    public int getPrint_service_type_code() {
        return print_service_type_code;
    }

    /**
     * Writes the same value to print_service_type_code and print_service_id. No other setter
     * writes print_service_id, so this is its only writer; for example, passing 5 leaves both
     * fields at 5.
     */
    public void setPrint_service_type_code(int print_service_type_code) {
        this.print_service_type_code = print_service_type_code;
        this.print_service_id = print_service_type_code;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public List<PrintFileBean> getFiles() {
        return files;
    }

    public void setFiles(List<PrintFileBean> files) {
        this.files = files;
    }

    public int getPromotion_id() {
        return promotion_id;
    }

    public void setPromotion_id(int promotion_id) {
        this.promotion_id = promotion_id;
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing ToPrintListFileBean,
     * created as outer.new PrintFileBean(), and keeps a reference to it.
     */
    public class PrintFileBean {
        private int file_id;
        /**
         * Integer fields here default to 0 and string fields to null until their setters run. No
         * setter checks ranges or formats.
         */
        private int pages2page;
        private int pre_queue_detail_id;
        private int print_type;
        private int print_service_type_code;
        private int print_service_id;
        private String colorful_scope;
        private String scaling_rules;
        private String paper_type;
        private String scope;
        private String file_type;
        private int total_page;

        public int getTotal_page() {
            return total_page;
        }

        public void setTotal_page(int total_page) {
            this.total_page = total_page;
        }

        public String getFile_type() {
            return file_type;
        }

        public void setFile_type(String file_type) {
            this.file_type = file_type;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        /**
         * copies, isduplexpage and iscolorful are plain ints with no limits in this code, so 0 or
         * negative values pass through unchanged.
         */
        private int copies;
        private int isduplexpage;
        private int iscolorful;

        public int getCopies() {
            return copies;
        }

        public void setCopies(int copies) {
            this.copies = copies;
        }

        public int getIsduplexpage() {
            return isduplexpage;
        }

        public void setIsduplexpage(int isduplexpage) {
            this.isduplexpage = isduplexpage;
        }

        public int getIscolorful() {
            return iscolorful;
        }

        public void setIscolorful(int iscolorful) {
            this.iscolorful = iscolorful;
        }

        /**
         * This field is only readable here. It changes only through setPrint_service_type_code,
         * which keeps it equal to print_service_type_code.
         */
        public int getPrint_service_id() {
            return print_service_id;
        }

        /**
         * Compile-time int constants 1, 2 and 3. A non-static inner class may declare them because
         * they are static final with constant values.
         */
        public static final int normal_file = 1;
        public static final int idcard = 2;
        public static final int image = 3;
        public String getPaper_type() {
            return paper_type;
        }

        public void setPaper_type(String paper_type) {
            this.paper_type = paper_type;
        }

        public int getFile_id() {
            return file_id;
        }

        public void setFile_id(int file_id) {
            this.file_id = file_id;
        }

        public int getPages2page() {
            return pages2page;
        }

        public void setPages2page(int pages2page) {
            this.pages2page = pages2page;
        }

        public int getPre_queue_detail_id() {
            return pre_queue_detail_id;
        }

        public void setPre_queue_detail_id(int pre_queue_detail_id) {
            this.pre_queue_detail_id = pre_queue_detail_id;
        }

        public int getPrint_type() {
            return print_type;
        }

        public void setPrint_type(int print_type) {
            this.print_type = print_type;
        }

        public int getPrint_service_type_code() {
            return print_service_type_code;
        }

        /**
         * Also sets print_service_id to the same value, mirroring the outer class, so a file's two
         * service fields match after this call.
         */
        public void setPrint_service_type_code(int print_service_type_code) {
            this.print_service_type_code = print_service_type_code;
            this.print_service_id = print_service_type_code;
        }

        public String getColorful_scope() {
            return colorful_scope;
        }

        public void setColorful_scope(String colorful_scope) {
            this.colorful_scope = colorful_scope;
        }

        public String getScaling_rules() {
            return scaling_rules;
        }

        public void setScaling_rules(String scaling_rules) {
            this.scaling_rules = scaling_rules;
        }
    }
}
