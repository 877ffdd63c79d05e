/*
 * Stand-in for the campus print service (the app's server, which can't be had): an answer. JSON answers
 * use the service's envelope {"result", "code", "message", "body"} that BaseResp and HttpRespFunc read:
 * result 1 is success; a failure has result 0 and its code (10002 = login expired).
 */
package standin.printservice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Reply {
    public static final int SUCCESS_CODE = 200;
    /** Let the next handler registered for the same method and path answer. */
    public static final Reply PASS = new Reply(0, null, null);

    public final int status;
    public final String contentType;
    public final byte[] bytes;
    public final List<String[]> headers = new ArrayList<>();

    private Reply(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static Reply ok(Object body) {
        return ok(body, "成功");
    }

    public static Reply ok(Object body, String message) {
        return envelope(1, SUCCESS_CODE, message, body);
    }

    public static Reply fail(int code, String message) {
        return envelope(0, code, message, null);
    }

    public static Reply fail(int code, String message, Object body) {
        return envelope(0, code, message, body);
    }

    public static Reply authFailed() {
        ApiError e = ApiError.auth();
        return fail(e.code, e.getMessage());
    }

    public static Reply envelope(int result, int code, String message, Object body) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("code", code);
        m.put("message", message);
        m.put("body", body);
        return json(200, m);
    }

    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8",
                Json.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply raw(int status, String contentType, byte[] bytes) {
        return new Reply(status, contentType, bytes);
    }

    /** Adds a response header, e.g. header("Set-Cookie", "..."). */
    public Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }
}
