package cn.edu.brarador.cqutprint.api.domain.school;

/**
 * A school in the school picker and search. pinyin groups the list by first letter.
 */
public class School {
    private int school_id;
    private String school_name;
    private String pinyin;

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
