/*
 * Describes one menu entry with a numeric code, a display name, an image resource id, an enabled
 * flag and a number, each exposed through a getter and setter with no checks or derived values.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * 菜单信息
 *
 */

public class MenuInfo {
    /**
     * id
     */
    private int frontend_menu_code;
    /**
     * 名称
     */
    private String frontend_menu_name;
    /**
     * 图片id
     */
    private int imageResid;
    /**
     * No constructor sets these, so enable starts false and number starts 0 until their setters
     * are called.
     */
    private boolean enable;
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getFrontend_menu_code() {
        return frontend_menu_code;
    }

    public void setFrontend_menu_code(int frontend_menu_code) {
        this.frontend_menu_code = frontend_menu_code;
    }

    public String getFrontend_menu_name() {
        return frontend_menu_name;
    }

    public void setFrontend_menu_name(String frontend_menu_name) {
        this.frontend_menu_name = frontend_menu_name;
    }

    public int getImageResid() {
        return imageResid;
    }

    public void setImageResid(int imageResid) {
        this.imageResid = imageResid;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
