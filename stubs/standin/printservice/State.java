/*
 * Stand-in for the campus print service (the app's server, which can't be had): the shared in-memory
 * state. Schools (which are the print stores), provinces, terminals, prices, menus, gifts, coupons, ads
 * and the first accounts come from data.json beside this file; accounts, sessions, SMS codes and what
 * the app changes live here. Other areas keep their own state in area(TheirClass.class) and their own
 * data in dataFile("their-name").
 * The server holds this object's lock while a handler runs, so handlers need no locking of their own.
 */
package standin.printservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class State {
    static final String RESOURCE_DIR = "standin/printservice/";

    private final JsonObject data;
    private final Map<String, JsonObject> dataFiles = new HashMap<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Long> smsPaths = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int nextCodeId = 1;
    private volatile String baseUrl = "";

    private static final class Session {
        final int userId;
        final long expiresAt;

        Session(int userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    /** An SMS code sent to a phone. */
    public static final class SmsCode {
        public final String code;
        public final String type;
        final long issuedAt;
        int attempts;

        SmsCode(String code, String type, long issuedAt) {
            this.code = code;
            this.type = type;
            this.issuedAt = issuedAt;
        }
    }

    State(JsonObject data) {
        this.data = data;
        for (JsonObject u : Json.objects(data, "users")) {
            User user = new User(Json.integer(u, "user_id", nextUserId), Json.str(u, "cellphone"),
                    now() - Json.integer(u, "registered_days_ago", 0) * 86400000L);
            user.nickname = Json.str(u, "nickname");
            user.name = Json.str(u, "name");
            user.sex = Json.str(u, "sex");
            user.birthday = Json.str(u, "birthday");
            user.email = Json.str(u, "email");
            user.schoolYear = Json.integer(u, "school_year", 0);
            user.graduationYear = Json.integer(u, "graduation_year", 0);
            user.majorName = Json.str(u, "major_name");
            user.schoolId = Json.integer(u, "school_id", 0);
            user.termsReadId = Json.integer(u, "terms_read_id", 0);
            user.points = Json.integer(u, "points", 0);
            users.put(user.id, user);
            nextUserId = Math.max(nextUserId, user.id + 1);
        }
    }

    // ------------------------------------------------------------------ data

    /** data.json as read. */
    public JsonObject data() {
        return data;
    }

    /** Another data file of this package, standin/printservice/NAME.json, read once. */
    public synchronized JsonObject dataFile(String name) {
        JsonObject o = dataFiles.get(name);
        if (o == null) {
            o = load(name + ".json");
            dataFiles.put(name, o);
        }
        return o;
    }

    /** Reads standin/printservice/NAME from the class path, else from ./stubs/standin/printservice/NAME. */
    static JsonObject load(String name) {
        String res = RESOURCE_DIR + name;
        try {
            InputStream in = State.class.getClassLoader().getResourceAsStream(res);
            if (in == null) {
                File f = new File("stubs", res);
                if (f.isFile()) in = new FileInputStream(f);
            }
            if (in == null) {
                throw new IllegalStateException("print-service stand-in: " + res
                        + " is neither on the class path nor under ./stubs/");
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement e = JsonParser.parseReader(r);
                return e.getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("print-service stand-in: cannot read " + res, e);
        }
    }

    /** One shared object per area (made with a (State) or no-argument constructor on first use). */
    public synchronized <T> T area(Class<T> type) {
        Object o = areas.get(type);
        if (o == null) {
            try {
                try {
                    o = type.getDeclaredConstructor(State.class).newInstance(this);
                } catch (NoSuchMethodException e) {
                    o = type.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make area state " + type.getName(), e);
            }
            areas.put(type, o);
        }
        return type.cast(o);
    }

    /** The stand-in's own address, e.g. http://127.0.0.1:41234 ("" before start). */
    public String baseUrl() {
        return baseUrl;
    }

    void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    // ------------------------------------------------------------------ users and sessions

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByPhone(String phone) {
        if (phone == null) return null;
        for (User u : users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    public synchronized User userByOpenid(String typeAndOpenid) {
        for (User u : users.values()) {
            if (u.openids.contains(typeAndOpenid)) return u;
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** A new account for the phone at the school. */
    public synchronized User register(String phone, int schoolId) {
        User u = new User(nextUserId++, phone, now());
        u.schoolId = schoolId;
        u.nickname = "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        users.put(u.id, u);
        return u;
    }

    /** Deletes the account and ends its sessions. */
    public synchronized void remove(User u) {
        users.remove(u.id);
        endSessions(u);
    }

    /** A new token for the user, valid for session_ttl_minutes (data.json). */
    public synchronized String openSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long ttl = Json.integer(data, "session_ttl_minutes", 43200) * 60000L;
        sessions.put(token, new Session(u.id, now() + ttl));
        return token;
    }

    /** The user of a live token; null for a missing, unknown or expired one. */
    public synchronized User userForToken(String token) {
        if (token == null) return null;
        Session s = sessions.get(token);
        if (s == null) return null;
        if (s.expiresAt <= now()) {
            sessions.remove(token);
            return null;
        }
        return users.get(s.userId);
    }

    /** Ends (expires) every session of the user: the next call with its token gets code 10002. */
    public synchronized void endSessions(User u) {
        Iterator<Map.Entry<String, Session>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().userId == u.id) it.remove();
        }
    }

    // ------------------------------------------------------------------ SMS

    /** A one-time path for requesting a code, "sms/code/NONCE" (three segments, as the app splits it). */
    public synchronized String issueSmsPath() {
        String nonce = Long.toString(Math.abs(random.nextLong()), 36);
        smsPaths.put(nonce, now());
        return "sms/code/" + nonce;
    }

    /** True once for a path nonce issued in the last two minutes. */
    public synchronized boolean takeSmsPath(String nonce) {
        Long at = smsPaths.remove(nonce);
        return at != null && now() - at < 120000L;
    }

    /** Generates a 4-digit code for the phone and "sends" it: it is printed on System.out. */
    public synchronized String issueSmsCode(String phone, String type, int smsType) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        smsCodes.put(phone, new SmsCode(code, type, now()));
        System.out.println("[print-service stand-in] SMS " + (smsType == 2 ? "voice " : "") + "code for "
                + phone + " (" + type + "): " + code);
        return code;
    }

    /** The code last sent to the phone, or null (for tests). */
    public synchronized String lastSmsCode(String phone) {
        SmsCode c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    /**
     * Checks a code without using it up; a wrong one counts against sms.max_attempts.
     * Throws ApiError (10006 none/expired, 10005 wrong).
     */
    public synchronized void checkSmsCode(String phone, String code) {
        SmsCode c = phone == null ? null : smsCodes.get(phone);
        JsonObject sms = Json.object(data, "sms");
        long ttl = Json.integer(sms, "ttl_seconds", 300) * 1000L;
        int max = Json.integer(sms, "max_attempts", 5);
        if (c == null || now() - c.issuedAt > ttl || c.attempts >= max) {
            throw new ApiError(ApiError.CODE_EXPIRED, "验证码已失效，请重新获取");
        }
        if (code == null || !code.trim().equals(c.code)) {
            c.attempts++;
            throw new ApiError(ApiError.WRONG_CODE, "验证码错误");
        }
    }

    /** Uses the phone's code up (after a successful login). */
    public synchronized void consumeSmsCode(String phone) {
        smsCodes.remove(phone);
    }

    // ------------------------------------------------------------------ schools (stores), provinces, menus, prices

    /** A school (= print store) of data.json, or null. */
    public JsonObject school(int id) {
        for (JsonObject s : Json.objects(data, "schools")) {
            if (Json.integer(s, "school_id", -1) == id) return s;
        }
        return null;
    }

    public List<JsonObject> schools() {
        return Json.objects(data, "schools");
    }

    public JsonObject province(int id) {
        for (JsonObject p : Json.objects(data, "provinces")) {
            if (Json.integer(p, "province_id", -1) == id) return p;
        }
        return null;
    }

    public List<JsonObject> provinces() {
        return Json.objects(data, "provinces");
    }

    /** The school's function items (MenuItem shape), in the order of data.json's menus. */
    public List<Map<String, Object>> menusFor(int schoolId) {
        JsonObject school = school(schoolId);
        List<String> keys = Json.strings(school, "menus");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject m : Json.objects(data, "menus")) {
            if (keys.contains(Json.str(m, "name_key"))) {
                out.add(Json.obj(
                        "frontend_menu_config_id", Json.integer(m, "frontend_menu_config_id", 0),
                        "name", Json.str(m, "name"),
                        "name_key", Json.str(m, "name_key"),
                        "menu_desc", Json.str(m, "menu_desc")));
            }
        }
        return out;
    }

    /**
     * The school's step-price tiers from data.json's price_tables: each {"start_paper", "end_paper",
     * "rows": [[print_service_id, paper_type_id, color_id, duplex_id, price per page], ...]}.
     */
    public List<JsonObject> priceTiers(int schoolId) {
        JsonObject school = school(schoolId);
        if (school == null) return new ArrayList<>();
        return Json.objects(Json.object(data, "price_tables"), Json.str(school, "price_table"));
    }

    /**
     * Price per page for a job of totalPages pages at the school, or null when the school has no such
     * price: the tier is the one whose start_paper..end_paper holds totalPages.
     */
    public Double unitPrice(int schoolId, int totalPages, int printServiceId, int paperTypeId, int colorId, int duplexId) {
        for (JsonObject tier : priceTiers(schoolId)) {
            if (totalPages < Json.integer(tier, "start_paper", 1) || totalPages > Json.integer(tier, "end_paper", Integer.MAX_VALUE)) {
                continue;
            }
            for (JsonElement row : Json.array(tier, "rows")) {
                JsonArray r = row.getAsJsonArray();
                if (r.get(0).getAsInt() == printServiceId && r.get(1).getAsInt() == paperTypeId
                        && r.get(2).getAsInt() == colorId && r.get(3).getAsInt() == duplexId) {
                    return r.get(4).getAsDouble();
                }
            }
        }
        return null;
    }

    /** A name from one of data.json's id-to-name tables (print_services, paper_types, colors, duplex). */
    public String nameOf(String table, int id) {
        return Json.str(Json.object(data, table), String.valueOf(id), String.valueOf(id));
    }

    // ------------------------------------------------------------------ gifts, coupons, points

    /** Adds (or with a negative amount takes) points and records the change. */
    public synchronized void addPoints(User u, int points, String reason) {
        u.points += points;
        u.pointRecords.add(Json.obj("points", points, "reason", reason, "time", formatTime(now())));
    }

    /** Gives the user a coupon made from data.json's coupon_templates[templateKey]; null if no such template. */
    public synchronized Map<String, Object> issueCoupon(User u, String templateKey) {
        JsonObject t = Json.object(Json.object(data, "coupon_templates"), templateKey);
        if (t == null) return null;
        long start = now();
        int days = Json.integer(t, "validity_days", 30);
        String startTime = formatTime(start);
        String endTime = formatTime(start + days * 86400000L);
        int codeId = nextCodeId++;
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("coupon_id", Json.integer(t, "coupon_id", 0));
        c.put("code_id", codeId);
        c.put("code", "CP" + String.format(Locale.ROOT, "%06d", codeId));
        c.put("coupon_name", Json.str(t, "coupon_name"));
        c.put("coupon_type", Json.integer(t, "coupon_type", 1));
        c.put("coupon_type_name", Json.str(t, "coupon_type_name"));
        c.put("discount_money", Json.dbl(t, "discount_money", 0));
        c.put("discount_rate", Json.dbl(t, "discount_rate", 0));
        c.put("min_money", Json.dbl(t, "min_money", 0));
        c.put("discount_rules", Json.str(t, "discount_rules"));
        c.put("start_time", startTime);
        c.put("end_time", endTime);
        c.put("validity_start_time", startTime);
        c.put("validity_end_time", endTime);
        c.put("validity_days", days);
        c.put("can_use", 1);
        c.put("status", 2);
        c.put("school_id", Json.integer(t, "school_id", 0));
        c.put("activity_school_ids", Json.str(t, "activity_school_ids"));
        c.put("activity_id", 0);
        c.put("app_name_str", Json.str(t, "app_name_str"));
        c.put("print_service_type_name_str", Json.str(t, "print_service_type_name_str"));
        c.put("region_limit", Json.str(t, "region_limit"));
        c.put("comments", Json.str(t, "comments"));
        c.put("template_url", "");
        c.put("absolute_url", "");
        c.put("file_name", "");
        c.put("md5", "");
        u.coupons.add(c);
        return c;
    }

    /**
     * Hands out data.json's gifts[key] once per user: its coupons go to the user's coupons and its
     * points to the balance. Returns {"name", "coupons" (list), "points"}, or null when there is no such
     * gift, it is empty, or the user had it already.
     */
    public synchronized Map<String, Object> grantGift(User u, String key) {
        JsonObject g = Json.object(Json.object(data, "gifts"), key);
        if (g == null || u.claimedGifts.contains(key)) return null;
        List<String> templates = Json.strings(g, "coupons");
        int points = Json.integer(g, "points", 0);
        if (templates.isEmpty() && points == 0) return null;
        u.claimedGifts.add(key);
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (String t : templates) {
            Map<String, Object> c = issueCoupon(u, t);
            if (c != null) coupons.add(c);
        }
        if (points != 0) addPoints(u, points, Json.str(g, "name", key));
        return Json.obj("name", Json.str(g, "name", key), "coupons", coupons, "points", points);
    }

    // ------------------------------------------------------------------ images

    /** Address of a plain one-colour PNG served by the stand-in (hex colour like "ff9800"). */
    public String imageUrl(String name, String hexColor, int width, int height) {
        return baseUrl + "/standin/img/" + name + ".png?c=" + hexColor + "&w=" + width + "&h=" + height;
    }

    /** MD5 (hex) of the PNG that imageUrl's address serves. */
    public static String imageMd5(String hexColor, int width, int height) {
        return md5Hex(png(width, height, parseColor(hexColor)));
    }

    static int parseColor(String hex) {
        try {
            return Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16) & 0xffffff;
        } catch (RuntimeException e) {
            return 0x9e9e9e;
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] len = new byte[4];
        putInt(len, 0, body.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
