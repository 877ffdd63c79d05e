package cn.edu.brarador.cqutprint.utils.alipay;

/**
 * Reads the status out of the Alipay SDK's answer text, which looks like
 * "resultStatus={9000};memo={...};result={...}". Without a status part it stays null.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        String key = "resultStatus={";
        int start = rawResult.indexOf(key);
        if (start >= 0) {
            int end = rawResult.indexOf('}', start + key.length());
            if (end > 0) {
                resultStatus = rawResult.substring(start + key.length(), end);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
