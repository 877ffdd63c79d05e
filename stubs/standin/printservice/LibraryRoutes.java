/*
 * Stand-in for the campus print service's school-library and paper-check endpoints.
 *
 * Library: the category tree and subjects, documents by category / subject (newest or hottest),
 * hot words (ranked by what users search), search, recommendations, the preview record of a
 * document (its address is a small PDF this stand-in makes from the document's text, served at
 * standin/library/{file_id}.pdf), favourites, reports, sharing one's own documents (they go to
 * review), and "my documents" (imported, under review, shared, favourited) with delete / unshare /
 * unfavourite. Data come from library.json.
 *
 * Paper check: vendors with the user's words, check types, word packages (bought through third-party
 * payment, which can't be had here, so such an order stays unpaid), new-user free words, upload of a
 * thesis (read from the file store through LibraryRoutes.objectSource, its words counted in the
 * background while the app polls), price (package words are used first, the rest is paid), orders
 * paid with words or points, withheld words returned, the check itself (the text's 8-character runs
 * are looked up in the library's texts; the report is a PDF made here), results, word history, word
 * red packets shared after a check, and words handed on by QR code.
 */
package standin.printservice;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class LibraryRoutes implements RouteGroup {

    /** Where an uploaded object's bytes are read from (set by the file store stand-in or a test). */
    public interface ObjectSource {
        /** The bytes stored under the object key, or null when there is none. */
        byte[] read(String objectKey);
    }

    /**
     * The file store the paper check reads uploads from. When none is set, the object key is tried
     * as an address (http:// or file path) and then under the system property standin.oss.url.
     */
    public static volatile ObjectSource objectSource;

    static final int IMPORTED = 0, SHARED = 1, FAVOURITE = 2, REVIEW = 4;
    static final long DAY = 86400000L;

    /** A document: one of the library's, or a user's own imported one. */
    public static final class Doc {
        public final int id;
        public String filename;
        public final List<String> text;
        public final int pages;
        public int categoryCode;
        public final List<Integer> subjects = new ArrayList<>();
        public int ownerUserId;
        public String nickname = "";
        public long createdAt;
        public int readtimes, printtimes, collecttimes;
        /** In the school library (a library document, or an own one shared and passed). */
        public boolean inLibrary;

        Doc(int id, String filename, List<String> text) {
            this.id = id;
            this.filename = filename;
            this.text = text;
            this.pages = Math.max(1, (text.size() + 1) / 2);
        }
    }

    /** A row of a user's "my documents". */
    static final class Entry {
        final int fileId;
        int status;
        final long time;

        Entry(int fileId, int status, long time) {
            this.fileId = fileId;
            this.status = status;
            this.time = time;
        }
    }

    /** The library's shared state (one per State). */
    public static final class Library {
        final State state;
        final JsonObject data;
        final Map<Integer, Doc> docs = new LinkedHashMap<>();
        final Map<Integer, List<Entry>> entries = new HashMap<>();
        final Map<Integer, Set<Integer>> reports = new HashMap<>();
        final Map<String, Integer> searches = new HashMap<>();
        private int nextOwnId = 800101;

        public Library(State state) {
            this.state = state;
            this.data = state.dataFile("library");
            for (JsonObject f : Json.objects(data, "files")) {
                Doc d = new Doc(Json.integer(f, "file_id", 0), Json.str(f, "filename"), Json.strings(f, "text"));
                d.categoryCode = Json.integer(f, "category_code", 0);
                for (String s : Json.strings(f, "subjects")) d.subjects.add(Integer.parseInt(s));
                d.ownerUserId = Json.integer(f, "owner_user_id", 0);
                User owner = state.user(d.ownerUserId);
                d.nickname = owner != null ? owner.nickname : Json.str(f, "nickname");
                d.createdAt = state.now() - Json.integer(f, "days_ago", 0) * DAY;
                d.readtimes = Json.integer(f, "readtimes", 0);
                d.printtimes = Json.integer(f, "printtimes", 0);
                d.collecttimes = Json.integer(f, "collecttimes", 0);
                d.inLibrary = true;
                docs.put(d.id, d);
                if (owner != null) entry(owner.id).add(new Entry(d.id, SHARED, d.createdAt));
            }
            for (JsonObject f : Json.objects(data, "own_files")) {
                User u = state.user(Json.integer(f, "user_id", 0));
                if (u == null) continue;
                Doc d = new Doc(Json.integer(f, "file_id", 0), Json.str(f, "filename"), Json.strings(f, "text"));
                d.ownerUserId = u.id;
                d.nickname = u.nickname;
                d.createdAt = state.now() - Json.integer(f, "days_ago", 0) * DAY;
                docs.put(d.id, d);
                entry(u.id).add(new Entry(d.id, IMPORTED, d.createdAt));
            }
            for (JsonObject f : Json.objects(data, "favourites")) {
                if (state.user(Json.integer(f, "user_id", 0)) == null || !docs.containsKey(Json.integer(f, "file_id", 0))) continue;
                entry(Json.integer(f, "user_id", 0)).add(new Entry(Json.integer(f, "file_id", 0), FAVOURITE,
                        state.now() - Json.integer(f, "days_ago", 0) * DAY));
            }
        }

        List<Entry> entry(int userId) {
            List<Entry> l = entries.get(userId);
            if (l == null) {
                l = new ArrayList<>();
                entries.put(userId, l);
            }
            return l;
        }

        /** A document by id (library or own), or null. */
        public Doc doc(int id) {
            return docs.get(id);
        }

        /** The address the document's PDF is served at. */
        public String address(Doc d) {
            return state.baseUrl() + "/standin/library/" + d.id + ".pdf";
        }

        /**
         * Adds a document the user imported (e.g. after an upload) to the user's documents; its text
         * lines make its PDF. Returns the new document.
         */
        public synchronized Doc importFile(User u, String filename, List<String> text) {
            Doc d = new Doc(nextOwnId++, filename, text);
            d.ownerUserId = u.id;
            d.nickname = u.nickname;
            d.createdAt = state.now();
            docs.put(d.id, d);
            entry(u.id).add(new Entry(d.id, IMPORTED, d.createdAt));
            return d;
        }

        Entry find(User u, int fileId, int status) {
            for (Entry e : entry(u.id)) {
                if (e.fileId == fileId && (status < 0 || e.status == status)) return e;
            }
            return null;
        }

        boolean favourite(User u, int fileId) {
            return u != null && find(u, fileId, FAVOURITE) != null;
        }

        /** All the texts of the library (for the paper check). */
        List<String> corpus() {
            List<String> out = new ArrayList<>();
            for (Doc d : docs.values()) if (d.inLibrary) out.add(String.join(" ", d.text));
            return out;
        }
    }

    static Library library(Call c) {
        return c.state().area(Library.class);
    }

    static Paper paper(Call c) {
        return c.state().area(Paper.class);
    }

    @Override
    public void register(Router r) {
        registerLibrary(r);
        registerPaper(r);
    }

    // =========================================================================================== library

    private void registerLibrary(Router r) {
        r.get("library/category", new Handler() {
            @Override
            public Reply handle(Call c) {
                Library lib = library(c);
                int type = c.queryInt("type", 1);
                List<Map<String, Object>> out = new ArrayList<>();
                if (type == 2) {
                    for (JsonObject s : Json.objects(lib.data, "subjects")) {
                        out.add(Json.obj("category_name", Json.str(s, "selected_subject_name"), "category_code", 0,
                                "father_code", 0, "selected_subject_father_code", 0,
                                "category_pic_addr_android", c.state().imageUrl("subject-" + Json.str(s, "selected_subject_code"),
                                        Json.str(s, "color", "9e9e9e"), 360, 200),
                                "selected_subject_name", Json.str(s, "selected_subject_name"),
                                "selected_subject_code", Json.integer(s, "selected_subject_code", 0)));
                    }
                } else {
                    for (JsonObject k : Json.objects(lib.data, "categories")) {
                        out.add(Json.obj("category_name", Json.str(k, "category_name"),
                                "category_code", Json.integer(k, "category_code", 0),
                                "father_code", Json.integer(k, "father_code", 0), "selected_subject_father_code", 0,
                                "category_pic_addr_android", "", "selected_subject_name", "", "selected_subject_code", 0));
                    }
                }
                return Reply.ok(out);
            }
        });
        r.get("library/categoryfiles", new Handler() {
            @Override
            public Reply handle(Call c) {
                Library lib = library(c);
                int subject = c.queryInt("activity_id", 0);
                int category = c.queryInt("category_code", 0);
                List<Doc> found = new ArrayList<>();
                for (Doc d : lib.docs.values()) {
                    if (!d.inLibrary) continue;
                    if (subject != 0 && !d.subjects.contains(subject)) continue;
                    if (category != 0 && !under(lib, d.categoryCode, category)) continue;
                    found.add(d);
                }
                return Reply.ok(libbean(c, lib, sort(found, c.queryInt("order", 1)),
                        c.queryInt("pagenumber", 1), c.queryInt("pagesize", 10)));
            }
        });
        r.get("library/hotwords", new Handler() {
            @Override
            public Reply handle(Call c) {
                final Library lib = library(c);
                List<String> words = new ArrayList<>(Json.strings(lib.data, "hot_words"));
                for (String s : lib.searches.keySet()) if (!words.contains(s)) words.add(s);
                final List<String> order = new ArrayList<>(words);
                Collections.sort(words, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        int na = count(lib.searches, a), nb = count(lib.searches, b);
                        return na != nb ? nb - na : order.indexOf(a) - order.indexOf(b);
                    }
                });
                List<Map<String, Object>> out = new ArrayList<>();
                for (String w : words.subList(0, Math.min(12, words.size()))) out.add(Json.obj("keyword", w));
                return Reply.ok(out);
            }
        });
        r.get("library/search", new Handler() {
            @Override
            public Reply handle(Call c) {
                Library lib = library(c);
                String keyword = c.query("keyword", "").trim();
                if (keyword.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请输入搜索关键字");
                if (c.queryInt("pagenumber", 1) <= 1) lib.searches.put(keyword, count(lib.searches, keyword) + 1);
                String k = keyword.toLowerCase(Locale.ROOT);
                List<Doc> found = new ArrayList<>();
                for (Doc d : lib.docs.values()) {
                    if (!d.inLibrary) continue;
                    boolean hit = d.filename.toLowerCase(Locale.ROOT).contains(k);
                    for (String t : d.text) hit |= t.toLowerCase(Locale.ROOT).contains(k);
                    for (JsonObject cat : Json.objects(lib.data, "categories")) {
                        if (Json.str(cat, "category_name").contains(keyword) && Json.integer(cat, "category_code", -1) > 0
                                && under(lib, d.categoryCode, Json.integer(cat, "category_code", -1))) hit = true;
                    }
                    if (hit) found.add(d);
                }
                return Reply.ok(libbean(c, lib, sort(found, 2), c.queryInt("pagenumber", 1), c.queryInt("pagesize", 10)));
            }
        });
        r.get("library/recommend", new Handler() {
            @Override
            public Reply handle(Call c) {
                Library lib = library(c);
                List<Doc> all = new ArrayList<>();
                for (Doc d : lib.docs.values()) if (d.inLibrary) all.add(d);
                return Reply.ok(libbean(c, lib, sort(all, 2), c.queryInt("pagenumber", 1), c.queryInt("pagesize", 10)));
            }
        });
        // the older home's selected cards: the library's five hottest documents
        r.get("library/selected", new Handler() {
            @Override
            public Reply handle(Call c) {
                Library lib = library(c);
                List<Doc> all = new ArrayList<>();
                for (Doc d : lib.docs.values()) if (d.inLibrary) all.add(d);
                List<Map<String, Object>> out = new ArrayList<>();
                for (Doc d : StoreRoutes.page(sort(all, 2), 1, 5)) {
                    out.add(Json.obj("file_id", d.id, "filename", d.filename, "total_pages", d.pages,
                            "watermark_ossaddress", "", "title", d.filename,
                            "image_url", c.state().imageUrl("doc-" + d.id, "eceff1", 210, 297)));
                }
                return Reply.ok(out);
            }
        });
        r.get("library/preview", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Library lib = library(c);
                Doc d = lib.doc(c.queryInt("file_id", 0));
                if (d == null) return Reply.PASS; // not a library document: another group may know the id
                if ((!d.inLibrary && d.ownerUserId != u.id)) return Reply.fail(ApiError.NOT_FOUND, "文档不存在或已删除");
                if (d.inLibrary && d.ownerUserId != u.id) d.readtimes++;
                Entry own = lib.find(u, d.id, -1);
                return Reply.ok(article(c, lib, d, own != null && own.status != FAVOURITE ? own.status
                        : (lib.favourite(u, d.id) ? FAVOURITE : 0)));
            }
        });
        r.get("standin/library/{name}", new Handler() {
            @Override
            public Reply handle(Call c) {
                String name = c.param("name");
                Doc d = null;
                if (name.endsWith(".pdf")) {
                    try {
                        d = library(c).doc(Integer.parseInt(name.substring(0, name.length() - 4)));
                    } catch (NumberFormatException ignored) {
                        // not a document
                    }
                }
                if (d == null) return Reply.raw(404, "text/plain", "no such document".getBytes(StandardCharsets.UTF_8));
                return Reply.raw(200, "application/pdf", pdf(d.text, 2));
            }
        });
        r.post("library/collection", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Library lib = library(c);
                Doc d = lib.doc(c.bodyInt("file_id", 0));
                if (d == null || !d.inLibrary) return Reply.fail(ApiError.NOT_FOUND, "文档不存在或已删除");
                Entry fav = lib.find(u, d.id, FAVOURITE);
                if (fav != null) {
                    lib.entry(u.id).remove(fav);
                    d.collecttimes = Math.max(0, d.collecttimes - 1);
                    return Reply.ok(Json.obj("info", "已取消收藏"));
                }
                lib.entry(u.id).add(new Entry(d.id, FAVOURITE, c.state().now()));
                d.collecttimes++;
                return Reply.ok(Json.obj("info", "收藏成功"));
            }
        });
        r.post("library/report", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Library lib = library(c);
                Doc d = lib.doc(c.bodyInt("file_id", 0));
                if (d == null || !d.inLibrary) return Reply.fail(ApiError.NOT_FOUND, "文档不存在或已删除");
                if (d.ownerUserId == u.id) return Reply.fail(ApiError.BAD_REQUEST, "不能举报自己分享的文档");
                Set<Integer> by = lib.reports.get(d.id);
                if (by == null) {
                    by = new HashSet<>();
                    lib.reports.put(d.id, by);
                }
                if (!by.add(u.id)) return Reply.fail(ApiError.BAD_REQUEST, "您已举报过该文档");
                return Reply.ok(Json.obj("message", "举报成功，我们会尽快处理"));
            }
        });
        r.post("library/sharefile", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Library lib = library(c);
                List<Map<String, Object>> out = new ArrayList<>();
                for (String id : Json.strings(c.json(), "file_id")) {
                    Entry e = lib.find(u, (int) Double.parseDouble(id), IMPORTED);
                    if (e != null) e.status = REVIEW;
                    out.add(Json.obj("result", e != null ? 1 : 0,
                            "package_info", Json.obj("coupons_list", new ArrayList<Object>())));
                }
                if (out.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请选择要分享的文档");
                return Reply.ok(out);
            }
        });
        r.get("user/library", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Library lib = library(c);
                int status = c.queryInt("status_code", 9999);
                List<Entry> rows = new ArrayList<>(lib.entry(u.id));
                Collections.sort(rows, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry a, Entry b) {
                        return Long.compare(b.time, a.time);
                    }
                });
                List<Map<String, Object>> list = new ArrayList<>();
                for (Entry e : rows) {
                    Doc d = lib.doc(e.fileId);
                    if (d == null || (status != 9999 && e.status != status)) continue;
                    Map<String, Object> a = article(c, lib, d, e.status);
                    a.put("createtime", State.formatTime(e.time));
                    list.add(a);
                }
                return Reply.ok(Json.obj("total_count", list.size(),
                        "librarylist", StoreRoutes.page(list, c.queryInt("pagenumber", 1), c.queryInt("pagesize", 10))));
            }
        });
        r.post("user/library", new Handler() {
            @Override
            public Reply handle(Call c) {
                return fileOperation(c);
            }
        });
    }

    /** POST user/library {type, filelist:[{file_id}]}: 0 delete, 1 stop sharing, 2 unfavourite. */
    private static Reply fileOperation(Call c) {
        User u = c.requireUser();
        Library lib = library(c);
        int type = c.bodyInt("type", -1);
        List<JsonObject> files = Json.objects(c.json(), "filelist");
        if (files.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请选择文档");
        for (JsonObject f : files) {
            int id = Json.integer(f, "file_id", 0);
            Doc d = lib.doc(id);
            switch (type) {
                case 0: {
                    Entry e = lib.find(u, id, -1);
                    if (e == null) return Reply.fail(ApiError.NOT_FOUND, "文档不存在");
                    lib.entry(u.id).remove(e);
                    if (e.status == FAVOURITE) {
                        if (d != null) d.collecttimes = Math.max(0, d.collecttimes - 1);
                    } else if (d != null && d.ownerUserId == u.id) {
                        lib.docs.remove(id);
                    }
                    break;
                }
                case 1: {
                    Entry e = lib.find(u, id, SHARED);
                    if (e == null) e = lib.find(u, id, REVIEW);
                    if (e == null) return Reply.fail(ApiError.BAD_REQUEST, "该文档未分享");
                    e.status = IMPORTED;
                    if (d != null) d.inLibrary = false;
                    break;
                }
                case 2: {
                    Entry e = lib.find(u, id, FAVOURITE);
                    if (e == null) return Reply.fail(ApiError.BAD_REQUEST, "该文档未收藏");
                    lib.entry(u.id).remove(e);
                    if (d != null) d.collecttimes = Math.max(0, d.collecttimes - 1);
                    break;
                }
                default:
                    return Reply.fail(ApiError.BAD_REQUEST, "不支持的操作");
            }
        }
        return Reply.ok(null, "操作成功");
    }

    static String statusName(int status) {
        switch (status) {
            case SHARED:
                return "已分享";
            case FAVOURITE:
                return "已收藏";
            case REVIEW:
                return "待审核";
            default:
                return "已上传";
        }
    }

    /** The document in the app's Article shape, with the caller's status of it. */
    static Map<String, Object> article(Call c, Library lib, Doc d, int status) {
        Map<String, Object> a = Json.obj("file_id", d.id, "filename", d.filename, "extention", "pdf",
                "createtime", State.formatTime(d.createdAt), "status_code", status, "status_name", statusName(status),
                "readtimes", d.readtimes, "printtimes", d.printtimes, "collecttimes", d.collecttimes,
                "total_pages", d.pages, "totalpages", d.pages, "file_totalpage", d.pages, "scope", "1-" + d.pages,
                "copies", 1, "nickname", d.nickname, "building_name", "", "paper_type", "A4",
                "file_address", lib.address(d),
                "homepage_pic_ossaddress", c.state().imageUrl("doc-" + d.id, "eceff1", 210, 297),
                "can_share", d.ownerUserId != 0 ? 1 : 0, "file_status", status == REVIEW ? "NOT_AUDIT" : "PASS_AUDIT",
                "file_message", "");
        return a;
    }

    private static Map<String, Object> libbean(Call c, Library lib, List<Doc> docs, int page, int size) {
        User u = c.user();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Doc d : StoreRoutes.page(docs, page, size)) {
            data.add(article(c, lib, d, lib.favourite(u, d.id) ? FAVOURITE : 0));
        }
        return Json.obj("data", data, "count", docs.size());
    }

    /** Order 2: hottest (reads, then prints) first; otherwise newest first. */
    private static List<Doc> sort(List<Doc> docs, final int order) {
        Collections.sort(docs, new Comparator<Doc>() {
            @Override
            public int compare(Doc a, Doc b) {
                if (order == 2) {
                    if (a.readtimes != b.readtimes) return b.readtimes - a.readtimes;
                    return b.printtimes - a.printtimes;
                }
                return Long.compare(b.createdAt, a.createdAt);
            }
        });
        return docs;
    }

    /** Whether category code sits at or under ancestor in the category tree. */
    static boolean under(Library lib, int code, int ancestor) {
        Map<Integer, Integer> father = new HashMap<>();
        for (JsonObject k : Json.objects(lib.data, "categories")) {
            father.put(Json.integer(k, "category_code", 0), Json.integer(k, "father_code", 0));
        }
        for (int i = 0; i < 10 && code > 0; i++) {
            if (code == ancestor) return true;
            Integer f = father.get(code);
            if (f == null) return false;
            code = f;
        }
        return false;
    }

    static int count(Map<String, Integer> m, String k) {
        Integer n = m.get(k);
        return n == null ? 0 : n;
    }

    // =========================================================================================== PDF and PNG

    /** A small valid PDF: the text lines in Helvetica, linesPerPage lines a page (ASCII shown, others as '?'). */
    public static byte[] pdf(List<String> lines, int linesPerPage) {
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < Math.max(1, lines.size()); i += linesPerPage) {
            pages.add(lines.isEmpty() ? Collections.<String>emptyList() : lines.subList(i, Math.min(lines.size(), i + linesPerPage)));
        }
        int n = pages.size();
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + n + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            StringBuilder s = new StringBuilder("BT /F1 16 Tf 56 780 Td 22 TL");
            for (String line : pages.get(i)) s.append(" (").append(pdfText(line)).append(") '");
            s.append(" (").append("- ").append(i + 1).append(" / ").append(n).append(" -) '");
            s.append(" ET");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') b.append('\\').append(ch);
            else if (ch >= 32 && ch < 127) b.append(ch);
            else b.append('?');
        }
        return b.toString();
    }

    /** A black-on-white PNG of a QR code holding the text. */
    static byte[] qrPng(String text, int size) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int w = m.getWidth(), h = m.getHeight();
        byte[] raw = new byte[h * (1 + w)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) raw[i++] = (byte) (m.get(x, y) ? 0 : 255);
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
        int32(ihdr, 0, w);
        int32(ihdr, 4, h);
        ihdr[8] = 8;
        ihdr[9] = 0;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] len = new byte[4];
        int32(len, 0, body.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        byte[] c = new byte[4];
        int32(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void int32(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    // =========================================================================================== paper check

    /** An uploaded thesis. */
    static final class CheckFile {
        final int id;
        final int userId;
        final String fileName;
        final JsonObject vendor;
        final int typeId;
        final String objectKey;
        /** null while being read; words < 0 when it could not be read. */
        volatile String text;
        volatile int words = -2;

        CheckFile(int id, int userId, String fileName, JsonObject vendor, int typeId, String objectKey) {
            this.id = id;
            this.userId = userId;
            this.fileName = fileName;
            this.vendor = vendor;
            this.typeId = typeId;
            this.objectKey = objectKey;
        }
    }

    /** A check order (of a file) or a package order. */
    static final class PaperOrder {
        final int id;
        final String number;
        final int userId;
        final String vendor;
        final long createdAt;
        CheckFile file;
        JsonObject pkg;
        int withheld, cashWords, schoolId;
        double amount;
        int status = 1;
        long paidAt;
        int payMethod;
        String repeatRate;
        Share share;

        PaperOrder(int id, String number, int userId, String vendor, long createdAt) {
            this.id = id;
            this.number = number;
            this.userId = userId;
            this.vendor = vendor;
            this.createdAt = createdAt;
        }
    }

    /** Words shared after a check, split into packets. */
    static final class Share {
        final int id;
        final int ownerId;
        final String vendor;
        final int words, packets;
        final Map<Integer, Integer> taken = new LinkedHashMap<>();

        Share(int id, int ownerId, String vendor, int words, int packets) {
            this.id = id;
            this.ownerId = ownerId;
            this.vendor = vendor;
            this.words = words;
            this.packets = packets;
        }
    }

    /** Words handed on by QR code. */
    static final class Transfer {
        final String id;
        final int fromUserId;
        final String vendor;
        final int words;
        final long expiresAt;
        boolean done;

        Transfer(String id, int fromUserId, String vendor, int words, long expiresAt) {
            this.id = id;
            this.fromUserId = fromUserId;
            this.vendor = vendor;
            this.words = words;
            this.expiresAt = expiresAt;
        }
    }

    /** The paper check's shared state (one per State). */
    public static final class Paper {
        final State state;
        final JsonObject data;
        final Map<Integer, Map<String, Integer>> words = new HashMap<>();
        final Map<Integer, List<Map<String, Object>>> history = new HashMap<>();
        final Set<Integer> newUserGiftTaken = new HashSet<>();
        final Map<Integer, CheckFile> files = new HashMap<>();
        final Map<Integer, PaperOrder> orders = new LinkedHashMap<>();
        final Map<Integer, Share> shares = new HashMap<>();
        final Map<String, Transfer> transfers = new HashMap<>();
        private int nextFileId = 3001, nextOrderId = 6001, nextShareId = 71, nextAlterId = 1;

        public Paper(State state) {
            this.state = state;
            this.data = state.dataFile("library");
            for (JsonObject w : Json.objects(data, "paper_words")) {
                User u = state.user(Json.integer(w, "user_id", 0));
                if (u == null) continue;
                alter(u.id, Json.str(w, "vendor_en_name"), Json.integer(w, "words", 0), 1, Json.str(w, "reason"), "",
                        state.now() - Json.integer(w, "days_ago", 0) * DAY);
            }
            for (JsonObject sh : Json.objects(data, "paper_shares")) {
                User owner = account(Json.object(sh, "owner"));
                Share share = new Share(Json.integer(sh, "share_id", 0), owner.id, Json.str(sh, "vendor_en_name"),
                        Json.integer(sh, "word_count", 0), Json.integer(sh, "packets", 5));
                for (JsonObject t : Json.objects(sh, "taken")) {
                    User taker = account(t);
                    share.taken.put(taker.id, Json.integer(t, "words", 0));
                    alter(taker.id, share.vendor, Json.integer(t, "words", 0), 1, "领取分享字数", "", state.now());
                }
                shares.put(share.id, share);
                nextShareId = Math.max(nextShareId, share.id + 1);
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

        JsonObject vendor(String en) {
            for (JsonObject v : Json.objects(data, "paper_vendors")) {
                if (Json.str(v, "vendor_en_name").equalsIgnoreCase(en)) return v;
            }
            return null;
        }

        JsonObject vendorByMethod(int methodId) {
            for (JsonObject v : Json.objects(data, "paper_vendors")) {
                if (Json.integer(v, "paper_check_method_id", -1) == methodId) return v;
            }
            return null;
        }

        public int words(int userId, String vendor) {
            Map<String, Integer> m = words.get(userId);
            Integer n = m == null ? null : m.get(vendor);
            return n == null ? 0 : n;
        }

        /** Changes the user's words of the vendor and records the change (code 1 in, 2 out). */
        synchronized void alter(int userId, String vendor, int delta, int code, String reason, String orderNumber, long time) {
            Map<String, Integer> m = words.get(userId);
            if (m == null) {
                m = new HashMap<>();
                words.put(userId, m);
            }
            m.put(vendor, words(userId, vendor) + delta);
            List<Map<String, Object>> h = history.get(userId);
            if (h == null) {
                h = new ArrayList<>();
                history.put(userId, h);
            }
            h.add(0, Json.obj("alter_time", State.formatTime(time), "alter_type_code", code, "alter_type_name", reason,
                    "alter_value", delta, "alteration_id", nextAlterId++, "order_number", orderNumber, "vendor", vendor));
        }

        synchronized PaperOrder newOrder(User u, String vendor) {
            int id = nextOrderId++;
            PaperOrder o = new PaperOrder(id, "PD" + new java.text.SimpleDateFormat("yyyyMMdd", Locale.ROOT)
                    .format(new java.util.Date(state.now())) + id, u.id, vendor, state.now());
            orders.put(id, o);
            return o;
        }

        /** The check of a paid order is done after paper_check_seconds. */
        boolean checked(PaperOrder o) {
            return o.status == 2 && state.now() - o.paidAt >= Json.integer(data, "paper_check_seconds", 2) * 1000L;
        }

        void pay(PaperOrder o, int method) {
            o.status = 2;
            o.payMethod = method;
            o.paidAt = state.now();
            if (o.file != null) {
                o.repeatRate = repeatRate(o.file.text, state.area(Library.class).corpus());
                JsonObject s = Json.object(data, "paper_share");
                int shareWords = Json.integer(s, "word_count", 0);
                if (shareWords > 0 && o.file.words >= Json.integer(s, "min_paid_words", 1)) {
                    o.share = new Share(nextShareId++, o.userId, o.vendor, shareWords, Json.integer(s, "packets", 5));
                    shares.put(o.share.id, o.share);
                }
            }
        }
    }

    /** Share of the text's 8-character runs (letters and digits only) that occur in the corpus, as "12.34%". */
    static String repeatRate(String text, List<String> corpus) {
        String t = norm(text);
        StringBuilder all = new StringBuilder();
        for (String s : corpus) all.append(norm(s)).append('|');
        String c = all.toString();
        int n = 0, hit = 0;
        for (int i = 0; i + 8 <= t.length(); i += 4) {
            n++;
            if (c.contains(t.substring(i, i + 8))) hit++;
        }
        return String.format(Locale.ROOT, "%.2f%%", n == 0 ? 0.0 : hit * 100.0 / n);
    }

    private static String norm(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : (s == null ? "" : s).toLowerCase(Locale.ROOT).toCharArray()) {
            if (Character.isLetterOrDigit(ch)) b.append(ch);
        }
        return b.toString();
    }

    /** Words of a text: each CJK character counts one, each run of Latin letters or digits one. */
    static int countWords(String text) {
        int n = 0;
        boolean inWord = false;
        for (char ch : text.toCharArray()) {
            if (Character.UnicodeScript.of(ch) == Character.UnicodeScript.HAN) {
                n++;
                inWord = false;
            } else if (Character.isLetterOrDigit(ch)) {
                if (!inWord) n++;
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return n;
    }

    /** The readable text of a document: the text shown by a PDF's pages, the XML text of a .docx, else the bytes as UTF-8 text. */
    static String extractText(byte[] bytes) {
        if (bytes.length > 4 && bytes[0] == '%' && bytes[1] == 'P' && bytes[2] == 'D' && bytes[3] == 'F') {
            StringBuilder out = new StringBuilder();
            String s = new String(bytes, StandardCharsets.ISO_8859_1);
            Matcher m = Pattern.compile("stream\\r?\\n").matcher(s);
            while (m.find()) {
                int start = m.end();
                int end = s.indexOf("endstream", start);
                if (end < 0) break;
                byte[] raw = s.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
                String content = new String(raw, StandardCharsets.ISO_8859_1);
                byte[] inflated = inflate(raw);
                if (inflated != null) content = new String(inflated, StandardCharsets.ISO_8859_1);
                Matcher t = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)").matcher(content);
                while (t.find()) out.append(t.group(1).replaceAll("\\\\(.)", "$1")).append(' ');
            }
            return out.toString();
        }
        if (bytes.length > 2 && bytes[0] == 'P' && bytes[1] == 'K') {
            try (java.util.zip.ZipInputStream z = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(bytes))) {
                java.util.zip.ZipEntry e;
                while ((e = z.getNextEntry()) != null) {
                    if (e.getName().equals("word/document.xml")) {
                        String xml = new String(readAll(z), StandardCharsets.UTF_8);
                        return xml.replaceAll("<[^>]+>", " ");
                    }
                }
            } catch (java.io.IOException ignored) {
                // not a zip after all
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] inflate(byte[] raw) {
        try {
            Inflater inf = new Inflater();
            inf.setInput(raw);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!inf.finished()) {
                int k = inf.inflate(buf);
                if (k == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                out.write(buf, 0, k);
            }
            inf.end();
            return out.size() == 0 ? null : out.toByteArray();
        } catch (java.util.zip.DataFormatException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The uploaded object's bytes (see objectSource), or null. */
    static byte[] readObject(String key) {
        ObjectSource src = objectSource;
        if (src != null) {
            byte[] b = src.read(key);
            if (b != null) return b;
        }
        List<String> tries = new ArrayList<>();
        if (key.startsWith("http://") || key.startsWith("https://")) tries.add(key);
        String base = System.getProperty("standin.oss.url");
        if (base != null && !base.isEmpty()) tries.add(base.replaceAll("/+$", "") + "/" + key.replaceAll("^/+", ""));
        for (String t : tries) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(t).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(5000);
                if (conn.getResponseCode() == 200) {
                    try (InputStream in = conn.getInputStream()) {
                        return readAll(in);
                    }
                }
            } catch (java.io.IOException ignored) {
                // try the next
            }
        }
        java.io.File f = new java.io.File(key);
        if (f.isFile()) {
            try {
                return java.nio.file.Files.readAllBytes(f.toPath());
            } catch (java.io.IOException ignored) {
                // unreadable
            }
        }
        return null;
    }

    private void registerPaper(Router r) {
        r.get("papercheck/brand/info", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonObject v : Json.objects(p.data, "paper_vendors")) {
                    String en = Json.str(v, "vendor_en_name");
                    out.add(Json.obj("charge_type", Json.integer(v, "charge_type", 1),
                            "discount_package_word_count", p.words(u.id, en),
                            "paper_check_method_id", Json.integer(v, "paper_check_method_id", 0),
                            "unit_per_words", Json.integer(v, "unit_per_words", 1000),
                            "unit_price", String.format(Locale.ROOT, "%.2f", Json.dbl(v, "unit_price", 0)),
                            "vendor_en_name", en, "vendor_zh_name", Json.str(v, "vendor_zh_name")));
                }
                return Reply.ok(out);
            }
        });
        r.get("papercheck/new-user", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                boolean open = Json.object(p.data, "paper_new_user_gift") != null && !p.newUserGiftTaken.contains(u.id);
                return Reply.ok(Json.obj("new_user_flag", open ? 1 : 0));
            }
        });
        r.post("papercheck/new-user", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                JsonObject g = Json.object(p.data, "paper_new_user_gift");
                if (g == null || !p.newUserGiftTaken.add(u.id)) return Reply.fail(ApiError.BAD_REQUEST, "您已领取过新用户字数");
                p.alter(u.id, Json.str(g, "vendor_en_name"), Json.integer(g, "words", 0), 1, "新用户赠送", "", c.state().now());
                return Reply.ok(null, "领取成功");
            }
        });
        r.get("papercheck/discount-package", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                List<Map<String, Object>> out = new ArrayList<>();
                Paper p = paper(c);
                for (JsonObject k : Json.objects(p.data, "paper_packages")) out.add(packageBean(c.state(), p, k));
                return Reply.ok(out);
            }
        });
        r.post("papercheck/discount-package", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                JsonObject pkg = null;
                for (JsonObject k : Json.objects(p.data, "paper_packages")) {
                    if (Json.integer(k, "discount_package_id", -1) == c.bodyInt("discount_package_id", 0)) pkg = k;
                }
                if (pkg == null) return Reply.fail(ApiError.NOT_FOUND, "套餐不存在");
                PaperOrder o = p.newOrder(u, Json.str(pkg, "vendor_en_name"));
                o.pkg = pkg;
                o.amount = Json.dbl(pkg, "price", 0);
                o.schoolId = c.bodyInt("school_id", u.schoolId);
                return Reply.ok(Json.obj("check_order_id", o.id, "order_number", o.number));
            }
        });
        r.get("papercheck/checktype", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                JsonObject v = paper(c).vendorByMethod(c.queryInt("paper_check_method_id", -1));
                if (v == null) return Reply.fail(ApiError.NOT_FOUND, "检测机构不存在");
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonObject t : Json.objects(v, "types")) {
                    out.add(Json.obj("paper_check_type_id", Json.integer(t, "paper_check_type_id", 0),
                            "paper_check_type_name", Json.str(t, "paper_check_type_name")));
                }
                return Reply.ok(out);
            }
        });
        r.post("papercheck/upload", new Handler() {
            @Override
            public Reply handle(Call c) {
                return upload(c);
            }
        });
        r.get("papercheck/parsing", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                CheckFile f = paper(c).files.get(c.queryInt("check_file_id", 0));
                if (f == null || f.userId != u.id) return Reply.fail(ApiError.NOT_FOUND, "文件不存在");
                if (f.words == -2) return Reply.fail(ApiError.NOTHING, "解析中");
                if (f.words < 0) return Reply.fail(ApiError.BAD_REQUEST, "文件解析失败，请上传可读取的论文文件");
                return Reply.ok(Json.obj("check_file_id", f.id, "paper_word_count", f.words));
            }
        });
        r.get("papercheck/price", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                CheckFile f = p.files.get(c.queryInt("check_file_id", 0));
                if (f == null || f.userId != u.id) return Reply.fail(ApiError.NOT_FOUND, "文件不存在");
                if (f.words < 0) return Reply.fail(ApiError.BAD_REQUEST, "文件尚未解析完成");
                return Reply.ok(price(c, p, u, f));
            }
        });
        r.post("papercheck/order", new Handler() {
            @Override
            public Reply handle(Call c) {
                return checkOrder(c);
            }
        });
        r.post("papercheck/order/pay/discount-package", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                PaperOrder o = p.orders.get(c.bodyInt("check_order_id", 0));
                if (o == null || o.userId != u.id || o.file == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.status == 2) return Reply.fail(ApiError.BAD_REQUEST, "订单已支付");
                if (o.cashWords > 0) return Reply.fail(ApiError.BAD_REQUEST, "套餐字数不足，请选择其他支付方式");
                p.pay(o, 0);
                return Reply.ok(Json.obj("orders_data", Json.obj("check_order_id", o.id, "order_status_code", o.status), "result", true));
            }
        });
        r.post("papercheck/order/pay/fishcoin", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                PaperOrder o = p.orders.get(c.bodyInt("check_order_id", 0));
                if (o == null || o.userId != u.id || o.file == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.status == 2) return Reply.fail(ApiError.BAD_REQUEST, "订单已支付");
                int points = (int) Math.ceil(o.amount * c.state().area(WalletRoutes.Wallet.class).pointsPerYuan());
                if (u.points < points) return Reply.fail(ApiError.BAD_REQUEST, "鱼籽不足");
                c.state().addPoints(u, -points, "论文检测");
                p.pay(o, 9);
                return Reply.ok(Json.obj("orders_data", Json.obj("check_order_id", o.id, "order_status_code", o.status), "result", true));
            }
        });
        r.post("papercheck/return-withhold", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                PaperOrder o = p.orders.get(c.bodyInt("check_order_id", 0));
                if (o == null || o.userId != u.id) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.status == 2) return Reply.fail(ApiError.BAD_REQUEST, "订单已支付，字数不可退回");
                if (o.withheld == 0) return Reply.fail(ApiError.BAD_REQUEST, "没有预扣的字数");
                p.alter(u.id, o.vendor, o.withheld, 1, "预扣字数退回", o.number, c.state().now());
                o.withheld = 0;
                o.status = 3;
                return Reply.ok(null, "预扣字数已退回");
            }
        });
        r.get("papercheck/order/pay/sign", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                PaperOrder o = paper(c).orders.get((int) c.queryDouble("order_id", 0));
                if (o == null || o.userId != u.id) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.status != 1) return Reply.fail(ApiError.BAD_REQUEST, o.status == 2 ? "订单已支付" : "订单已取消");
                int method = c.queryInt("pay_method_code", 0);
                Map<String, Object> body = WalletRoutes.signBody(method, o.number, o.amount, c.state().now());
                if (body == null) return Reply.fail(ApiError.BAD_REQUEST, "不支持的支付方式");
                o.payMethod = method;
                return Reply.ok(body);
            }
        });
        r.get("wallet/pay/papercheckorder/paystatus", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                PaperOrder o = paper(c).orders.get((int) c.queryDouble("order_id", 0));
                if (o == null || o.userId != u.id) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                return Reply.ok(payStatus(c, o));
            }
        });
        r.get("papercheck/order/pay/result", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                PaperOrder o = paper(c).orders.get(c.queryInt("check_order_id", 0));
                if (o == null || o.userId != u.id || o.file == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.status != 2) return Reply.fail(ApiError.BAD_REQUEST, "订单未支付");
                return Reply.ok(Json.obj("check_file_id", o.file.id, "check_order_id", o.id, "file_name", o.file.fileName,
                        "order_number", o.number, "order_status_code", o.status, "paper_author", "",
                        "paper_check_method_id", Json.integer(o.file.vendor, "paper_check_method_id", 0),
                        "paper_check_time", State.formatTime(o.paidAt), "paper_check_type_id", o.file.typeId,
                        "paper_check_type_name", typeName(o.file), "paper_title", title(o.file.fileName),
                        "paper_word_count", o.file.words, "vendor_en_name", o.vendor));
            }
        });
        r.get("papercheck/report", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                String vendor = c.query("vendor_en_name", "");
                List<Map<String, Object>> out = new ArrayList<>();
                List<PaperOrder> list = new ArrayList<>(p.orders.values());
                Collections.reverse(list);
                for (PaperOrder o : list) {
                    if (o.userId != u.id || o.file == null || o.status != 2) continue;
                    if (!vendor.isEmpty() && !o.vendor.equalsIgnoreCase(vendor)) continue;
                    boolean done = p.checked(o);
                    String base = c.baseUrl() + "/standin/paper/report/" + o.id;
                    out.add(Json.obj("check_file_id", o.file.id, "check_order_id", o.id, "creat_time", State.formatTime(o.createdAt),
                            "file_name", o.file.fileName, "order_number", o.number, "paper_author", "",
                            "paper_check_status_id", done ? 2 : 1, "paper_check_status_name", done ? "检测完成" : "检测中",
                            "paper_check_type_id", o.file.typeId, "paper_check_type_name", typeName(o.file),
                            "paper_title", title(o.file.fileName), "paper_word_count", o.file.words,
                            "report_info", done ? Json.obj("jianjie_report_url", base + "-brief.pdf", "repeat_rate", o.repeatRate,
                                    "report_download_url", base + "-full.pdf", "yuanwenduizhao_report_url", base + "-full.pdf")
                                    : Json.obj("jianjie_report_url", "", "repeat_rate", "", "report_download_url", "",
                                    "yuanwenduizhao_report_url", "")));
                }
                return Reply.ok(out);
            }
        });
        r.get("standin/paper/report/{name}", new Handler() {
            @Override
            public Reply handle(Call c) {
                Matcher m = Pattern.compile("(\\d+)-(brief|full)\\.pdf").matcher(c.param("name"));
                PaperOrder o = m.matches() ? paper(c).orders.get(Integer.parseInt(m.group(1))) : null;
                if (o == null || o.file == null || !paper(c).checked(o)) {
                    return Reply.raw(404, "text/plain", "no such report".getBytes(StandardCharsets.UTF_8));
                }
                List<String> lines = new ArrayList<>();
                lines.add("Paper check report " + o.number);
                lines.add("Vendor: " + o.vendor + "   Words: " + o.file.words);
                lines.add("Similarity: " + o.repeatRate);
                lines.add("Checked at: " + State.formatTime(o.paidAt));
                if (m.group(2).equals("full")) {
                    for (String line : o.file.text.split("\\r?\\n")) if (!line.trim().isEmpty()) lines.add(line.trim());
                }
                return Reply.raw(200, "application/pdf", pdf(lines, 8));
            }
        });
        r.get("papercheck/package/alter-record", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                String vendor = c.query("vendor_en_name", "");
                List<Map<String, Object>> out = new ArrayList<>();
                List<Map<String, Object>> h = p.history.get(u.id);
                if (h != null) {
                    for (Map<String, Object> a : h) {
                        if (vendor.isEmpty() || vendor.equalsIgnoreCase(String.valueOf(a.get("vendor")))) {
                            Map<String, Object> copy = new LinkedHashMap<>(a);
                            copy.remove("vendor");
                            out.add(copy);
                        }
                    }
                }
                return Reply.ok(Json.obj("info", StoreRoutes.page(out, c.queryInt("page", 1), c.queryInt("page_size", 10)),
                        "total_count", out.size()));
            }
        });
        r.get("papercheck/share/info", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                PaperOrder o = paper(c).orders.get(c.queryInt("check_order_id", 0));
                if (o == null || o.userId != u.id || o.status != 2) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.share == null) return Reply.fail(ApiError.NOTHING, "暂无可分享的字数");
                return Reply.ok(Json.obj("share_flg", 1, "share_id", o.share.id, "share_word_count", o.share.words,
                        "total_packet", o.share.packets));
            }
        });
        r.get("papercheck/share/status-record", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Share s = paper(c).shares.get(c.queryInt("share_id", 0));
                if (s == null) return Reply.fail(ApiError.NOT_FOUND, "分享不存在");
                List<Map<String, Object>> records = new ArrayList<>();
                for (Map.Entry<Integer, Integer> e : s.taken.entrySet()) {
                    User t = c.state().user(e.getKey());
                    records.add(Json.obj("nickname", t == null ? "" : t.nickname,
                            "headportrait_addr", t == null ? "" : t.headportrait, "word_count", e.getValue()));
                }
                Integer mine = s.taken.get(u.id);
                int status = mine != null ? 1 : (s.taken.size() >= s.packets ? 2 : 0);
                return Reply.ok(Json.obj("current_user_obtain_word_count", mine == null ? 0 : mine,
                        "obtain_status", status, "share_record", records));
            }
        });
        r.get("papercheck/share/get-word", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                Share s = p.shares.get(c.queryInt("share_id", 0));
                if (s == null) return Reply.fail(ApiError.NOT_FOUND, "分享不存在");
                if (s.ownerId == u.id) return Reply.fail(ApiError.BAD_REQUEST, "不能领取自己分享的字数");
                if (s.taken.containsKey(u.id)) return Reply.fail(ApiError.BAD_REQUEST, "您已领取过");
                if (s.taken.size() >= s.packets) return Reply.fail(ApiError.BAD_REQUEST, "字数已被领完");
                int left = s.words;
                for (int w : s.taken.values()) left -= w;
                int packetsLeft = s.packets - s.taken.size();
                // the last packet takes the rest; the others a share that varies by who opens it
                int got = packetsLeft == 1 ? left
                        : Math.max(1, Math.min(left - (packetsLeft - 1), (left / packetsLeft) * (50 + (u.id * 37 + s.id) % 100) / 100));
                s.taken.put(u.id, got);
                p.alter(u.id, s.vendor, got, 1, "领取分享字数", "", c.state().now());
                return Reply.ok(Json.obj("obtain_word", got));
            }
        });
        r.get("papercheck/package/presented-url", new Handler() {
            @Override
            public Reply handle(Call c) throws Exception {
                User u = c.requireUser();
                Paper p = paper(c);
                JsonObject v = p.vendorByMethod(c.queryInt("paper_check_method_id", -1));
                int words = c.queryInt("word_count", 0);
                if (v == null || words <= 0) return Reply.fail(ApiError.BAD_REQUEST, "请输入字数");
                String vendor = Json.str(v, "vendor_en_name");
                if (words > p.words(u.id, vendor)) return Reply.fail(ApiError.BAD_REQUEST, "字数不足");
                String id = Long.toString(Math.abs((c.state().now() * 131 + u.id * 7L + p.transfers.size()) % 2176782336L), 36);
                p.transfers.put(id, new Transfer(id, u.id, vendor, words,
                        c.state().now() + Json.integer(p.data, "paper_transfer_seconds", 60) * 1000L));
                return Reply.raw(200, "image/png", qrPng("https://papercheck-package.vendor.example/?x=" + id, 360));
            }
        });
        r.post("papercheck/package/presented", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Paper p = paper(c);
                String id = c.query("data", Json.str(c.json(), "data"));
                Transfer t = p.transfers.get(id);
                if (t == null || t.done) return Reply.fail(ApiError.NOT_FOUND, "二维码无效或已被领取");
                if (t.expiresAt < c.state().now()) return Reply.fail(ApiError.CODE_EXPIRED, "二维码已过期");
                if (t.fromUserId == u.id) return Reply.fail(ApiError.BAD_REQUEST, "不能领取自己转赠的字数");
                if (p.words(t.fromUserId, t.vendor) < t.words) return Reply.fail(ApiError.BAD_REQUEST, "转赠人字数不足");
                t.done = true;
                p.alter(t.fromUserId, t.vendor, -t.words, 2, "转赠字数", "", c.state().now());
                p.alter(u.id, t.vendor, t.words, 1, "获赠字数", "", c.state().now());
                return Reply.ok(null, "成功领取" + t.words + "字");
            }
        });
    }

    private static Map<String, Object> packageBean(State st, Paper p, JsonObject k) {
        JsonObject v = p.vendor(Json.str(k, "vendor_en_name"));
        List<Map<String, Object>> coupons = new ArrayList<>();
        JsonObject templates = Json.object(st.data(), "coupon_templates");
        for (String key : Json.strings(k, "gift_coupons")) {
            JsonObject t = Json.object(templates, key);
            if (t != null) {
                coupons.add(Json.obj("coupon_id", Json.integer(t, "coupon_id", 0), "coupon_name", Json.str(t, "coupon_name"),
                        "coupon_type", Json.integer(t, "coupon_type", 1), "coupon_type_name", Json.str(t, "coupon_type_name"),
                        "discount_money", Json.dbl(t, "discount_money", 0), "discount_rate", Json.dbl(t, "discount_rate", 0),
                        "min_money", Json.dbl(t, "min_money", 0), "discount_rules", Json.str(t, "discount_rules"),
                        "valid_day", Json.integer(t, "validity_days", 30)));
            }
        }
        int points = Json.integer(k, "gift_points", 0);
        StringBuilder gift = new StringBuilder();
        if (points > 0) gift.append("赠送").append(points).append("鱼籽");
        for (Map<String, Object> cp : coupons) gift.append(gift.length() > 0 ? "、" : "赠送").append(cp.get("coupon_name"));
        return Json.obj("discount_package_code", Json.str(k, "discount_package_code"),
                "discount_package_id", Json.integer(k, "discount_package_id", 0),
                "discount_package_name", Json.str(k, "discount_package_name"), "gift_content", gift.toString(),
                "gift_detail", coupons.isEmpty() && points == 0 ? null : Json.obj("coupon_list", coupons, "points", points),
                "original_price", String.format(Locale.ROOT, "%.2f", Json.dbl(k, "original_price", 0)),
                "paper_check_method_id", Json.integer(v, "paper_check_method_id", 0),
                "price", String.format(Locale.ROOT, "%.2f", Json.dbl(k, "price", 0)),
                "vendor_en_name", Json.str(k, "vendor_en_name"), "word_count", Json.integer(k, "word_count", 0));
    }

    /** POST papercheck/upload: records the thesis and reads and counts it in the background. */
    private static Reply upload(Call c) {
        User u = c.requireUser();
        final Paper p = paper(c);
        JsonObject b = c.json();
        JsonObject v = p.vendorByMethod(Json.integer(b, "paper_check_method_id", -1));
        if (v == null) return Reply.fail(ApiError.NOT_FOUND, "检测机构不存在");
        int typeId = Json.integer(b, "paper_check_type_id", -1);
        boolean typeOk = false;
        for (JsonObject t : Json.objects(v, "types")) typeOk |= Json.integer(t, "paper_check_type_id", -2) == typeId;
        if (!typeOk) return Reply.fail(ApiError.BAD_REQUEST, "请选择检测类型");
        final String key = Json.str(b, "paper_oss_path");
        if (key.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请先上传论文");
        final CheckFile f;
        synchronized (p) {
            f = new CheckFile(p.nextFileId++, u.id, Json.str(b, "file_name", key), v, typeId, key);
            p.files.put(f.id, f);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = readObject(key);
                String text = bytes == null ? null : extractText(bytes);
                int words = text == null ? -1 : countWords(text);
                synchronized (p.state) {
                    f.text = text;
                    f.words = words <= 0 ? -1 : words;
                }
            }
        }, "paper-check-parse");
        t.setDaemon(true);
        t.start();
        return Reply.ok(Json.obj("check_file_id", f.id));
    }

    private static Map<String, Object> price(Call c, Paper p, User u, CheckFile f) {
        String vendor = Json.str(f.vendor, "vendor_en_name");
        int have = p.words(u.id, vendor);
        int fromPackage = Math.min(have, f.words);
        int cash = f.words - fromPackage;
        int unit = Json.integer(f.vendor, "unit_per_words", 1000);
        double unitPrice = Json.dbl(f.vendor, "unit_price", 0);
        double pay = Math.ceil(cash / (double) unit) * unitPrice;
        int perYuan = c.state().area(WalletRoutes.Wallet.class).pointsPerYuan();
        return Json.obj("actual_pay_amount", pay, "actual_pay_amount_fishcoin", (int) Math.ceil(pay * perYuan),
                "already_buy_word_count", have, "cash_pay_word_count", cash, "discount_package_pay_word_count", fromPackage,
                "need_pay_word_total_count", f.words, "paper_author", "", "paper_check_type_id", f.typeId,
                "paper_check_type_name", typeName(f), "paper_title", title(f.fileName), "paper_word_count", f.words,
                "pay_amount", pay, "unit_price", unitPrice);
    }

    /** POST papercheck/order {school_id, check_file_id}: the check order; the package words it uses are withheld. */
    private static Reply checkOrder(Call c) {
        User u = c.requireUser();
        Paper p = paper(c);
        CheckFile f = p.files.get(c.bodyInt("check_file_id", 0));
        if (f == null || f.userId != u.id) return Reply.fail(ApiError.NOT_FOUND, "文件不存在");
        if (f.words < 0) return Reply.fail(ApiError.BAD_REQUEST, "文件尚未解析完成");
        Map<String, Object> price = price(c, p, u, f);
        PaperOrder o = p.newOrder(u, Json.str(f.vendor, "vendor_en_name"));
        o.file = f;
        o.schoolId = c.bodyInt("school_id", u.schoolId);
        o.withheld = (Integer) price.get("discount_package_pay_word_count");
        o.cashWords = (Integer) price.get("cash_pay_word_count");
        o.amount = (Double) price.get("actual_pay_amount");
        if (o.withheld > 0) p.alter(u.id, o.vendor, -o.withheld, 2, "论文检测预扣", o.number, c.state().now());
        return Reply.ok(Json.obj("check_order_id", o.id, "order_number", o.number));
    }

    private static Map<String, Object> payStatus(Call c, PaperOrder o) {
        return Json.obj("discount_package_pay_word_count", o.withheld,
                "order_type_code", o.pkg != null ? 2 : 1, "is_delete", 0, "front_channel_code", 0,
                "cash_pay_word_count", o.cashWords,
                "unit_price", o.file != null ? Json.dbl(o.file.vendor, "unit_price", 0) : 0,
                "check_file_id", o.file != null ? o.file.id : 0, "order_status_code", o.status,
                "check_order_id", o.id, "actual_pay_amount", o.status == 2 ? o.amount : 0, "pay_amount", o.amount,
                "school_id", o.schoolId, "discount_package_id", o.pkg != null ? Json.integer(o.pkg, "discount_package_id", 0) : 0,
                "order_status_name", o.status == 2 ? "已支付" : (o.status == 3 ? "已取消" : "待支付"),
                "need_pay_word_total_count", o.file != null ? o.file.words : 0, "order_number", o.number, "user_id", o.userId);
    }

    private static String typeName(CheckFile f) {
        for (JsonObject t : Json.objects(f.vendor, "types")) {
            if (Json.integer(t, "paper_check_type_id", -1) == f.typeId) return Json.str(t, "paper_check_type_name");
        }
        return "";
    }

    private static String title(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
