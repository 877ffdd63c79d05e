/*
 * Holds one fault report: a machine id, free-text content, a list of picture path strings, the
 * school id and front channel name, and a list of FaultPositionBean entries. Each entry pairs one
 * fault position id with the fault ids chosen under it. As the sample shows, fault_position holds
 * one entry per position rather than one per fault, so faults 1 and 2 at position 1 share a single
 * entry.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

public class ErrorReportBean{


    /**
     * machine_id : 1
     * content : 无法启动打印机
     * oss_path : ["故障照片1.png","故障照片2.png"]
     * fault_position : [{"fault_position_id":1,"fault_id":[1,2]},{"fault_position_id":2,"fault_id":[3,4]}]
     */

    private String front_channel_name;
    private int machine_id;
    private String content;
    /**
     * oss_path holds plain strings such as the sample's file names. The class stores the list
     * reference as given, and does no checking of the entries.
     */
    private List<String> oss_path;
    private List<FaultPositionBean> fault_position;
    /**
     * school_id and front_channel_name are absent from the sample. If never set, they stay 0 and
     * null.
     */
    private int school_id;

    public String getFront_channel_name() {
        return front_channel_name;
    }

    public void setFront_channel_name(String front_channel_name) {
        this.front_channel_name = front_channel_name;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public int getMachine_id() {
        return machine_id;
    }

    public void setMachine_id(int machine_id) {
        this.machine_id = machine_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getOss_path() {
        return oss_path;
    }

    public void setOss_path(List<String> oss_path) {
        this.oss_path = oss_path;
    }

    public List<FaultPositionBean> getFault_position() {
        return fault_position;
    }

    public void setFault_position(List<FaultPositionBean> fault_position) {
        this.fault_position = fault_position;
    }

    /**
     * Pairs one fault position id with the list of fault ids reported under it.
     */
    public static class FaultPositionBean {
        /**
         * fault_position_id : 1
         * fault_id : [1,2]
         */

        private int fault_position_id;
        /**
         * fault_id is a list, so one position can carry several faults, as in the sample's [1,2].
         * An empty or null list is stored unchanged.
         */
        private List<Integer> fault_id;

        public int getFault_position_id() {
            return fault_position_id;
        }

        public void setFault_position_id(int fault_position_id) {
            this.fault_position_id = fault_position_id;
        }

        public List<Integer> getFault_id() {
            return fault_id;
        }

        public void setFault_id(List<Integer> fault_id) {
            this.fault_id = fault_id;
        }
    }
}
