/*
 * Stand-in for the Aliyun OSS file store the app uploads to (a cloud service that can't be had here):
 * an in-memory object store that speaks the part of the OSS HTTP API the served OSS Android SDK uses,
 * with path-style addresses (http://host:port/BUCKET/OBJECT-KEY, which is how the SDK addresses an
 * endpoint given as an IP address).
 *
 *  - issue() hands out temporary STS credentials (key id, secret, security token, expiry);
 *  - PUT stores an object: the request must be signed with such a credential (OSS signature V1:
 *    "Authorization: OSS <key id>:<base64 HMAC-SHA1 of the canonical string>", x-oss-security-token),
 *    answers ETag (the MD5) and x-oss-hash-crc64ecma (CRC-64/ECMA of the bytes, which the SDK may check);
 *  - an upload with x-oss-callback / x-oss-callback-var (base64 JSON) makes the upload callback: the
 *    callbackBody with ${object}, ${bucket}, ${size}, ${etag}, ${mimeType} and ${x:...} filled in is
 *    POSTed to callbackUrl (through the Callback given to handle()), and its answer becomes the PUT
 *    answer (200); a failed callback answers 203 with a CallbackFailed error, as OSS does;
 *  - GET and HEAD read an object (objects are public-read, as the app's download addresses are plain URLs).
 *
 * The print-service stand-in mounts it under its own address (PrintRoutes), so the SDK, the app's
 * download clients and the callbacks all reach one server.
 */
package standin.filestore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FileStore {

    /** A temporary credential handed out by issue(). */
    public static final class Credential {
        public final String accessKeyId, accessKeySecret, securityToken;
        public final long expiresAt;

        Credential(String accessKeyId, String accessKeySecret, String securityToken, long expiresAt) {
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            this.securityToken = securityToken;
            this.expiresAt = expiresAt;
        }

        /** The expiry as OSS/STS write it, e.g. 2026-01-01T08:00:00Z. */
        public String expiration() {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.format(new Date(expiresAt));
        }
    }

    /** A stored object. */
    public static final class StoredObject {
        public final String bucket, key, contentType, md5;
        public final byte[] bytes;
        public final long storedAt;

        StoredObject(String bucket, String key, String contentType, byte[] bytes, long storedAt) {
            this.bucket = bucket;
            this.key = key;
            this.contentType = contentType;
            this.bytes = bytes;
            this.storedAt = storedAt;
            this.md5 = md5Hex(bytes);
        }
    }

    /** An answer: status, headers, body. */
    public static final class Response {
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body == null ? new byte[0] : body;
            headers.put("Content-Type", contentType);
            headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT));
        }
    }

    /** Makes the upload callback: POSTs body to url; returns {status, answer} (status 0 when unreachable). */
    public interface Callback {
        Object[] post(String url, String contentType, byte[] body);
    }

    private final Map<String, StoredObject> objects = new LinkedHashMap<>();
    private final Map<String, Credential> credentials = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A new temporary credential valid for ttlMillis. */
    public synchronized Credential issue(long ttlMillis) {
        Credential c = new Credential("STS." + token(16), token(30), token(64), System.currentTimeMillis() + ttlMillis);
        credentials.put(c.accessKeyId, c);
        return c;
    }

    public synchronized StoredObject get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** The newest object with these bytes (by MD5, any case), or null. */
    public synchronized StoredObject byMd5(String md5) {
        StoredObject found = null;
        for (StoredObject o : objects.values()) {
            if (o.md5.equalsIgnoreCase(md5)) found = o;
        }
        return found;
    }

    /** Stores bytes directly (for objects the print service makes itself, e.g. a processed image). */
    public synchronized StoredObject put(String bucket, String key, String contentType, byte[] bytes) {
        StoredObject o = new StoredObject(bucket, key, contentType, bytes, System.currentTimeMillis());
        objects.put(bucket + "/" + key, o);
        return o;
    }

    public synchronized List<StoredObject> all() {
        return new ArrayList<>(objects.values());
    }

    /**
     * Answers one OSS request for bucket/key. headers have lower-case names; query is the raw query
     * string (sub-resources are not supported); callback makes upload callbacks.
     */
    public Response handle(String method, String bucket, String key, Map<String, String> headers, String query,
                           byte[] body, Callback callback) {
        if ("GET".equals(method) || "HEAD".equals(method)) {
            StoredObject o = get(bucket, key);
            if (o == null) return error(404, "NoSuchKey", "The specified key does not exist.");
            Response r = new Response(200, o.contentType, "HEAD".equals(method) ? new byte[0] : o.bytes);
            r.headers.put("ETag", "\"" + o.md5.toUpperCase(Locale.ROOT) + "\"");
            if ("HEAD".equals(method)) r.headers.put("Content-Length", String.valueOf(o.bytes.length));
            return r;
        }
        if (!"PUT".equals(method)) return error(405, "MethodNotAllowed", "The specified method is not allowed.");
        if (query != null && !query.isEmpty()) return error(400, "InvalidArgument", "Sub-resources are not supported.");
        String denied = checkSignature(method, bucket, key, headers);
        if (denied != null) return error(403, denied.startsWith("InvalidAccessKeyId") ? "InvalidAccessKeyId"
                : denied.startsWith("SecurityTokenExpired") ? "SecurityTokenExpired" : "SignatureDoesNotMatch", denied);
        String contentType = headers.getOrDefault("content-type", "application/octet-stream");
        StoredObject o = put(bucket, key, contentType, body == null ? new byte[0] : body);
        String etag = "\"" + o.md5.toUpperCase(Locale.ROOT) + "\"";
        String crc = Long.toUnsignedString(crc64(o.bytes));

        String cb = headers.get("x-oss-callback");
        if (cb == null || cb.isEmpty() || callbackUrlEmpty(cb)) {
            Response r = new Response(200, "application/xml", new byte[0]);
            r.headers.put("ETag", etag);
            r.headers.put("x-oss-hash-crc64ecma", crc);
            return r;
        }
        JsonObject params;
        JsonObject vars = new JsonObject();
        try {
            params = JsonParser.parseString(new String(Base64.getDecoder().decode(cb), StandardCharsets.UTF_8)).getAsJsonObject();
            String v = headers.get("x-oss-callback-var");
            if (v != null && !v.isEmpty()) {
                vars = JsonParser.parseString(new String(Base64.getDecoder().decode(v), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (RuntimeException e) {
            return error(400, "InvalidArgument", "The callback configuration is not json.");
        }
        String url = str(params, "callbackUrl");
        String bodyType = str(params, "callbackBodyType");
        if (bodyType.isEmpty()) bodyType = "application/x-www-form-urlencoded";
        boolean json = bodyType.contains("json");
        Map<String, String> values = new HashMap<>();
        values.put("object", key);
        values.put("bucket", bucket);
        values.put("size", String.valueOf(o.bytes.length));
        values.put("etag", o.md5.toUpperCase(Locale.ROOT));
        values.put("mimeType", contentType);
        for (Map.Entry<String, JsonElement> e : vars.entrySet()) {
            if (e.getKey().startsWith("x:")) values.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
        }
        String callbackBody = fill(str(params, "callbackBody"), values, json);
        Object[] answer = callback == null ? new Object[]{0, new byte[0]}
                : callback.post(url, bodyType, callbackBody.getBytes(StandardCharsets.UTF_8));
        int status = (Integer) answer[0];
        byte[] reply = (byte[]) answer[1];
        if (status != 200) {
            Response r = error(203, "CallbackFailed", "Error status : " + status + ".");
            r.headers.put("ETag", etag);
            return r;
        }
        Response r = new Response(200, "application/json", reply);
        r.headers.put("ETag", etag);
        r.headers.put("x-oss-hash-crc64ecma", crc);
        return r;
    }

    /** Fills ${name} in the callback body: JSON-quoted for a JSON body, URL-encoded otherwise. */
    static String fill(String template, Map<String, String> values, boolean json) {
        Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String v = values.get(m.group(1));
            if (v == null) v = "";
            String out;
            if (json) {
                out = new com.google.gson.JsonPrimitive(v).toString();
            } else {
                try {
                    out = java.net.URLEncoder.encode(v, "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    out = v;
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(out));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** null when the request is signed by a live credential, else the reason. */
    private synchronized String checkSignature(String method, String bucket, String key, Map<String, String> headers) {
        String auth = headers.get("authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return "SignatureDoesNotMatch: the request is not signed";
        }
        String id = auth.substring(4, auth.lastIndexOf(':')).trim();
        String signature = auth.substring(auth.lastIndexOf(':') + 1).trim();
        Credential c = credentials.get(id);
        if (c == null) return "InvalidAccessKeyId: the key id " + id + " does not exist";
        if (c.expiresAt < System.currentTimeMillis()) return "SecurityTokenExpired: the security token has expired";
        if (!c.securityToken.equals(headers.get("x-oss-security-token"))) {
            return "InvalidAccessKeyId: the security token does not belong to the key id";
        }
        StringBuilder s = new StringBuilder();
        s.append(method).append('\n');
        s.append(headers.getOrDefault("content-md5", "")).append('\n');
        s.append(headers.getOrDefault("content-type", "")).append('\n');
        s.append(headers.getOrDefault("date", "")).append('\n');
        TreeMap<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().startsWith("x-oss-")) oss.put(e.getKey(), e.getValue().trim());
        }
        for (Map.Entry<String, String> e : oss.entrySet()) s.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        s.append('/').append(bucket).append('/').append(key);
        String expected = hmacSha1(c.accessKeySecret, s.toString());
        return expected.equals(signature) ? null : "SignatureDoesNotMatch: the signature does not match";
    }

    private static Response error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message>\n  <RequestId>"
                + Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT) + "</RequestId>\n  <HostId>standin-oss</HostId>\n</Error>\n";
        return new Response(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String token(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    static String hmacSha1(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format(Locale.ROOT, "%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-64/ECMA-182 as OSS computes it (reflected, initial and final value all ones). */
    public static long crc64(byte[] bytes) {
        long crc = -1L;
        for (byte b : bytes) {
            crc ^= (b & 0xffL);
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }

    /** A callback whose callbackUrl is empty asks for none: the object is stored with a plain answer. */
    private static boolean callbackUrlEmpty(String cb) {
        try {
            JsonObject p = JsonParser.parseString(new String(Base64.getDecoder().decode(cb), StandardCharsets.UTF_8)).getAsJsonObject();
            return str(p, "callbackUrl").isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
