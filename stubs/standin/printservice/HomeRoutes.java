/*
 * Stand-in for the campus print service's home and engagement endpoints: daily sign-in on a 7-day cycle
 * (once a day; a second sign-in the same day is refused), the tasks (home coin gift on a timer, reward
 * videos, a task list to accept, do and claim), the bonus after an extra video, the fish pool (roe from
 * each printed order, collected once, doubled after a video), the messages with the home badges, the
 * in-app task page and the update file. Points go to the account's balance (wallet/totalpoints).
 * Data: home.json; what changes lives per account in Home.
 */
package standin.printservice;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HomeRoutes implements RouteGroup {
    /** Task states as the app reads user_task_status_id. */
    public static final int TO_ACCEPT = 1, DOING = 2, DONE = 3, REWARD_READY = 4;
    /** continueTask action types: sign-in plus a video, a second video after a reward. */
    public static final int SIGN_AND_WATCH = 202, DOUBLE_AFTER_VIDEO = 302;

    /** The home state of every account. */
    public static final class Home {
        final State state;
        final JsonObject data;
        final Map<Integer, Member> members = new HashMap<>();
        final SecureRandom random = new SecureRandom();
        int nextMessageId = 5001;
        int nextProductId = 7001;

        public Home(State state) {
            this.state = state;
            this.data = state.dataFile("home");
        }

        /** The account's home state, made on first use (first messages and the welcome roe). */
        public Member of(User u) {
            Member m = members.get(u.id);
            if (m == null) {
                m = new Member();
                members.put(u.id, m);
                for (JsonObject t : Json.objects(data, "messages")) {
                    long at = state.now() - Json.integer(t, "days_ago", 0) * 86400000L;
                    m.messages.add(0, new Message(nextMessageId++, Json.str(t, "title"), Json.str(t, "context"), at));
                }
                JsonObject welcome = Json.object(Json.object(data, "pool"), "welcome");
                if (welcome != null && Json.integer(welcome, "points", 0) > 0) {
                    m.pool.add(product(Json.integer(welcome, "points", 0), welcome, state.now()));
                }
            }
            return m;
        }

        Map<String, Object> product(int amount, JsonObject source, long from) {
            JsonObject pool = Json.object(data, "pool");
            long expires = from + Json.integer(pool, "expire_days", 3) * 86400000L;
            return Json.obj("amount", amount, "aquatic_product_id", nextProductId++,
                    "aquatic_product_source_type", Json.integer(source, "source_type", 1),
                    "aquatic_product_source_type_name", Json.str(source, "source_type_name"),
                    "aquatic_product_type", Json.integer(pool, "product_type", 1),
                    "aquatic_product_type_name", Json.str(pool, "product_type_name"),
                    "expriration_time", State.formatTime(expires), "obtain_type", 0, "expires_at", expires);
        }

        /** A task of home.json, or null. */
        public JsonObject task(int id) {
            for (JsonObject t : Json.objects(data, "tasks")) {
                if (Json.integer(t, "task_id", -1) == id) return t;
            }
            return null;
        }
    }

    /** One account's sign-ins, tasks, pool and messages. */
    public static final class Member {
        public String lastSignDay = "";
        public int continuous;
        public int signTimes;
        public int lastSignPoints;
        public String signBonusDay = "";
        /** Per task id. */
        public final Map<Integer, TaskState> tasks = new HashMap<>();
        public final List<Map<String, Object>> pool = new ArrayList<>();
        public final Set<Long> pooledOrders = new HashSet<>();
        public String poolDay = "";
        public int poolToday;
        public final List<Message> messages = new ArrayList<>();
    }

    public static final class TaskState {
        public int status = TO_ACCEPT;
        public String day = "";
        public int runs;
        public int pointsToday;
        public long lastCollect;
        /** Points of the last video reward that a second video may double; 0 once used. */
        public int lastReward;
    }

    public static final class Message {
        public final int id;
        public final String title;
        public final String context;
        public final long createdAt;
        public boolean read;

        Message(int id, String title, String context, long createdAt) {
            this.id = id;
            this.title = title;
            this.context = context;
            this.createdAt = createdAt;
        }
    }

    @Override
    public void register(Router r) {
        // ---------------------------------------------------------------- sign-in
        r.get("signin/info/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return signActivity(c);
            }
        });
        r.get("user/signin/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                Member m = member(c);
                String today = today(c);
                boolean signed = today.equals(m.lastSignDay);
                return Reply.ok(Json.obj("continuous_days", streak(c, m), "sign_flag", signed,
                        "points", signed ? m.lastSignPoints : cyclePoints(c, nextDay(c, m))));
            }
        });
        r.get("user/signin", new Handler() {
            @Override
            public Reply handle(Call c) {
                Member m = member(c);
                return Reply.ok(signTimes(c, m, 1));
            }
        });
        r.post("user/signin", new Handler() {
            @Override
            public Reply handle(Call c) {
                return sign(c);
            }
        });

        // ---------------------------------------------------------------- tasks
        r.get("monetizing/task/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Member m = home(c).of(u);
                String type = c.query("task_type", "");
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonObject t : Json.objects(home(c).data, "tasks")) {
                    if (type.equals(String.valueOf(Json.integer(t, "task_type", 0)))) {
                        out.add(taskJson(c, u, m, t, 0));
                    }
                }
                return Reply.ok(out);
            }
        });
        r.post("monetizing/task/accept/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject t = listTask(c, c.bodyInt("task_id", 0));
                TaskState s = taskState(c, home(c).of(u), t);
                if (s.status != TO_ACCEPT) return Reply.fail(ApiError.BAD_REQUEST, "任务已经领取过了");
                s.status = DOING;
                return Reply.ok("领取成功", "领取成功");
            }
        });
        r.post("monetizing/task/finish/v2/{id}", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject t = listTask(c, parseInt(c.param("id")));
                TaskState s = taskState(c, home(c).of(u), t);
                if (s.status != DOING) return Reply.fail(ApiError.BAD_REQUEST, "请先领取任务");
                s.status = REWARD_READY;
                return Reply.ok(null, "任务已完成");
            }
        });
        r.post("monetizing/task/obtain/v2/{id}", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Member m = home(c).of(u);
                JsonObject t = listTask(c, parseInt(c.param("id")));
                TaskState s = taskState(c, m, t);
                refreshOrderTask(c, u, t, s);
                if (s.status == DONE) return Reply.fail(ApiError.BAD_REQUEST, "任务奖励已经被领取了");
                if (s.status != REWARD_READY) return Reply.fail(ApiError.BAD_REQUEST, "任务还没有完成");
                int points = Json.integer(t, "rewards_points", 0);
                s.status = DONE;
                s.runs++;
                s.pointsToday += points;
                c.state().addPoints(u, points, Json.str(t, "task_name"));
                return Reply.ok(taskJson(c, u, m, t, points));
            }
        });
        // a reward video (type 2) or the video of the home coin gift (type 1) was watched to the end
        r.post("monetizing/fishcoin/obtain/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Member m = home(c).of(u);
                JsonObject t = home(c).task(c.bodyInt("task_id", 0));
                int type = t == null ? 0 : Json.integer(t, "task_type", 0);
                if (type != 1 && type != 2) return Reply.fail(ApiError.NOT_FOUND, "任务不存在");
                TaskState s = taskState(c, m, t);
                if (s.runs >= Json.integer(t, "daily_time", 0)) return Reply.fail(ApiError.BAD_REQUEST, "今天的次数已经用完了");
                int points = 1 + home(c).random.nextInt(Math.max(1, Json.integer(t, "rewards_points", 1)));
                s.runs++;
                s.pointsToday += points;
                s.lastReward = points;
                c.state().addPoints(u, points, Json.str(t, "task_name"));
                return Reply.ok(taskJson(c, u, m, t, points));
            }
        });
        r.post("monetizing/video/obtain/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return continueTask(c);
            }
        });

        // ---------------------------------------------------------------- home coin gift
        r.get("monetizing/home/fishcoin/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Member m = home(c).of(u);
                JsonObject t = coinTask(c, c.queryInt("task_id", 0));
                TaskState s = taskState(c, m, t);
                Reply notReady = coinReady(c, t, s);
                if (notReady != null) return notReady;
                return Reply.ok(Json.obj("this_obtained_points", Json.integer(t, "rewards_points", 0),
                        "daily_times", Json.integer(t, "daily_time", 0), "finished_count", s.runs,
                        "total_obtained_points", s.pointsToday));
            }
        });
        r.post("monetizing/home/fishcoin/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Member m = home(c).of(u);
                JsonObject t = coinTask(c, c.bodyInt("task_id", 0));
                TaskState s = taskState(c, m, t);
                Reply notReady = coinReady(c, t, s);
                if (notReady != null) return notReady;
                // obtain_type 2: collected after watching a video, which doubles it
                int points = Json.integer(t, "rewards_points", 0) * (c.bodyInt("obtain_type", 1) == 2 ? 2 : 1);
                s.runs++;
                s.pointsToday += points;
                s.lastCollect = c.state().now();
                c.state().addPoints(u, points, Json.str(t, "task_name"));
                return Reply.ok(taskJson(c, u, m, t, points));
            }
        });

        // ---------------------------------------------------------------- fish pool
        r.get("monetizing/aquatic/product/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Member m = pool(c, u);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> p : m.pool) {
                    Map<String, Object> copy = new LinkedHashMap<>(p);
                    copy.remove("expires_at");
                    list.add(copy);
                }
                return Reply.ok(Json.obj("product_list", list, "total_amount", m.poolToday));
            }
        });
        r.post("monetizing/aquatic/product/obtain/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Member m = pool(c, u);
                int id = c.bodyInt("aquatic_product_id", 0);
                Map<String, Object> found = null;
                for (Map<String, Object> p : m.pool) {
                    if (((Number) p.get("aquatic_product_id")).intValue() == id) found = p;
                }
                if (found == null) return Reply.fail(ApiError.NOT_FOUND, "鱼籽已经收过或已过期");
                int amount = ((Number) found.get("amount")).intValue();
                int points = amount * (c.bodyInt("obtain_type", 1) == 2 ? 2 : 1);
                m.pool.remove(found);
                m.poolToday += amount;
                c.state().addPoints(u, points, "鱼塘收鱼籽");
                return Reply.ok(points);
            }
        });

        // ---------------------------------------------------------------- messages and badges
        r.get("notifications", new Handler() {
            @Override
            public Reply handle(Call c) {
                Member m = member(c);
                int page = Math.max(1, c.queryInt("pagenumber", 1));
                int size = Math.max(1, c.queryInt("pagesize", 10));
                List<Map<String, Object>> out = new ArrayList<>();
                for (int i = (page - 1) * size; i < m.messages.size() && out.size() < size; i++) {
                    Message msg = m.messages.get(i);
                    out.add(Json.obj("message_id", msg.id, "title", msg.title, "context", msg.context,
                            "createtime", State.formatTime(msg.createdAt)));
                }
                return Reply.ok(Json.obj("data", out));
            }
        });
        r.post("notifications", new Handler() {
            @Override
            public Reply handle(Call c) {
                Member m = member(c);
                int id = c.bodyInt("id", 0);
                int type = c.bodyInt("type", 0);
                if (type == 1) {
                    // read: one message, or all of them with id 0
                    for (Message msg : m.messages) {
                        if (id == 0 || msg.id == id) msg.read = true;
                    }
                    return Reply.ok(null, "已读");
                }
                if (type == 2) {
                    for (Message msg : m.messages) {
                        if (msg.id == id) {
                            m.messages.remove(msg);
                            return Reply.ok(null, "已删除");
                        }
                    }
                    return Reply.fail(ApiError.NOT_FOUND, "消息不存在");
                }
                return Reply.fail(ApiError.BAD_REQUEST, "未知操作");
            }
        });
        r.get("user/toprintcount", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Member m = home(c).of(u);
                int unread = 0;
                for (Message msg : m.messages) {
                    if (!msg.read) unread++;
                }
                Orders orders = c.state().area(Orders.class);
                int unpaid = 0;
                for (Orders.Order o : orders.ordersOf(u)) {
                    if (o.status == Orders.UNPAID) unpaid++;
                }
                return Reply.ok(Json.obj("pre_queue_count", orders.toPrintList(u).size(),
                        "message_count", unread, "order_count", unpaid));
            }
        });

        // ---------------------------------------------------------------- pages and files
        // the task page a list task opens in the app (AdsActivity); submitting it finishes the task
        r.get("standin/h5/{name}", new Handler() {
            @Override
            public Reply handle(Call c) {
                String done = "standin/h5/" + c.param("name") + "/done?task_id=" + c.queryInt("task_id", 0)
                        + "&access_token=" + c.query("access_token", "");
                String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + c.param("name")
                        + "</h3><a href=\"/" + done + "\">提交</a></body></html>";
                return Reply.raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
        r.get("standin/h5/{name}/done", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject t = listTask(c, c.queryInt("task_id", 0));
                TaskState s = taskState(c, home(c).of(u), t);
                if (s.status != DOING) return Reply.fail(ApiError.BAD_REQUEST, "请先领取任务");
                s.status = REWARD_READY;
                String html = "<html><head><meta charset=\"utf-8\"></head><body>已提交</body></html>";
                return Reply.raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
        // an update package for the version answer's apk_url: the same bytes for the same name
        r.get("standin/apk/{name}", new Handler() {
            @Override
            public Reply handle(Call c) {
                int size = Json.integer(Json.object(home(c).data, "apk"), "size", 12288);
                return Reply.raw(200, "application/vnd.android.package-archive", apk(c.param("name"), size));
            }
        });
    }

    /** The bytes standin/apk/NAME serves (size bytes made from the name). */
    public static byte[] apk(String name, int size) {
        byte[] seed = ("standin-apk:" + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) out[i] = seed[i % seed.length];
        return out;
    }

    // -------------------------------------------------------------------- sign-in

    /** GET signin/info/v2: this week's cycle, the streak and what today's sign-in gives. */
    Reply signActivity(Call c) {
        Member m = member(c);
        Map<String, Object> body = signTimes(c, m, 2);
        int streak = streak(c, m);
        List<Map<String, Object>> days = new ArrayList<>();
        for (JsonObject d : Json.objects(Json.object(home(c).data, "sign"), "cycle")) {
            int n = Json.integer(d, "days", 0);
            List<Map<String, Object>> coupons = new ArrayList<>();
            for (String key : Json.strings(d, "coupons")) {
                JsonObject tpl = Json.object(Json.object(c.state().data(), "coupon_templates"), key);
                if (tpl != null) {
                    coupons.add(Json.obj("coupon_id", Json.integer(tpl, "coupon_id", 0),
                            "coupon_name", Json.str(tpl, "coupon_name"),
                            "discount_money", Json.dbl(tpl, "discount_money", 0),
                            "min_money", Json.dbl(tpl, "min_money", 0)));
                }
            }
            days.add(Json.obj("days", n, "points", Json.integer(d, "points", 0), "coupon_ids", coupons,
                    "siginflag", n <= streak ? 1 : 0));
        }
        body.put("signactive", days);
        return Reply.ok(body);
    }

    /** POST user/signin: today's sign-in; a second one the same day is refused (home.json already_signed_code). */
    Reply sign(Call c) {
        User u = c.requireUser();
        Member m = home(c).of(u);
        JsonObject sign = Json.object(home(c).data, "sign");
        if (today(c).equals(m.lastSignDay)) {
            return Reply.fail(Json.integer(sign, "already_signed_code", 10026), "今天已经签到过了，明天再来吧");
        }
        int day = nextDay(c, m);
        JsonObject d = cycleDay(c, day);
        int points = Json.integer(d, "points", 0);
        m.continuous = day;
        m.lastSignDay = today(c);
        m.lastSignPoints = points;
        m.signTimes++;
        c.state().addPoints(u, points, "每日签到");
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (String key : Json.strings(d, "coupons")) {
            Map<String, Object> coupon = c.state().issueCoupon(u, key);
            if (coupon != null) coupons.add(coupon);
        }
        Map<String, Object> body = signTimes(c, m, 1);
        body.put("points", points);
        body.put("coupons_info", coupons);
        // code 200206 carries the message into SignTimes (HttpRespFunc)
        return Reply.envelope(1, 200206, "签到成功，已连续签到" + day + "天", body);
    }

    Map<String, Object> signTimes(Call c, Member m, int signType) {
        boolean signed = today(c).equals(m.lastSignDay);
        return Json.obj("signtimes", m.signTimes, "points", signed ? m.lastSignPoints : 0,
                "signtype", signType, "lastsignintime", m.lastSignDay, "continuoussign", streak(c, m),
                "current_day_points", signed ? m.lastSignPoints : cyclePoints(c, nextDay(c, m)), "message", "");
    }

    /** Days signed in a row up to today (or yesterday); 0 once a day was missed. */
    int streak(Call c, Member m) {
        return today(c).equals(m.lastSignDay) || yesterday(c).equals(m.lastSignDay) ? m.continuous : 0;
    }

    /** The cycle day the next sign-in counts as: after day 7 the cycle starts again. */
    int nextDay(Call c, Member m) {
        int cycle = Json.objects(Json.object(home(c).data, "sign"), "cycle").size();
        return yesterday(c).equals(m.lastSignDay) ? m.continuous % Math.max(1, cycle) + 1 : 1;
    }

    JsonObject cycleDay(Call c, int day) {
        for (JsonObject d : Json.objects(Json.object(home(c).data, "sign"), "cycle")) {
            if (Json.integer(d, "days", 0) == day) return d;
        }
        return new JsonObject();
    }

    int cyclePoints(Call c, int day) {
        return Json.integer(cycleDay(c, day), "points", 0);
    }

    // -------------------------------------------------------------------- tasks

    /**
     * POST monetizing/video/obtain/v2 with a ContinueTask: 202 pays today's sign-in points once more
     * after a video; 302 pays double the last video reward after a second video, once per reward.
     */
    Reply continueTask(Call c) {
        User u = c.requireUser();
        Member m = home(c).of(u);
        int action = c.bodyInt("action_type", 0);
        int points = c.bodyInt("points", 0);
        TaskState video = null;
        String reason;
        if (action == SIGN_AND_WATCH) {
            if (!today(c).equals(m.lastSignDay)) return Reply.fail(ApiError.BAD_REQUEST, "请先签到");
            if (today(c).equals(m.signBonusDay)) return Reply.fail(ApiError.BAD_REQUEST, "今天的签到奖励已经翻倍过了");
            if (points != m.lastSignPoints) return Reply.fail(ApiError.BAD_REQUEST, "奖励数量不符");
            m.signBonusDay = today(c);
            reason = "签到看视频奖励";
        } else if (action == DOUBLE_AFTER_VIDEO) {
            for (JsonObject t : Json.objects(home(c).data, "tasks")) {
                TaskState s = taskState(c, m, t);
                if (s.lastReward > 0 && points == s.lastReward * 2) video = s;
            }
            if (video == null) return Reply.fail(ApiError.BAD_REQUEST, "没有可以翻倍的奖励");
            video.lastReward = 0;
            video.pointsToday += points;
            reason = "再看视频双倍奖励";
        } else {
            return Reply.fail(ApiError.BAD_REQUEST, "未知操作");
        }
        c.state().addPoints(u, points, reason);
        int total = video != null ? video.pointsToday : points;
        return Reply.ok(Json.obj("this_obtained_points", points, "total_obtained_points", total,
                "obtained_points", total, "action_type", action, "remain_times", 0, "daily_time", 0,
                "task_id", 0, "task_name", reason, "description", "", "h5_url", "", "rewards_points", points,
                "one_off", 0, "time_interval", 0, "user_task_status_id", DONE, "user_task_status_name", "已完成"));
    }

    /** The TaskItem of a task for the account; this_obtained_points = what the call just paid. */
    Map<String, Object> taskJson(Call c, User u, Member m, JsonObject t, int obtained) {
        TaskState s = taskState(c, m, t);
        refreshOrderTask(c, u, t, s);
        int daily = Json.integer(t, "daily_time", 0);
        String h5 = Json.str(t, "h5_url");
        if (h5.startsWith("standin/")) h5 = c.baseUrl() + "/" + h5;
        return Json.obj("task_id", Json.integer(t, "task_id", 0), "task_name", Json.str(t, "task_name"),
                "description", Json.str(t, "description"), "h5_url", h5,
                "rewards_points", Json.integer(t, "rewards_points", 0), "daily_time", daily,
                "remain_times", Math.max(0, daily - s.runs), "time_interval", Json.integer(t, "time_interval", 0),
                "obtained_points", s.pointsToday, "total_obtained_points", s.pointsToday,
                "this_obtained_points", obtained, "one_off", Json.integer(t, "task_type", 0) == 3 ? 1 : 0,
                "user_task_status_id", s.status,
                "user_task_status_name", Json.str(Json.object(home(c).data, "task_status_names"), String.valueOf(s.status)),
                "action_type", 0);
    }

    /** The order task is done once the account has a paid (or printed) order. */
    void refreshOrderTask(Call c, User u, JsonObject t, TaskState s) {
        if (s.status != DOING || Json.integer(t, "task_type", 0) != 3 || !Json.str(t, "h5_url").isEmpty()) return;
        for (Orders.Order o : c.state().area(Orders.class).ordersOf(u)) {
            if (o.status == Orders.PAID || o.status == Orders.PRINTED) {
                s.status = REWARD_READY;
                return;
            }
        }
    }

    /** The account's state of a task; the daily counts start again each day. List tasks keep their state. */
    TaskState taskState(Call c, Member m, JsonObject t) {
        int id = Json.integer(t, "task_id", 0);
        TaskState s = m.tasks.get(id);
        if (s == null) {
            s = new TaskState();
            m.tasks.put(id, s);
        }
        String today = today(c);
        if (!today.equals(s.day)) {
            s.day = today;
            s.pointsToday = 0;
            if (Json.integer(t, "task_type", 0) != 3) {
                s.runs = 0;
                s.lastReward = 0;
            }
        }
        return s;
    }

    JsonObject listTask(Call c, int id) {
        JsonObject t = home(c).task(id);
        if (t == null || Json.integer(t, "task_type", 0) != 3) throw new ApiError(ApiError.NOT_FOUND, "任务不存在");
        return t;
    }

    JsonObject coinTask(Call c, int id) {
        JsonObject t = home(c).task(id);
        if (t == null || Json.integer(t, "task_type", 0) != 1) throw new ApiError(ApiError.NOT_FOUND, "任务不存在");
        return t;
    }

    /** Null when the gift may be collected now; else the refusal (used up today, or still filling). */
    Reply coinReady(Call c, JsonObject t, TaskState s) {
        if (s.runs >= Json.integer(t, "daily_time", 0)) return Reply.fail(ApiError.BAD_REQUEST, "今天的鱼籽已经收完了");
        long wait = s.lastCollect + Json.integer(t, "time_interval", 0) * 1000L - c.state().now();
        if (s.lastCollect > 0 && wait > 0) {
            return Reply.fail(ApiError.BAD_REQUEST, "鱼籽还在积累中，" + ((wait + 999) / 1000) + "秒后再来");
        }
        return null;
    }

    // -------------------------------------------------------------------- pool

    /** The account's pool after the day's count is reset, printed orders are added and old roe is dropped. */
    Member pool(Call c, User u) {
        Home h = home(c);
        Member m = h.of(u);
        if (!today(c).equals(m.poolDay)) {
            m.poolDay = today(c);
            m.poolToday = 0;
        }
        JsonObject pool = Json.object(h.data, "pool");
        for (Orders.Order o : c.state().area(Orders.class).ordersOf(u)) {
            if (o.status != Orders.PRINTED || m.pooledOrders.contains(o.id)) continue;
            m.pooledOrders.add(o.id);
            int amount = Math.max(Json.integer(pool, "min_points", 1), o.pages() * Json.integer(pool, "points_per_page", 1));
            m.pool.add(h.product(amount, Json.object(pool, "order"), o.printedAt > 0 ? o.printedAt : c.state().now()));
        }
        long now = c.state().now();
        for (int i = m.pool.size() - 1; i >= 0; i--) {
            if (((Number) m.pool.get(i).get("expires_at")).longValue() <= now) m.pool.remove(i);
        }
        return m;
    }

    // -------------------------------------------------------------------- helpers

    static Home home(Call c) {
        return c.state().area(Home.class);
    }

    static Member member(Call c) {
        return home(c).of(c.requireUser());
    }

    static String today(Call c) {
        return day(c.state().now());
    }

    static String yesterday(Call c) {
        return day(c.state().now() - 86400000L);
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
