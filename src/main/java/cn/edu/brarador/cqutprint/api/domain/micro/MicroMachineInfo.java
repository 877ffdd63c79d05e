/*
 * Describes a print machine's status: a status code and name, machine and school ids, a contact
 * phone string, an administrator role name, a status type id, and a list of per-printer details of
 * the nested PrinterStatusDetailBean type. Both classes only store values through getters and
 * setters. toString prints the whole object, and the detail list goes through List.toString, which
 * calls toString on each element.
 */
package cn.edu.brarador.cqutprint.api.domain.micro;

import java.util.List;

public class MicroMachineInfo {
    private int status_code;
    private int machine_id;
    private String status_name;
    private int school_id;
    private String cellphone;
    private String administrator_role_name;
    private int machine_status_type_id;
    /**
     * Stays null until set, and the getter returns this same list rather than a copy.
     */
    private List<PrinterStatusDetailBean> printer_status_detail;

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public int getMachine_id() {
        return machine_id;
    }

    public void setMachine_id(int machine_id) {
        this.machine_id = machine_id;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getAdministrator_role_name() {
        return administrator_role_name;
    }

    public void setAdministrator_role_name(String administrator_role_name) {
        this.administrator_role_name = administrator_role_name;
    }

    public int getMachine_status_type_id() {
        return machine_status_type_id;
    }

    public void setMachine_status_type_id(int machine_status_type_id) {
        this.machine_status_type_id = machine_status_type_id;
    }

    public List<PrinterStatusDetailBean> getPrinter_status_detail() {
        return printer_status_detail;
    }

    public void setPrinter_status_detail(List<PrinterStatusDetailBean> printer_status_detail) {
        this.printer_status_detail = printer_status_detail;
    }

    /**
     * PrinterStatusDetailBean does not override toString, so each element prints as its class
     * name, an @ sign and a hash code in hex, not its fields. A null list prints as null.
     */
    @Override
    public String toString() {
        return "MicroMachineInfo{" +
                "status_code=" + status_code +
                ", machine_id=" + machine_id +
                ", status_name='" + status_name + '\'' +
                ", school_id=" + school_id +
                ", cellphone='" + cellphone + '\'' +
                ", administrator_role_name='" + administrator_role_name + '\'' +
                ", machine_status_type_id=" + machine_status_type_id +
                ", printer_status_detail=" + printer_status_detail +
                '}';
    }

    /**
     * A static nested class, so it can be created without an outer MicroMachineInfo. It holds one
     * printer's status code and name, a type, a model name, a black ink string, a status type id,
     * and two ints named A6 and A4.
     */
    public static class PrinterStatusDetailBean {
        private int status_code;
        private int type;
        private int A6;
        private String printer_model_name;
        private String status_name;
        /**
         * Ink amount kept as a string; nothing here turns it into a number.
         */
        private String ink_amount_black;
        private int A4;
        private int machine_status_type_id;

        public int getStatus_code() {
            return status_code;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getA6() {
            return A6;
        }

        /**
         * Java names are case-sensitive, so A6 is the field and a6 is the parameter; the
         * assignment reaches the field only because the two names differ in case.
         */
        public void setA6(int a6) {
            A6 = a6;
        }

        public String getPrinter_model_name() {
            return printer_model_name;
        }

        public void setPrinter_model_name(String printer_model_name) {
            this.printer_model_name = printer_model_name;
        }

        public String getStatus_name() {
            return status_name;
        }

        public void setStatus_name(String status_name) {
            this.status_name = status_name;
        }

        public String getInk_amount_black() {
            return ink_amount_black;
        }

        public void setInk_amount_black(String ink_amount_black) {
            this.ink_amount_black = ink_amount_black;
        }

        public int getA4() {
            return A4;
        }

        public void setA4(int a4) {
            // Same case-only split as setA6: A4 is the field and a4 is the parameter.
            A4 = a4;
        }

        public int getMachine_status_type_id() {
            return machine_status_type_id;
        }

        public void setMachine_status_type_id(int machine_status_type_id) {
            this.machine_status_type_id = machine_status_type_id;
        }
    }
}
