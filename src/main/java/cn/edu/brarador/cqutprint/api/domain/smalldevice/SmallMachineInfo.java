/*
 * Describes one printing machine as plain values: top-level name, address, status, capabilities,
 * remaining ink and paper, printed page count, distance and coordinates, plus two nested lists.
 * PaperCountBean gives machine-level name and number pairs, while each PrinterStatusDetailBean
 * describes one printer with its own status, capabilities, type and its own list of
 * PrintPaperCountBean pairs. Only the constructor sets values itself; everything else arrives
 * through setters, and nothing here checks that the levels agree.
 */
package cn.edu.brarador.cqutprint.api.domain.smalldevice;

import java.util.List;

public class SmallMachineInfo {
    private String machine_friendlyname;
    private String printer_function;//打印支持功能
    private String support_printer_function;//打印支持尺寸
    /**
     * Ink remaining is kept as free text, unlike the int paper count below, and this class never
     * parses it.
     */
    private String ink_remain;
    private String address;
    private int papers_remain;
    private int print_pages;
    /**
     * Values other than 0 are not interpreted by this class.
     */
    private int support_color;//是否支持彩色 0不支持
    private int distance;//距离
    /**
     * The status name and the status id in machine_status_type_id are separate fields; setting one
     * never updates the other.
     */
    private String machine_status_type_name;//状态
    private int machine_id;
    private int machine_status_type_id;//状态值
    /**
     * Coordinates default to 0.0 when never set, which is also a valid position, so an unset
     * location cannot be told apart from one at 0,0.
     */
    private double longitude;
    private double latitude;
    /**
     * Null until setPaper_count is called; the constructor creates no list, so callers iterating
     * it must check for null first.
     */
    private List<PaperCountBean> paper_count;

    public int getPapers_remain() {
        return papers_remain;
    }

    public void setPapers_remain(int papers_remain) {
        this.papers_remain = papers_remain;
    }

    /**
     * Declared among the accessors but behaves like the other fields: null until set, with the
     * given list stored by reference.
     */
    private List<PrinterStatusDetailBean> printer_status_detail;
    public String getInk_remain() {
        return ink_remain;
    }

    public void setInk_remain(String ink_remain) {
        this.ink_remain = ink_remain;
    }

    public String getMachine_friendlyname() {
        return machine_friendlyname;
    }

    public void setMachine_friendlyname(String machine_friendlyname) {
        this.machine_friendlyname = machine_friendlyname;
    }

    public String getPrinter_function() {
        return printer_function;
    }

    public void setPrinter_function(String printer_function) {
        this.printer_function = printer_function;
    }

    public int getPrint_pages() {
        return print_pages;
    }

    public void setPrint_pages(int print_pages) {
        this.print_pages = print_pages;
    }

    public int getSupport_color() {
        return support_color;
    }

    public void setSupport_color(int support_color) {
        this.support_color = support_color;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getMachine_status_type_name() {
        return machine_status_type_name;
    }

    public void setMachine_status_type_name(String machine_status_type_name) {
        this.machine_status_type_name = machine_status_type_name;
    }

    public int getMachine_id() {
        return machine_id;
    }

    public void setMachine_id(int machine_id) {
        this.machine_id = machine_id;
    }

    public String getSupport_printer_function() {
        return support_printer_function;
    }

    public void setSupport_printer_function(String support_printer_function) {
        this.support_printer_function = support_printer_function;
    }

    /**
     * Zeroing the two counts repeats Java's int default; the real effect is the placeholder
     * address, so getAddress returns non-null unless setAddress(null) is called. Other strings
     * start null, other ints 0, coordinates 0.0.
     */
    public SmallMachineInfo() {
        this.papers_remain = 0;
        this.print_pages = 0;
        this.address = "未命名";
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMachine_status_type_id() {
        return machine_status_type_id;
    }

    public void setMachine_status_type_id(int machine_status_type_id) {
        this.machine_status_type_id = machine_status_type_id;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public List<PrinterStatusDetailBean> getPrinter_status_detail() {
        return printer_status_detail;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getPrinter_status_detail.
     */
    public void setPrinter_status_detail(List<PrinterStatusDetailBean> printer_status_detail) {
        this.printer_status_detail = printer_status_detail;
    }

    public List<PaperCountBean> getPaper_count() {
        return paper_count;
    }

    public void setPaper_count(List<PaperCountBean> paper_count) {
        this.paper_count = paper_count;
    }


    /**
     * Machine-level name and count pair; it has the same shape as PrintPaperCountBean but is a
     * distinct type, so a list of one cannot be assigned where the other is expected.
     */
    public static class PaperCountBean {
        private String name;
        private int number;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Per-printer detail whose field names repeat machine-level ones such as support_color and
     * machine_status_type_id; the two levels are independent, so a machine value says nothing
     * certain about any single printer here.
     */
    public static class PrinterStatusDetailBean {
        private String printer_model_name;
        private int machine_status_type_id;
        private String printer_function;
        private int support_color;
        private String support_printer_function;
        /**
         * An int code whose meaning is not interpreted anywhere in this class.
         */
        private int type;
        /**
         * Null until set, like the machine-level lists.
         */
        private List<PrintPaperCountBean> print_paper_count;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getSupport_printer_function() {
            return support_printer_function;
        }

        public void setSupport_printer_function(String support_printer_function) {
            this.support_printer_function = support_printer_function;
        }

        public String getPrinter_model_name() {
            return printer_model_name;
        }

        public void setPrinter_model_name(String printer_model_name) {
            this.printer_model_name = printer_model_name;
        }

        public String getPrinter_function() {
            return printer_function;
        }

        public void setPrinter_function(String printer_function) {
            this.printer_function = printer_function;
        }

        public int getMachine_status_type_id() {
            return machine_status_type_id;
        }

        public void setMachine_status_type_id(int machine_status_type_id) {
            this.machine_status_type_id = machine_status_type_id;
        }

        public int getSupport_color() {
            return support_color;
        }

        public void setSupport_color(int support_color) {
            this.support_color = support_color;
        }

        public List<PrintPaperCountBean> getPrint_paper_count() {
            return print_paper_count;
        }

        public void setPrint_paper_count(List<PrintPaperCountBean> print_paper_count) {
            this.print_paper_count = print_paper_count;
        }

        /**
         * Per-printer name and count pair, nested two levels deep as
         * SmallMachineInfo.PrinterStatusDetailBean.PrintPaperCountBean.
         */
        public static class PrintPaperCountBean {
            private String name;
            private int number;

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

}
