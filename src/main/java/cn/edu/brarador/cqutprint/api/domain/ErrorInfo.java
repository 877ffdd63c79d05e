/*
 * Groups printer fault choices by position. Each instance names one fault position and holds a
 * list of FaultListBean entries, each a fault id and a fault name. Both levels carry their own
 * selected flag, so a caller can mark a position and individual faults independently.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

public class ErrorInfo {


    /**
     * fault_position_name : 纸盒
     * fault_position_id : 1
     * fault_list : [{"fault_id":1,"fault_name":"卡纸"},{"fault_id":2,"fault_name":"打印错误"},{"fault_id":3,"fault_name":"多打"},{"fault_id":4,"fault_name":"少打"}]
     */

    private String fault_position_name;
    private int fault_position_id;
    private List<FaultListBean> fault_list;
    /**
     * selected is absent from the sample above. It starts false, and no code here keeps it in step
     * with the entries' own flags.
     */
    private boolean selected;

    public String getFault_position_name() {
        return fault_position_name;
    }

    public void setFault_position_name(String fault_position_name) {
        this.fault_position_name = fault_position_name;
    }

    public int getFault_position_id() {
        return fault_position_id;
    }

    public void setFault_position_id(int fault_position_id) {
        this.fault_position_id = fault_position_id;
    }

    public List<FaultListBean> getFault_list() {
        return fault_list;
    }

    public void setFault_list(List<FaultListBean> fault_list) {
        this.fault_list = fault_list;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * One selectable fault under a position. The id and name come from the sample structure above,
     * and selected is held alongside them.
     */
    public static class FaultListBean {
        /**
         * fault_id : 1
         * fault_name : 卡纸
         */
        private int fault_id;
        /**
         * This per-fault flag is independent of the enclosing ErrorInfo selected flag and starts
         * false.
         */
        private boolean selected;
        private String fault_name;

        public String getFault_name() {
            return fault_name;
        }

        public void setFault_name(String fault_name) {
            this.fault_name = fault_name;
        }

        public int getFault_id() {
            return fault_id;
        }

        public void setFault_id(int fault_id) {
            this.fault_id = fault_id;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public String toString() {
            // Builds a debug string of all three fields, with fault_name in single quotes. A null
            // name prints as the text null inside the quotes.
            return "FaultListBean{" +
                    "fault_id=" + fault_id +
                    ", selected=" + selected +
                    ", fault_name='" + fault_name + '\'' +
                    '}';
        }
    }
}
