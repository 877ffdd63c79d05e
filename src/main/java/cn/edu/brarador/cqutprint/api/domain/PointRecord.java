/*
 * Holds one page of history: a total discount and the list of Record entries, each a plain holder
 * with getter and setter pairs. The list is stored and returned as the same reference.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

/**
 * One page of the fish-roe (points) history and the total discount the points have given.
 */
public class PointRecord {
    /**
     * A double, so the total may carry floating-point rounding; format it before showing it as
     * money.
     */
    private double discount_amount;
    private List<Record> list;

    public double getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(double discount_amount) {
        this.discount_amount = discount_amount;
    }

    public List<Record> getList() {
        return list;
    }

    public void setList(List<Record> list) {
        this.list = list;
    }

    /**
     * One change of the points balance.
     */
    public static class Record {
        /**
         * The change is an int, able to hold negative as well as positive amounts.
         */
        private int altervalue;
        private String alter_type_name;
        /**
         * Time and order number stay text; nothing here parses them.
         */
        private String altertime;
        private String order_number;

        public int getAltervalue() {
            return altervalue;
        }

        public void setAltervalue(int altervalue) {
            this.altervalue = altervalue;
        }

        public String getAlter_type_name() {
            return alter_type_name;
        }

        public void setAlter_type_name(String alter_type_name) {
            this.alter_type_name = alter_type_name;
        }

        public String getAltertime() {
            return altertime;
        }

        public void setAltertime(String altertime) {
            this.altertime = altertime;
        }

        public String getOrder_number() {
            return order_number;
        }

        public void setOrder_number(String order_number) {
            this.order_number = order_number;
        }
    }
}
