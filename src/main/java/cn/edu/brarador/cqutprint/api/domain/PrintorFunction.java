/*
 * Carries a printer's selectable options as three lists of id-and-name pairs: colour choices,
 * paper types and print types. Each list holds one of three nested bean classes that share the
 * same two fields. The outer class only stores and hands back those lists through plain getters
 * and setters, with no checks or defaults.
 */
package cn.edu.brarador.cqutprint.api.domain;

import java.util.List;

public class PrintorFunction {

    /**
     * Null until setColor is called; the getter returns this same list object, so changes a caller
     * makes to it are seen here too.
     */
    private List<ColorBean> color;

    /**
     * Like color, starts null and is shared by reference with whoever passes it in or reads it
     * back.
     */
    private List<PaperTypeBean> paper_type;

    private List<PrintTypeBean> print_type;

    public List<ColorBean> getColor() {
        return color;
    }

    public void setColor(List<ColorBean> color) {
        this.color = color;
    }

    public List<PaperTypeBean> getPaper_type() {
        return paper_type;
    }

    public void setPaper_type(List<PaperTypeBean> paper_type) {
        this.paper_type = paper_type;
    }

    public List<PrintTypeBean> getPrint_type() {
        return print_type;
    }

    public void setPrint_type(List<PrintTypeBean> print_type) {
        this.print_type = print_type;
    }

    /**
     * One colour option: a numeric id paired with a display name; the id is 0 and the name null
     * until set.
     */
    public static class ColorBean {
        private int printer_function_id;
        private String printer_function_name;

        public String getPrinter_function_name() {
            return printer_function_name;
        }

        public void setPrinter_function_name(String printer_function_name) {
            this.printer_function_name = printer_function_name;
        }

        public int getPrinter_function_id() {
            return printer_function_id;
        }

        public void setPrinter_function_id(int printer_function_id) {
            this.printer_function_id = printer_function_id;
        }
    }

    /**
     * Same id-and-name shape as ColorBean, but a separate type, so paper-type lists cannot be
     * mixed with the other two at compile time.
     */
    public static class PaperTypeBean {
        private int printer_function_id;
        private String printer_function_name;

        public String getPrinter_function_name() {
            return printer_function_name;
        }

        public void setPrinter_function_name(String printer_function_name) {
            this.printer_function_name = printer_function_name;
        }

        public int getPrinter_function_id() {
            return printer_function_id;
        }

        public void setPrinter_function_id(int printer_function_id) {
            this.printer_function_id = printer_function_id;
        }
    }

    /**
     * Print-type option, again an id and a name with the same defaults as the other two beans.
     */
    public static class PrintTypeBean {
        private int printer_function_id;
        private String printer_function_name;

        public String getPrinter_function_name() {
            return printer_function_name;
        }

        public void setPrinter_function_name(String printer_function_name) {
            this.printer_function_name = printer_function_name;
        }

        public int getPrinter_function_id() {
            return printer_function_id;
        }

        public void setPrinter_function_id(int printer_function_id) {
            this.printer_function_id = printer_function_id;
        }
    }
}
