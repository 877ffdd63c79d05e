/*
 * Stand-in for the campus print service's account endpoints (api and users hosts): login by phone and
 * SMS code (the code is generated, printed on System.out and checked), registration of a new user with
 * a school, one-click login (no carrier verification here, so its token is refused), the profile, the
 * school's function items, terms, gift packs, version, account deletion and the push registration id.
 */
package standin.printservice;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AccountRoutes implements RouteGroup {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern NONCE = Pattern.compile("^[a-z0-9]{16}$");

    @Override
    public void register(Router r) {
        r.get("public/{randomNum}", new Handler() {
            @Override
            public Reply handle(Call c) {
                // the app's nonce: 16 characters with '5' in 10th place
                if (!nonce(c.param("randomNum"), 10, '5')) {
                    return Reply.fail(ApiError.BAD_REQUEST, "请求校验失败");
                }
                return Reply.ok(Json.obj("data", c.state().issueSmsPath()));
            }
        });
        r.get("sms/code/{nonce}", new Handler() {
            @Override
            public Reply handle(Call c) {
                return sendCode(c);
            }
        });
        r.post("common/sms", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject b = c.json();
                String code = Json.str(b, "verificationcode", Json.str(b, "verification_code", Json.str(b, "code")));
                c.state().checkSmsCode(Json.str(b, "cellphone"), code);
                return Reply.ok(null, "验证成功");
            }
        });
        r.post("user/login/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return login(c);
            }
        });
        r.post("user/quick/login", new Handler() {
            @Override
            public Reply handle(Call c) {
                // the carrier's one-click verification is not available, so no token can be confirmed
                return Reply.fail(10007, "一键登录认证失败，请使用短信验证码登录");
            }
        });
        r.get("user/info/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return Reply.ok(userInfo(c.state(), c.requireUser()));
            }
        });
        r.post("user/info/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return updateInfo(c);
            }
        });
        r.get("common/menu/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                int school = c.queryInt("school_id", 0);
                if (c.state().school(school) == null) {
                    User u = c.user();
                    school = u == null ? 0 : u.schoolId;
                }
                return Reply.ok(c.state().menusFor(school));
            }
        });
        r.get("user/terms", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject t = Json.object(c.state().data(), "terms");
                int id = Json.integer(t, "terms_id", 1);
                return Reply.ok(Json.obj("terms_id", id,
                        "terms_img_url", c.state().imageUrl("terms-" + id, Json.str(t, "color", "fafafa"), 720, 1600),
                        "read", u.termsReadId == id ? 1 : 0));
            }
        });
        r.post("user/terms", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                int id = Json.integer(Json.object(c.state().data(), "terms"), "terms_id", 1);
                if (c.bodyInt("terms_id", 0) != id) {
                    return Reply.fail(ApiError.BAD_REQUEST, "条款已更新，请重新阅读");
                }
                u.termsReadId = c.bodyInt("read", 0) == 1 ? id : 0;
                return Reply.ok(null, "已提交");
            }
        });
        r.get("monetizing/app/gift/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                String event = c.query("event");
                String key = event != null && Json.object(Json.object(c.state().data(), "gifts"), event) != null
                        ? event : "new_version";
                return giftAnswer(c.state().grantGift(u, key));
            }
        });
        r.get("new/user/activity", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject g = Json.object(Json.object(c.state().data(), "gifts"), "new_user_activity");
                long days = Json.integer(g, "days", 7);
                if (c.state().now() - u.createdAt > days * 86400000L) return giftAnswer(null);
                return giftAnswer(c.state().grantGift(u, "new_user_activity"));
            }
        });
        r.get("version", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject v = Json.object(c.state().data(), "version");
                return Reply.ok(Json.obj(
                        "version_code", Json.integer(v, "version_code", 0),
                        "version_name", Json.str(v, "version_name"),
                        "update_log", Json.str(v, "update_log"),
                        "apk_url", Json.str(v, "apk_url"),
                        "new_md5", Json.str(v, "new_md5"),
                        "patch_md5", "",
                        "is_force_update", Json.integer(v, "is_force_update", 0),
                        "delta", 0,
                        "target_size", Json.integer(v, "target_size", 0),
                        "patch_size", 0,
                        "is_incremental_update", 0));
            }
        });
        r.get("user/logout", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.state().remove(c.requireUser());
                return Reply.ok(null, "账号已注销");
            }
        });
        r.get("user/jpush", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                String id = c.query("registration_id", "");
                if (id.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "缺少registration_id");
                u.registrationId = id;
                return Reply.ok(null, "绑定成功");
            }
        });
    }

    /** GET sms/code/{nonce}?type&cellphone&code&sms_type: the dynamic path getUrl handed out; sends a code. */
    Reply sendCode(Call c) {
        if (!c.state().takeSmsPath(c.param("nonce")) || !nonce(c.query("code"), 5, '4')) {
            return Reply.fail(ApiError.BAD_REQUEST, "发送验证码失败，请重试");
        }
        String phone = c.query("cellphone", "");
        if (!PHONE.matcher(phone).matches()) return Reply.fail(ApiError.BAD_REQUEST, "请输入正确的手机号");
        c.state().issueSmsCode(phone, c.query("type", "login"), c.queryInt("sms_type", 1));
        return Reply.ok(null, "验证码已发送");
    }

    /**
     * POST user/login/v2 with a LoginBody. LOCAL: the phone's SMS code must be valid; a known phone gets
     * a token; a new one gets code 10003 until it comes again with school_id (and optional
     * invite_phone), which registers it and hands out the register gift. WEIXIN / QQ: the openid must be
     * bound to an account (bound when it comes with a phone and valid code).
     */
    Reply login(Call c) {
        State st = c.state();
        JsonObject b = c.json();
        String type = Json.str(b, "type", "LOCAL").toUpperCase();
        String phone = Json.str(b, "cellphone");
        String openid = Json.str(b, "openid");
        boolean thirdParty = "WEIXIN".equals(type) || "QQ".equals(type);
        if (thirdParty) {
            if (openid.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "缺少第三方账号信息");
            User bound = st.userByOpenid(type + ":" + openid);
            if (bound != null) return loggedIn(st, bound, null);
            if (phone.isEmpty()) return Reply.fail(100034, "该账号未绑定手机号");
        }
        if (!PHONE.matcher(phone).matches()) return Reply.fail(ApiError.BAD_REQUEST, "请输入正确的手机号");
        st.checkSmsCode(phone, Json.str(b, "verification_code"));
        User u = st.userByPhone(phone);
        Map<String, Object> gift = null;
        if (u == null) {
            int schoolId = Json.integer(b, "school_id", 0);
            if (schoolId <= 0) return Reply.fail(ApiError.NEW_USER, "新用户请选择学校");
            if (st.school(schoolId) == null) return Reply.fail(ApiError.NOT_FOUND, "所选学校不存在");
            u = st.register(phone, schoolId);
            u.invitePhone = Json.str(b, "invite_phone");
            gift = st.grantGift(u, "register");
        }
        if (thirdParty) u.openids.add(type + ":" + openid);
        st.consumeSmsCode(phone);
        return loggedIn(st, u, gift);
    }

    private static Reply loggedIn(State st, User u, Map<String, Object> gift) {
        String token = st.openSession(u);
        JsonObject school = st.school(u.schoolId);
        JsonObject province = st.province(Json.integer(school, "province_id", 0));
        Map<String, Object> bean = Json.obj(
                "user_id", u.id,
                "cellphone", u.phone,
                "nickname", u.nickname,
                "school_id", u.schoolId,
                "school_name", Json.str(school, "school_name"),
                "province_id", Json.integer(province, "province_id", 0),
                "province", Json.str(province, "province_name"),
                "terms_read_status", termsRead(st, u),
                "access_token", token,
                "package_info", Json.obj(
                        "coupons_info", gift == null ? new ArrayList<Object>() : gift.get("coupons"),
                        "points", gift == null ? 0 : gift.get("points")));
        long maxAge = Json.integer(st.data(), "session_ttl_minutes", 43200) * 60L;
        return Reply.ok(bean, "登录成功")
                .header("Set-Cookie", "access_token=" + token + "; Path=/; Max-Age=" + maxAge + "; HttpOnly");
    }

    /** POST user/info/v2 with an UpdateUserInfo: stores the fields sent; the first time the profile is complete a gift is handed out. */
    Reply updateInfo(Call c) {
        State st = c.state();
        User u = c.requireUser();
        JsonObject b = c.json();
        if (Json.has(b, "school_id") && Json.integer(b, "school_id", 0) > 0) {
            int schoolId = Json.integer(b, "school_id", 0);
            if (st.school(schoolId) == null) return Reply.fail(ApiError.NOT_FOUND, "所选学校不存在");
            u.schoolId = schoolId;
        }
        if (Json.has(b, "nickname")) u.nickname = Json.str(b, "nickname");
        if (Json.has(b, "name")) u.name = Json.str(b, "name");
        if (Json.has(b, "sex")) u.sex = Json.str(b, "sex");
        if (Json.has(b, "birthday")) u.birthday = Json.str(b, "birthday");
        if (Json.has(b, "email")) u.email = Json.str(b, "email");
        if (Json.has(b, "major_name")) u.majorName = Json.str(b, "major_name");
        if (Json.has(b, "school_year")) u.schoolYear = Json.integer(b, "school_year", 0);
        if (Json.has(b, "graduation_year")) u.graduationYear = Json.integer(b, "graduation_year", 0);
        int completion = completion(u);
        Map<String, Object> packageInfo = null;
        if (completion == 100) {
            Map<String, Object> gift = st.grantGift(u, "profile_complete");
            if (gift != null) packageInfo = Json.obj("coupon_list", gift.get("coupons"), "points", gift.get("points"));
        }
        return Reply.ok(Json.obj("completion", completion, "package_info", packageInfo), "保存成功");
    }

    /** The profile in the app's UserInfo shape; a user with no school has no school record. */
    static Map<String, Object> userInfo(State st, User u) {
        JsonObject school = st.school(u.schoolId);
        JsonObject province = st.province(Json.integer(school, "province_id", 0));
        return Json.obj(
                "user_id", u.id,
                "cellphone", u.phone,
                "nickname", u.nickname,
                "name", u.name,
                "sex", u.sex,
                "birthday", u.birthday,
                "email", u.email,
                "school_year", u.schoolYear,
                "graduation_year", u.graduationYear,
                "headportrait_addr", u.headportrait,
                "terms_read_status", termsRead(st, u),
                "completion", completion(u),
                "province_id", Json.integer(province, "province_id", 0),
                "province", Json.str(province, "province_name"),
                "school", u.schoolId == 0 ? null : Json.obj(
                        "school_id", u.schoolId,
                        "school_name", Json.str(school, "school_name"),
                        "major_id", u.majorId,
                        "major_name", u.majorName,
                        "class_name", u.className,
                        "college_name", u.collegeName));
    }

    /** Share of the profile fields filled in, 0..100. */
    static int completion(User u) {
        int filled = 0;
        String[] texts = {u.nickname, u.name, u.sex, u.birthday, u.email, u.majorName};
        for (String t : texts) if (t != null && !t.trim().isEmpty()) filled++;
        if (u.schoolYear > 0) filled++;
        if (u.graduationYear > 0) filled++;
        if (u.schoolId > 0) filled++;
        return Math.round(filled * 100f / 9);
    }

    static int termsRead(State st, User u) {
        return u.termsReadId == Json.integer(Json.object(st.data(), "terms"), "terms_id", 1) ? 1 : 0;
    }

    /** BigGiftPackage, or the "nothing" failure (70022) that the app turns into a null body. */
    private static Reply giftAnswer(Map<String, Object> gift) {
        if (gift == null) return Reply.fail(ApiError.NOTHING, "暂无可领取的礼包");
        List<Object> coupons = new ArrayList<>();
        coupons.addAll((List<?>) gift.get("coupons"));
        return Reply.ok(Json.obj("package_name", gift.get("name"),
                "package_info", Json.obj("coupons_info", coupons, "points", gift.get("points"))));
    }

    /** The app's nonces: 16 lower-case letters and digits with target at position pos (from 1). */
    private static boolean nonce(String s, int pos, char target) {
        return s != null && NONCE.matcher(s).matches() && s.charAt(pos - 1) == target;
    }
}
