/*
 * Holds seventeen string settings for uploads to a storage service: key and token values, an
 * expiry, two upload directories, an endpoint, a bucket and nine callback addresses. It is a plain
 * holder. Each field has a getter and a setter that read or replace it with no checks, and
 * toString prints every field. Nothing here validates, parses or compares the values, including
 * Expiration, which stays a string.
 */
package cn.edu.brarador.cqutprint.api.domain.oss;

/**
 * Has no explicit constructor, so the default one leaves every field null until a setter or other
 * code fills it.
 */
public class Credentials {
    /**
     * Field names such as Expiration and AccessKeyId keep their capitalized spelling, and the
     * accessor names follow it, for example getExpiration and setAccessKeyId, so renaming a field
     * means renaming its accessors too.
     */
    private String Expiration;
    private String AccessKeyId;
    private String SecurityToken;
    private String oss_upload_directory;
    private String paper_check_oss_upload_directory;
    private String end_point;
    private String bucket;
    private String AccessKeySecret;

    /**
     * Nine callback address fields, one per upload kind named in the field; each is an independent
     * string, and none is derived from another or from end_point.
     */
    private String oss_callback_url_uploadheadportrait;
    private String oss_callback_url_picture;
    private String oss_callback_url_toprintorder;
    private String oss_callback_url_idcard;
    private String oss_callback_url_uploadsharefile;
    private String oss_callback_url_crop_image;
    private String oss_callback_url_online_crop_image;
    private String oss_callback_url_online_registration;
    private String oss_callback_url_online_registration_online;

    public String getOss_callback_url_crop_image() {
        return oss_callback_url_crop_image;
    }

    public void setOss_callback_url_crop_image(String oss_callback_url_crop_image) {
        this.oss_callback_url_crop_image = oss_callback_url_crop_image;
    }

    public String getOss_callback_url_online_crop_image() {
        return oss_callback_url_online_crop_image;
    }

    public void setOss_callback_url_online_crop_image(String oss_callback_url_online_crop_image) {
        this.oss_callback_url_online_crop_image = oss_callback_url_online_crop_image;
    }

    public String getOss_callback_url_online_registration() {
        return oss_callback_url_online_registration;
    }

    public void setOss_callback_url_online_registration(String oss_callback_url_online_registration) {
        this.oss_callback_url_online_registration = oss_callback_url_online_registration;
    }

    public String getOss_callback_url_online_registration_online() {
        return oss_callback_url_online_registration_online;
    }

    public void setOss_callback_url_online_registration_online(String oss_callback_url_online_registration_online) {
        this.oss_callback_url_online_registration_online = oss_callback_url_online_registration_online;
    }

    public String getOss_callback_url_uploadsharefile() {
        return oss_callback_url_uploadsharefile;
    }

    public void setOss_callback_url_uploadsharefile(String oss_callback_url_uploadsharefile) {
        this.oss_callback_url_uploadsharefile = oss_callback_url_uploadsharefile;
    }

    /**
     * Returned as stored; no conversion to a time value happens here, so callers comparing expiry
     * must parse it themselves.
     */
    public String getExpiration() {
        return Expiration;
    }

    /**
     * The parameter shares the field's name, so the this. prefix is what makes the assignment
     * reach the field rather than the parameter.
     */
    public void setExpiration(String Expiration) {
        this.Expiration = Expiration;
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String AccessKeyId) {
        this.AccessKeyId = AccessKeyId;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String SecurityToken) {
        this.SecurityToken = SecurityToken;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String AccessKeySecret) {
        this.AccessKeySecret = AccessKeySecret;
    }

    public String getOss_upload_directory() {
        return oss_upload_directory;
    }

    public void setOss_upload_directory(String oss_upload_directory) {
        this.oss_upload_directory = oss_upload_directory;
    }

    /**
     * end_point and bucket are separate strings; this class never joins them into one address.
     */
    public String getEnd_point() {
        return end_point;
    }

    public void setEnd_point(String end_point) {
        this.end_point = end_point;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getOss_callback_url_uploadheadportrait() {
        return oss_callback_url_uploadheadportrait;
    }

    public void setOss_callback_url_uploadheadportrait(String oss_callback_url_uploadheadportrait) {
        this.oss_callback_url_uploadheadportrait = oss_callback_url_uploadheadportrait;
    }

    public String getOss_callback_url_picture() {
        return oss_callback_url_picture;
    }

    public void setOss_callback_url_picture(String oss_callback_url_picture) {
        this.oss_callback_url_picture = oss_callback_url_picture;
    }

    public String getOss_callback_url_toprintorder() {
        return oss_callback_url_toprintorder;
    }

    public void setOss_callback_url_toprintorder(String oss_callback_url_toprintorder) {
        this.oss_callback_url_toprintorder = oss_callback_url_toprintorder;
    }

    public String getOss_callback_url_idcard() {
        return oss_callback_url_idcard;
    }

    public void setOss_callback_url_idcard(String oss_callback_url_idcard) {
        this.oss_callback_url_idcard = oss_callback_url_idcard;
    }

    /**
     * Returns the second upload directory, kept apart from oss_upload_directory; neither getter
     * falls back to the other when one is null.
     */
    public String getPaper_check_oss_upload_directory() {
        return paper_check_oss_upload_directory;
    }

    public void setPaper_check_oss_upload_directory(String paper_check_oss_upload_directory) {
        this.paper_check_oss_upload_directory = paper_check_oss_upload_directory;
    }

    /**
     * Builds the text by concatenating every field in declaration order, each in single quotes; a
     * null field prints as the word null, so an unset Expiration shows as Expiration='null'.
     */
    @Override
    public String toString() {
        // The + chain is one expression, so a field added to the class needs a matching segment
        // here or it is left out of the output.
        return "Credentials{" +
                "Expiration='" + Expiration + '\'' +
                ", AccessKeyId='" + AccessKeyId + '\'' +
                ", SecurityToken='" + SecurityToken + '\'' +
                ", oss_upload_directory='" + oss_upload_directory + '\'' +
                ", paper_check_oss_upload_directory='" + paper_check_oss_upload_directory + '\'' +
                ", end_point='" + end_point + '\'' +
                ", bucket='" + bucket + '\'' +
                ", AccessKeySecret='" + AccessKeySecret + '\'' +
                ", oss_callback_url_uploadheadportrait='" + oss_callback_url_uploadheadportrait + '\'' +
                ", oss_callback_url_picture='" + oss_callback_url_picture + '\'' +
                ", oss_callback_url_toprintorder='" + oss_callback_url_toprintorder + '\'' +
                ", oss_callback_url_idcard='" + oss_callback_url_idcard + '\'' +
                ", oss_callback_url_uploadsharefile='" + oss_callback_url_uploadsharefile + '\'' +
                ", oss_callback_url_crop_image='" + oss_callback_url_crop_image + '\'' +
                ", oss_callback_url_online_crop_image='" + oss_callback_url_online_crop_image + '\'' +
                ", oss_callback_url_online_registration='" + oss_callback_url_online_registration + '\'' +
                ", oss_callback_url_online_registration_online='" + oss_callback_url_online_registration_online + '\'' +
                '}';
    }
}
