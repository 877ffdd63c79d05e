/*
 * Stand-in for the campus print service (the app's server, which can't be had): one account of the
 * in-memory user store. Fields are plain so that every route group can read and change them (always
 * under the State lock, which the server holds while a handler runs).
 */
package standin.printservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class User {
    public final int id;
    public String phone;
    public String nickname = "";
    public String name = "";
    /** "男" / "女", as the profile screen sends it; "" when not given. */
    public String sex = "";
    public String birthday = "";
    public String email = "";
    public int schoolYear;
    public int graduationYear;
    public String majorName = "";
    public int majorId;
    public String className = "";
    public String collegeName = "";
    public String headportrait = "";
    /** The chosen school, which is also the print store (school_id); 0 when none. */
    public int schoolId;
    public String invitePhone = "";
    /** terms_id of the terms last accepted; 0 when none. */
    public int termsReadId;
    public String registrationId = "";
    /** Points ("yuzi") balance. */
    public int points;
    /** Coupons held, each a map with the keys of the app's Coupon bean. */
    public final List<Map<String, Object>> coupons = new ArrayList<>();
    /** Points changes: {"points", "reason", "time"}. */
    public final List<Map<String, Object>> pointRecords = new ArrayList<>();
    /** Keys of the gift packs already handed out. */
    public final Set<String> claimedGifts = new HashSet<>();
    /** Third-party sign-ins bound to this account, "WEIXIN:openid" / "QQ:openid". */
    public final Set<String> openids = new HashSet<>();
    public final long createdAt;

    User(int id, String phone, long createdAt) {
        this.id = id;
        this.phone = phone;
        this.createdAt = createdAt;
    }
}
