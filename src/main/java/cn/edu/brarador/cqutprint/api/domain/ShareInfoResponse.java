/*
 * Wraps a single VerificationCodeBean that carries a code string, share_id, expire_time string and
 * is_available int. Both classes have plain accessors and a toString, and the outer toString
 * embeds the nested one.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * 分享信息
 */
public class ShareInfoResponse {

    /**
     * Shares its name with the nested bean's own verification_code String, but this field holds
     * the whole nested object and may be null.
     */
    private VerificationCodeBean verification_code;

    public VerificationCodeBean getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(VerificationCodeBean verification_code) {
        this.verification_code = verification_code;
    }

    @Override
    public String toString() {
        // String concatenation calls the nested toString, giving
        // ShareInfoResponse{verification_code=VerificationCodeBean{...}}, or
        // verification_code=null when the field is unset.
        return "ShareInfoResponse{" +
                "verification_code=" + verification_code +
                '}';
    }

    public static class VerificationCodeBean {

        private String verification_code;
        private int share_id;
        /**
         * expire_time stays a raw String with no date parsing or expiry check here. is_available
         * is an int that this class gives no fixed meaning.
         */
        private String expire_time;
        private int is_available;

        public String getVerification_code() {
            return verification_code;
        }

        public void setVerification_code(String verification_code) {
            this.verification_code = verification_code;
        }

        public int getShare_id() {
            return share_id;
        }

        public void setShare_id(int share_id) {
            this.share_id = share_id;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }

        public int getIs_available() {
            return is_available;
        }

        public void setIs_available(int is_available) {
            this.is_available = is_available;
        }

        @Override
        public String toString() {
            // Quotes the two String fields but not the ints, so a null code prints as 'null'
            // inside quotes.
            return "VerificationCodeBean{" +
                    "verification_code='" + verification_code + '\'' +
                    ", share_id=" + share_id +
                    ", expire_time='" + expire_time + '\'' +
                    ", is_available=" + is_available +
                    '}';
        }

    }
}
