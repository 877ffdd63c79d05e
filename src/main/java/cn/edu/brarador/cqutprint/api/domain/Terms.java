/*
 * Plain bean for one terms entry, holding an image address, an int read value and an int id, with
 * a getter and setter per field and no logic.
 */
package cn.edu.brarador.cqutprint.api.domain;

public class Terms {
    private String terms_img_url;
    private int read;
    private int terms_id;

    public String getTerms_img_url() {
        return terms_img_url;
    }

    public void setTerms_img_url(String terms_img_url) {
        this.terms_img_url = terms_img_url;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getTerms_id() {
        return terms_id;
    }

    public void setTerms_id(int terms_id) {
        this.terms_id = terms_id;
    }
}
