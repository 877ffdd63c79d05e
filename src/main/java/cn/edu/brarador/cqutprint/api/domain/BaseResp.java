package cn.edu.brarador.cqutprint.api.domain;

/**
 * The envelope of every print-service answer: result is ApiConstants.SUCCESS (1) when the call
 * worked, code tells why it did not (e.g. ApiConstants.Auth_failed), message is the server's text
 * and body the payload.
 */
public class BaseResp<T> {
    private int result;
    private int code;
    private String message;
    private T body;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "BaseResp{result=" + result + ", code=" + code + ", message='" + message + "', body=" + body + "}";
    }
}
