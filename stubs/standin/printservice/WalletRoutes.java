/*
 * Stand-in for the campus print service's wallet endpoints: the points ("鱼籽") balance, the price of a
 * top-up in points, top-up orders, points history, coupons (usable / used / expired), the print-card
 * store, the user's print card and its history, coupon links shared after an order, the activity
 * switches of the wallet screens, and the change of the account's phone number (SMS code checked).
 * Third-party payment can't be had here: a top-up or card order gets a sign, but its payment is never
 * confirmed, so its status stays unpaid. Rules and the card catalogue come from wallet.json.
 *
 * Other route groups use the same wallet through state.area(WalletRoutes.Wallet.class): the
 * points rate, the user's print card (pages used by a print order) and share links.
 */
package standin.printservice;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class WalletRoutes implements RouteGroup {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** Pay method codes of the app: Alipay, WeChat, CMB, ABC, UnionPay. */
    static final int ALIPAY = 1, WECHAT = 2, CMB = 10, ABC = 11, UNIONPAY = 12;
    /** Order status codes: 1 unpaid, 2 paid. */
    static final int UNPAID = 1, PAID = 2;

    /** A top-up or card order. */
    public static final class Order {
        public final long id;
        public final String number;
        public final String kind;
        public final int userId;
        public final double amount;
        public int status = UNPAID;
        public int payMethod;
        public final long createdAt;
        /** top-up: points and extra points; card: card and detail. */
        public int points, extraPoints, cardId, detailId, shareUserId, schoolId;

        Order(long id, String number, String kind, int userId, double amount, long createdAt) {
            this.id = id;
            this.number = number;
            this.kind = kind;
            this.userId = userId;
            this.amount = amount;
            this.createdAt = createdAt;
        }
    }

    /** A print card held by a user. */
    public static final class UserCard {
        public final int userCardId;
        public final int userId;
        public final JsonObject card;
        public final String number;
        public final int totalPages;
        public int pagesLeft;
        public final long start, end;
        public final int schoolId;
        final List<Map<String, Object>> alterations = new ArrayList<>();

        UserCard(int userCardId, int userId, JsonObject card, String number, int totalPages, long start, long end, int schoolId) {
            this.userCardId = userCardId;
            this.userId = userId;
            this.card = card;
            this.number = number;
            this.totalPages = totalPages;
            this.pagesLeft = totalPages;
            this.start = start;
            this.end = end;
            this.schoolId = schoolId;
        }
    }

    /** A coupon link shared after a paid order; each other user may claim one coupon until it runs out. */
    public static final class ShareLink {
        public final String urlKey;
        public final int ownerId;
        public final int maxJoins;
        public final String couponTemplate;
        /** user id -> the coupon that user got. */
        final Map<Integer, Map<String, Object>> joins = new LinkedHashMap<>();

        ShareLink(String urlKey, int ownerId, int maxJoins, String couponTemplate) {
            this.urlKey = urlKey;
            this.ownerId = ownerId;
            this.maxJoins = maxJoins;
            this.couponTemplate = couponTemplate;
        }
    }

    /** The wallet's shared state (one per State). */
    public static final class Wallet {
        private final State state;
        final JsonObject data;
        final Map<Long, Order> orders = new HashMap<>();
        final List<UserCard> cards = new ArrayList<>();
        final Map<String, ShareLink> links = new LinkedHashMap<>();
        final Map<Integer, List<String>> wishes = new HashMap<>();
        private long nextOrderId = 700001;
        private int nextUserCardId = 501;
        private int nextAlterationId = 1;

        public Wallet(State state) {
            this.state = state;
            this.data = state.dataFile("wallet");
            long day = 86400000L;
            for (JsonObject c : Json.objects(data, "user_cards")) {
                User u = state.user(Json.integer(c, "user_id", 0));
                JsonObject card = cardTemplate(Json.integer(c, "card_id", 0));
                if (u == null || card == null) continue;
                long start = startOfDay(state.now() - Json.integer(c, "started_days_ago", 0) * day);
                long end = start + Json.integer(c, "validity_days", 30) * day - 1000;
                int pages = Json.integer(card, "pages_per_day", 10) * Json.integer(c, "validity_days", 30);
                UserCard uc = addCard(u, card, pages, start, end, Json.integer(c, "school_id", u.schoolId));
                alter(uc, 1, "购卡", pages, "CK" + uc.userCardId, start);
                for (JsonObject use : Json.objects(c, "uses")) {
                    int p = Json.integer(use, "pages", 0);
                    uc.pagesLeft -= p;
                    alter(uc, 2, "打印消费", -p, Json.str(use, "order_number"),
                            state.now() - Json.integer(use, "days_ago", 0) * day);
                }
            }
            for (JsonObject p : Json.objects(data, "point_records")) {
                User u = state.user(Json.integer(p, "user_id", 0));
                if (u == null) continue;
                // the balance of data.json already holds these
                u.pointRecords.add(Json.obj("points", Json.integer(p, "points", 0), "reason", Json.str(p, "reason"),
                        "time", State.formatTime(state.now() - Json.integer(p, "days_ago", 0) * day),
                        "order_number", Json.str(p, "order_number")));
            }
            for (JsonObject k : Json.objects(data, "user_coupons")) {
                User u = state.user(Json.integer(k, "user_id", 0));
                Map<String, Object> c = u == null ? null : state.issueCoupon(u, Json.str(k, "template"));
                if (c == null) continue;
                // moved back to when it was handed out; validity_days decides whether it has expired
                long start = state.now() - Json.integer(k, "days_ago", 0) * day;
                long end = start + ((Number) c.get("validity_days")).intValue() * day;
                for (String key : new String[]{"start_time", "validity_start_time"}) c.put(key, State.formatTime(start));
                for (String key : new String[]{"end_time", "validity_end_time"}) c.put(key, State.formatTime(end));
                if ("true".equals(Json.str(k, "used"))) c.put("status", 3);
            }
            for (JsonObject l : Json.objects(data, "share_links")) {
                User owner = account(Json.object(l, "owner"));
                ShareLink link = new ShareLink(Json.str(l, "url_key"), owner.id, Json.integer(l, "max_joins", 5),
                        Json.str(l, "coupon"));
                for (JsonObject j : Json.objects(l, "joined")) {
                    User ju = account(j);
                    link.joins.put(ju.id, couponOf(Json.object(Json.object(state.data(), "coupon_templates"), link.couponTemplate)));
                }
                links.put(link.urlKey, link);
            }
        }

        private User account(JsonObject a) {
            User u = state.userByPhone(Json.str(a, "cellphone"));
            if (u == null) {
                u = state.register(Json.str(a, "cellphone"), Json.integer(a, "school_id", 0));
                if (!Json.str(a, "nickname").isEmpty()) u.nickname = Json.str(a, "nickname");
            }
            return u;
        }

        /** Points given for one yuan. */
        public int pointsPerYuan() {
            return Json.integer(data, "points_per_yuan", 10);
        }

        /** Extra points of a top-up of price yuan (from the recharge steps). */
        public int extraPoints(int price) {
            for (JsonObject s : Json.objects(Json.object(data, "recharge"), "steps")) {
                if (price >= Json.integer(s, "step_floor", 0) && price <= Json.integer(s, "step_upper", 0)) {
                    return price * Json.integer(s, "extra_per_yuan", 0);
                }
            }
            return 0;
        }

        public JsonObject cardTemplate(int cardId) {
            for (JsonObject c : Json.objects(data, "cards")) {
                if (Json.integer(c, "card_id", -1) == cardId) return c;
            }
            return null;
        }

        synchronized Order newOrder(String kind, String prefix, User u, double amount) {
            long id = nextOrderId++;
            String number = prefix + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(state.now())) + id;
            Order o = new Order(id, number, kind, u.id, amount, state.now());
            orders.put(id, o);
            return o;
        }

        /** The user's orders of a kind ("points" top-up, "card"), oldest first. */
        public synchronized List<Order> orders(User u, String kind) {
            List<Order> out = new ArrayList<>();
            for (Order o : orders.values()) if (o.userId == u.id && o.kind.equals(kind)) out.add(o);
            Collections.sort(out, new java.util.Comparator<Order>() {
                @Override
                public int compare(Order a, Order b) {
                    return Long.compare(a.id, b.id);
                }
            });
            return out;
        }

        /** The user's order of that kind, or null. */
        Order order(long id, String kind, User u) {
            Order o = orders.get(id);
            return o != null && o.kind.equals(kind) && o.userId == u.id ? o : null;
        }

        synchronized UserCard addCard(User u, JsonObject card, int pages, long start, long end, int schoolId) {
            int id = nextUserCardId++;
            String number = String.format(Locale.ROOT, "NO.%04d%04d", u.id % 10000, id);
            UserCard uc = new UserCard(id, u.id, card, number, pages, start, end, schoolId);
            cards.add(uc);
            return uc;
        }

        synchronized void alter(UserCard uc, int code, String name, int value, String orderNumber, long time) {
            uc.alterations.add(0, Json.obj("alter_time", State.formatTime(time), "alter_type_code", code,
                    "alter_type_name", name, "alter_value", value, "alteration_id", nextAlterationId++,
                    "order_number", orderNumber));
        }

        /** The user's newest card, or null when none was ever bought. */
        public UserCard card(User u) {
            UserCard last = null;
            for (UserCard c : cards) {
                if (c.userId == u.id) last = c;
            }
            return last;
        }

        /** 0 in use, 2 no longer usable (expired or used up). */
        public int cardStatus(UserCard c) {
            return c.end < state.now() || c.pagesLeft <= 0 ? 2 : 0;
        }

        /**
         * Takes pages from the user's card for a print order; false (nothing taken) when the user has
         * no usable card or too few pages left.
         */
        public synchronized boolean useCard(User u, int pages, String orderNumber) {
            UserCard c = card(u);
            if (c == null || cardStatus(c) != 0 || pages <= 0 || pages > c.pagesLeft) return false;
            c.pagesLeft -= pages;
            alter(c, 2, "打印消费", -pages, orderNumber, state.now());
            return true;
        }

        /** A new coupon link of the user (e.g. after a paid order), with the key it is found by. */
        public synchronized ShareLink newShareLink(User owner, int maxJoins, String couponTemplate) {
            String key = Long.toString(Math.abs(state.now() * 31 + links.size() * 7919L + owner.id), 36);
            ShareLink l = new ShareLink(key, owner.id, maxJoins, couponTemplate);
            links.put(key, l);
            return l;
        }

        Map<String, Object> couponOf(JsonObject template) {
            return Json.obj("coupon_name", Json.str(template, "coupon_name"),
                    "coupon_type_name", Json.str(template, "coupon_type_name"),
                    "discount_money", Json.dbl(template, "discount_money", 0),
                    "discount_rate", Json.dbl(template, "discount_rate", 0));
        }
    }

    static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static Wallet wallet(Call c) {
        return c.state().area(Wallet.class);
    }

    @Override
    public void register(Router r) {
        // ---------------------------------------------------------------- points
        r.get("wallet/totalpoints", new Handler() {
            @Override
            public Reply handle(Call c) {
                wallet(c);
                return Reply.ok(Json.obj("points", c.requireUser().points));
            }
        });
        r.get("wallet/singlepoint", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Wallet w = wallet(c);
                int price = c.queryInt("price", 0);
                if (price <= 0) return Reply.fail(ApiError.BAD_REQUEST, "请输入充值金额");
                return Reply.ok(Json.obj("promotion_type", promotion(w) ? 1 : 0, "price", price,
                        "points", price * w.pointsPerYuan(), "extra_points", w.extraPoints(price)));
            }
        });
        r.get("wallet/rmbtopoint", new Handler() {
            @Override
            public Reply handle(Call c) {
                return rmbToPoint(c);
            }
        });
        r.post("orders/pointsorder", new Handler() {
            @Override
            public Reply handle(Call c) {
                return topUpOrder(c);
            }
        });
        r.get("wallet/pointrecords", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                wallet(c);
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = u.pointRecords.size() - 1; i >= 0; i--) {
                    Map<String, Object> rec = u.pointRecords.get(i);
                    list.add(Json.obj("altervalue", rec.get("points"), "alter_type_name", rec.get("reason"),
                            "altertime", rec.get("time"), "order_number", rec.containsKey("order_number") ? rec.get("order_number") : ""));
                }
                return Reply.ok(Json.obj("discount_amount", 0.0,
                        "list", StoreRoutes.page(list, c.queryInt("pagenumber", 1), c.queryInt("pagesize", 10))));
            }
        });
        // Pay signs and statuses of top-up orders; other orders belong to other groups.
        r.get("wallet/pay/sign/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                Order o = wallet(c).orders.get((long) c.queryDouble("order_id", 0));
                if (o == null || !o.kind.equals("points")) return Reply.PASS;
                return sign(c, o);
            }
        });
        Handler topUpStatus = new Handler() {
            @Override
            public Reply handle(Call c) {
                Order o = wallet(c).orders.get((long) c.queryDouble("order_id", 0));
                if (o == null || !o.kind.equals("points")) return Reply.PASS;
                if (o.userId != c.requireUser().id) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                return Reply.ok(Json.obj("order_id", o.id, "order_number", o.number,
                        "order_status_code", o.status, "order_status_name", o.status == PAID ? "已支付" : "待支付",
                        "order_type_name", "鱼籽充值", "total_shouldpay", o.amount, "pay_method_code", o.payMethod,
                        "createtime", State.formatTime(o.createdAt)));
            }
        };
        r.get("wallet/pay/order/paystatus", topUpStatus);
        r.get("wallet/pay/order/third/paystatus", topUpStatus);

        // ---------------------------------------------------------------- top-up rewards and activities
        r.get("recharge/coupons", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                JsonObject f = Json.object(wallet(c).data, "first_recharge");
                return Reply.ok(Json.obj("coupons_ids", templateCoupons(c.state(), Json.strings(f, "coupons")),
                        "recharge_amount", Json.dbl(f, "recharge_amount", 0), "points", Json.dbl(f, "points", 0)));
            }
        });
        r.get("recharge/success/coupons", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                // what the first paid top-up handed out (nothing before one was paid)
                List<Object> coupons = new ArrayList<>();
                double points = 0;
                if (u.claimedGifts.contains("first_recharge")) {
                    JsonObject f = Json.object(wallet(c).data, "first_recharge");
                    coupons.addAll(templateCoupons(c.state(), Json.strings(f, "coupons")));
                    points = Json.dbl(f, "points", 0);
                }
                return Reply.ok(Json.obj("coupons_ids", coupons, "points", points));
            }
        });
        r.get("activity/status", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                // type 1: the first-recharge reward is open to this user
                boolean open = c.queryInt("type", 1) == 1 && Json.object(wallet(c).data, "first_recharge") != null
                        && !u.claimedGifts.contains("first_recharge");
                return Reply.ok(Json.obj("activity_status", open ? 1 : 0));
            }
        });
        r.get("activity/promotion", new Handler() {
            @Override
            public Reply handle(Call c) {
                String color = Json.str(wallet(c).data, "promotion_image_color");
                return Reply.ok(Json.obj("promotion_material_url",
                        color.isEmpty() ? "" : c.state().imageUrl("promotion", color, 720, 240)));
            }
        });
        r.get("activity/wish/status", new Handler() {
            @Override
            public Reply handle(Call c) {
                boolean on = "true".equals(Json.str(wallet(c).data, "wish_activity"));
                return Reply.ok(Json.obj("status", on ? 2 : 1));
            }
        });
        r.get("activity/shareurl", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                String number = c.query("order_number", "");
                if (number.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "缺少订单号");
                return Reply.ok(Json.obj("url", c.baseUrl() + "/standin/wish?user_id=" + u.id + "&order_number=" + number));
            }
        });
        r.post("user/wish", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                String wish = Json.str(c.json(), "wish_details");
                if (wish.trim().isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请写下你的心愿");
                Wallet w = wallet(c);
                if (!w.wishes.containsKey(u.id)) w.wishes.put(u.id, new ArrayList<String>());
                w.wishes.get(u.id).add(wish.trim());
                return Reply.ok(null, "心愿已提交");
            }
        });

        // ---------------------------------------------------------------- coupons
        r.get("user/coupons/status/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return newCoupons(c);
            }
        });
        r.get("user/coupons/status", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                wallet(c);
                return Reply.ok(coupons(c.state(), u, c.query("status_ids", "2"), -1, null));
            }
        });

        // ---------------------------------------------------------------- print card
        r.get("printcard/buy", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Wallet w = wallet(c);
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonObject card : Json.objects(w.data, "cards")) out.add(cardGoods(c.state(), w, card));
                return Reply.ok(out);
            }
        });
        r.post("printcard/buy/order", new Handler() {
            @Override
            public Reply handle(Call c) {
                return buyCard(c);
            }
        });
        r.get("printcard/order/pay/sign", new Handler() {
            @Override
            public Reply handle(Call c) {
                Order o = wallet(c).order((long) c.queryDouble("order_id", 0), "card", c.requireUser());
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                return sign(c, o);
            }
        });
        r.get("wallet/pay/printcardorder/paystatus", new Handler() {
            @Override
            public Reply handle(Call c) {
                Order o = wallet(c).order((long) c.queryDouble("order_id", 0), "card", c.requireUser());
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                return Reply.ok(Json.obj("order_status_code", o.status,
                        "order_status_name", o.status == PAID ? "已支付" : "待支付",
                        "order_number", o.number, "pay_amount", o.amount, "actual_pay_amount", o.status == PAID ? o.amount : 0,
                        "school_id", o.schoolId, "user_id", o.userId, "order_type_code", 3, "is_delete", 0));
            }
        });
        r.get("user/printcard", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Wallet w = wallet(c);
                UserCard uc = w.card(u);
                if (uc == null) return Reply.fail(ApiError.NOTHING, "暂无打印卡");
                return Reply.ok(cardInfo(w, uc));
            }
        });
        r.get("user/printcard/alteration", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                int id = c.queryInt("user_card_id", 0);
                for (UserCard uc : wallet(c).cards) {
                    if (uc.userCardId == id && uc.userId == u.id) {
                        return Reply.ok(Json.obj("alteration",
                                StoreRoutes.page(uc.alterations, c.queryInt("page", 1), c.queryInt("pagecount", 10)),
                                "count", uc.alterations.size()));
                    }
                }
                return Reply.fail(ApiError.NOT_FOUND, "打印卡不存在");
            }
        });

        // ---------------------------------------------------------------- coupon links shared after an order
        r.get("activity/order-paid/share/url/status", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                ShareLink l = wallet(c).links.get(c.query("url_key", ""));
                if (l == null) return Reply.fail(ApiError.NOT_FOUND, "分享链接不存在");
                return Reply.ok(linkStatus(c.state(), l, u));
            }
        });
        r.post("activity/order-paid/share/url/obtain", new Handler() {
            @Override
            public Reply handle(Call c) {
                return obtainLinkCoupon(c);
            }
        });

        // ---------------------------------------------------------------- change of phone number
        r.get("common/sms/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                String phone = c.query("cellphone", "");
                if (!PHONE.matcher(phone).matches()) return Reply.fail(ApiError.BAD_REQUEST, "请输入正确的手机号");
                if (phone.equals(u.phone)) return Reply.fail(ApiError.BAD_REQUEST, "该手机号已绑定此账号");
                c.state().issueSmsCode(phone, c.query("type", "exchange_cellphone"), 1);
                return Reply.ok(null, "验证码已发送");
            }
        });
        r.get("user/phone/status", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                String phone = c.query("cellphone", "");
                if (!PHONE.matcher(phone).matches()) return Reply.fail(ApiError.BAD_REQUEST, "请输入正确的手机号");
                User other = c.state().userByPhone(phone);
                return Reply.ok(Json.obj("user_id", other == null ? 0 : other.id, "is_delete", 0,
                        "is_register", other == null ? 0 : 1,
                        "is_binded", other != null && !other.openids.isEmpty() ? 1 : 0));
            }
        });
        r.post("user/replace_cellphone/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return replacePhone(c);
            }
        });
    }

    // ==================================================================== points

    private static boolean promotion(Wallet w) {
        return "true".equals(Json.str(Json.object(w.data, "recharge"), "promotion_active"));
    }

    /** GET wallet/rmbtopoint?charge_price=5,10,...: points and extra points of each price, and the extra-points steps. */
    private static Reply rmbToPoint(Call c) {
        c.requireUser();
        Wallet w = wallet(c);
        List<Integer> prices = new ArrayList<>();
        for (String p : c.query("charge_price", "").split(",")) {
            try {
                if (!p.trim().isEmpty()) prices.add((int) Double.parseDouble(p.trim()));
            } catch (NumberFormatException e) {
                return Reply.fail(ApiError.BAD_REQUEST, "金额格式错误");
            }
        }
        if (prices.isEmpty()) {
            for (String p : Json.strings(Json.object(w.data, "recharge"), "presets")) prices.add(Integer.parseInt(p));
        }
        List<Map<String, Object>> priceList = new ArrayList<>();
        for (int p : prices) {
            priceList.add(Json.obj("price", p, "points", p * w.pointsPerYuan(), "extra_points", w.extraPoints(p)));
        }
        List<Map<String, Object>> steps = new ArrayList<>();
        int i = 1;
        for (JsonObject s : Json.objects(Json.object(w.data, "recharge"), "steps")) {
            steps.add(Json.obj("points_charge_step_id", i++, "step_floor", Json.str(s, "step_floor"),
                    "step_upper", Json.str(s, "step_upper"), "proportion", Json.str(s, "extra_per_yuan")));
        }
        return Reply.ok(Json.obj("promotion_type", promotion(w) ? 1 : 0,
                "charge_proportion_list", steps, "charge_price_list", priceList));
    }

    /** POST orders/pointsorder {"prices"}: an unpaid top-up order priced in yuan. */
    private static Reply topUpOrder(Call c) {
        User u = c.requireUser();
        Wallet w = wallet(c);
        double price = Json.dbl(c.json(), "prices", 0);
        int max = Json.integer(Json.object(w.data, "recharge"), "max_price", 9999);
        if (price <= 0) return Reply.fail(ApiError.BAD_REQUEST, "请输入充值金额");
        if (price > max || price != Math.floor(price)) return Reply.fail(ApiError.BAD_REQUEST, "充值金额需为1-" + max + "元的整数");
        Order o = w.newOrder("points", "CZ", u, price);
        o.points = (int) price * w.pointsPerYuan();
        o.extraPoints = w.extraPoints((int) price);
        return Reply.ok(Json.obj("order_id", o.id, "order_number", o.number));
    }

    /**
     * The pay sign of an order for the method asked (body as the app reads it). The payment itself is
     * left to the payment app, which can't be had here, so the order stays unpaid.
     */
    static Reply sign(Call c, Order o) {
        User u = c.requireUser();
        if (o.userId != u.id) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
        if (o.status == PAID) return Reply.fail(ApiError.BAD_REQUEST, "订单已支付");
        int method = c.queryInt("pay_method_code", 0);
        Map<String, Object> body = signBody(method, o.number, o.amount, c.state().now());
        if (body == null) return Reply.fail(ApiError.BAD_REQUEST, "不支持的支付方式");
        o.payMethod = method;
        return Reply.ok(body);
    }

    /** The sign body of one payment method for an order, or null for an unknown method. */
    public static Map<String, Object> signBody(int method, String orderNumber, double amount, long now) {
        String amountText = String.format(Locale.ROOT, "%.2f", amount);
        String digest = State.md5Hex((orderNumber + "|" + amountText + "|" + method).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        switch (method) {
            case ALIPAY:
                return Json.obj("sign", "out_trade_no=" + orderNumber + "&total_amount=" + amountText + "&sign=" + digest);
            case WECHAT:
                return Json.obj("appid", "standin-app", "noncestr", digest.substring(0, 16), "package", "Sign=WXPay",
                        "partnerid", "standin-partner", "prepayid", "wx" + orderNumber,
                        "timestamp", String.valueOf(now / 1000), "sign", digest);
            case CMB:
                return Json.obj("version", "1.0", "charset", "UTF-8", "sign", digest,
                        "reqData", Json.obj("orderNo", orderNumber, "amount", amountText));
            case ABC:
                return Json.obj("token", "abc-" + digest);
            case UNIONPAY:
                return Json.obj("tn", "tn" + orderNumber);
            default:
                return null;
        }
    }

    // ==================================================================== coupons

    private static List<Map<String, Object>> templateCoupons(State st, List<String> keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonObject templates = Json.object(st.data(), "coupon_templates");
        for (String k : keys) {
            JsonObject t = Json.object(templates, k);
            if (t == null) continue;
            int days = Json.integer(t, "validity_days", 30);
            out.add(Json.obj("coupon_id", Json.integer(t, "coupon_id", 0), "coupon_name", Json.str(t, "coupon_name"),
                    "coupon_type", Json.integer(t, "coupon_type", 1), "coupon_type_name", Json.str(t, "coupon_type_name"),
                    "discount_money", Json.dbl(t, "discount_money", 0), "discount_rate", Json.dbl(t, "discount_rate", 0),
                    "min_money", Json.dbl(t, "min_money", 0), "discount_rules", Json.str(t, "discount_rules"),
                    "validity_days", days, "app_name_str", Json.str(t, "app_name_str"),
                    "print_service_type_name_str", Json.str(t, "print_service_type_name_str"),
                    "region_limit", Json.str(t, "region_limit"), "can_use", 1, "status", 2,
                    "start_time", State.formatTime(st.now()), "end_time", State.formatTime(st.now() + days * 86400000L)));
        }
        return out;
    }

    /** A coupon's status now: 2 usable, 3 used, 4 expired. */
    static int couponStatus(State st, Map<String, Object> coupon) {
        Object s = coupon.get("status");
        int status = s instanceof Number ? ((Number) s).intValue() : 2;
        if (status == 3) return 3;
        Object end = coupon.get("end_time");
        if (end != null && State.formatTime(st.now()).compareTo(end.toString()) > 0) return 4;
        return 2;
    }

    /**
     * The user's coupons whose status is in statusIds ("2" or "4,3"), newest first. With payMoney
     * >= 0 (an order being paid) can_use says whether the coupon fits that amount and school.
     */
    static List<Map<String, Object>> coupons(State st, User u, String statusIds, double payMoney, Integer schoolId) {
        List<Integer> wanted = new ArrayList<>();
        for (String s : statusIds.split(",")) {
            try {
                if (!s.trim().isEmpty()) wanted.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
                // not a status
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = u.coupons.size() - 1; i >= 0; i--) {
            Map<String, Object> c = new LinkedHashMap<>(u.coupons.get(i));
            int status = couponStatus(st, c);
            if (!wanted.isEmpty() && !wanted.contains(status)) continue;
            c.put("status", status);
            int canUse = status == 2 ? 1 : 0;
            if (canUse == 1 && payMoney >= 0) {
                Object min = c.get("min_money");
                if (min instanceof Number && payMoney < ((Number) min).doubleValue()) canUse = 0;
                Object school = c.get("school_id");
                if (schoolId != null && school instanceof Number && ((Number) school).intValue() != 0
                        && ((Number) school).intValue() != schoolId) canUse = 0;
            }
            c.put("can_use", canUse);
            out.add(c);
        }
        return out;
    }

    /** GET user/coupons/status/v2: {coupon_info_list (one page), count (all that match)}. */
    private static Reply newCoupons(Call c) {
        User u = c.requireUser();
        wallet(c);
        String payMoney = c.query("pay_money");
        double money = -1;
        if (payMoney != null) {
            try {
                money = Double.parseDouble(payMoney);
            } catch (NumberFormatException e) {
                return Reply.fail(ApiError.BAD_REQUEST, "金额格式错误");
            }
        }
        Integer school = c.query("school_id") == null ? null : c.queryInt("school_id", 0);
        List<Map<String, Object>> all = coupons(c.state(), u, c.query("status_ids", "2"), money, school);
        if (money >= 0) {
            // usable ones first when paying
            List<Map<String, Object>> sorted = new ArrayList<>();
            for (Map<String, Object> m : all) if (Integer.valueOf(1).equals(m.get("can_use"))) sorted.add(m);
            for (Map<String, Object> m : all) if (!Integer.valueOf(1).equals(m.get("can_use"))) sorted.add(m);
            all = sorted;
        }
        return Reply.ok(Json.obj("coupon_info_list",
                StoreRoutes.page(all, c.queryInt("page_index", 1), c.queryInt("page_size", 10)), "count", all.size()));
    }

    // ==================================================================== print card

    /** The card in the app's Card shape; detail holds its validity options (days and price). */
    private static Map<String, Object> cardGoods(State st, Wallet w, JsonObject card) {
        List<Map<String, Object>> detail = new ArrayList<>();
        int perDay = Json.integer(card, "pages_per_day", 10);
        int i = 1;
        for (JsonObject p : Json.objects(card, "prices")) {
            int days = Json.integer(p, "days", 30);
            double price = Json.dbl(p, "price", 0);
            detail.add(Json.obj("detail_id", Json.integer(card, "card_id", 0) * 100 + i++,
                    "original_price", String.format(Locale.ROOT, "%.2f", Json.dbl(p, "original_price", price)),
                    "price", String.format(Locale.ROOT, "%.2f", price),
                    "unit_price", String.format(Locale.ROOT, "%.3f", price / (perDay * days)),
                    "validity_days", days, "checked", false, "date_range", days + "天",
                    "printable_day", perDay, "printable_total", perDay * days));
        }
        return Json.obj("card_id", Json.integer(card, "card_id", 0), "card_name", Json.str(card, "card_name"),
                "card_type_id", Json.integer(card, "card_type_id", 1), "card_type_name", Json.str(card, "card_type_name"),
                "detail", detail,
                "package_info", Json.obj("coupons_info", templateCoupons(st, Json.strings(card, "gift_coupons")),
                        "points", Json.integer(card, "gift_points", 0)),
                "printable_pages", perDay * 30, "printable_restrict", Json.str(card, "printable_restrict"));
    }

    /** POST printcard/buy/order with a CardBuy: an unpaid card order for one month of the card. */
    private static Reply buyCard(Call c) {
        User u = c.requireUser();
        Wallet w = wallet(c);
        JsonObject b = c.json();
        JsonObject card = w.cardTemplate(Json.integer(b, "card_id", 0));
        if (card == null) return Reply.fail(ApiError.NOT_FOUND, "打印卡不存在");
        int detailId = Json.integer(b, "detail_id", 0);
        Map<String, Object> detail = null;
        for (Object d : (List<?>) cardGoods(c.state(), w, card).get("detail")) {
            if (((Map<?, ?>) d).get("detail_id").equals(detailId)) detail = (Map<String, Object>) d;
        }
        if (detail == null) return Reply.fail(ApiError.BAD_REQUEST, "请选择购买月份");
        UserCard held = w.card(u);
        if (held != null && w.cardStatus(held) == 0) return Reply.fail(ApiError.BAD_REQUEST, "每人限购一张，当前打印卡仍在有效期内");
        Order o = w.newOrder("card", "PC", u, Double.parseDouble(detail.get("price").toString()));
        o.cardId = Json.integer(card, "card_id", 0);
        o.detailId = detailId;
        o.shareUserId = Json.integer(b, "share_user_id", 0);
        o.schoolId = Json.integer(b, "school_id", u.schoolId);
        return Reply.ok(Json.obj("order_id", o.id, "order_number", o.number));
    }

    private static String firstPrice(JsonObject card) {
        List<JsonObject> prices = Json.objects(card, "prices");
        return String.format(Locale.ROOT, "%.2f", prices.isEmpty() ? 0 : Json.dbl(prices.get(0), "price", 0));
    }

    private static Map<String, Object> cardInfo(Wallet w, UserCard uc) {
        JsonObject card = uc.card;
        int status = w.cardStatus(uc);
        String date = "yyyy-MM-dd";
        return Json.obj("card_detail_id", 0, "card_id", Json.integer(card, "card_id", 0),
                "card_name", Json.str(card, "card_name"), "card_number", uc.number,
                "card_total_pages", uc.totalPages, "card_type_id", Json.integer(card, "card_type_id", 1),
                "card_type_name", Json.str(card, "card_type_name"),
                "first_time_buy_unit_price", firstPrice(card),
                "printable_pages", Math.max(0, uc.pagesLeft), "printable_restrict", Json.str(card, "printable_restrict"),
                "renew_status", status == 2 ? 1 : 0,
                "renew_unit_price", firstPrice(card),
                "school_id", uc.schoolId, "status", status,
                "status_name", status == 0 ? "使用中" : (uc.pagesLeft <= 0 ? "已用完" : "已过期"),
                "user_card_id", uc.userCardId,
                "validity_end_time", new SimpleDateFormat(date, Locale.CHINA).format(new Date(uc.end)),
                "validity_start_time", new SimpleDateFormat(date, Locale.CHINA).format(new Date(uc.start)));
    }

    // ==================================================================== share links

    private static Map<String, Object> linkStatus(State st, ShareLink l, User u) {
        List<Map<String, Object>> joined = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> e : l.joins.entrySet()) {
            User ju = st.user(e.getKey());
            joined.add(Json.obj("coupon_info_list", Collections.singletonList(e.getValue()),
                    "headportrait_addr", ju == null ? "" : ju.headportrait,
                    "nickname", ju == null ? "" : ju.nickname));
        }
        Map<String, Object> mine = l.joins.get(u.id);
        return Json.obj("current_user_join_status", Json.obj(
                        "coupon_info_list", mine == null ? new ArrayList<Object>() : Collections.singletonList(mine),
                        "obtain_status", mine == null ? 0 : 1),
                "join_user_list", joined,
                "share_url_status", l.joins.size() >= l.maxJoins ? 1 : 0,
                "url_key", l.urlKey);
    }

    /** POST activity/order-paid/share/url/obtain {school_id, url_key}: one coupon per user while any are left. */
    private static Reply obtainLinkCoupon(Call c) {
        User u = c.requireUser();
        State st = c.state();
        Wallet w = wallet(c);
        JsonObject b = c.json();
        ShareLink l = w.links.get(Json.str(b, "url_key"));
        if (l == null) return Reply.fail(ApiError.NOT_FOUND, "分享链接不存在");
        User owner = st.user(l.ownerId);
        int school = Json.integer(b, "school_id", u.schoolId);
        if (owner != null && school != owner.schoolId) return Reply.fail(ApiError.BAD_REQUEST, "该网点未参与活动");
        List<Object> got = new ArrayList<>();
        if (l.ownerId != u.id && !l.joins.containsKey(u.id) && l.joins.size() < l.maxJoins) {
            Map<String, Object> coupon = st.issueCoupon(u, l.couponTemplate);
            if (coupon != null) {
                l.joins.put(u.id, w.couponOf(Json.object(Json.object(st.data(), "coupon_templates"), l.couponTemplate)));
                got.add(coupon);
            }
        }
        return Reply.ok(Json.obj("coupons_info", got, "points", 0));
    }

    // ==================================================================== phone

    /** POST user/replace_cellphone/v2 {code, cellphone, school_id}: the code sent to the new phone must match. */
    private static Reply replacePhone(Call c) {
        State st = c.state();
        User u = c.requireUser();
        JsonObject b = c.json();
        String phone = Json.str(b, "cellphone");
        if (!PHONE.matcher(phone).matches()) return Reply.fail(ApiError.BAD_REQUEST, "请输入正确的手机号");
        if (phone.equals(u.phone)) return Reply.fail(ApiError.BAD_REQUEST, "该手机号已绑定此账号");
        st.checkSmsCode(phone, Json.str(b, "code"));
        User other = st.userByPhone(phone);
        if (other != null) {
            if (other.openids.isEmpty()) {
                // the number's old account is not kept
                st.remove(other);
            } else {
                // the old account stays with its WeChat/QQ sign-in, without the number
                other.phone = "";
            }
        }
        u.phone = phone;
        st.consumeSmsCode(phone);
        return Reply.ok(null, "手机号变更成功");
    }
}
