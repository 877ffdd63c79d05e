/*
 * Holds three contact strings: a cellphone number, a QQ group and a QQ group QR code value; there
 * is no constructor logic, so any value never set stays null.
 */
package cn.edu.brarador.cqutprint.api.domain.smalldevice;

public class SmallDeviceContactInfo {
    private String cellphone;
    private String qq_group_qrcode;
    private String qq_group;

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getQq_group_qrcode() {
        return qq_group_qrcode;
    }

    public void setQq_group_qrcode(String qq_group_qrcode) {
        this.qq_group_qrcode = qq_group_qrcode;
    }

    public String getQq_group() {
        return qq_group;
    }

    public void setQq_group(String qq_group) {
        this.qq_group = qq_group;
    }
}
