/*
 * Plain request body with one getter and one setter per field and no checks. Both values are
 * Strings, so a phone number or code with leading zeros keeps them.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

/**
 * Body of common/sms: the phone and the code to check.
 */
public class RegisterVertifyCode {
    private String cellphone;
    private String verificationcode;

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getVerificationcode() {
        return verificationcode;
    }

    public void setVerificationcode(String verificationcode) {
        this.verificationcode = verificationcode;
    }
}
