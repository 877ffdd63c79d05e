/*
 * Stand-in for the campus print service (the app's server, which can't be had): the shared order store.
 * One object per State, state.area(Orders.class), used by every route group that touches print orders,
 * so that an order placed by the printing screens is the one "my orders", the terminals, the print
 * shops and the refund screens list, print and refund:
 *  - each user's to-print list (files with their print settings, kept in the app's Article shape);
 *  - print orders with their files, prices, pay method, pickup code, share and refund state, and the
 *    status codes as the app reads them: 1 unpaid, 2 paid and waiting to be printed, 3 refund under
 *    way, 4 refunded, 7 printed;
 *  - print jobs at terminals and shops; a job takes time (orders.json "printing") and uses the
 *    terminal's paper; files that find no paper fail and their amount goes back to the payer.
 * PrintRoutes makes orders with newOrder() from to-print items and prices them with price(); the
 * points payment of any order of this store is payWithPoints().
 */
package standin.printservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Orders {
    /** Order status codes. */
    public static final int UNPAID = 1, PAID = 2, REFUNDING = 3, REFUNDED = 4, PRINTED = 7;
    /** Order type codes: 1 cloud print order (from the app), 2 order made at a terminal. */
    public static final int TYPE_CLOUD = 1, TYPE_TERMINAL = 2;
    /** Pay method codes of points and of the print card (others: WalletRoutes). */
    public static final int PAY_POINTS = 3, PAY_CARD = 9;
    /** The order screens show a points payment as yuan x 100. */
    public static final int POINTS_PER_YUAN = 100;
    /** File print states: waiting, printed, failed (the Article "printstatus" values). */
    public static final int FILE_WAITING = 0, FILE_PRINTED = 1, FILE_FAILED = -1;

    /** A to-print list entry: one file with its settings (Article shape). */
    public static final class ToPrint {
        public final int id;
        public final int userId;
        public final JsonObject article;
        public final long createdAt;

        ToPrint(int id, int userId, JsonObject article, long createdAt) {
            this.id = id;
            this.userId = userId;
            this.article = article;
            this.createdAt = createdAt;
        }
    }

    /** One file of an order. */
    public static final class OrderFile {
        public final int detailId;
        /** Article shape: file_id, filename, extention, total_pages, copies, isduplexpage, ... */
        public final JsonObject article;
        public double amount;
        public int printStatus = FILE_WAITING;
        /** Pages the terminal reported printed, and sheets it used. */
        public int printedPages, papers;
        public long printStart, printEnd;
        public int printerNo;

        OrderFile(int detailId, JsonObject article, double amount) {
            this.detailId = detailId;
            this.article = article;
            this.amount = amount;
        }

        public String filename() {
            return Json.str(article, "filename");
        }
    }

    /** Sharing of an order's prints with everyone. */
    public static final class Share {
        public final int id;
        public final String code;
        public final long expiresAt;

        Share(int id, String code, long expiresAt) {
            this.id = id;
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    public static final class Order {
        public final long id;
        public final String number;
        /** 0 for a terminal order nobody has paid yet. */
        public int userId;
        public final int schoolId;
        public final int typeCode;
        public final List<OrderFile> files = new ArrayList<>();
        /** Price before and after discounts (yuan). */
        public double totalShouldpay, priceAfterDiscount;
        public int status = UNPAID;
        public int payMethodCode;
        public String payMethodName = "";
        public String verificationCode = "";
        public final long createdAt;
        public long paidAt, printedAt, refundedAt;
        /** Where it was printed (school and terminal), once a job has started. */
        public int printSchoolId;
        public String machineName = "";
        public double refundAmount;
        public int refundPoints, refundCardPages, cardPages;
        public int refundReasonId;
        public String refundReasonName = "";
        public Share share;
        public boolean deleted;
        /** The QR data a terminal order is paid by; "" for others. */
        public String token = "";
        /** For a price-difference order: the order it belongs to (0 otherwise). */
        public long differenceFor;
        /** More OrderItem fields the making group wants shown (e.g. appointment_info); may be null. */
        public JsonObject extra;

        Order(long id, String number, int userId, int schoolId, int typeCode, long createdAt) {
            this.id = id;
            this.number = number;
            this.userId = userId;
            this.schoolId = schoolId;
            this.typeCode = typeCode;
            this.createdAt = createdAt;
        }

        public int pages() {
            int n = 0;
            for (OrderFile f : files) n += Math.max(0, Json.integer(f.article, "total_pages", 0));
            return n;
        }
    }

    /** A print job of an order at a terminal or shop. */
    public static final class Job {
        public final Order order;
        public final String machineName;
        public final int schoolId;
        public final long queuedAt;
        final Map<OrderFile, long[]> times = new LinkedHashMap<>();
        final Map<OrderFile, Boolean> fails = new LinkedHashMap<>();

        Job(Order order, String machineName, int schoolId, long queuedAt) {
            this.order = order;
            this.machineName = machineName;
            this.schoolId = schoolId;
            this.queuedAt = queuedAt;
        }

        /** 0 waiting, 1 printing, 2 failed, 3 done (the terminal's file states). */
        public int fileState(OrderFile f, long now) {
            long[] t = times.get(f);
            if (t == null || now < t[0]) return 0;
            if (now < t[1]) return 1;
            return fails.get(f) ? 2 : 3;
        }

        public boolean done(long now) {
            for (long[] t : times.values()) {
                if (now < t[1]) return false;
            }
            return true;
        }

        public long end() {
            long e = queuedAt;
            for (long[] t : times.values()) e = Math.max(e, t[1]);
            return e;
        }
    }

    private final State state;
    private final JsonObject data;
    private final List<ToPrint> toPrint = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Job> jobs = new ArrayList<>();
    private int nextToPrintId = 80001;
    private int nextDetailId = 90001;
    private int nextShareId = 601;
    private long nextOrderId = 300001;

    public Orders(State state) {
        this.state = state;
        this.data = state.dataFile("orders");
    }

    /** orders.json. */
    public JsonObject data() {
        return data;
    }

    // ------------------------------------------------------------------ to-print list

    /** Adds a file with its settings (Article shape) to the user's to-print list. */
    public synchronized ToPrint addToPrint(User u, JsonObject article) {
        JsonObject a = article.deepCopy();
        ToPrint t = new ToPrint(nextToPrintId++, u.id, a, state.now());
        a.addProperty("pre_queue_detail_id", t.id);
        if (!Json.has(a, "copies") || Json.integer(a, "copies", 0) <= 0) a.addProperty("copies", 1);
        toPrint.add(t);
        return t;
    }

    /** The user's to-print list, oldest first. */
    public synchronized List<ToPrint> toPrintList(User u) {
        List<ToPrint> out = new ArrayList<>();
        for (ToPrint t : toPrint) {
            if (t.userId == u.id) out.add(t);
        }
        return out;
    }

    /** The user's entry, or null. */
    public synchronized ToPrint toPrint(User u, int preQueueDetailId) {
        for (ToPrint t : toPrint) {
            if (t.id == preQueueDetailId && t.userId == u.id) return t;
        }
        return null;
    }

    public synchronized boolean removeToPrint(User u, int preQueueDetailId) {
        ToPrint t = toPrint(u, preQueueDetailId);
        return t != null && toPrint.remove(t);
    }

    // ------------------------------------------------------------------ orders

    /**
     * A new unpaid order of the user at the school from files in Article shape, each with its
     * payment_amount; the total is their sum. The caller sets the discount (priceAfterDiscount) when
     * there is one.
     */
    public synchronized Order newOrder(User u, int schoolId, int typeCode, List<JsonObject> articles) {
        long id = nextOrderId++;
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(state.now()));
        Order o = new Order(id, day + id, u == null ? 0 : u.id, schoolId, typeCode, state.now());
        double total = 0;
        for (JsonObject a : articles) {
            JsonObject copy = a.deepCopy();
            double amount = round2(Json.dbl(copy, "payment_amount", 0));
            OrderFile f = new OrderFile(nextDetailId++, copy, amount);
            copy.addProperty("order_detail_id", f.detailId);
            o.files.add(f);
            total += amount;
        }
        o.totalShouldpay = round2(total);
        o.priceAfterDiscount = o.totalShouldpay;
        orders.add(o);
        return o;
    }

    /** An order by id (any user), or null. */
    public synchronized Order order(long id) {
        advance();
        for (Order o : orders) {
            if (o.id == id) return o;
        }
        return null;
    }

    public synchronized Order orderByNumber(String number) {
        advance();
        for (Order o : orders) {
            if (o.number.equals(number)) return o;
        }
        return null;
    }

    /** The user's order by id; null when it is missing, someone else's or deleted. */
    public synchronized Order orderOf(User u, long id) {
        Order o = order(id);
        return o != null && o.userId == u.id && !o.deleted ? o : null;
    }

    /** The user's orders (not deleted, no price-difference orders), newest first. */
    public synchronized List<Order> ordersOf(User u) {
        advance();
        List<Order> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.userId == u.id && !o.deleted && o.differenceFor == 0) out.add(o);
        }
        return out;
    }

    /** All orders (for tests and other groups). */
    public synchronized List<Order> all() {
        advance();
        return new ArrayList<>(orders);
    }

    /** Marks a paid order: status 2, a fresh 6-digit pickup code. */
    public synchronized void markPaid(Order o, int payMethodCode, String payMethodName) {
        o.status = PAID;
        o.payMethodCode = payMethodCode;
        o.payMethodName = payMethodName;
        o.paidAt = state.now();
        o.verificationCode = String.format(Locale.ROOT, "%06d", (int) ((o.id * 7919L + o.paidAt) % 1000000L));
    }

    /** Points an amount in yuan costs. */
    public static int points(double yuan) {
        return (int) Math.round(yuan * POINTS_PER_YUAN);
    }

    /**
     * Pays the unpaid order with the user's points; false (nothing taken) when the points are too few.
     * A terminal order becomes the payer's.
     */
    public synchronized boolean payWithPoints(User u, Order o) {
        int need = points(o.priceAfterDiscount);
        if (u.points < need) return false;
        state.addPoints(u, -need, "订单支付 " + o.number);
        o.userId = u.id;
        markPaid(o, PAY_POINTS, "积分");
        return true;
    }

    /**
     * Gives an amount of the order back to whoever paid it: points for a points payment, card pages
     * for a print-card payment (the share of the amount), nothing to take back for other methods
     * (their refund goes the original way). Records it on the order.
     */
    public synchronized void refund(Order o, double amount, String reason) {
        amount = round2(Math.min(amount, o.priceAfterDiscount - o.refundAmount));
        if (amount <= 0) return;
        User u = state.user(o.userId);
        o.refundAmount = round2(o.refundAmount + amount);
        o.refundedAt = state.now();
        if (u == null) return;
        if (o.payMethodCode == PAY_POINTS) {
            int p = points(amount);
            state.addPoints(u, p, reason + " " + o.number);
            o.refundPoints += p;
        } else if (o.payMethodCode == PAY_CARD && o.cardPages > 0) {
            WalletRoutes.UserCard c = state.area(WalletRoutes.Wallet.class).card(u);
            int pages = o.priceAfterDiscount <= 0 ? o.cardPages
                    : (int) Math.round(o.cardPages * amount / o.priceAfterDiscount);
            if (c != null && pages > 0) {
                c.pagesLeft += pages;
                state.area(WalletRoutes.Wallet.class).alter(c, 3, reason, pages, o.number, state.now());
                o.refundCardPages += pages;
            }
        }
    }

    // ------------------------------------------------------------------ pages and prices

    /** Pages of the file that are printed once: its page range (scope) within its pages. */
    public static int pagesOf(JsonObject a) {
        int all = Json.integer(a, "total_pages", 0);
        if (all <= 0) all = Json.integer(a, "totalpages", 0);
        String scope = Json.str(a, "scope").trim();
        if (scope.isEmpty() || all <= 0) return Math.max(all, 0);
        boolean[] pick = new boolean[all + 1];
        try {
            for (String part : scope.split("[,，]")) {
                part = part.trim();
                if (part.isEmpty()) continue;
                String[] ab = part.split("-");
                int from = Integer.parseInt(ab[0].trim());
                int to = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : from;
                for (int p = Math.max(1, from); p <= Math.min(all, to); p++) pick[p] = true;
            }
        } catch (RuntimeException e) {
            return all;
        }
        int n = 0;
        for (boolean b : pick) if (b) n++;
        return n == 0 ? all : n;
    }

    /** Printed sides of one copy: pages, pages2page of them on one side. */
    public static int sidesOf(JsonObject a) {
        int perSide = Math.max(1, Json.integer(a, "pages2page", 1));
        return (pagesOf(a) + perSide - 1) / perSide;
    }

    /**
     * A mixed-colour file (iscolorful 2) as its black part (the scope pages) and its colour part (the
     * colorful_scope pages); any other file as it is.
     */
    static List<JsonObject> parts(JsonObject a) {
        List<JsonObject> out = new ArrayList<>();
        if (Json.integer(a, "iscolorful", 0) != 2) {
            out.add(a);
            return out;
        }
        JsonObject black = a.deepCopy(), colour = a.deepCopy();
        black.addProperty("iscolorful", 0);
        colour.addProperty("iscolorful", 1);
        colour.addProperty("scope", Json.str(a, "colorful_scope"));
        out.add(black);
        out.add(colour);
        return out;
    }

    /** Sheets the file takes: sides (two on a sheet when duplex) times copies; a mixed file's parts together. */
    public static int sheetsOf(JsonObject a) {
        if (Json.integer(a, "iscolorful", 0) == 2) {
            int n = 0;
            for (JsonObject p : parts(a)) n += sheetsOf(p);
            return n;
        }
        int sides = sidesOf(a);
        int perCopy = Json.integer(a, "isduplexpage", 0) == 1 ? (sides + 1) / 2 : sides;
        return perCopy * Math.max(1, Json.integer(a, "copies", 1));
    }

    /**
     * Prices files at a school (data.json price tables): each file costs its sheets times the price
     * per page of its service, paper, colour and duplex (a mixed file: its black part at the black
     * price and its colour part at the colour price); the tier is chosen by the sheets of all the
     * files together. Sets payment_amount on each article and returns the total; throws ApiError when
     * the school has no price for a setting.
     */
    public double price(int schoolId, List<JsonObject> articles) {
        int units = 0;
        for (JsonObject a : articles) units += sheetsOf(a);
        double total = 0;
        for (JsonObject a : articles) {
            double amount = 0;
            for (JsonObject part : parts(a)) {
                Double unit = state.unitPrice(schoolId, Math.max(1, units), Math.max(1, Json.integer(part, "print_service_id", 1)),
                        paperTypeId(part), Json.integer(part, "iscolorful", 0) == 1 ? 2 : 1,
                        Json.integer(part, "isduplexpage", 0) == 1 ? 2 : 1);
                if (unit == null) {
                    throw new ApiError(ApiError.BAD_REQUEST, "该网点不支持文件“" + Json.str(a, "filename") + "”的打印设置");
                }
                amount += unit * sheetsOf(part);
            }
            amount = round2(amount);
            a.addProperty("payment_amount", amount);
            total += amount;
        }
        return round2(total);
    }

    /** What the order's files cost at another school, or -1 when that school can't print them. */
    public double priceAt(Order o, int schoolId) {
        List<JsonObject> copies = new ArrayList<>();
        for (OrderFile f : o.files) copies.add(f.article.deepCopy());
        try {
            return price(schoolId, copies);
        } catch (ApiError e) {
            return -1;
        }
    }

    private int paperTypeId(JsonObject a) {
        String name = Json.str(a, "paper_type", "A4");
        JsonObject types = Json.object(state.data(), "paper_types");
        if (types != null) {
            for (Map.Entry<String, JsonElement> e : types.entrySet()) {
                if (e.getValue().getAsString().equalsIgnoreCase(name)) return Integer.parseInt(e.getKey());
            }
        }
        return 1;
    }

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ------------------------------------------------------------------ printing

    /**
     * Starts printing the order at a terminal or shop holding paperLeft sheets, after the jobs already
     * there: files print one after the other (orders.json printing.prepare_ms, then page_ms a sheet);
     * a file that finds no paper left fails. Returns the job; the sheets it uses are job sheets(), for the caller's paper count.
     */
    public synchronized Job print(Order o, String machineName, int schoolId, int paperLeft) {
        advance();
        JsonObject p = Json.object(data, "printing");
        long t = state.now();
        for (Job j : jobs) {
            if (j.machineName.equals(machineName)) t = Math.max(t, j.end());
        }
        t += Json.integer(p, "prepare_ms", 1500);
        long pageMs = Json.integer(p, "page_ms", 400);
        Job job = new Job(o, machineName, schoolId, state.now());
        int paper = paperLeft;
        int printerNo = 1;
        for (OrderFile f : o.files) {
            int sheets = sheetsOf(f.article);
            boolean fail = sheets > paper;
            if (!fail) paper -= sheets;
            long end = t + (fail ? pageMs : sheets * pageMs);
            job.times.put(f, new long[]{t, end});
            job.fails.put(f, fail);
            f.printStatus = FILE_WAITING;
            f.printerNo = printerNo;
            t = end;
        }
        o.printSchoolId = schoolId;
        o.machineName = machineName;
        jobs.add(job);
        return job;
    }

    /** Sheets the job takes from the paper (files that failed take none). */
    public static int sheets(Job job) {
        int n = 0;
        for (Map.Entry<OrderFile, Boolean> e : job.fails.entrySet()) {
            if (!e.getValue()) n += sheetsOf(e.getKey().article);
        }
        return n;
    }

    /** The latest job of the order, or null. */
    public synchronized Job job(Order o) {
        advance();
        Job last = null;
        for (Job j : jobs) {
            if (j.order == o) last = j;
        }
        return last;
    }

    /** A job not finished yet at the machine, or null. */
    public synchronized Job busy(String machineName) {
        advance();
        for (Job j : jobs) {
            if (j.machineName.equals(machineName) && !j.done(state.now())) return j;
        }
        return null;
    }

    /**
     * Finishes the jobs whose time is up: their files are printed or failed, the order is printed
     * (7), failed files are paid back, and an order none of whose files printed is refunded (4).
     */
    public synchronized void advance() {
        long now = state.now();
        for (Job j : jobs) {
            Order o = j.order;
            if (o.status != PAID || !j.done(now)) continue;
            double failed = 0;
            int printed = 0;
            for (OrderFile f : o.files) {
                long[] t = j.times.get(f);
                if (t == null) continue;
                f.printStart = t[0];
                f.printEnd = t[1];
                if (j.fails.get(f)) {
                    f.printStatus = FILE_FAILED;
                    f.printedPages = 0;
                    f.papers = 0;
                    failed += f.amount;
                } else {
                    f.printStatus = FILE_PRINTED;
                    f.papers = sheetsOf(f.article);
                    f.printedPages = f.papers;
                    printed++;
                }
            }
            o.printedAt = j.end();
            o.status = PRINTED;
            if (failed > 0) {
                double share = o.totalShouldpay <= 0 ? failed : failed * o.priceAfterDiscount / o.totalShouldpay;
                refund(o, share, "打印失败退款");
            }
            if (printed == 0) o.status = REFUNDED;
        }
    }

    // ------------------------------------------------------------------ JSON

    public String statusName(Order o) {
        return Json.str(Json.object(data, "status_names"), String.valueOf(o.status), String.valueOf(o.status));
    }

    public String typeName(Order o) {
        return o.typeCode == TYPE_CLOUD ? "云打印订单" : "终端订单";
    }

    public String schoolName(int schoolId) {
        return Json.str(state.school(schoolId), "school_name");
    }

    /** A file in the Article shape, with its order's state. */
    public Map<String, Object> fileJson(Order o, OrderFile f) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"scope", "colorful_scope", "scaling_rules"}) m.put(k, "");
        m.put("paper_type", "A4");
        for (Map.Entry<String, JsonElement> e : f.article.entrySet()) {
            if (!e.getValue().isJsonNull()) m.put(e.getKey(), e.getValue());
        }
        m.put("order_detail_id", f.detailId);
        m.put("payment_amount", f.amount);
        m.put("order_type_code", o.typeCode);
        m.put("printstatus", String.valueOf(f.printStatus));
        m.put("printstarttime", f.printStart == 0 ? "" : State.formatTime(f.printStart));
        m.put("printendtime", f.printEnd == 0 ? "" : State.formatTime(f.printEnd));
        return m;
    }

    /** The order in the app's OrderItem shape. */
    public synchronized Map<String, Object> orderJson(Order o) {
        advance();
        List<Map<String, Object>> files = new ArrayList<>();
        for (OrderFile f : o.files) files.add(fileJson(o, f));
        String created = State.formatTime(o.createdAt);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order_id", o.id);
        m.put("order_number", o.number);
        m.put("verification_code", o.verificationCode);
        m.put("createtime", created);
        m.put("create_time", created);
        m.put("modifytime", State.formatTime(Math.max(o.createdAt, Math.max(o.paidAt, Math.max(o.printedAt, o.refundedAt)))));
        m.put("order_status_code", o.status);
        m.put("order_status_name", statusName(o));
        m.put("order_type_code", o.typeCode);
        m.put("order_type_name", typeName(o));
        m.put("total_shouldpay", o.totalShouldpay);
        m.put("print_total_shouldpay", o.totalShouldpay);
        m.put("price_after_discount", o.priceAfterDiscount);
        m.put("paymethod", o.payMethodName);
        m.put("pay_method_name", o.payMethodName);
        m.put("pay_method_code", o.payMethodCode);
        m.put("school_name", schoolName(o.schoolId));
        m.put("print_in_school_name", o.printSchoolId == 0 ? "" : schoolName(o.printSchoolId));
        m.put("print_school_name", o.printSchoolId == 0 ? "" : schoolName(o.printSchoolId));
        m.put("difference_in_amount", 0);
        m.put("child_pay_method_name", "");
        m.put("endtime", o.printedAt == 0 ? "" : State.formatTime(o.printedAt));
        m.put("refundtime", o.refundedAt == 0 ? "" : State.formatTime(o.refundedAt));
        m.put("refund_amount", String.valueOf(o.refundAmount));
        m.put("refund_points", String.valueOf(o.refundPoints));
        m.put("refund_reason_id", o.refundReasonId);
        m.put("refund_reason_name", o.refundReasonName);
        m.put("reward_amount", 0);
        m.put("refund_work_order_id", 0);
        if (o.share != null && o.share.expiresAt > state.now()) {
            m.put("share_info", Json.obj("share_id", String.valueOf(o.share.id), "verification_code", o.share.code,
                    "expire_time", State.formatTime(o.share.expiresAt), "is_available", "1"));
        }
        if (o.extra != null) {
            for (Map.Entry<String, JsonElement> e : o.extra.entrySet()) m.put(e.getKey(), e.getValue());
        }
        m.put("filelist", files);
        return m;
    }

    /** Starts sharing the order's prints for share_days (orders.json); the share code is 6 digits. */
    public synchronized Share share(Order o) {
        int id = nextShareId++;
        String code = String.format(Locale.ROOT, "%06d", (int) ((o.id * 104729L + id * 31L + state.now()) % 1000000L));
        long days = Json.integer(data, "share_days", 7);
        o.share = new Share(id, code, state.now() + days * 86400000L);
        return o.share;
    }

    /** The user's order shared under the id, or null. */
    public synchronized Order sharedOrder(User u, int shareId) {
        for (Order o : ordersOf(u)) {
            if (o.share != null && o.share.id == shareId) return o;
        }
        return null;
    }
}
