/*
 * Stand-in for the campus print service (the app's server, which can't be had): a failure answered in
 * the service's envelope (result 0, the code and the message).
 */
package standin.printservice;

public class ApiError extends RuntimeException {
    /** The code HttpRespFunc treats as "login expired" (ApiConstants.Auth_failed). */
    public static final int AUTH_FAILED = 10002;
    /** The code the login screen treats as "new user: choose a school" (ApiConstants.login_failed_code). */
    public static final int NEW_USER = 10003;
    /** The failure code HttpRespFunc turns into a null body instead of an error. */
    public static final int NOTHING = 70022;
    public static final int BAD_REQUEST = 10001;
    public static final int NOT_FOUND = 10004;
    public static final int WRONG_CODE = 10005;
    public static final int CODE_EXPIRED = 10006;

    public final int code;
    public final Object body;

    public ApiError(int code, String message) {
        this(code, message, null);
    }

    public ApiError(int code, String message, Object body) {
        super(message);
        this.code = code;
        this.body = body;
    }

    public static ApiError auth() {
        return new ApiError(AUTH_FAILED, "登录已过期，请重新登录");
    }
}
