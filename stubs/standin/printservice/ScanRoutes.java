/*
 * Stand-in for the campus print service's scan endpoints: what the app asks after scanning a QR code.
 * Binding the user at an ordinary terminal (which then prints the user's paid orders of its school);
 * micro / no-touch terminals (state, the orders they can print with price differences between schools,
 * whether they support an order, queueing an order and following the print); other terminals nearby;
 * print shops (their state, orders, queue, print status and result, price-difference orders);
 * orders made at a terminal paid by scanning with points; the points payment of any order of the
 * shared store (wallet/pay); logging in on a PC by scanning its QR; partner stores taking points;
 * a terminal's fault positions (scan.json terminal_faults) and the faults users report there; the
 * contacts of a terminal's keepers (its cellphone and qq_group); U-disk print at a micro terminal
 * (binding the user there, the folders and files of the stick it holds (scan.json usb_stick), the
 * chosen files going to the file store and the user's to-print list).
 * Terminals are data.json's school machines and scan.json's micro terminals; they keep their paper
 * count as they print. Orders and print jobs are the shared Orders store.
 */
package standin.printservice;

import com.google.gson.JsonObject;

import standin.filestore.FileStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ScanRoutes implements RouteGroup {

    /** A terminal (or a shop's printer). */
    public static final class Terminal {
        public final int id;
        public final String name;
        public final int schoolId;
        /** ordinary, micro, notouch */
        public final String kind;
        public final JsonObject data;
        public int statusTypeId;
        public int paper, paper6;

        Terminal(int id, String name, int schoolId, String kind, JsonObject data) {
            this.id = id;
            this.name = name;
            this.schoolId = schoolId;
            this.kind = kind;
            this.data = data;
            this.statusTypeId = Json.integer(data, "machine_status_type_id", 1);
            this.paper = Json.integer(data, "A4_papers_remain", 0);
            this.paper6 = Json.integer(data, "papers_remain_4x6", 0);
        }

        /** Paper types it prints on. */
        public List<String> papers() {
            List<String> p = Json.strings(data, "papers");
            if (p.isEmpty()) {
                p.add("A4");
                p.add("A3");
                if (paper6 > 0) p.add("6寸相纸");
            }
            return p;
        }

        public boolean supports(JsonObject article) {
            if (Json.integer(article, "iscolorful", 0) != 0 && Json.integer(data, "support_color", 0) != 1) return false;
            if (Json.integer(article, "isduplexpage", 0) == 1 && Json.integer(data, "duplex", 1) != 1) return false;
            String paperType = Json.str(article, "paper_type", "A4");
            for (String p : papers()) if (p.equalsIgnoreCase(paperType)) return true;
            return false;
        }
    }

    /** A PC or terminal screen waiting to be logged in by a scan. */
    public static final class PcLogin {
        public final String token;
        public final String scanId;
        public final long createdAt;
        /** The user who confirmed it; 0 while waiting. */
        public int userId;

        PcLogin(String token, String scanId, long createdAt) {
            this.token = token;
            this.scanId = scanId;
            this.createdAt = createdAt;
        }
    }

    /** A fault a user reported at a terminal. */
    public static final class FaultReport {
        public final int id;
        public final int userId;
        public final int schoolId;
        public final int machineId;
        public final int positionId;
        public final int faultId;
        public final long createdAt;

        FaultReport(int id, int userId, int schoolId, int machineId, int positionId, int faultId, long createdAt) {
            this.id = id;
            this.userId = userId;
            this.schoolId = schoolId;
            this.machineId = machineId;
            this.positionId = positionId;
            this.faultId = faultId;
            this.createdAt = createdAt;
        }
    }

    /** The scan area's state (one per State). */
    public static final class Scan {
        private final State state;
        public final JsonObject data;
        public final Map<String, Terminal> terminals = new LinkedHashMap<>();
        /** machine name -> user id bound there, and when. */
        final Map<String, long[]> bindings = new LinkedHashMap<>();
        final Map<String, PcLogin> pcLogins = new LinkedHashMap<>();
        /** "machine name/user id" of each user who has put U-disk files on the to-print list there. */
        final Set<String> usbUploads = new HashSet<>();
        public final List<FaultReport> faultReports = new ArrayList<>();
        private int nextScanId = 1;

        public Scan(State state) {
            this.state = state;
            this.data = state.dataFile("scan");
            for (JsonObject s : state.schools()) {
                for (JsonObject m : Json.objects(s, "machines")) {
                    Terminal t = new Terminal(Json.integer(m, "machine_id", 0), Json.str(m, "machine_name"),
                            Json.integer(s, "school_id", 0), "ordinary", m);
                    terminals.put(t.name, t);
                }
            }
            for (JsonObject m : Json.objects(data, "micro_terminals")) {
                Terminal t = new Terminal(Json.integer(m, "machine_id", 0), Json.str(m, "machine_name"),
                        Json.integer(m, "school_id", 0), Json.str(m, "type", "micro"), m);
                terminals.put(t.name, t);
            }
            Orders orders = state.area(Orders.class);
            for (JsonObject o : Json.objects(data, "terminal_orders")) {
                Terminal t = terminals.get(Json.str(o, "machine_name"));
                if (t == null) continue;
                List<JsonObject> files = Json.objects(o, "files");
                orders.price(t.schoolId, files);
                Orders.Order order = orders.newOrder(null, t.schoolId, Orders.TYPE_TERMINAL, files);
                order.token = Json.str(o, "code");
                order.machineName = t.name;
            }
        }

        public Terminal terminal(String name) {
            return name == null ? null : terminals.get(name.trim());
        }

        public Terminal terminal(int id) {
            for (Terminal t : terminals.values()) {
                if (t.id == id) return t;
            }
            return null;
        }

        /** The fault positions offered at the terminal, each with its faults. */
        List<JsonObject> faultPositions(Terminal t) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : Json.objects(data, "terminal_faults")) {
                if (Json.has(p, "photo_paper") && p.get("photo_paper").getAsBoolean() && !t.papers().contains("6寸相纸")) continue;
                out.add(p);
            }
            return out;
        }

        /** A QR a PC shows to be logged in by scanning (the app's yinka_login code). */
        public synchronized String newPcLogin() {
            PcLogin p = new PcLogin(UUID.randomUUID().toString().replace("-", ""), String.valueOf(nextScanId++), state.now());
            pcLogins.put(p.token, p);
            return "http://pc.print-service.example/qrlogin?login=" + p.token + "&scan_id=" + p.scanId
                    + "&qrcode_type=yinka_login";
        }

        /** The PC login of a QR made by newPcLogin, or null. */
        public synchronized PcLogin pcLogin(String qr) {
            for (PcLogin p : pcLogins.values()) {
                if (qr.contains(p.token)) return p;
            }
            return null;
        }

        /** The user last bound at the terminal in the last bind_minutes, or 0. */
        public int boundUser(String machineName) {
            long[] b = bindings.get(machineName);
            long ttl = Json.integer(data, "bind_minutes", 5) * 60000L;
            return b == null || state.now() - b[1] > ttl ? 0 : (int) b[0];
        }

        JsonObject shop(String code) {
            for (JsonObject s : Json.objects(data, "shops")) {
                if (Json.str(s, "code").equals(code)) return s;
            }
            return null;
        }

        JsonObject shopPrinter(String code) {
            for (JsonObject s : Json.objects(data, "shop_printers")) {
                if (Json.str(s, "code").equals(code)) return s;
            }
            return null;
        }

        JsonObject newhighHome(int id) {
            for (JsonObject h : Json.objects(data, "newhigh_homes")) {
                if (Json.integer(h, "newhigh_home_id", -1) == id) return h;
            }
            return null;
        }
    }

    static Scan scan(Call c) {
        return c.state().area(Scan.class);
    }

    static Orders orders(Call c) {
        return c.state().area(Orders.class);
    }

    @Override
    public void register(Router r) {
        // ---------------------------------------------------------------- ordinary terminal
        r.post("common/binduser", new Handler() {
            @Override
            public Reply handle(Call c) {
                return bind(c);
            }
        });
        // ---------------------------------------------------------------- fault reports (any terminal)
        r.get("upload/terminal/errorinfo", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Terminal t = scan(c).terminal(c.queryInt("machine_id", 0));
                if (t == null) return Reply.fail(ApiError.NOT_FOUND, "终端不存在");
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonObject p : scan(c).faultPositions(t)) {
                    list.add(Json.obj("fault_position_id", Json.integer(p, "fault_position_id", 0),
                            "fault_position_name", Json.str(p, "fault_position_name"),
                            "fault_list", Json.objects(p, "fault_list")));
                }
                return Reply.ok(list);
            }
        });
        r.post("upload/terminal/errorinfo", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Scan scan = scan(c);
                Terminal t = scan.terminal(c.bodyInt("machine_id", 0));
                if (t == null || t.schoolId != c.bodyInt("school_id", t.schoolId)) {
                    return Reply.fail(ApiError.NOT_FOUND, "终端不存在");
                }
                int positionId = c.bodyInt("fault_position_id", 0), faultId = c.bodyInt("fault_id", 0);
                boolean known = false;
                for (JsonObject p : scan.faultPositions(t)) {
                    if (Json.integer(p, "fault_position_id", -1) != positionId) continue;
                    for (JsonObject f : Json.objects(p, "fault_list")) {
                        if (Json.integer(f, "fault_id", -1) == faultId) known = true;
                    }
                }
                if (!known) return Reply.fail(ApiError.BAD_REQUEST, "请选择故障");
                FaultReport report = new FaultReport(scan.faultReports.size() + 1, u.id, t.schoolId, t.id,
                        positionId, faultId, c.state().now());
                scan.faultReports.add(report);
                return Reply.ok(Json.obj("machine_error_declare_id", report.id, "message", "申报成功"));
            }
        });
        // ---------------------------------------------------------------- micro terminals
        r.get("small/terminal/info", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Terminal t = requireTerminal(c, c.query("machine_name"));
                if ("ordinary".equals(t.kind)) return Reply.fail(ApiError.BAD_REQUEST, "该终端不是微型终端");
                return Reply.ok(microInfo(c, u, t));
            }
        });
        r.get("orders/paid/order/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return microOrders(c);
            }
        });
        r.get("machine/functioninfo/order/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Terminal t = requireTerminal(c, c.query("machine_name"));
                Orders.Order o = orders(c).orderOf(u, (long) c.queryDouble("order_id", 0));
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (supportsAll(t, o)) return Reply.ok(Json.obj("is_suport", 1, "machine_list", new ArrayList<Object>()));
                List<Map<String, Object>> others = new ArrayList<>();
                for (Terminal x : scan(c).terminals.values()) {
                    if (x != t && x.schoolId == t.schoolId && x.statusTypeId == 1 && supportsAll(x, o)) {
                        others.add(Json.obj("machine_id", x.id, "distance", distance(t, x), "papers_remain", x.paper,
                                "support_printer_type", Json.str(x.data, "support_printer_type", Json.str(x.data, "printer_model_name")),
                                "ink_remain", Json.str(x.data, "ink_remain"), "longitude", Json.dbl(x.data, "longitude", 0),
                                "latitude", Json.dbl(x.data, "latitude", 0), "machine_friendlyname", Json.str(x.data, "machine_friendlyname"),
                                "machine_status_type_name", statusName(c, x), "address", Json.str(x.data, "address")));
                    }
                }
                return Reply.ok(Json.obj("is_suport", 0, "machine_list", others));
            }
        });
        // the older to-print screen's check before ordering: whether every working terminal of the school prints
        // the functions asked (codes of the app's printFunctionIDs: 1 A4, 2 A3, 3 A5, 5 both sides, 7 colour),
        // and if not, the terminals that do
        r.get("machine/functioninfo/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                int school = c.queryInt("school_id", 0);
                List<String> codes = java.util.Arrays.asList(String.valueOf(c.query("printer_function_name")).split(","));
                List<JsonObject> asked = new ArrayList<>();
                for (String[] paper : new String[][]{{"1", "A4"}, {"2", "A3"}, {"3", "A5"}, {null, "A4"}}) {
                    if (paper[0] == null ? !asked.isEmpty() : !codes.contains(paper[0])) continue;
                    JsonObject a = new JsonObject();
                    a.addProperty("paper_type", paper[1]);
                    a.addProperty("iscolorful", codes.contains("7") ? 1 : 0);
                    a.addProperty("isduplexpage", codes.contains("5") ? 1 : 0);
                    asked.add(a);
                }
                boolean all = true;
                List<Map<String, Object>> fit = new ArrayList<>();
                for (Terminal t : scan(c).terminals.values()) {
                    if (t.schoolId != school || !"ordinary".equals(t.kind) || t.statusTypeId != 1) continue;
                    boolean ok = true;
                    for (JsonObject a : asked) ok &= t.supports(a);
                    all &= ok;
                    if (ok) {
                        fit.add(Json.obj("machine_id", t.id, "papers_remain", t.paper,
                                "support_printer_type", Json.str(t.data, "support_printer_type", Json.str(t.data, "printer_model_name")),
                                "ink_remain", Json.str(t.data, "ink_remain"), "longitude", Json.dbl(t.data, "longitude", 0),
                                "latitude", Json.dbl(t.data, "latitude", 0), "machine_friendlyname", Json.str(t.data, "machine_friendlyname"),
                                "machine_status_type_name", statusName(c, t), "address", Json.str(t.data, "address")));
                    }
                }
                return Reply.ok(Json.obj("all_suport", all ? 1 : 0, "machine_list", fit));
            }
        });
        r.post("small/terminal/queue/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return microQueue(c);
            }
        });
        r.get("small/print/detail", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Orders.Order o = orders(c).orderOf(u, c.queryInt("order_id", 0));
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                Orders.Job job = orders(c).job(o);
                long now = c.state().now();
                List<Map<String, Object>> list = new ArrayList<>();
                if (job == null || job.done(now)) return Reply.ok(Json.obj("is_exists", 0, "print_detail_list", list));
                for (Orders.OrderFile f : o.files) {
                    int s = job.fileState(f, now);
                    int copies = Math.max(1, Json.integer(f.article, "copies", 1));
                    list.add(Json.obj("file_id", Json.integer(f.article, "file_id", 0), "file_name", f.filename(),
                            "status", s, "status_name", s == 0 ? "等待打印" : s == 1 ? "打印中" : s == 2 ? "打印失败" : "打印完成",
                            "current_copies", s == 3 ? copies : 0,
                            "current_printed_pages", s == 3 ? Orders.sheetsOf(f.article) : 0));
                }
                return Reply.ok(Json.obj("is_exists", 1, "print_detail_list", list));
            }
        });
        // the address the app gives under the api host (SmallDeviceModel.getPhones), for a terminal's error screen
        r.get("small/terminal/contact", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Terminal t = requireTerminal(c, c.query("machine_name"));
                return Reply.ok(Json.obj("cellphone", Json.str(t.data, "cellphone"), "qq_group", Json.str(t.data, "qq_group"),
                        "qq_group_qrcode", Json.str(t.data, "qq_group_qrcode")));
            }
        });
        // ---------------------------------------------------------------- U-disk print at a micro terminal
        r.get("small/bind/terminal", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Terminal t = requireTerminal(c, c.query("machine_name"));
                return Reply.ok(Json.obj("machine_name", t.name, "user_id", scan(c).boundUser(t.name)));
            }
        });
        r.post("small/bind/terminal", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Terminal t = requireTerminal(c, c.bodyStr("machine_name"));
                if ("ordinary".equals(t.kind)) return Reply.fail(ApiError.BAD_REQUEST, "该终端不是微型终端");
                scan(c).bindings.put(t.name, new long[]{u.id, c.state().now()});
                return Reply.ok(microInfo(c, u, t), "绑定成功");
            }
        });
        r.get("small/terminal/all/file", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Terminal t = scan(c).terminal(c.query("machine_name"));
                List<JsonObject> stick = t == null ? new ArrayList<JsonObject>() : Json.objects(t.data, "usb_stick");
                return Reply.ok(Json.obj("u_info", Json.obj("status_code", stick.isEmpty() ? 0 : 1), "f_info", stick));
            }
        });
        r.post("small/terminal/print/file", new Handler() {
            @Override
            public Reply handle(Call c) {
                return usbPrint(c);
            }
        });
        r.get("small/terminal/upload/completion", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Terminal t = requireTerminal(c, c.query("machine_name"));
                return Reply.ok(usbUpload(u, scan(c).usbUploads.contains(t.name + "/" + u.id)));
            }
        });
        r.get("machine/info", new Handler() {
            @Override
            public Reply handle(Call c) {
                // machine/info?school_id belongs to StoreRoutes
                if (c.query("machine_name") == null) return Reply.PASS;
                c.requireUser();
                Terminal t = requireTerminal(c, c.query("machine_name"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Terminal x : scan(c).terminals.values()) {
                    if (x != t && x.schoolId == t.schoolId && x.statusTypeId == 1) list.add(machineInfo(c, t, x));
                }
                return Reply.ok(list);
            }
        });
        // ---------------------------------------------------------------- print shops (shop code)
        r.get("shop/scan-order/machine/status", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                JsonObject shop = requireShop(c, c.query("school_info"));
                JsonObject school = c.state().school(Json.integer(shop, "school_id", 0));
                Terminal t = scan(c).terminal(Json.str(shop, "machine_name"));
                boolean open = Json.integer(school, "operating_status", 0) == 1 && t != null && t.statusTypeId == 1;
                return Reply.ok(Json.obj("status_code", open ? 0 : 1, "status_name", open ? "营业中" : "暂停服务",
                        "shop_info", Json.str(shop, "code")));
            }
        });
        r.get("shop/scan-order/code/school", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                JsonObject shop = requireShop(c, c.query("school_info"));
                int id = Json.integer(shop, "school_id", 0);
                return Reply.ok(Json.obj("school_id", id, "school_name", orders(c).schoolName(id)));
            }
        });
        r.get("shop/scan-order/order/list", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                List<Map<String, Object>> list = new ArrayList<>();
                for (Orders.Order o : waiting(c, u)) list.add(orders(c).orderJson(o));
                return Reply.ok(Json.obj("orderlist", StoreRoutes.page(list, c.queryInt("pagenumber", 1), c.queryInt("pagesize", 10)),
                        "total_count", list.size()));
            }
        });
        r.post("shop/scan-order/queue", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                JsonObject shop = requireShop(c, c.bodyStr("school_info"));
                return queue(c, Json.integer(shop, "school_id", 0), Json.str(shop, "machine_name"), c.bodyStr("order_number"));
            }
        });
        r.post("shop/scan-order/price-difference", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                JsonObject shop = requireShop(c, c.bodyStr("school_info"));
                return differenceOrder(c, (long) Json.dbl(c.json(), "order_id", 0), Json.integer(shop, "school_id", 0));
            }
        });
        r.get("shop/scan-order/order/print-status", new Handler() {
            @Override
            public Reply handle(Call c) {
                return printStatus(c, false);
            }
        });
        r.get("shop/scan-order/order/print-result", new Handler() {
            @Override
            public Reply handle(Call c) {
                return printStatus(c, true);
            }
        });
        // ---------------------------------------------------------------- print shops (terminal code)
        r.get("orders/terminal/scan/school", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                JsonObject p = scan(c).shopPrinter(c.query("data", ""));
                if (p == null) return Reply.fail(ApiError.NOT_FOUND, "未找到该打印点");
                int id = Json.integer(p, "school_id", 0);
                return Reply.ok(Json.obj("type", Json.str(p, "type"), "machine_name", Json.str(p, "machine_name"),
                        "school_info", Json.obj("school_id", id, "school_name", orders(c).schoolName(id))));
            }
        });
        r.get("orders/scan/mobile/v3", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                requireTerminal(c, c.query("machine_name"));
                List<Map<String, Object>> list = new ArrayList<>();
                Orders os = orders(c);
                for (Orders.Order o : waiting(c, u)) {
                    List<Map<String, Object>> files = new ArrayList<>();
                    for (Orders.OrderFile f : o.files) {
                        files.add(Json.obj("file_id", Json.integer(f.article, "file_id", 0), "filename", f.filename(),
                                "origin_pdf_ossaddress", Json.str(f.article, "file_address"),
                                "total_pages", Json.integer(f.article, "total_pages", 0),
                                "payment_amount", String.valueOf(f.amount), "scope", Json.str(f.article, "scope"),
                                "copies", Json.integer(f.article, "copies", 1), "pages2page", Json.integer(f.article, "pages2page", 1)));
                    }
                    list.add(Json.obj("checked", false, "createtime", State.formatTime(o.createdAt), "filelist", files,
                            "order_id", o.id, "order_number", Long.parseLong(o.number), "order_status_name", os.statusName(o),
                            "order_type_name", os.typeName(o), "paymethod", o.payMethodName,
                            "price_after_discount", String.valueOf(o.priceAfterDiscount), "school_id", o.schoolId,
                            "school_name", os.schoolName(o.schoolId), "total_shouldpay", String.valueOf(o.totalShouldpay),
                            "verification_code", o.verificationCode));
                }
                return Reply.ok(Json.obj("is_exist", list.isEmpty() ? 0 : 1, "orderlist", list));
            }
        });
        r.post("orders/terminal/scan/order/queue", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Terminal t = requireTerminal(c, c.bodyStr("machine_name"));
                return queue(c, t.schoolId, t.name, c.bodyStr("order_number"));
            }
        });
        r.post("orders/terminal/scan/order/price-difference", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                return differenceOrder(c, (long) Json.dbl(c.json(), "order_id", 0), c.bodyInt("school_id", 0));
            }
        });
        r.get("orders/terminal/scan/order/print-status", new Handler() {
            @Override
            public Reply handle(Call c) {
                return printStatus(c, false);
            }
        });
        r.get("orders/terminal/scan/order/print-result", new Handler() {
            @Override
            public Reply handle(Call c) {
                return printStatus(c, true);
            }
        });
        // ---------------------------------------------------------------- scan to pay
        r.get("orders/scanpay/order/info", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Orders.Order o = terminalOrder(c, c.query("data", ""));
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在或已失效");
                return Reply.ok(Json.obj("is_deleted", o.deleted ? 1 : 0, "order_id", o.id, "order_number", o.number,
                        "order_status_code", o.status, "payment_amount", String.valueOf(o.priceAfterDiscount),
                        "school_id", o.schoolId, "type", o.typeCode));
            }
        });
        r.post("wallet/pay/scanpay/fishcoin", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Orders.Order o = orders(c).order(c.bodyInt("order_id", 0));
                if (o == null || o.token.isEmpty()) return Reply.fail(ApiError.NOT_FOUND, "订单不存在或已失效");
                if (o.status != Orders.UNPAID) return Reply.fail(50029, "订单已支付");
                if (!orders(c).payWithPoints(u, o)) return Reply.fail(50012, "鱼籽不足，请先充值");
                startTerminalOrder(c, o);
                return Reply.ok(Json.obj("result", true, "orders_data", Json.obj("order_id", o.id,
                        "order_status_code", o.status, "order_type_code", o.typeCode)), "支付成功");
            }
        });
        r.post("wallet/pay", new Handler() {
            @Override
            public Reply handle(Call c) {
                return payWithPoints(c);
            }
        });
        // ---------------------------------------------------------------- scan to log in, partner stores
        r.get("authorization/u", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Scan s = scan(c);
                PcLogin p = s.pcLogins.get(c.query("data", ""));
                long ttl = Json.integer(s.data, "pc_login_minutes", 5) * 60000L;
                if (p == null || !p.scanId.equals(c.query("id", "")) || p.userId != 0 || c.state().now() - p.createdAt > ttl) {
                    return Reply.fail(ApiError.BAD_REQUEST, "二维码已失效，请刷新后重新扫码");
                }
                p.userId = u.id;
                return Reply.ok(null, "登录成功");
            }
        });
        r.get("newhigh_home/info", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                JsonObject h = scan(c).newhighHome(c.queryInt("newhigh_home_id", 0));
                if (h == null) return Reply.fail(ApiError.NOT_FOUND, "门店不存在");
                return Reply.ok(h);
            }
        });
        r.post("newhigh_home/jf_pay", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject h = scan(c).newhighHome(c.bodyInt("newhigh_home_id", 0));
                if (h == null) return Reply.fail(ApiError.NOT_FOUND, "门店不存在");
                if (Json.integer(h, "is_online", 0) != 1) return Reply.fail(ApiError.BAD_REQUEST, "门店暂停营业");
                int points = c.bodyInt("total_points", 0);
                if (points <= 0) return Reply.fail(ApiError.BAD_REQUEST, "请输入支付金额");
                if (u.points < points) return Reply.fail(50012, "鱼籽不足");
                c.state().addPoints(u, -points, "门店消费 " + Json.str(h, "newhigh_home_name"));
                return Reply.ok(null, "支付成功");
            }
        });
    }

    // ------------------------------------------------------------------ terminals

    static Terminal requireTerminal(Call c, String name) {
        Terminal t = scan(c).terminal(name);
        if (t == null) throw new ApiError(ApiError.NOT_FOUND, "终端不存在，请确认二维码");
        return t;
    }

    static String statusName(Call c, Terminal t) {
        return Json.str(Json.object(c.state().data(), "machine_status"), String.valueOf(t.statusTypeId));
    }

    static boolean supportsAll(Terminal t, Orders.Order o) {
        for (Orders.OrderFile f : o.files) if (!t.supports(f.article)) return false;
        return true;
    }

    /** Metres between two terminals. */
    static int distance(Terminal a, Terminal b) {
        double lat1 = Math.toRadians(Json.dbl(a.data, "latitude", 0)), lat2 = Math.toRadians(Json.dbl(b.data, "latitude", 0));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Json.dbl(b.data, "longitude", 0) - Json.dbl(a.data, "longitude", 0));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    /** SmallMachineInfo of terminal x, seen from terminal from. */
    static Map<String, Object> machineInfo(Call c, Terminal from, Terminal x) {
        List<Object> counts = new ArrayList<>();
        counts.add(Json.obj("name", "A4", "number", x.paper));
        if (x.paper6 > 0) counts.add(Json.obj("name", "6寸相纸", "number", x.paper6));
        String function = Json.str(x.data, "support_function", Json.str(x.data, "printer_model_name"));
        return Json.obj("machine_id", x.id, "machine_friendlyname", Json.str(x.data, "machine_friendlyname"),
                "printer_function", function, "support_printer_function", function,
                "ink_remain", Json.str(x.data, "ink_remain"), "address", Json.str(x.data, "address"),
                "papers_remain", x.paper, "print_pages", Json.integer(x.data, "print_pages", 0),
                "support_color", Json.integer(x.data, "support_color", 0), "distance", distance(from, x),
                "machine_status_type_name", statusName(c, x), "machine_status_type_id", x.statusTypeId,
                "longitude", Json.dbl(x.data, "longitude", 0), "latitude", Json.dbl(x.data, "latitude", 0),
                "paper_count", counts);
    }

    /** Starts printing an order at a terminal and takes the paper it uses. */
    static Orders.Job print(Call c, Orders.Order o, Terminal t) {
        Orders.Job job = orders(c).print(o, t.name, t.schoolId, t.paper);
        t.paper -= Orders.sheets(job);
        return job;
    }

    /** MicroMachineInfo of a micro terminal, as the user sees it: free, taken by another user's print, or out of order. */
    static Map<String, Object> microInfo(Call c, User u, Terminal t) {
        Orders.Job busy = orders(c).busy(t.name);
        int code = t.statusTypeId != 1 ? 2 : busy != null && busy.order.userId != u.id ? 1 : 0;
        String name = code == 0 ? "空闲" : code == 1 ? "终端被占用" : statusName(c, t);
        Map<String, Object> printer = Json.obj("status_code", code, "type", 1,
                "A4", t.paper, "A6", t.paper6, "printer_model_name", Json.str(t.data, "printer_model_name"),
                "status_name", name, "ink_amount_black", Json.str(t.data, "ink_remain"),
                "machine_status_type_id", t.statusTypeId);
        List<Object> printers = new ArrayList<>();
        printers.add(printer);
        return Json.obj("status_code", code, "machine_id", t.id, "status_name", name,
                "school_id", t.schoolId, "cellphone", Json.str(t.data, "cellphone"),
                "administrator_role_name", Json.str(t.data, "administrator_role_name"),
                "machine_status_type_id", t.statusTypeId, "printer_status_detail", printers);
    }

    /** POST common/binduser {machine_name}: binds the user there; the terminal prints the user's paid orders of its school. */
    Reply bind(Call c) {
        User u = c.requireUser();
        Terminal t = requireTerminal(c, c.bodyStr("machine_name"));
        if (!"ordinary".equals(t.kind)) return Reply.fail(ApiError.BAD_REQUEST, "请使用微型终端扫码取件");
        if (t.statusTypeId != 1) {
            return Reply.fail(ApiError.BAD_REQUEST, "终端" + statusName(c, t) + "，请换一台终端取件");
        }
        int bound = scan(c).boundUser(t.name);
        if (bound != 0 && bound != u.id && orders(c).busy(t.name) != null) {
            return Reply.fail(ApiError.BAD_REQUEST, "终端正在为其他用户打印，请稍后再试");
        }
        scan(c).bindings.put(t.name, new long[]{u.id, c.state().now()});
        int n = 0;
        for (Orders.Order o : waiting(c, u)) {
            if (o.schoolId == t.schoolId) {
                print(c, o, t);
                n++;
            }
        }
        return Reply.ok(Json.obj("info", n == 0 ? "已连接终端，暂无可在此打印的订单"
                : "已连接终端，" + n + "个订单开始打印"), "绑定成功");
    }

    /**
     * POST small/terminal/print/file {machine_name, user_id, f_path_info}: the chosen files of the stick
     * at the terminal (by abs_path) go to the file store and the user's to-print list, as an upload does,
     * each under its name with its pages (stored as the PDF the terminal makes of it).
     */
    Reply usbPrint(Call c) {
        User u = c.requireUser();
        Terminal t = requireTerminal(c, c.bodyStr("machine_name"));
        List<JsonObject> chosen = new ArrayList<>();
        for (String path : Json.strings(c.json(), "f_path_info")) {
            JsonObject f = stickFile(Json.objects(t.data, "usb_stick"), path);
            if (f == null) return Reply.fail(ApiError.NOT_FOUND, "U盘中没有文件" + path);
            chosen.add(f);
        }
        if (chosen.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请选择文件");
        PrintRoutes.Print p = c.state().area(PrintRoutes.Print.class);
        String dir = Json.str(Json.object(p.data, "file_store"), "upload_directory");
        for (JsonObject f : chosen) {
            String name = Json.str(f, "file_name");
            int pages = Json.integer(f, "pages", 1);
            List<String> lines = new ArrayList<>();
            for (int i = 1; i <= pages; i++) lines.add(Json.str(f, "abs_path") + " " + i);
            byte[] bytes = LibraryRoutes.pdf(lines, 1);
            String key = dir + "usb-" + FileStore.md5Hex(bytes) + ".pdf";
            FileStore.StoredObject o = p.store.put(p.bucket(), key, "application/pdf", bytes);
            orders(c).addToPrint(u, PrintRoutes.article(p, p.register(key, name, o.md5, pages, 1, u.id), u));
        }
        scan(c).usbUploads.add(t.name + "/" + u.id);
        return Reply.ok(usbUpload(u, true), "上传成功");
    }

    /** The stick's file at that abs_path (searched through its folders), or null. */
    static JsonObject stickFile(List<JsonObject> entries, String path) {
        for (JsonObject e : entries) {
            JsonObject f = Json.str(e, "type").contains("dir") ? stickFile(Json.objects(e, "file_list"), path)
                    : Json.str(e, "abs_path").equals(path) ? e : null;
            if (f != null) return f;
        }
        return null;
    }

    /** UsbUploadRes: upload_flag 1 once the files are in the user's to-print list. */
    static Map<String, Object> usbUpload(User u, boolean done) {
        return Json.obj("user_id", u.id, "upload_flag", done ? 1 : 0, "upload_flag_name", done ? "上传完成" : "未上传",
                "save_status", done ? 1 : 0, "save_status_name", done ? "已加入待打印" : "未保存");
    }

    /** The user's paid orders not printing yet. */
    static List<Orders.Order> waiting(Call c, User u) {
        List<Orders.Order> out = new ArrayList<>();
        for (Orders.Order o : orders(c).ordersOf(u)) {
            if (o.status == Orders.PAID && orders(c).job(o) == null) out.add(o);
        }
        return out;
    }

    /** GET orders/paid/order/v2?machine_name: the user's orders the micro terminal can print, with price differences. */
    Reply microOrders(Call c) {
        User u = c.requireUser();
        String name = c.query("machine_name");
        Terminal t = name == null ? null : requireTerminal(c, name);
        Orders os = orders(c);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Orders.Order o : waiting(c, u)) {
            double diff = 0, back = 0;
            if (t != null && t.schoolId != o.schoolId) {
                double there = os.priceAt(o, t.schoolId);
                if (there < 0) continue;
                diff = Math.max(0, Orders.round2(there - o.priceAfterDiscount));
                back = Math.max(0, Orders.round2(o.priceAfterDiscount - there));
            }
            List<Map<String, Object>> files = new ArrayList<>();
            for (Orders.OrderFile f : o.files) {
                JsonObject a = f.article;
                String url = Json.str(a, "file_address", Json.str(a, "watermark_ossaddress"));
                files.add(Json.obj("file_id", Json.integer(a, "file_id", 0), "filename", f.filename(),
                        "extention", Json.str(a, "extention", extension(f.filename())), "total_pages", Json.integer(a, "total_pages", 0),
                        "copies", Json.integer(a, "copies", 1), "scope", Json.str(a, "scope"),
                        "pages2page", String.valueOf(Json.integer(a, "pages2page", 1)),
                        "isduplexpage", String.valueOf(Json.integer(a, "isduplexpage", 0)),
                        "paper_type", Json.str(a, "paper_type", "A4"), "colorful_scope", Json.str(a, "colorful_scope"),
                        "scaling_rules", Json.str(a, "scaling_rules"), "payment_amount", String.valueOf(f.amount),
                        "printed_pages", f.printedPages, "printstatus", f.printStatus,
                        "printstarttime", "", "printendtime", "", "download_url", url, "origin_download_url", url,
                        "origin_pdf_ossaddress", url));
            }
            list.add(Json.obj("order_id", o.id, "order_number", o.number, "verification_code", o.verificationCode,
                    "createtime", State.formatTime(o.createdAt), "order_status_name", os.statusName(o),
                    "order_type_name", os.typeName(o), "paymethod", o.payMethodName,
                    "total_shouldpay", String.valueOf(o.totalShouldpay), "price_after_discount", String.valueOf(o.priceAfterDiscount),
                    "school_name", os.schoolName(o.schoolId), "diff_total_shouldpay", String.valueOf(diff),
                    "refund_total_shouldpay", String.valueOf(back), "filelist", files));
        }
        return Reply.ok(Json.obj("is_exist", list.isEmpty() ? 0 : 1, "orderlist", list));
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * POST small/terminal/queue/v2 {machine_name, order_ids}: prints the user's orders at the micro
     * terminal. It must be free and hold the paper; an order of a school where it costs more needs its
     * difference paid first, one where it costs less gets the difference back in points.
     */
    Reply microQueue(Call c) {
        User u = c.requireUser();
        Terminal t = requireTerminal(c, c.bodyStr("machine_name"));
        if (t.statusTypeId != 1) return Reply.fail(ApiError.BAD_REQUEST, "终端" + statusName(c, t));
        Orders.Job busy = orders(c).busy(t.name);
        if (busy != null && busy.order.userId != u.id) return Reply.fail(ApiError.BAD_REQUEST, "终端被占用，请稍后再试");
        Orders os = orders(c);
        List<Orders.Order> list = new ArrayList<>();
        for (String id : c.bodyStr("order_ids").split(",")) {
            Orders.Order o;
            try {
                o = os.orderOf(u, Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                o = null;
            }
            if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
            if (o.status != Orders.PAID || os.job(o) != null) return Reply.fail(ApiError.BAD_REQUEST, "订单" + o.number + "不能打印");
            if (!supportsAll(t, o)) return Reply.fail(ApiError.BAD_REQUEST, "该终端不支持订单的打印设置");
            list.add(o);
        }
        if (list.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请选择订单");
        int sheets = 0;
        for (Orders.Order o : list) for (Orders.OrderFile f : o.files) sheets += Orders.sheetsOf(f.article);
        if (sheets > t.paper) return Reply.fail(ApiError.BAD_REQUEST, "终端纸张不足，请换一台终端");
        for (Orders.Order o : list) {
            if (o.schoolId != t.schoolId) {
                double there = os.priceAt(o, t.schoolId);
                if (there < 0) return Reply.fail(ApiError.BAD_REQUEST, "该终端不支持订单的打印设置");
                if (there > o.priceAfterDiscount) return Reply.fail(ApiError.BAD_REQUEST, "订单需要补差价后才能在此打印");
            }
        }
        for (Orders.Order o : list) {
            if (o.schoolId != t.schoolId) {
                double back = Orders.round2(o.priceAfterDiscount - os.priceAt(o, t.schoolId));
                if (back > 0) os.refund(o, back, "退还差价");
            }
            print(c, o, t);
        }
        return Reply.ok(Json.obj("task_status", 1), "已加入打印队列");
    }

    // ------------------------------------------------------------------ print shops

    static JsonObject requireShop(Call c, String code) {
        JsonObject shop = scan(c).shop(code == null ? "" : code.trim());
        if (shop == null) throw new ApiError(ApiError.NOT_FOUND, "文印店信息有误");
        return shop;
    }

    /**
     * Queues the user's paid order at a shop of the school: printed at once when the order is of that
     * school or costs no more there (the rest is paid back), else answered with the price difference
     * (result 0, body QueueDifference) until a difference order for it is paid.
     */
    Reply queue(Call c, int schoolId, String machineName, String orderNumber) {
        User u = c.requireUser();
        Orders os = orders(c);
        Terminal t = requireTerminal(c, machineName);
        JsonObject school = c.state().school(schoolId);
        if (Json.integer(school, "operating_status", 0) != 1 || t.statusTypeId != 1) {
            return Reply.fail(ApiError.BAD_REQUEST, "该打印店已暂停服务");
        }
        Orders.Order o = null;
        for (Orders.Order x : os.ordersOf(u)) if (x.number.equals(orderNumber == null ? "" : orderNumber.trim())) o = x;
        if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
        Orders.Job job = os.job(o);
        if (job != null && !job.done(c.state().now())) return Reply.ok(null, "订单已在打印队列中");
        if (o.status != Orders.PAID) return Reply.fail(ApiError.BAD_REQUEST, "订单" + os.statusName(o) + "，不能打印");
        if (o.schoolId != schoolId) {
            double there = os.priceAt(o, schoolId);
            if (there < 0) return Reply.fail(ApiError.BAD_REQUEST, "该打印店不支持订单的打印设置");
            double paidMore = 0;
            for (Orders.Order d : os.all()) {
                if (d.differenceFor == o.id && d.schoolId == schoolId && d.status == Orders.PAID) paidMore += d.priceAfterDiscount;
            }
            double diff = Orders.round2(there - o.priceAfterDiscount - paidMore);
            if (diff > 0) {
                return Reply.envelope(0, 20001, "需要补差价", Json.obj("current_payment_amount", String.valueOf(there),
                        "difference_in_amount", String.valueOf(diff), "is_difference_flg", 1,
                        "original_payment_amount", String.valueOf(o.priceAfterDiscount), "print_school_id", schoolId,
                        "print_school_name", os.schoolName(schoolId), "school_id", o.schoolId,
                        "school_name", os.schoolName(o.schoolId)));
            }
            if (paidMore == 0 && there < o.priceAfterDiscount) os.refund(o, o.priceAfterDiscount - there, "退还差价");
        }
        print(c, o, t);
        return Reply.ok(null, "已加入打印队列");
    }

    /** A new unpaid order for the price difference of printing the user's order at another school. */
    Reply differenceOrder(Call c, long orderId, int schoolId) {
        User u = c.requireUser();
        Orders os = orders(c);
        Orders.Order o = os.orderOf(u, orderId);
        if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
        if (o.status != Orders.PAID) return Reply.fail(ApiError.BAD_REQUEST, "订单不能补差价");
        double there = os.priceAt(o, schoolId);
        double diff = Orders.round2(there - o.priceAfterDiscount);
        if (there < 0 || diff <= 0) return Reply.fail(ApiError.BAD_REQUEST, "订单无需补差价");
        JsonObject item = new JsonObject();
        item.addProperty("file_id", 0);
        item.addProperty("filename", "补差价-" + o.number);
        item.addProperty("total_pages", 0);
        item.addProperty("payment_amount", diff);
        List<JsonObject> items = new ArrayList<>();
        items.add(item);
        Orders.Order d = os.newOrder(u, schoolId, Orders.TYPE_CLOUD, items);
        d.differenceFor = o.id;
        return Reply.ok(Json.obj("order_id", d.id, "order_number", d.number));
    }

    /** Queue status (handle_status 0 waiting, 1 printing, 2 done) or print result of the user's order. */
    Reply printStatus(Call c, boolean result) {
        User u = c.requireUser();
        Orders os = orders(c);
        Orders.Order o = null;
        for (Orders.Order x : os.ordersOf(u)) if (x.number.equals(c.query("order_number", "").trim())) o = x;
        if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
        Orders.Job job = os.job(o);
        if (job == null) return Reply.fail(ApiError.BAD_REQUEST, "订单未加入打印队列");
        long now = c.state().now();
        List<Map<String, Object>> detail = new ArrayList<>();
        int failed = 0, ok = 0;
        boolean started = false;
        StringBuilder printers = new StringBuilder();
        for (Orders.OrderFile f : o.files) {
            int s = job.fileState(f, now);
            if (s != 0) started = true;
            if (s == 2) failed++;
            if (s == 3) ok++;
            long[] t = job.times.get(f);
            detail.add(Json.obj("filename", f.filename(), "order_detail_id", f.detailId,
                    "print_status", s == 3 ? 1 : s == 2 ? 2 : 0, "printer_name", job.machineName, "printer_no", f.printerNo,
                    "start_time", s == 0 ? "" : State.formatTime(t[0]), "end_time", s >= 2 ? State.formatTime(t[1]) : ""));
            if (s == 3 && printers.indexOf(f.printerNo + "号机") < 0) {
                if (printers.length() > 0) printers.append(',');
                printers.append(f.printerNo).append("号机");
            }
        }
        boolean done = job.done(now);
        Map<String, Object> m = Json.obj("order_number", o.number, "machine_name", job.machineName,
                "record_id", (int) (o.id % 100000), "front_channel_code", 1,
                "start_time", State.formatTime(job.queuedAt), "end_time", done ? State.formatTime(job.end()) : "",
                "print_status", done ? (failed == 0 ? 1 : ok == 0 ? 2 : 3) : 0,
                "printer_no_list", printers.toString(), "detail", detail);
        if (!result) m.put("handle_status", done ? 2 : started ? 1 : 0);
        else if (!done) return Reply.fail(ApiError.BAD_REQUEST, "订单尚未打印完成");
        return Reply.ok(m);
    }

    // ------------------------------------------------------------------ paying with points

    /** An unpaid or paid order made at a terminal, by the data of its QR. */
    static Orders.Order terminalOrder(Call c, String code) {
        if (code == null || code.trim().isEmpty()) return null;
        scan(c); // made with the scan area's terminal orders
        for (Orders.Order o : orders(c).all()) {
            if (!o.token.isEmpty() && code.trim().equals(o.token)) return o;
        }
        return null;
    }

    /** The terminal an order was made at prints it once it is paid. */
    static void startTerminalOrder(Call c, Orders.Order o) {
        Terminal t = scan(c).terminal(o.machineName);
        if (t != null && t.statusTypeId == 1) print(c, o, t);
    }

    /**
     * POST wallet/pay {pay_method_code, order_id, order_str}: pays an order of the shared store (by
     * id, or a terminal order by the text of its QR) with points. Too few points is answered with
     * result 0 in the IntegralOrder (the app's "not enough points" page).
     */
    Reply payWithPoints(Call c) {
        User u = c.requireUser();
        JsonObject b = c.json();
        Orders os = orders(c);
        String token = Json.str(b, "order_str").trim();
        Orders.Order o = token.isEmpty() ? os.order((long) Json.dbl(b, "order_id", 0)) : terminalOrder(c, token);
        if (o == null || o.deleted || (o.token.isEmpty() && o.userId != u.id)) {
            return Reply.fail(50031, "订单不存在或已失效");
        }
        if (o.status != Orders.UNPAID) return Reply.fail(50029, "订单已支付");
        int need = Orders.points(o.priceAfterDiscount);
        if (!os.payWithPoints(u, o)) {
            return Reply.ok(integralOrder(c, o, 0, need, u.points), "鱼籽不足");
        }
        if (!o.token.isEmpty()) startTerminalOrder(c, o);
        return Reply.ok(integralOrder(c, o, 1, need, need), "支付成功");
    }

    static Map<String, Object> integralOrder(Call c, Orders.Order o, int result, int need, int points) {
        User u = c.user();
        StringBuilder names = new StringBuilder();
        for (Orders.OrderFile f : o.files) {
            if (names.length() > 0) names.append(',');
            names.append(f.filename());
        }
        Terminal t = scan(c).terminal(o.machineName);
        String address = t != null ? Json.str(t.data, "address") : Json.str(c.state().school(o.schoolId), "address");
        return Json.obj("result", result, "school_id", o.schoolId, "verification_code", o.verificationCode,
                "address", address, "filename", names.toString(),
                "pay_timestamp", o.paidAt == 0 ? "" : State.formatTime(o.paidAt), "total_shouldpay", String.valueOf(need),
                "pay_method_name", "积分", "order_type_name", orders(c).typeName(o),
                "order_number", Long.parseLong(o.number), "user_points", u == null ? 0 : u.points,
                "success_msg", result == 1 ? "支付成功" : "鱼籽不足", "points", points);
    }
}
