/*
 * Stand-in for the campus print service's order endpoints: my orders by status and deletion, order
 * detail, putting an order's files back on the to-print list, refunding an order not yet printed with
 * a reason, sharing an order's prints with everyone and stopping it, and refund applications for
 * printed orders with printing faults (with photos). Orders come from the shared store (Orders);
 * reasons and rules from orders.json. A refund application is reviewed at once: the pages asked for
 * are paid back at the file's price per sheet.
 */
package standin.printservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OrderRoutes implements RouteGroup {

    /** A refund application (work order) for a printed order. */
    public static final class Work {
        public final int id;
        public final Orders.Order order;
        public final int userId;
        public final int reasonId;
        public final String reasonName;
        public final String images;
        public final long createdAt;
        /** order_detail_id -> pages asked for. */
        public final Map<Integer, Integer> pages;
        /** 0 under review, 1 refunded, 2 rejected. */
        public int result;
        public double amount;
        public String description;
        public boolean deleted;

        Work(int id, Orders.Order order, int userId, int reasonId, String reasonName, String images, long createdAt,
             Map<Integer, Integer> pages) {
            this.id = id;
            this.order = order;
            this.userId = userId;
            this.reasonId = reasonId;
            this.reasonName = reasonName;
            this.images = images;
            this.createdAt = createdAt;
            this.pages = pages;
        }
    }

    /** The refund applications (one per State). */
    public static final class Works {
        public final List<Work> list = new ArrayList<>();
        int nextId = 4001;

        public Works() {
        }

        /** The user's applications, newest first. */
        public List<Work> of(User u) {
            List<Work> out = new ArrayList<>();
            for (int i = list.size() - 1; i >= 0; i--) {
                Work w = list.get(i);
                if (w.userId == u.id && !w.deleted) out.add(w);
            }
            return out;
        }

        /** An application of the order that is under review or granted, or null. */
        public Work open(Orders.Order o) {
            for (Work w : list) {
                if (w.order == o && w.result != 2) return w;
            }
            return null;
        }
    }

    static Orders orders(Call c) {
        return c.state().area(Orders.class);
    }

    static Works works(Call c) {
        return c.state().area(Works.class);
    }

    @Override
    public void register(Router r) {
        r.get("user/orders/v5", new Handler() {
            @Override
            public Reply handle(Call c) {
                return "printed_error_order".equals(c.query("type")) ? errorOrders(c) : orderList(c);
            }
        });
        r.post("orders", new Handler() {
            @Override
            public Reply handle(Call c) {
                return deleteOrders(c);
            }
        });
        r.post("order/printed/error/order/del", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                int id = c.bodyInt("refund_work_order_id", 0);
                for (Work w : works(c).of(u)) {
                    if (w.id != id) continue;
                    if (w.result == 0) return Reply.fail(ApiError.BAD_REQUEST, "退款申请审核中，暂不能删除");
                    w.deleted = true;
                    return Reply.ok(null, "删除成功");
                }
                return Reply.fail(ApiError.NOT_FOUND, "退款申请不存在");
            }
        });
        r.get("orders/info", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Orders.Order o = orders(c).orderOf(u, (long) c.queryDouble("order_id", 0));
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                return Reply.ok(orders(c).orderJson(o));
            }
        });
        r.post("toprintorder/insert", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                List<JsonObject> files = Json.objects(c.json(), "filelist");
                if (files.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请选择要打印的文件");
                List<Integer> ids = new ArrayList<>();
                for (JsonObject a : files) {
                    if (Json.integer(a, "file_id", 0) <= 0) return Reply.fail(ApiError.BAD_REQUEST, "文件不存在");
                }
                for (JsonObject a : files) {
                    // an article sent without its name (a registration photo) takes the uploaded file's
                    PrintRoutes.PrintFile f = c.state().area(PrintRoutes.Print.class).file(Json.integer(a, "file_id", 0));
                    if (f != null && Json.str(a, "filename").isEmpty()) a.addProperty("filename", f.filename);
                    if (f != null && Json.str(a, "extention").isEmpty()) a.addProperty("extention", f.extention);
                    ids.add(orders(c).addToPrint(u, a).id);
                }
                return Reply.ok(Json.obj("pre_queue_detail_ids", ids), "已加入待打印列表");
            }
        });
        r.get("refund", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonObject x : Json.objects(orders(c).data(), "refund_reasons")) {
                    out.add(Json.obj("refund_dict_id", Json.integer(x, "refund_dict_id", 0), "context", Json.str(x, "context")));
                }
                return Reply.ok(out);
            }
        });
        r.post("refund", new Handler() {
            @Override
            public Reply handle(Call c) {
                return refund(c);
            }
        });
        r.post("share/file", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Orders.Order o = orders(c).orderOf(u, c.bodyInt("order_id", 0));
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.typeCode != Orders.TYPE_CLOUD || (o.status != Orders.PAID && o.status != Orders.PRINTED)) {
                    return Reply.fail(ApiError.BAD_REQUEST, "该订单不能共享");
                }
                if (o.share != null && o.share.expiresAt > c.state().now()) {
                    return Reply.fail(ApiError.BAD_REQUEST, "该订单已共享");
                }
                Orders.Share s = orders(c).share(o);
                return Reply.ok(Json.obj("verification_code", Json.obj("verification_code", s.code, "share_id", s.id,
                        "expire_time", State.formatTime(s.expiresAt), "is_available", 1)), "共享成功");
            }
        });
        r.post("share/del/{id}", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                int id;
                try {
                    id = Integer.parseInt(c.param("id"));
                } catch (NumberFormatException e) {
                    return Reply.fail(ApiError.NOT_FOUND, "共享不存在");
                }
                Orders.Order o = orders(c).sharedOrder(u, id);
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "共享不存在");
                o.share = null;
                return Reply.ok(null, "已取消共享");
            }
        });
        r.get("order/printed/error/order", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Orders.Order o = printedErrorOrder(c, u, c.query("order_id", ""), c.query("data", ""));
                return Reply.ok(refundOrderJson(o));
            }
        });
        r.get("refund/refund_work_order", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonObject x : Json.objects(orders(c).data(), "printed_error_reasons")) {
                    out.add(Json.obj("refund_reason_id", Json.integer(x, "refund_reason_id", 0),
                            "refund_reason_name", Json.str(x, "refund_reason_name")));
                }
                return Reply.ok(out);
            }
        });
        r.post("order/printed/error/order", new Handler() {
            @Override
            public Reply handle(Call c) {
                return applyPrintedError(c);
            }
        });
    }

    /** GET user/orders/v5?type=printorder&status: 2 waiting (and refund under way), 7 printed, 4 refunded. */
    Reply orderList(Call c) {
        User u = c.requireUser();
        int status = c.queryInt("status", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Orders.Order o : orders(c).ordersOf(u)) {
            boolean in = status == Orders.PAID ? o.status == Orders.PAID || o.status == Orders.REFUNDING
                    : status == 0 ? o.status != Orders.UNPAID : o.status == status;
            if (in) list.add(orders(c).orderJson(o));
        }
        int total = list.size();
        return Reply.ok(Json.obj("orderlist", StoreRoutes.page(list, c.queryInt("pagenumber", 1), c.queryInt("pagesize", 10)),
                "total_count", total));
    }

    /** GET user/orders/v5?type=printed_error_order: the refund applications as order rows. */
    Reply errorOrders(Call c) {
        User u = c.requireUser();
        Orders os = orders(c);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Work w : works(c).of(u)) {
            Orders.Order o = w.order;
            List<Map<String, Object>> files = new ArrayList<>();
            for (Orders.OrderFile f : o.files) {
                Integer pages = w.pages.get(f.detailId);
                if (pages == null) continue;
                files.add(Json.obj("file_name", f.filename(), "order_detail_id", f.detailId, "order_detail_type", o.typeCode,
                        "refund_money", String.valueOf(perSheet(f) > 0 ? Orders.round2(perSheet(f) * pages) : 0),
                        "file_flag_code", Json.integer(f.article, "file_flag_code", 0), "refund_paper_number", pages));
            }
            String created = State.formatTime(w.createdAt);
            list.add(Json.obj("order_id", o.id, "order_number", o.number, "order_type_code", o.typeCode,
                    "order_type_name", os.typeName(o), "order_status_code", o.status, "order_status_name", os.statusName(o),
                    "create_time", created, "createtime", created, "verification_code", "",
                    "refund_work_order_id", w.id, "refund_reason_id", w.reasonId, "refund_reason_name", w.reasonName,
                    "refund_result", w.result, "refund_status_name", w.result == 0 ? "审核中" : w.result == 1 ? "退款成功" : "已驳回",
                    "refund_amount", String.valueOf(w.amount), "refund_description", w.description,
                    "price_after_discount", o.priceAfterDiscount, "total_shouldpay", o.totalShouldpay,
                    "school_name", os.schoolName(o.schoolId), "print_school_name", os.schoolName(o.printSchoolId),
                    "paymethod", o.payMethodName, "filelist", new ArrayList<Object>(), "file_list", files));
        }
        return Reply.ok(StoreRoutes.page(list, c.queryInt("pagenumber", 1), c.queryInt("pagesize", 10)));
    }

    /** POST orders {orderlist: [{order_id}]}: deletes finished or unpaid orders. */
    Reply deleteOrders(Call c) {
        User u = c.requireUser();
        List<JsonObject> ids = Json.objects(c.json(), "orderlist");
        if (ids.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请选择订单");
        List<Orders.Order> found = new ArrayList<>();
        for (JsonObject x : ids) {
            Orders.Order o = orders(c).orderOf(u, Json.integer(x, "order_id", 0));
            if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
            if (o.status == Orders.PAID || o.status == Orders.REFUNDING) {
                return Reply.fail(ApiError.BAD_REQUEST, "订单" + o.number + "尚未完成，不能删除");
            }
            found.add(o);
        }
        for (Orders.Order o : found) o.deleted = true;
        return Reply.ok(null, "删除成功");
    }

    /** POST refund {order_id, refund_dict_id: [id]}: refunds a paid order that is not printed. */
    Reply refund(Call c) {
        User u = c.requireUser();
        JsonObject b = c.json();
        Orders os = orders(c);
        Orders.Order o = os.orderOf(u, Json.integer(b, "order_id", 0));
        if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
        String reason = null;
        int reasonId = 0;
        for (JsonElement e : Json.array(b, "refund_dict_id")) {
            for (JsonObject x : Json.objects(os.data(), "refund_reasons")) {
                if (e.isJsonPrimitive() && Json.integer(x, "refund_dict_id", -1) == e.getAsInt()) {
                    reasonId = e.getAsInt();
                    reason = Json.str(x, "context");
                }
            }
        }
        if (reason == null) return Reply.fail(ApiError.BAD_REQUEST, "请选择退款原因");
        if (o.status == Orders.PRINTED) return Reply.fail(ApiError.BAD_REQUEST, "订单已打印，打印问题请申请异常退款");
        if (o.status == Orders.REFUNDED || o.status == Orders.REFUNDING) return Reply.fail(ApiError.BAD_REQUEST, "订单已退款");
        if (o.status != Orders.PAID) return Reply.fail(ApiError.BAD_REQUEST, "订单未支付");
        if (os.job(o) != null) return Reply.fail(ApiError.BAD_REQUEST, "订单正在打印，不能退款");
        os.refund(o, o.priceAfterDiscount, "订单退款");
        o.status = Orders.REFUNDED;
        o.refundReasonId = reasonId;
        o.refundReasonName = reason;
        o.share = null;
        String msg = o.refundPoints > 0 ? "退款成功，" + o.refundPoints + "鱼籽已退回账户"
                : o.refundCardPages > 0 ? "退款成功，" + o.refundCardPages + "页已退回打印卡" : "退款成功，款项将原路退回";
        return Reply.ok(Json.obj("message", msg), msg);
    }

    /** The user's printed order a fault may be reported for (by order id, or the data of the printed QR = order number). */
    Orders.Order printedErrorOrder(Call c, User u, String orderId, String data) {
        Orders os = orders(c);
        Orders.Order o = null;
        if (!orderId.trim().isEmpty()) {
            try {
                o = os.orderOf(u, Long.parseLong(orderId.trim()));
            } catch (NumberFormatException ignored) {
                o = null;
            }
        } else if (!data.trim().isEmpty()) {
            o = os.orderByNumber(data.trim());
            if (o != null && (o.userId != u.id || o.deleted)) o = null;
        }
        if (o == null) throw new ApiError(ApiError.NOT_FOUND, "订单不存在");
        if (o.status != Orders.PRINTED) throw new ApiError(ApiError.BAD_REQUEST, "订单未打印，不能申请异常退款");
        long hours = Json.integer(Json.object(os.data(), "refund"), "printed_error_hours", 48);
        if (c.state().now() - o.printedAt > hours * 3600000L) {
            throw new ApiError(ApiError.BAD_REQUEST, "已超过" + hours + "小时，不能申请退款");
        }
        if (works(c).open(o) != null) throw new ApiError(ApiError.BAD_REQUEST, "该订单已申请过退款");
        return o;
    }

    Map<String, Object> refundOrderJson(Orders.Order o) {
        List<Map<String, Object>> files = new ArrayList<>();
        int printed = 0;
        for (Orders.OrderFile f : o.files) {
            JsonObject a = f.article;
            printed += f.printedPages;
            files.add(Json.obj("copies", Json.integer(a, "copies", 1), "filename", f.filename(),
                    "iscolorful", Json.integer(a, "iscolorful", 0), "isduplexpage", Json.integer(a, "isduplexpage", 0),
                    "order_detail_id", f.detailId, "paper_type", Json.str(a, "paper_type", "A4"),
                    "payment_amount", String.valueOf(f.amount),
                    "print_service_type_code", Json.integer(a, "print_service_type_code", 0),
                    "printed_pages", f.printedPages, "total_papers", f.papers,
                    "totalpages", Json.integer(a, "totalpages", Json.integer(a, "total_pages", 0)),
                    "file_flag_code", Json.integer(a, "file_flag_code", 0), "refund_paper_number", 0, "checked", false));
        }
        return Json.obj("file_count", o.files.size(), "file_list", files, "have_printed_pages", printed,
                "isdeleted", o.deleted ? 1 : 0, "order_id", o.id, "order_number", o.number,
                "order_status_code", o.status, "order_type_code", o.typeCode, "order_type_name", "云打印订单",
                "price_after_discount", String.valueOf(o.priceAfterDiscount), "user_id", o.userId);
    }

    /** Paid price of one sheet of the file. */
    static double perSheet(Orders.OrderFile f) {
        return f.papers > 0 ? f.amount / f.papers : 0;
    }

    /**
     * POST order/printed/error/order (RefundBean): a refund application for pages of a printed order.
     * The files must be the order's and the pages within the sheets it printed; a reason other than
     * blank paper needs photos. Granted at once: the pages are paid back at the price per sheet.
     */
    Reply applyPrintedError(Call c) {
        User u = c.requireUser();
        JsonObject b = c.json();
        Orders os = orders(c);
        Orders.Order o = null;
        for (Orders.Order x : os.ordersOf(u)) {
            if (x.number.equals(Json.str(b, "order_number").trim())) o = x;
        }
        if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
        o = printedErrorOrder(c, u, String.valueOf(o.id), "");
        int reasonId = Json.integer(b, "refund_reason_id", 0);
        String reason = null;
        for (JsonObject x : Json.objects(os.data(), "printed_error_reasons")) {
            if (Json.integer(x, "refund_reason_id", -1) == reasonId) reason = Json.str(x, "refund_reason_name");
        }
        if (reason == null) return Reply.fail(ApiError.BAD_REQUEST, "请选择退款原因");
        String images = Json.str(b, "img_oss_path").trim();
        List<String> imageList = images.isEmpty() ? new ArrayList<String>() : Arrays.asList(images.split(","));
        if (reasonId != 32 && imageList.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请上传图片");
        if (imageList.size() > 3) return Reply.fail(ApiError.BAD_REQUEST, "最多只能上传3张图片");
        Map<Integer, Integer> pages = new java.util.LinkedHashMap<>();
        double amount = 0;
        for (JsonObject x : Json.objects(b, "file_list")) {
            int detail = Json.integer(x, "order_detail_id", 0);
            int n = Json.integer(x, "refund_paper_number", 0);
            Orders.OrderFile file = null;
            for (Orders.OrderFile f : o.files) if (f.detailId == detail) file = f;
            if (file == null) return Reply.fail(ApiError.BAD_REQUEST, "文件不属于该订单");
            if (n <= 0 || n > file.papers) return Reply.fail(ApiError.BAD_REQUEST, "请输入文件中打印出错的纸张数");
            if (reasonId == 32 && file.printedPages > 0) {
                return Reply.fail(ApiError.BAD_REQUEST, "文件“" + file.filename() + "”已正常打印，不属于白纸");
            }
            pages.put(detail, n);
            amount += perSheet(file) * n;
        }
        if (pages.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请选择出错文件");
        Works ws = works(c);
        Work w = new Work(ws.nextId++, o, u.id, reasonId, reason, images, c.state().now(), pages);
        double before = o.refundAmount;
        os.refund(o, Orders.round2(amount), "异常退款");
        w.amount = Orders.round2(o.refundAmount - before);
        w.result = 1;
        w.description = "";
        ws.list.add(w);
        return Reply.ok(null, "申请成功，退款" + w.amount + "元已退回");
    }
}
