package cn.edu.brarador.cqutprint.api.domain;

/**
 * A province in the school picker. pinyin groups the list by first letter.
 */
public class Province {
    private int province_id;
    private String province_name;
    private String pinyin;

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * The index letter of the province: the first letter of its pinyin, as the list groups it.
     */
    public String getIndex() {
        return pinyin == null || pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
    }
}
