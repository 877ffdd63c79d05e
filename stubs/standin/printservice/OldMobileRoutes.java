/*
 * Stand-in for the campus print service (the app's server, which can't be had): the older mobile routes
 * "index.php?r=mobile/..." that the older screens (cqutprint.activity, cqutprint.fragement) post forms to,
 * answered from the same in-memory state as the current routes (accounts of State, uploaded files of
 * PrintRoutes.Print, the to-print list and orders of Orders, the daily sign-in of HomeRoutes). Answers are {"resultCode", "resultDescription", ...}.
 * The caller's session is the cookie PHPSESSID (a new one is set when the request has none): it holds
 * the SMS code sent, the phone verified for a password reset and the signed-in account. Passwords of
 * the older accounts are kept here; an account made elsewhere gets one through the password reset.
 * Routes that only other older screens call PASS to the next group.
 */
package standin.printservice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class OldMobileRoutes implements RouteGroup {
    /** Price of one printed page per copy, as the older screens show it (yuan). */
    static final double PRICE_PER_PAGE = 0.2;
    /** Points of one sign-in on the older home. */
    static final int OLD_SIGN_POINTS = 5;
    static final String OK = "200", FAIL = "400";

    /** One PHPSESSID session. */
    static final class Session {
        String codePhone, code;
        long codeAt;
        String verifiedPhone;
        int userId;
    }

    /** The older routes' state (one per State): sessions, user names and passwords, feedback. */
    public static final class Old {
        final Map<String, Session> sessions = new HashMap<>();
        final Map<Integer, String> usernames = new HashMap<>();
        final Map<Integer, String> passwords = new HashMap<>();
        /** Feedback messages: {"userId", "content", "time"}. */
        public final List<Map<String, Object>> messages = new ArrayList<>();
        final SecureRandom random = new SecureRandom();

        int userByName(String username) {
            for (Map.Entry<Integer, String> e : usernames.entrySet()) {
                if (e.getValue().equals(username)) return e.getKey();
            }
            return 0;
        }
    }

    /** The SMS code last sent to the phone by sendCode, or null (for tests). */
    public static String lastCode(State state, String phone) {
        Session last = null;
        for (Session s : state.area(Old.class).sessions.values()) {
            if (s.code != null && phone.equals(s.codePhone) && (last == null || s.codeAt >= last.codeAt)) last = s;
        }
        return last == null ? null : last.code;
    }

    /** The account signed in to the caller's PHPSESSID session, or null (for the other older routes). */
    public static User user(Call c) {
        Session s = c.state().area(Old.class).sessions.get(c.cookie("PHPSESSID"));
        return s == null ? null : signedIn(c.state(), s);
    }

    @Override
    public void register(Router r) {
        r.post("index.php", new Handler() {
            @Override
            public Reply handle(Call c) throws Exception {
                String route = c.query("r", "");
                if (!route.startsWith("mobile/")) return Reply.PASS;
                Old old = c.state().area(Old.class);
                String sid = c.cookie("PHPSESSID");
                boolean fresh = sid == null || !old.sessions.containsKey(sid);
                if (fresh) {
                    sid = UUID.randomUUID().toString().replace("-", "");
                    old.sessions.put(sid, new Session());
                }
                Map<String, Object> answer = answer(c, old, old.sessions.get(sid), route.substring("mobile/".length()));
                if (answer == null) {
                    if (fresh) old.sessions.remove(sid);
                    return Reply.PASS;
                }
                Reply reply = Reply.json(200, answer);
                return fresh ? reply.header("Set-Cookie", "PHPSESSID=" + sid + "; Path=/") : reply;
            }
        });
    }

    private static Map<String, Object> answer(Call c, Old old, Session s, String route) throws Exception {
        State st = c.state();
        JsonObject f = c.json();
        switch (route) {
            case "androidlogin/sendCode": {
                String phone = Json.str(f, "mobiles").trim();
                if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
                boolean known = st.userByPhone(phone) != null;
                // type 1: finding a password (the phone must have an account); otherwise a new phone
                if ("1".equals(Json.str(f, "type")) && !known) return fail("该手机号未注册");
                if (!"1".equals(Json.str(f, "type")) && known) return fail("该手机号已注册");
                s.codePhone = phone;
                s.code = String.format(Locale.ROOT, "%06d", old.random.nextInt(1000000));
                s.codeAt = st.now();
                System.out.println("[print-service stand-in] SMS code for " + phone + " (older screens): " + s.code);
                return ok("验证码已发送");
            }
            case "androidlogin/register": {
                String phone = Json.str(f, "phone").trim(), username = Json.str(f, "username").trim();
                String pwd = Json.str(f, "pwd"), error = codeError(st, s, phone, Json.str(f, "code"));
                if (error != null) return fail(error);
                if (username.length() < 6 || username.length() > 16) return fail("用户名长度必须在6-16位之间");
                if (old.userByName(username) != 0) return fail("该用户名已被使用");
                if (st.userByPhone(phone) != null) return fail("该手机号已注册");
                error = passwordError(pwd, Json.str(f, "pwd2"));
                if (error != null) return fail(error);
                User u = st.register(phone, 0);
                old.usernames.put(u.id, username);
                old.passwords.put(u.id, pwd);
                s.code = null;
                return ok("注册成功");
            }
            case "androidlogin/findPwd": {
                String phone = Json.str(f, "phone").trim(), error = codeError(st, s, phone, Json.str(f, "code"));
                if (error != null) return fail(error);
                User u = st.userByPhone(phone);
                if (u == null) return fail("该手机号未注册");
                s.code = null;
                s.verifiedPhone = phone;
                Map<String, Object> m = ok("验证成功");
                m.put("phone", phone);
                m.put("username", usernameOf(old, u));
                return m;
            }
            case "androidlogin/resetPwd": {
                String phone = Json.str(f, "phone").trim();
                User u = st.userByPhone(phone);
                if (u == null || !phone.equals(s.verifiedPhone)) return fail("请先验证手机号");
                String error = passwordError(Json.str(f, "pwd"), Json.str(f, "pwd2"));
                if (error != null) return fail(error);
                old.passwords.put(u.id, Json.str(f, "pwd"));
                if (!old.usernames.containsKey(u.id)) old.usernames.put(u.id, usernameOf(old, u));
                s.verifiedPhone = null;
                return ok("重置密码成功");
            }
            case "android/login": {
                String name = Json.str(f, "username").trim();
                int id = old.userByName(name);
                User u = id != 0 ? st.user(id) : st.userByPhone(name);
                String pwd = u == null ? null : old.passwords.get(u.id);
                if (pwd == null || !pwd.equals(Json.str(f, "pwd", Json.str(f, "password")))) return fail("用户名或密码错误");
                s.userId = u.id;
                Map<String, Object> m = ok("登录成功");
                m.put("username", usernameOf(old, u));
                m.put("phone", u.phone);
                return m;
            }
            case "android/message": {
                String content = Json.str(f, "content").trim();
                if (content.isEmpty()) return fail("内容不能为空");
                old.messages.add(Json.obj("userId", s.userId, "content", content, "time", State.formatTime(st.now())));
                return ok("发送成功");
            }
            case "android/editpwd": {
                User u = signedIn(st, s);
                if (u == null) return fail("请先登录");
                if (!Json.str(f, "pwdold").equals(old.passwords.get(u.id))) return fail("旧密码错误");
                String error = passwordError(Json.str(f, "pwd"), Json.str(f, "pwd2"));
                if (error != null) return fail(error);
                old.passwords.put(u.id, Json.str(f, "pwd"));
                s.userId = 0;
                return ok("修改密码成功");
            }
            case "android/editphone": {
                User u = signedIn(st, s);
                if (u == null) {
                    int id = old.userByName(Json.str(f, "username"));
                    if (id != 0 && Json.str(f, "pwdold").equals(old.passwords.get(id))) u = st.user(id);
                }
                if (u == null) return fail("请先登录");
                String phone = Json.str(f, "phone").trim(), error = codeError(st, s, phone, Json.str(f, "code"));
                if (error != null) return fail(error);
                if (st.userByPhone(phone) != null) return fail("该手机号已注册");
                u.phone = phone;
                s.code = null;
                // the change-phone screen reads this code as success
                Map<String, Object> m = ok("绑定成功");
                m.put("resultCode", "SUCCESS");
                return m;
            }
            case "android/upload":
                return upload(c, st, signedIn(st, s));
            case "android/uploadlist": {
                User u = signedIn(st, s);
                if (u == null) return fail("请先登录");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Orders.ToPrint t : st.area(Orders.class).toPrintList(u)) {
                    list.add(Json.obj("filename", Json.str(t.article, "filename"), "pages", Json.integer(t.article, "total_pages", 0),
                            "_attachmentId", t.id, "uploadtime", State.formatTime(t.createdAt)));
                }
                Map<String, Object> m = ok("获取列表成功");
                m.put("filelist", list);
                return m;
            }
            case "android/delete": {
                User u = signedIn(st, s);
                if (u == null) return fail("请先登录");
                if (!st.area(Orders.class).removeToPrint(u, Json.integer(f, "_attachmentid", 0))) return fail("文件不存在");
                return ok("删除成功");
            }
            case "android/addOrder": {
                User u = signedIn(st, s);
                if (u == null) return fail("请先登录");
                List<JsonObject> articles = new ArrayList<>();
                for (JsonObject x : Json.objects(parse(Json.str(f, "files")), "files")) {
                    Orders.ToPrint t = st.area(Orders.class).toPrint(u, Json.integer(x, "_attachmentId", 0));
                    if (t == null) return fail("文件不存在");
                    JsonObject a = t.article.deepCopy();
                    String error = set(a, x);
                    if (error != null) return fail(error);
                    articles.add(a);
                }
                if (articles.isEmpty()) return fail("请选择要打印的文件");
                Orders.Order o = st.area(Orders.class).newOrder(u, u.schoolId, Orders.TYPE_CLOUD, articles);
                Map<String, Object> m = ok("下单成功");
                m.put("paidMoney", money(o.priceAfterDiscount));
                m.put("businessid", String.valueOf(o.id));
                m.put("orderid", o.number);
                return m;
            }
            case "android/orderList": {
                User u = signedIn(st, s);
                if (u == null) return fail("请先登录");
                int ispay = Json.integer(f, "ispay", -1);
                int status = ispay == 0 ? Orders.UNPAID : ispay == 1 ? Orders.PAID : ispay == 2 ? Orders.PRINTED : -1;
                List<Map<String, Object>> list = new ArrayList<>();
                for (Orders.Order o : st.area(Orders.class).ordersOf(u)) {
                    if (o.status != status) continue;
                    list.add(Json.obj("orderId", o.number, "businessid", String.valueOf(o.id), "placeOrdertime", State.formatTime(o.createdAt),
                            "paidMoney", money(o.priceAfterDiscount), "code", o.verificationCode));
                }
                Map<String, Object> m = ok("获取订单成功");
                m.put("orderList", list);
                return m;
            }
            case "android/orderDetail": {
                Orders.Order o = order(st, s, Json.str(f, "businessid"));
                if (o == null) return fail("订单不存在");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Orders.OrderFile of : o.files) {
                    list.add(Json.obj("filename", of.filename(), "filenum", Json.integer(of.article, "total_pages", 0),
                            "printSet", Json.str(of.article, "scope"), "copy", String.valueOf(Json.integer(of.article, "copies", 1)),
                            "paidMoney", money(of.amount), "fileId", String.valueOf(Json.integer(of.article, "file_id", 0))));
                }
                Map<String, Object> m = ok("获取订单详情成功");
                m.put("fileList", list);
                return m;
            }
            case "android/editOrder": {
                Orders.Order o = order(st, s, Json.str(f, "businessid"));
                if (o == null) return fail("订单不存在");
                if (o.status != Orders.UNPAID) return fail("订单已支付，不能修改");
                List<Orders.OrderFile> kept = new ArrayList<>();
                for (JsonObject x : Json.objects(parse(Json.str(f, "files")), "files")) {
                    Orders.OrderFile found = null;
                    for (Orders.OrderFile of : o.files) {
                        if (Json.integer(of.article, "file_id", -1) == Json.integer(x, "_attachmentId", 0)) found = of;
                    }
                    if (found == null) return fail("文件不存在");
                    JsonObject a = found.article.deepCopy();
                    String error = set(a, x);
                    if (error != null) return fail(error);
                    Orders.OrderFile changed = new Orders.OrderFile(found.detailId, a, Json.dbl(a, "payment_amount", 0));
                    kept.add(changed);
                }
                if (kept.isEmpty()) return fail("订单至少要有一个文件");
                o.files.clear();
                o.files.addAll(kept);
                double total = 0;
                for (Orders.OrderFile of : kept) total += of.amount;
                o.totalShouldpay = Orders.round2(total);
                o.priceAfterDiscount = o.totalShouldpay;
                Map<String, Object> m = ok("修改订单成功");
                m.put("paidMoney", money(o.priceAfterDiscount));
                return m;
            }
            case "android/delOrder": {
                List<Orders.Order> found = new ArrayList<>();
                for (String id : Json.str(f, "businessid").split(",")) {
                    Orders.Order o = order(st, s, id.trim());
                    if (o == null || (o.status != Orders.UNPAID && o.status != Orders.PRINTED)) return fail("订单不能删除");
                    found.add(o);
                }
                for (Orders.Order o : found) o.deleted = true;
                return ok("删除成功");
            }
            case "android/sign": {
                // the older home's sign-in: the same daily sign-in as user/signin, 5 points a day; seridays counts them all
                User u = signedIn(st, s);
                if (u == null) return fail("请先登录");
                HomeRoutes.Member m = st.area(HomeRoutes.Home.class).of(u);
                if (HomeRoutes.today(c).equals(m.lastSignDay)) return Json.obj("resultCode", "401", "resultDescription", "今天已经签到过了");
                m.continuous = new HomeRoutes().nextDay(c, m);
                m.lastSignDay = HomeRoutes.today(c);
                m.lastSignPoints = OLD_SIGN_POINTS;
                m.signTimes++;
                st.addPoints(u, OLD_SIGN_POINTS, "每日签到");
                Map<String, Object> answer = ok("签到成功");
                answer.put("seridays", m.signTimes);
                return answer;
            }
            case "android/fileList": {
                // flag 1: uploaded files not in an order yet; 2: files of unpaid orders; 3: of paid ones. 10 a page.
                User u = signedIn(st, s);
                if (u == null) return fail("请先登录");
                int flag = Json.integer(f, "flag", 1), page = Math.max(1, Json.integer(f, "page", 1));
                List<Map<String, Object>> all = new ArrayList<>();
                if (flag == 1) {
                    for (Orders.ToPrint t : st.area(Orders.class).toPrintList(u)) {
                        all.add(fileItem(t.article, 0, PRICE_PER_PAGE * Orders.pagesOf(t.article), 0, t.createdAt));
                    }
                } else {
                    for (Orders.Order o : st.area(Orders.class).ordersOf(u)) {
                        boolean listed = flag == 2 ? o.status == Orders.UNPAID : o.status == Orders.PAID || o.status == Orders.PRINTED;
                        if (!listed) continue;
                        for (Orders.OrderFile of : o.files) {
                            all.add(fileItem(of.article, flag == 2 ? 0 : 1, of.amount, o.status == Orders.PRINTED ? 1 : 0, o.createdAt));
                        }
                    }
                }
                Map<String, Object> m = ok("获取列表成功");
                m.put("files", new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10))));
                return m;
            }
            default:
                return null;
        }
    }

    /** One file of the older file list. */
    private static Map<String, Object> fileItem(JsonObject a, int ispay, double money, int printed, long at) {
        return Json.obj("filename", Json.str(a, "filename"), "ispay", ispay, "state", printed,
                "filepath", Json.str(a, "file_address"), "filenumber", Json.integer(a, "total_pages", 0),
                "paymoney", money(money), "uploadtime", State.formatTime(at));
    }

    /** Stores an uploaded document (multipart field "file") and puts it on the user's to-print list. */
    private static Map<String, Object> upload(Call c, State st, User u) {
        if (u == null) return fail("请先登录");
        String type = c.header("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return fail("请选择文件");
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        String body = new String(c.bodyBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!head.contains("name=\"file\"") || !m.find()) continue;
            String filename = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            PrintRoutes.Print p = st.area(PrintRoutes.Print.class);
            int pages = PrintRoutes.pages(p, filename, bytes);
            if (pages <= 0) return fail(filename + ",请检查您的文档是否已加密或已损坏");
            String key = "userfile/" + u.id + "/" + st.now() + "/" + filename;
            String md5 = p.store.put(p.bucket(), key, "application/octet-stream", bytes).md5;
            PrintRoutes.PrintFile pf = p.register(key, filename, md5, pages, 1, u.id);
            Orders.ToPrint t = st.area(Orders.class).addToPrint(u, PrintRoutes.article(p, pf, u));
            Map<String, Object> answer = ok("上传成功");
            answer.put("_attachmentId", t.id);
            answer.put("pages", pages);
            return answer;
        }
        return fail("请选择文件");
    }

    /** Sets a file's range and copies from an older form entry and prices it; an error text, or null. */
    private static String set(JsonObject a, JsonObject x) {
        int all = Json.integer(a, "total_pages", 0);
        String scope = Json.str(x, "printSet", "1-" + all).trim();
        int copies = Json.integer(x, "printNumbers", 1);
        if (!scope.matches("\\d+(-\\d+)?([,，]\\d+(-\\d+)?)*")) return "打印范围有误：" + scope;
        if (copies < 1) return "打印份数有误";
        a.addProperty("scope", scope);
        a.addProperty("copies", copies);
        a.addProperty("payment_amount", Orders.round2(PRICE_PER_PAGE * Orders.pagesOf(a) * copies));
        return null;
    }

    private static User signedIn(State st, Session s) {
        return s.userId == 0 ? null : st.user(s.userId);
    }

    /** The signed-in user's order by its id (text), or null. */
    private static Orders.Order order(State st, Session s, String id) {
        User u = signedIn(st, s);
        if (u == null || !id.matches("\\d+")) return null;
        return st.area(Orders.class).orderOf(u, Long.parseLong(id));
    }

    /** Why the code is not the one sent to the phone in this session (5 minutes), or null. */
    private static String codeError(State st, Session s, String phone, String code) {
        if (s.code == null || !phone.equals(s.codePhone) || st.now() - s.codeAt > 300000L) return "验证码已失效，请重新获取";
        if (!s.code.equals(code.trim())) return "验证码错误";
        return null;
    }

    private static String passwordError(String pwd, String pwd2) {
        if (pwd.length() < 6 || pwd.length() > 20) return "密码长度必须在6-20位之间";
        if (!pwd.equals(pwd2)) return "两次输入的密码不一致";
        return null;
    }

    private static String usernameOf(Old old, User u) {
        String name = old.usernames.get(u.id);
        return name != null ? name : u.phone;
    }

    private static JsonObject parse(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String money(double yuan) {
        return String.format(Locale.ROOT, "%.2f", yuan);
    }

    private static Map<String, Object> ok(String description) {
        return Json.obj("resultCode", OK, "resultDescription", description);
    }

    private static Map<String, Object> fail(String description) {
        return Json.obj("resultCode", FAIL, "resultDescription", description);
    }
}
