/*
 * Holds one classification entry. It has a category's name, code, parent code and Android picture
 * address, plus a selected subject's name, code and parent code. Each field has a plain getter and
 * setter with no checks.
 */
package cn.edu.brarador.cqutprint.api.domain;

public class ClassifyInfo {


    /**
     * category_name : 基础资料
     * category_code : 1
     * father_code : 0
     * selected_subject_father_code : 6
     * selected_subject_name : 课表
     * selected_subject_code : 15900
     */

    private String category_name;
    /**
     * The codes are primitive ints, so a code never set reads as 0 rather than null. A caller
     * cannot tell an unset code from a real 0, such as the sample's father_code.
     */
    private int category_code;
    private int father_code;
    private int selected_subject_father_code;
    /**
     * This field is not covered by the sample above. Like the other String fields, it stays null
     * until a setter fills it.
     */
    private String category_pic_addr_android;
    private String selected_subject_name;
    private int selected_subject_code;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getCategory_code() {
        return category_code;
    }

    public void setCategory_code(int category_code) {
        this.category_code = category_code;
    }

    public int getFather_code() {
        return father_code;
    }

    public void setFather_code(int father_code) {
        this.father_code = father_code;
    }

    public int getSelected_subject_father_code() {
        return selected_subject_father_code;
    }

    public void setSelected_subject_father_code(int selected_subject_father_code) {
        this.selected_subject_father_code = selected_subject_father_code;
    }

    public String getCategory_pic_addr_android() {
        return category_pic_addr_android;
    }

    public void setCategory_pic_addr_android(String category_pic_addr_android) {
        this.category_pic_addr_android = category_pic_addr_android;
    }

    public String getSelected_subject_name() {
        return selected_subject_name;
    }

    public void setSelected_subject_name(String selected_subject_name) {
        this.selected_subject_name = selected_subject_name;
    }

    public int getSelected_subject_code() {
        return selected_subject_code;
    }

    public void setSelected_subject_code(int selected_subject_code) {
        this.selected_subject_code = selected_subject_code;
    }
}
