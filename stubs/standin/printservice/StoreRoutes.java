/*
 * Stand-in for the campus print service's store and school endpoints: nearby stores (within 50 km)
 * sorted by distance from the caller's position, store search, store details, terminals (also as the older plain list),
 * step prices, provinces and the older school lists. A school is a print store (school_id); all come from data.json "schools".
 */
package standin.printservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StoreRoutes implements RouteGroup {
    /** How far a store may be from the caller's position to be listed as nearby. */
    static final int NEARBY_METERS = 50000;

    @Override
    public void register(Router r) {
        r.get("school/location/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                return nearby(c);
            }
        });
        r.get("school/search/v3", new Handler() {
            @Override
            public Reply handle(Call c) {
                return searchStore(c);
            }
        });
        r.get("school/info/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject s = requireSchool(c, c.queryInt("school_id", 0));
                double lat = c.queryDouble("latitude", -1), lng = c.queryDouble("longitude", -1);
                return Reply.ok(store(c.state(), s, lat, lng));
            }
        });
        r.get("school/machine/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject s = requireSchool(c, c.queryInt("school_id", 0));
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonObject m : Json.objects(s, "machines")) list.add(machine(c.state(), m));
                return Reply.ok(Json.obj("machine_list", list));
            }
        });
        // the older fault report's terminal list: the school's machines as a plain list
        r.get("school/machine", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject s = requireSchool(c, c.queryInt("school_id", 0));
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonObject m : Json.objects(s, "machines")) list.add(machine(c.state(), m));
                return Reply.ok(list);
            }
        });
        r.get("school/price/v3", new Handler() {
            @Override
            public Reply handle(Call c) {
                return stepPrice(c);
            }
        });
        // the older to-print screen's price sheet: per print service and paper, the first tier's page price for
        // black one side, black both sides, colour one side and colour both sides ("/" where there is none);
        // a photo service lists only its prices
        r.get("school/price/new", new Handler() {
            @Override
            public Reply handle(Call c) {
                State st = c.state();
                JsonObject school = requireSchool(c, c.queryInt("school_id", 0));
                List<JsonObject> tiers = st.priceTiers(Json.integer(school, "school_id", 0));
                Map<String, String[]> rows = new LinkedHashMap<>();
                for (JsonElement e : tiers.isEmpty() ? new com.google.gson.JsonArray() : Json.array(tiers.get(0), "rows")) {
                    String name = st.nameOf("print_services", e.getAsJsonArray().get(0).getAsInt()) + " "
                            + st.nameOf("paper_types", e.getAsJsonArray().get(1).getAsInt());
                    if (!rows.containsKey(name)) rows.put(name, new String[]{"/", "/", "/", "/"});
                    int column = (e.getAsJsonArray().get(2).getAsInt() - 1) * 2 + e.getAsJsonArray().get(3).getAsInt() - 1;
                    rows.get(name)[column] = String.valueOf(e.getAsJsonArray().get(4).getAsDouble());
                }
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map.Entry<String, String[]> row : rows.entrySet()) {
                    List<Map<String, Object>> prices = new ArrayList<>();
                    for (String p : row.getValue()) {
                        if (!row.getKey().contains("照片") || !"/".equals(p)) prices.add(Json.obj("price", p));
                    }
                    out.add(Json.obj("service_name", row.getKey(), "price_info_list", prices));
                }
                return Reply.ok(out);
            }
        });
        r.get("machine/info", new Handler() {
            @Override
            public Reply handle(Call c) {
                // The same path with machine_name (getMachineInfoByName) belongs to another group.
                if (c.query("school_id") == null) return Reply.PASS;
                JsonObject s = requireSchool(c, c.queryInt("school_id", 0));
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonObject m : Json.objects(s, "machines")) list.add(machineInfo(c.state(), m));
                return Reply.ok(list);
            }
        });
        r.get("province", new Handler() {
            @Override
            public Reply handle(Call c) {
                List<JsonObject> ps = byPinyin(c.state().provinces());
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonObject p : ps) {
                    out.add(Json.obj("province_id", Json.integer(p, "province_id", 0),
                            "province_name", Json.str(p, "province_name"), "pinyin", Json.str(p, "pinyin")));
                }
                return Reply.ok(page(out, c.queryInt("pagenumber", 1), c.queryInt("pagesize", 0)));
            }
        });
        r.get("province/school", new Handler() {
            @Override
            public Reply handle(Call c) {
                int province = c.queryInt("province_id", 0);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject s : c.state().schools()) {
                    if (Json.integer(s, "province_id", -1) == province) found.add(s);
                }
                return Reply.ok(page(schoolList(c.state(), found), c.queryInt("pagenumber", 1), c.queryInt("pagesize", 0)));
            }
        });
        r.get("school/search", new Handler() {
            @Override
            public Reply handle(Call c) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject s : c.state().schools()) {
                    if (matches(s, c.query("keyword"))) found.add(s);
                }
                return Reply.ok(page(schoolList(c.state(), found), c.queryInt("pagenumber", 1), c.queryInt("pagesize", 0)));
            }
        });
        r.get("school", new Handler() {
            @Override
            public Reply handle(Call c) {
                return Reply.ok(schoolList(c.state(), c.state().schools()));
            }
        });
    }

    /**
     * GET /school/location/v2?longitude&latitude&page&page_count&distance: stores nearest first. A
     * distance above 0 is the paging cursor (the distance of the last row the caller has): the rows
     * farther than it come next; otherwise page numbers the pages. Only stores within NEARBY_METERS of
     * a known position are near; an unknown position (-1, -1) lists all the stores by id with no distance.
     */
    Reply nearby(Call c) {
        final double lat = c.queryDouble("latitude", -1), lng = c.queryDouble("longitude", -1);
        int page = Math.max(1, c.queryInt("page", 1));
        int count = Math.max(1, c.queryInt("page_count", 10));
        int cursor = c.queryInt("distance", 0);
        List<Map<String, Object>> stores = new ArrayList<>();
        for (JsonObject s : c.state().schools()) {
            Map<String, Object> store = store(c.state(), s, lat, lng);
            if (!located(lat, lng) || (Integer) store.get("distance") <= NEARBY_METERS) stores.add(store);
        }
        Collections.sort(stores, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int d = (Integer) a.get("distance") - (Integer) b.get("distance");
                return d != 0 ? d : (Integer) a.get("school_id") - (Integer) b.get("school_id");
            }
        });
        if (located(lat, lng) && cursor > 0) {
            List<Map<String, Object>> next = new ArrayList<>();
            for (Map<String, Object> s : stores) {
                if ((Integer) s.get("distance") > cursor && next.size() < count) next.add(s);
            }
            return Reply.ok(next);
        }
        return Reply.ok(page(stores, page, count));
    }

    /** GET school/search/v3?province_id&keyword&pagenumber&pagesize: stores of the province whose name or address holds the keyword. */
    Reply searchStore(Call c) {
        int province = c.queryInt("province_id", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : byPinyin(c.state().schools())) {
            if (province > 0 && Json.integer(s, "province_id", -1) != province) continue;
            if (matches(s, c.query("keyword"))) found.add(s);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject s : found) out.add(store(c.state(), s, -1, -1));
        return Reply.ok(page(out, c.queryInt("pagenumber", 1), c.queryInt("pagesize", 10)));
    }

    /** GET /school/price/v3?school_id: the step-price tiers, each grouped by print service and paper. */
    Reply stepPrice(Call c) {
        State st = c.state();
        JsonObject school = requireSchool(c, c.queryInt("school_id", 0));
        List<Map<String, Object>> tiers = new ArrayList<>();
        for (JsonObject tier : st.priceTiers(Json.integer(school, "school_id", 0))) {
            Map<Integer, Map<String, Object>> services = new LinkedHashMap<>();
            Map<String, List<Map<String, Object>>> itemsOf = new LinkedHashMap<>();
            for (JsonElement e : Json.array(tier, "rows")) {
                int service = e.getAsJsonArray().get(0).getAsInt();
                int paper = e.getAsJsonArray().get(1).getAsInt();
                int color = e.getAsJsonArray().get(2).getAsInt();
                int duplex = e.getAsJsonArray().get(3).getAsInt();
                double price = e.getAsJsonArray().get(4).getAsDouble();
                Map<String, Object> svc = services.get(service);
                if (svc == null) {
                    svc = Json.obj("print_service_id", service,
                            "print_service_name", st.nameOf("print_services", service),
                            "item", new ArrayList<Map<String, Object>>());
                    services.put(service, svc);
                }
                String key = service + "/" + paper;
                List<Map<String, Object>> items = itemsOf.get(key);
                if (items == null) {
                    items = new ArrayList<>();
                    itemsOf.put(key, items);
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> papers = (List<Map<String, Object>>) svc.get("item");
                    papers.add(Json.obj("paper_type_id", paper,
                            "paper_type_name", st.nameOf("paper_types", paper), "item", items));
                }
                items.add(Json.obj("color_id", color, "color_name", st.nameOf("colors", color),
                        "duplex_id", duplex, "duplex_name", st.nameOf("duplex", duplex), "price", price));
            }
            tiers.add(Json.obj("start_paper", Json.integer(tier, "start_paper", 1),
                    "end_paper", Json.integer(tier, "end_paper", 0),
                    "price_list", new ArrayList<>(services.values())));
        }
        return Reply.ok(tiers);
    }

    // ------------------------------------------------------------------ shapes

    /** A school in the app's Store shape, with its distance from (lat, lng) when that is a position. */
    static Map<String, Object> store(State st, JsonObject s, double lat, double lng) {
        int id = Json.integer(s, "school_id", 0);
        double slat = Json.dbl(s, "latitude", 0), slng = Json.dbl(s, "longitude", 0);
        int distance = located(lat, lng) ? (int) Math.round(meters(lat, lng, slat, slng)) : 0;
        String des = !located(lat, lng) ? ""
                : distance < 1000 ? distance + "m" : String.format(Locale.ROOT, "%.1fkm", distance / 1000.0);
        JsonObject province = st.province(Json.integer(s, "province_id", 0));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("school_id", id);
        m.put("school_name", Json.str(s, "school_name"));
        m.put("area_attribute", Json.integer(s, "area_attribute", 1));
        m.put("logo_oss_addr", st.imageUrl("logo-" + id, Json.str(s, "logo_color", "607d8b"), 160, 160));
        m.put("function_info", Json.str(s, "function_info"));
        m.put("business_start_time", Json.str(s, "business_start_time"));
        m.put("business_end_time", Json.str(s, "business_end_time"));
        m.put("operating_status", Json.integer(s, "operating_status", 1));
        m.put("telphone", Json.str(s, "telphone"));
        m.put("address", Json.str(s, "address"));
        m.put("about", Json.str(s, "about"));
        m.put("longitude", slng);
        m.put("latitude", slat);
        m.put("distance", distance);
        m.put("distance_des", des);
        m.put("province_id", Json.integer(s, "province_id", 0));
        m.put("province_name", Json.str(province, "province_name"));
        return m;
    }

    /** A terminal in the app's Machine shape (school/machine/v2). */
    static Map<String, Object> machine(State st, JsonObject m) {
        int status = Json.integer(m, "machine_status_type_id", 1);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("machine_id", Json.integer(m, "machine_id", 0));
        o.put("machine_name", Json.str(m, "machine_name"));
        o.put("machine_friendlyname", Json.str(m, "machine_friendlyname"));
        o.put("address", Json.str(m, "address"));
        o.put("latitude", Json.dbl(m, "latitude", 0));
        o.put("longitude", Json.dbl(m, "longitude", 0));
        o.put("machine_status_type_id", status);
        o.put("machine_status_type_name", Json.str(Json.object(st.data(), "machine_status"), String.valueOf(status)));
        o.put("A4_papers_remain", Json.integer(m, "A4_papers_remain", 0));
        // the details screen reads the lower-case spelling
        o.put("a4_papers_remain", Json.integer(m, "A4_papers_remain", 0));
        o.put("papers_remain_4x6", Json.integer(m, "papers_remain_4x6", 0));
        o.put("ink_remain", Json.str(m, "ink_remain"));
        o.put("inks_remain", Json.integer(m, "inks_remain", 0));
        o.put("print_pages", Json.integer(m, "print_pages", 0));
        o.put("support_color", Json.integer(m, "support_color", 0));
        o.put("support_function", Json.str(m, "support_function"));
        return o;
    }

    /** A terminal in the app's MachineInfo shape (machine/info). */
    static Map<String, Object> machineInfo(State st, JsonObject m) {
        int status = Json.integer(m, "machine_status_type_id", 1);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("machine_id", Json.integer(m, "machine_id", 0));
        o.put("machine_friendlyname", Json.str(m, "machine_friendlyname"));
        o.put("machine_status_type_id", status);
        o.put("machine_status_type_name", Json.str(Json.object(st.data(), "machine_status"), String.valueOf(status)));
        o.put("support_printer_function", Json.str(m, "support_function"));
        o.put("support_printer_type", Json.str(m, "support_printer_type"));
        o.put("support_color", Json.integer(m, "support_color", 0));
        o.put("papers_remain", Json.integer(m, "A4_papers_remain", 0));
        o.put("address", Json.str(m, "address"));
        o.put("longitude", Json.dbl(m, "longitude", 0));
        o.put("latitude", Json.dbl(m, "latitude", 0));
        o.put("ink_remain", Json.str(m, "ink_remain"));
        return o;
    }

    /** Schools in the older School shape (school_id, school_name, pinyin), sorted by pinyin as the list's letter index needs. */
    static List<Map<String, Object>> schoolList(State st, List<JsonObject> schools) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject s : byPinyin(schools)) {
            out.add(Json.obj("school_id", Json.integer(s, "school_id", 0),
                    "school_name", Json.str(s, "school_name"),
                    "pinyin", Json.str(s, "pinyin"),
                    "province_id", Json.integer(s, "province_id", 0)));
        }
        return out;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject requireSchool(Call c, int id) {
        JsonObject s = c.state().school(id);
        if (s == null) throw new ApiError(ApiError.NOT_FOUND, "网点不存在");
        return s;
    }

    static boolean located(double lat, double lng) {
        return !(lat == -1 && lng == -1) && !Double.isNaN(lat) && !Double.isNaN(lng)
                && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371008.8;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static boolean matches(JsonObject s, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return Json.str(s, "school_name").toLowerCase(Locale.ROOT).contains(k)
                || Json.str(s, "address").toLowerCase(Locale.ROOT).contains(k)
                || Json.str(s, "pinyin").toLowerCase(Locale.ROOT).contains(k);
    }

    static List<JsonObject> byPinyin(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Json.str(a, "pinyin").toLowerCase(Locale.ROOT).compareTo(Json.str(b, "pinyin").toLowerCase(Locale.ROOT));
            }
        });
        return out;
    }

    /** Page pageNumber (from 1) of size pageSize; all when pageSize is 0 or less. */
    static <T> List<T> page(List<T> list, int pageNumber, int pageSize) {
        if (pageSize <= 0) return list;
        int from = (Math.max(1, pageNumber) - 1) * pageSize;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }
}
