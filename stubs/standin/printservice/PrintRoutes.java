/*
 * Stand-in for the campus print service's printing endpoints (the app's server, which can't be had):
 * uploading files (OSS credentials, the file store itself, the upload callbacks, MD5 check and quick
 * upload), the to-print list, the school's print services and the print settings they allow, the price
 * of files (pages, copies, colour, sides and paper from data.json's price tables, with the print card,
 * coupons and promotions), placing an order, paying it with the print card, the sign and pay status
 * of a print order paid through a third party (which never confirms here, so it stays unpaid), the
 * share and activity after a paid order, appointment printing and the ID-card mosaic.
 *
 * The file store (standin.filestore.FileStore) is mounted under this server's own address with the
 * bucket of print.json as first path segment, so the OSS SDK (path-style for an IP endpoint), the
 * app's downloads and the upload callbacks reach one server. Orders and the to-print list live in the
 * shared Orders store, the print card and coupons in WalletRoutes.Wallet and the user's.
 * Data: print.json (state.dataFile("print")).
 */
package standin.printservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import standin.filestore.FileStore;

public class PrintRoutes implements RouteGroup {
    /** The failure codes the upload screens read (ApiConstants.get_page_failed / idcard_failed). */
    static final int GET_PAGE_FAILED = 40020, IDCARD_FAILED = 40021;
    /** Object key segments the file store routes accept after the bucket. */
    private static final int MAX_KEY_DEPTH = 8;

    /** An uploaded (or made) file the print service knows. */
    public static final class PrintFile {
        public final int fileId;
        public final String key, filename, extention, md5;
        public final int pages;
        public final int serviceTypeCode;
        public final int userId;

        PrintFile(int fileId, String key, String filename, String extention, String md5, int pages, int serviceTypeCode, int userId) {
            this.fileId = fileId;
            this.key = key;
            this.filename = filename;
            this.extention = extention;
            this.md5 = md5;
            this.pages = pages;
            this.serviceTypeCode = serviceTypeCode;
            this.userId = userId;
        }
    }

    /** The printing area's shared state (one per State): the file store and the files it holds. */
    public static final class Print {
        final State state;
        final JsonObject data;
        public final FileStore store = new FileStore();
        final Map<Integer, PrintFile> files = new LinkedHashMap<>();
        final Map<Long, Integer> joinedActivity = new HashMap<>();
        final Map<Long, String> shareKeys = new HashMap<>();
        private int nextFileId = 500001;

        public Print(State state) {
            this.state = state;
            this.data = state.dataFile("print");
            final FileStore s = store;
            final String bucket = bucket();
            // the paper check and other groups read uploads through this
            LibraryRoutes.objectSource = key -> {
                FileStore.StoredObject o = s.get(bucket, key);
                return o == null ? null : o.bytes;
            };
        }

        public String bucket() {
            return Json.str(Json.object(data, "file_store"), "bucket", "standin-print");
        }

        /** The address a stored object is downloaded from. */
        public String address(String key) {
            StringBuilder sb = new StringBuilder(state.baseUrl()).append('/').append(bucket());
            for (String seg : key.split("/")) {
                try {
                    sb.append('/').append(URLEncoder.encode(seg, "UTF-8").replace("+", "%20"));
                } catch (java.io.UnsupportedEncodingException e) {
                    sb.append('/').append(seg);
                }
            }
            return sb.toString();
        }

        synchronized PrintFile register(String key, String filename, String md5, int pages, int typeCode, int userId) {
            String ext = filename.lastIndexOf('.') >= 0 ? filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
            if (ext.isEmpty() && key.lastIndexOf('.') >= 0) ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            PrintFile f = new PrintFile(nextFileId++, key, filename, ext, md5, pages, typeCode, userId);
            files.put(f.fileId, f);
            return f;
        }

        public PrintFile file(int fileId) {
            return files.get(fileId);
        }

        /** The newest known file with these bytes, or null. */
        public synchronized PrintFile fileByMd5(String md5) {
            PrintFile found = null;
            for (PrintFile f : files.values()) {
                if (f.md5.equalsIgnoreCase(md5)) found = f;
            }
            return found;
        }

        /** A print service type of print.json, or null. */
        JsonObject serviceType(int code) {
            for (JsonObject t : Json.objects(data, "service_types")) {
                if (Json.integer(t, "code", -1) == code) return t;
            }
            return null;
        }
    }

    static Print print(Call c) {
        return c.state().area(Print.class);
    }

    static Orders orders(Call c) {
        return c.state().area(Orders.class);
    }

    private Router router;

    @Override
    public void register(Router r) {
        this.router = r;
        registerFileStore(r);
        registerUpload(r);
        registerToPrint(r);
        registerPrice(r);
        registerOrder(r);
        registerAppointment(r);
    }

    // ==================================================================== file store and upload

    private void registerFileStore(Router r) {
        Handler store = new Handler() {
            @Override
            public Reply handle(Call c) {
                Print p = print(c);
                String bucket = p.bucket();
                if (!c.path.startsWith(bucket + "/")) return Reply.PASS;
                String key = c.path.substring(bucket.length() + 1);
                final State st = c.state();
                FileStore.Response res = p.store.handle(c.method, bucket, key, headers(c), rawQuery(c), c.bodyBytes(),
                        (url, type, body) -> callback(st, url, type, body));
                Reply reply = Reply.raw(res.status, res.headers.get("Content-Type"), res.body);
                for (Map.Entry<String, String> h : res.headers.entrySet()) {
                    if (!h.getKey().equals("Content-Type") && !h.getKey().equals("Content-Length")) reply.header(h.getKey(), h.getValue());
                }
                return reply;
            }
        };
        // Only PUT and GET object requests whose key has one to eight path segments after the
        // bucket reach the store in this stub. Alibaba Cloud OSS also answers HEAD, DELETE and
        // POST object requests, and it accepts keys with more segments than that.
        for (int n = 1; n <= MAX_KEY_DEPTH; n++) {
            StringBuilder path = new StringBuilder("{bucket}");
            for (int i = 1; i <= n; i++) path.append("/{k").append(i).append('}');
            r.add("PUT", path.toString(), store);
            r.add("GET", path.toString(), store);
        }
    }

    /** All request headers, lower-case names (the signature covers every x-oss- header). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> headers(Call c) {
        Map<String, String> out = new HashMap<>();
        try {
            java.lang.reflect.Field f = Call.class.getDeclaredField("headers");
            f.setAccessible(true);
            for (Map.Entry<String, List<String>> e : ((Map<String, List<String>>) f.get(c)).entrySet()) {
                if (e.getValue() != null && !e.getValue().isEmpty()) out.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        } catch (ReflectiveOperationException e) {
            for (String h : new String[]{"authorization", "content-type", "content-md5", "date", "x-oss-security-token",
                    "x-oss-callback", "x-oss-callback-var", "x-oss-date"}) {
                if (c.header(h) != null) out.put(h, c.header(h));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static String rawQuery(Call c) {
        try {
            java.lang.reflect.Field f = Call.class.getDeclaredField("query");
            f.setAccessible(true);
            Map<String, List<String>> q = (Map<String, List<String>>) f.get(c);
            StringBuilder sb = new StringBuilder();
            for (String k : q.keySet()) sb.append(sb.length() == 0 ? "" : "&").append(k);
            return sb.toString();
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /**
     * The file store's upload callback. An address of this server is answered here directly (the
     * server lock is held while the upload is handled); another address is POSTed to.
     */
    private Object[] callback(State st, String url, String type, byte[] body) {
        String base = st.baseUrl();
        try {
            if (!base.isEmpty() && url.startsWith(base)) {
                String rest = url.substring(base.length());
                String query = null;
                int q = rest.indexOf('?');
                if (q >= 0) {
                    query = rest.substring(q + 1);
                    rest = rest.substring(0, q);
                }
                StringBuilder path = new StringBuilder();
                for (String seg : Router.split(rest)) {
                    if (path.length() > 0) path.append('/');
                    path.append(Call.decode(seg));
                }
                Map<String, List<String>> h = new HashMap<>();
                h.put("content-type", Collections.singletonList(type));
                Call call = new Call("POST", path.toString(), query, h, body, st);
                Reply reply;
                try {
                    reply = router.dispatch(call);
                } catch (ApiError e) {
                    reply = Reply.fail(e.code, e.getMessage(), e.body);
                }
                if (reply == null) return new Object[]{404, new byte[0]};
                return new Object[]{reply.status, reply.bytes};
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Content-Type", type);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                return new Object[]{status, in == null ? new byte[0] : readAll(in)};
            }
        } catch (Exception e) {
            return new Object[]{0, new byte[0]};
        }
    }

    private void registerUpload(Router r) {
        r.get("common/osssts", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Print p = print(c);
                JsonObject fs = Json.object(p.data, "file_store");
                FileStore.Credential cr = p.store.issue(Json.integer(fs, "credential_minutes", 60) * 60000L);
                String cb = c.baseUrl() + "/oss/callback/";
                Map<String, Object> credentials = new LinkedHashMap<>();
                credentials.put("AccessKeyId", cr.accessKeyId);
                credentials.put("AccessKeySecret", cr.accessKeySecret);
                credentials.put("SecurityToken", cr.securityToken);
                credentials.put("Expiration", cr.expiration());
                // the file store's address; a file_store "end_point" of "" leaves the field out
                String endPoint = Json.str(fs, "end_point", c.baseUrl());
                if (!endPoint.isEmpty()) credentials.put("end_point", endPoint);
                credentials.put("bucket", p.bucket());
                credentials.put("oss_upload_directory", Json.str(fs, "upload_directory"));
                credentials.put("paper_check_oss_upload_directory", Json.str(fs, "paper_check_directory"));
                for (String kind : new String[]{"toprintorder", "uploadheadportrait", "idcard", "picture", "uploadsharefile",
                        "crop_image", "online_crop_image", "online_registration", "online_registration_online"}) {
                    credentials.put("oss_callback_url_" + kind, cb + kind);
                }
                return Reply.ok(Json.obj("Credentials", credentials));
            }
        });
        r.post("oss/callback/{kind}", new Handler() {
            @Override
            public Reply handle(Call c) {
                return uploaded(c, c.param("kind"));
            }
        });
        r.get("files", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                String md5 = c.query("MD5", "");
                PrintFile f = md5.isEmpty() ? null : print(c).fileByMd5(md5);
                return Reply.ok(Json.obj("isexist", f != null, "md5", md5, "filename", c.query("filename", ""),
                        "file_id", f == null ? 0 : f.fileId, "total_pages", f == null ? 0 : f.pages));
            }
        });
        r.post("files/{md5}", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Print p = print(c);
                PrintFile known = p.fileByMd5(c.param("md5"));
                if (known == null) return Reply.fail(ApiError.NOT_FOUND, "文件不存在，请重新上传");
                String name = Json.str(c.json(), "filename", known.filename);
                PrintFile f = p.register(known.key, name, known.md5, known.pages, 1, u.id);
                Orders.ToPrint t = orders(c).addToPrint(u, article(p, f, u));
                return Reply.ok(Json.obj("isexist", true, "md5", f.md5, "filename", name, "file_id", f.fileId,
                        "total_pages", f.pages, "uploadSuccess", true, "pre_queue_detail_id", t.id), "上传成功");
            }
        });
        r.get("library/preview", new Handler() {
            @Override
            public Reply handle(Call c) {
                // an uploaded file (the library's own documents are answered by LibraryRoutes)
                PrintFile f = print(c).file(c.queryInt("file_id", 0));
                if (f == null) return Reply.PASS;
                User u = c.requireUser();
                if (f.userId != u.id) return Reply.fail(ApiError.NOT_FOUND, "文档不存在或已删除");
                return Reply.ok(article(print(c), f, u));
            }
        });
        r.post("crop/mosaic", new Handler() {
            @Override
            public Reply handle(Call c) {
                return mosaic(c);
            }
        });
    }

    /**
     * An upload callback (from the file store, or the app's own ossBack): the body names the user,
     * the file name, the object key and the print service type. Files to print go to the to-print
     * list; cropped and registration pictures are only registered (the app previews them and adds
     * them itself); a head portrait becomes the user's; a shared file becomes one of the user's
     * documents.
     */
    private Reply uploaded(Call c, String kind) {
        State st = c.state();
        Print p = print(c);
        JsonObject b = c.json();
        User u = st.user(Json.integer(b, "user_id", 0));
        if (u == null) u = c.user();
        if (u == null) return Reply.fail(ApiError.AUTH_FAILED, "用户不存在");
        String key = Json.str(b, "origin_ossaddress", Json.str(b, "oss_address"));
        FileStore.StoredObject o = p.store.get(p.bucket(), key);
        if (o == null) return Reply.fail(ApiError.NOT_FOUND, "文件不存在");
        String filename = Json.str(b, "filename", key.substring(key.lastIndexOf('/') + 1));
        int type = Json.integer(b, "print_service_type_code", 1);
        switch (kind) {
            case "uploadheadportrait":
                u.headportrait = p.address(key);
                return Reply.ok(Json.obj("headportrait_addr", u.headportrait), "上传成功");
            case "uploadsharefile": {
                List<String> text = new ArrayList<>();
                text.add(filename);
                text.addAll(textOf(o.bytes));
                LibraryRoutes.Library lib = st.area(LibraryRoutes.Library.class);
                LibraryRoutes.Doc d = lib.importFile(u, filename, text);
                return Reply.ok(Json.obj("file_id", d.id, "origin_ossaddress", key, "oss_path", lib.address(d)), "上传成功");
            }
            case "crop_image":
            case "online_crop_image":
            case "online_registration":
            case "online_registration_online": {
                if (!isImage(o.bytes)) return Reply.fail(ApiError.BAD_REQUEST, "图片格式错误");
                PrintFile f = p.register(key, filename, o.md5, 1, type, u.id);
                return Reply.ok(Json.obj("file_id", f.fileId, "origin_ossaddress", key, "oss_path", p.address(key)), "上传成功");
            }
            case "toprintorder":
            case "picture":
            case "idcard": {
                boolean idcard = kind.equals("idcard");
                byte[] page = idcard ? idCardPage(o.bytes) : null;
                if (page != null) {
                    // the page made of the two photos is what is printed and previewed
                    key = key + ".jpg";
                    filename = filename.contains(".") ? filename : filename + ".jpg";
                    o = p.store.put(p.bucket(), key, "image/jpeg", page);
                }
                int pages = idcard || kind.equals("picture") ? (isImage(o.bytes) ? 1 : -1) : pages(p, filename, o.bytes);
                if (pages <= 0) {
                    return idcard ? Reply.fail(IDCARD_FAILED, "身份证图片无法识别，请重新拍摄")
                            : Reply.fail(GET_PAGE_FAILED, filename + ",请检查您的文档是否已加密或已损坏");
                }
                if (kind.equals("picture") && type == 1) type = 5;
                PrintFile f = p.register(key, filename, o.md5, pages, idcard ? 2 : type, u.id);
                Orders.ToPrint t = orders(c).addToPrint(u, article(p, f, u));
                return Reply.ok(Json.obj("file_id", f.fileId, "pre_queue_detail_id", t.id, "total_pages", pages,
                        "oss_path", p.address(key), "origin_ossaddress", key), "上传成功");
            }
            default:
                return Reply.fail(ApiError.NOT_FOUND, "未知的上传类型");
        }
    }

    /** A file in the app's Article shape with the default settings of its service type. */
    static JsonObject article(Print p, PrintFile f, User u) {
        JsonObject t = p.serviceType(f.serviceTypeCode);
        JsonObject a = new JsonObject();
        a.addProperty("file_id", f.fileId);
        a.addProperty("filename", f.filename);
        a.addProperty("extention", f.extention);
        a.addProperty("total_pages", f.pages);
        a.addProperty("totalpages", f.pages);
        a.addProperty("file_totalpage", f.pages);
        a.addProperty("print_service_type_code", f.serviceTypeCode);
        a.addProperty("print_service_id", Json.integer(t, "price_service", 1));
        a.addProperty("paper_type", Json.str(t, "paper", "A4"));
        a.addProperty("iscolorful", Json.integer(t, "colour", 0));
        a.addProperty("isduplexpage", 0);
        a.addProperty("copies", 1);
        a.addProperty("pages2page", 1);
        a.addProperty("scope", "1-" + f.pages);
        a.addProperty("scaling_rules", "1:1:P");
        a.addProperty("file_flag_code", f.serviceTypeCode == 2 ? 1 : 0);
        a.addProperty("file_address", p.address(f.key));
        a.addProperty("watermark_ossaddress", f.key);
        a.addProperty("homepage_pic_ossaddress", isImageName(f.extention) ? p.address(f.key)
                : p.state.imageUrl("file-" + f.fileId, "eceff1", 210, 297));
        a.addProperty("createtime", State.formatTime(p.state.now()));
        a.addProperty("file_status", "PASS_AUDIT");
        a.addProperty("can_share", 1);
        a.addProperty("nickname", u.nickname);
        return a;
    }

    // ---------------------------------------------------------------- page counting

    /** Pages of an uploaded document; 0 when it can't be read (encrypted or damaged). */
    static int pages(Print p, String filename, byte[] bytes) {
        String ext = filename.lastIndexOf('.') >= 0 ? filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        JsonObject cfg = Json.object(p.data, "pages");
        int max = Json.integer(cfg, "max_pages", 2000);
        int n;
        if (isImage(bytes)) {
            n = 1;
        } else if (startsWith(bytes, "%PDF")) {
            n = pdfPages(bytes);
        } else if (startsWith(bytes, "PK")) {
            n = ooxmlPages(bytes, ext);
        } else if (bytes.length >= 8 && (bytes[0] & 0xff) == 0xD0 && (bytes[1] & 0xff) == 0xCF && (bytes[2] & 0xff) == 0x11
                && (bytes[3] & 0xff) == 0xE0) {
            // legacy Office file: its page count is not in a readable place, so it is estimated from the size
            int per = Json.integer(cfg, "office_bytes_per_page", 20000);
            n = Math.max(1, (bytes.length + per - 1) / per);
        } else {
            n = 0;
        }
        return Math.min(n, max);
    }

    static int pdfPages(byte[] bytes) {
        String s = new String(bytes, StandardCharsets.ISO_8859_1);
        if (s.contains("/Encrypt")) return 0;
        Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(s);
        int n = 0;
        while (m.find()) n++;
        if (n == 0) {
            Matcher c = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b").matcher(s);
            while (c.find()) n = Math.max(n, Integer.parseInt(c.group(1) != null ? c.group(1) : c.group(2)));
        }
        return n;
    }

    /** docx pages / pptx slides from docProps/app.xml, xlsx sheets; 0 when it is no such file. */
    static int ooxmlPages(byte[] bytes, String ext) {
        int sheets = 0, slides = 0;
        String app = null;
        boolean office = false;
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry e;
            while ((e = z.getNextEntry()) != null) {
                String n = e.getName();
                if (n.equals("[Content_Types].xml")) office = true;
                if (n.equals("docProps/app.xml")) app = new String(readAll(z), StandardCharsets.UTF_8);
                if (n.matches("xl/worksheets/sheet\\d+\\.xml")) sheets++;
                if (n.matches("ppt/slides/slide\\d+\\.xml")) slides++;
            }
        } catch (Exception e) {
            return 0;
        }
        if (!office) return 0;
        if (app != null) {
            Matcher m = Pattern.compile("<(Pages|Slides)>(\\d+)</").matcher(app);
            if (m.find() && Integer.parseInt(m.group(2)) > 0) return Integer.parseInt(m.group(2));
        }
        if (slides > 0) return slides;
        if (sheets > 0) return sheets;
        return 1;
    }

    static boolean isImage(byte[] b) {
        return b.length > 4 && (((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8)
                || ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
                || (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') || (b[0] == 'B' && b[1] == 'M'));
    }

    static boolean isImageName(String ext) {
        return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext);
    }

    private static boolean startsWith(byte[] b, String prefix) {
        if (b.length < prefix.length()) return false;
        for (int i = 0; i < prefix.length(); i++) if (b[i] != prefix.charAt(i)) return false;
        return true;
    }

    /** Printable text runs of a file (for a document made from it); at most 40 lines. */
    static List<String> textOf(byte[] bytes) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("[\\x20-\\x7e]{12,}").matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        while (m.find() && out.size() < 40) out.add(m.group().trim());
        return out;
    }

    // ---------------------------------------------------------------- ID card mosaic

    /**
     * POST /crop/mosaic {img1, img2}: the two sides of an ID card (stored objects, their addresses,
     * or files) put one above the other on an A4-shaped page, with the number line of the front side
     * made unreadable; the result is stored and registered as an ID-card copy.
     */
    private Reply mosaic(Call c) {
        User u = c.requireUser();
        Print p = print(c);
        JsonObject b = c.json();
        BufferedImage front = image(p, Json.str(b, "img1"));
        BufferedImage back = image(p, Json.str(b, "img2"));
        if (front == null || back == null) return Reply.fail(IDCARD_FAILED, "身份证图片无法识别，请重新上传");
        byte[] bytes = idCardPage(front, back, true);
        if (bytes == null) return Reply.fail(500, "图片处理失败");
        String key = Json.str(Json.object(p.data, "file_store"), "upload_directory") + "mosaic-" + FileStore.md5Hex(bytes) + ".jpg";
        FileStore.StoredObject o = p.store.put(p.bucket(), key, "image/jpeg", bytes);
        PrintFile f = p.register(key, "身份证复印件.jpg", o.md5, 1, 2, u.id);
        return Reply.ok(Json.obj("file_id", f.fileId, "origin_ossaddress", key, "oss_path", p.address(key)));
    }

    /**
     * The two sides of an ID card one above the other on an A4-shaped page (JPEG), with the number
     * line of the front side made unreadable when mosaic is set; null when it can't be written.
     */
    static byte[] idCardPage(BufferedImage front, BufferedImage back, boolean mosaic) {
        int w = 1240, h = 1754, cw = 856, ch = 540;
        BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        int x = (w - cw) / 2, y1 = 260, y2 = y1 + ch + 120;
        g.drawImage(front, x, y1, cw, ch, null);
        g.drawImage(back, x, y2, cw, ch, null);
        g.dispose();
        // the citizen number is the bottom band of the front side: pixelate it in 24-pixel blocks
        int bandTop = y1 + ch * 4 / 5, bandLeft = x + cw / 3;
        for (int by = bandTop; mosaic && by < y1 + ch; by += 24) {
            for (int bx = bandLeft; bx < x + cw; bx += 24) {
                int rgb = page.getRGB(Math.min(bx + 12, w - 1), Math.min(by + 12, h - 1));
                for (int yy = by; yy < Math.min(by + 24, y1 + ch); yy++) {
                    for (int xx = bx; xx < Math.min(bx + 24, x + cw); xx++) page.setRGB(xx, yy, rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(page, "jpg", out);
        } catch (java.io.IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * The page of an ID-card upload: the app sends both photos in one file (byte 0, the front's
     * length as 8 bytes, byte 1, the back's length, then the two pictures). Null when the bytes are
     * no such pair of pictures.
     */
    static byte[] idCardPage(byte[] b) {
        if (b.length < 18 || b[0] != 0 || b[9] != 1) return null;
        long n1 = java.nio.ByteBuffer.wrap(b, 1, 8).getLong(), n2 = java.nio.ByteBuffer.wrap(b, 10, 8).getLong();
        if (n1 <= 0 || n2 <= 0 || 18 + n1 + n2 != b.length) return null;
        try {
            BufferedImage front = ImageIO.read(new ByteArrayInputStream(b, 18, (int) n1));
            BufferedImage back = ImageIO.read(new ByteArrayInputStream(b, 18 + (int) n1, (int) n2));
            return front == null || back == null ? null : idCardPage(front, back, false);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static BufferedImage image(Print p, String ref) {
        if (ref == null || ref.isEmpty()) return null;
        try {
            byte[] bytes = null;
            FileStore.StoredObject o = p.store.get(p.bucket(), ref);
            if (o != null) bytes = o.bytes;
            String prefix = p.address("");
            if (bytes == null && ref.startsWith(prefix)) {
                o = p.store.get(p.bucket(), Call.decode(ref.substring(prefix.length())));
                if (o != null) bytes = o.bytes;
            }
            if (bytes == null && new java.io.File(ref).isFile()) bytes = java.nio.file.Files.readAllBytes(new java.io.File(ref).toPath());
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    // ==================================================================== to-print list

    private void registerToPrint(Router r) {
        r.get("toprintorder", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                List<Object> out = new ArrayList<>();
                for (Orders.ToPrint t : orders(c).toPrintList(u)) {
                    JsonObject a = t.article.deepCopy();
                    try {
                        List<JsonObject> one = Collections.singletonList(forPricing(print(c), a.deepCopy()));
                        orders(c).price(u.schoolId, one);
                        a.addProperty("payment_amount", Json.dbl(one.get(0), "payment_amount", 0));
                        a.addProperty("file_message", "");
                    } catch (ApiError e) {
                        a.addProperty("payment_amount", 0);
                        a.addProperty("file_message", e.getMessage());
                    }
                    a.addProperty("pre_queue_detail_id", t.id);
                    out.add(a);
                }
                return Reply.ok(out);
            }
        });
        r.post("toprintorder/del", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject b = c.json();
                if (!"DELETE".equalsIgnoreCase(Json.str(b, "request_data_type", "DELETE"))) {
                    return Reply.fail(ApiError.BAD_REQUEST, "请求类型错误");
                }
                List<String> removed = new ArrayList<>();
                for (String id : Json.str(b, "pre_queue_detail_id").split(",")) {
                    id = id.trim();
                    if (id.isEmpty()) continue;
                    try {
                        if (orders(c).removeToPrint(u, Integer.parseInt(id))) removed.add(id);
                    } catch (NumberFormatException ignored) {
                        // not an id
                    }
                }
                if (removed.isEmpty()) return Reply.fail(ApiError.NOT_FOUND, "文件不存在或已删除");
                return Reply.ok(Json.obj("fileIDs", String.join(",", removed)), "删除成功");
            }
        });
        r.post("toprintorder/update", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                List<JsonObject> files = Json.objects(c.json(), "filelist");
                if (files.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "没有要修改的文件");
                for (JsonObject f : files) {
                    Orders.ToPrint t = orders(c).toPrint(u, Json.integer(f, "pre_queue_detail_id", 0));
                    if (t == null) return Reply.fail(ApiError.NOT_FOUND, "文件不存在或已删除");
                    applySettings(t.article, f);
                }
                return Reply.ok(null, "修改成功");
            }
        });
        r.get("school/function/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                int school = schoolOf(c, c.queryInt("school_id", 0));
                Print p = print(c);
                List<Map<String, Object>> out = new ArrayList<>();
                Set<Integer> seen = new LinkedHashSet<>();
                for (JsonObject t : Json.objects(p.data, "service_types")) {
                    int code = Json.integer(t, "code", 0);
                    if (!seen.add(code) || !priceServiceOffered(c.state(), school, Json.integer(t, "price_service", 1))) continue;
                    if (code == 6) continue;
                    out.add(Json.obj("print_service_id", code, "print_service_name", Json.str(t, "name")));
                }
                return Reply.ok(out);
            }
        });
        r.get("school/printservice/function/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                int school = schoolOf(c, c.queryInt("school_id", 0));
                Print p = print(c);
                JsonObject type = p.serviceType(c.queryInt("print_service_type_code", c.queryInt("print_service_id", 1)));
                int service = Json.integer(type, "price_service", 1);
                Set<Integer> papers = new LinkedHashSet<>(), colours = new LinkedHashSet<>(), sides = new LinkedHashSet<>();
                for (JsonObject tier : c.state().priceTiers(school)) {
                    for (JsonElement row : Json.array(tier, "rows")) {
                        JsonArray a = row.getAsJsonArray();
                        if (a.get(0).getAsInt() != service) continue;
                        papers.add(a.get(1).getAsInt());
                        colours.add(a.get(2).getAsInt());
                        sides.add(a.get(3).getAsInt());
                    }
                }
                if (papers.isEmpty()) return Reply.fail(ApiError.NOT_FOUND, "该网点不支持此打印服务");
                JsonObject ids = Json.object(p.data, "printer_function_ids");
                Map<String, String> appNames = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : Json.object(p.data, "paper_names").entrySet()) {
                    appNames.put(e.getValue().getAsString(), e.getKey());
                }
                List<Map<String, Object>> paper = new ArrayList<>(), color = new ArrayList<>(), printType = new ArrayList<>();
                for (int id : papers) {
                    String name = c.state().nameOf("paper_types", id);
                    name = appNames.getOrDefault(name, name);
                    paper.add(Json.obj("printer_function_id", Json.integer(ids, name, 0), "printer_function_name", name));
                }
                for (int id : colours) {
                    String name = c.state().nameOf("colors", id);
                    color.add(Json.obj("printer_function_id", Json.integer(ids, name, 0), "printer_function_name", name));
                }
                for (int id : sides) {
                    String name = c.state().nameOf("duplex", id);
                    printType.add(Json.obj("printer_function_id", Json.integer(ids, name, 0), "printer_function_name", name));
                }
                return Reply.ok(Json.obj("color", color, "paper_type", paper, "print_type", printType));
            }
        });
    }

    /** The asked school, or the user's when none (or an unknown one) is asked. */
    static int schoolOf(Call c, int asked) {
        if (c.state().school(asked) != null) return asked;
        User u = c.user();
        return u == null ? 0 : u.schoolId;
    }

    static boolean priceServiceOffered(State st, int school, int service) {
        for (JsonObject tier : st.priceTiers(school)) {
            for (JsonElement row : Json.array(tier, "rows")) {
                if (row.getAsJsonArray().get(0).getAsInt() == service) return true;
            }
        }
        return false;
    }

    /** Copies the print settings the app sends onto a stored article. */
    static void applySettings(JsonObject article, JsonObject settings) {
        for (String k : new String[]{"copies", "iscolorful", "isduplexpage", "pages2page"}) {
            if (Json.has(settings, k)) article.addProperty(k, Json.integer(settings, k, 0));
        }
        for (String k : new String[]{"paper_type", "scope", "colorful_scope", "scaling_rules"}) {
            if (Json.has(settings, k)) article.addProperty(k, Json.str(settings, k));
        }
        if (Json.integer(article, "pages2page", 0) <= 0) article.addProperty("pages2page", 1);
        if (Json.integer(article, "copies", 0) <= 0) article.addProperty("copies", 1);
    }

    /**
     * The article as Orders.price reads it: the price service of its service type, the paper's name
     * in data.json (a mixed colour setting, iscolorful 2, stays for Orders.price to split).
     */
    static JsonObject forPricing(Print p, JsonObject a) {
        JsonObject type = p.serviceType(Json.integer(a, "print_service_type_code", 1));
        a.addProperty("print_service_id", Json.integer(type, "price_service", 1));
        String paper = Json.str(a, "paper_type", Json.str(type, "paper", "A4"));
        if (paper.isEmpty()) paper = "A4";
        a.addProperty("paper_type", Json.str(Json.object(p.data, "paper_names"), paper, paper));
        return a;
    }

    // ==================================================================== price

    /** What a set of files costs the user at a school, with card, coupon and promotions. */
    static final class Quote {
        final List<JsonObject> articles = new ArrayList<>();
        final List<Double> cardAmount = new ArrayList<>();
        final List<Integer> cardPages = new ArrayList<>();
        double total, card, coupon, promotion, pay;
        int sheets, cardPageCount;
        Map<String, Object> couponUsed;
    }

    private void registerPrice(Router r) {
        r.post("wallet/pay/filetotalprice/v3", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject b = c.json();
                List<JsonObject> files = Json.objects(b, "files");
                if (files.isEmpty()) files = Json.objects(b, "filelist");
                if (files.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请选择要打印的文件");
                Quote q = quote(c, u, schoolOf(c, Json.integer(b, "school_id", 0)), files, b);
                return Reply.ok(priceJson(c, u, q));
            }
        });
        r.get("promotion", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                int school = schoolOf(c, c.queryInt("school_id", 0));
                List<Map<String, Object>> out = new ArrayList<>();
                long now = c.state().now();
                for (JsonObject pr : Json.objects(print(c).data, "promotions")) {
                    if (Json.integer(pr, "school_id", 0) != school) continue;
                    out.add(Json.obj("promotion_id", Json.integer(pr, "activity_id", 0), "promotion_title", Json.str(pr, "name"),
                            "promotion_detail", String.format(Locale.ROOT, "订单满%.2f元立减%.2f元", Json.dbl(pr, "min_amount", 0),
                                    Json.dbl(pr, "discount", 0)),
                            "isavilable", 1, "starttime", State.formatTime(now - 86400000L),
                            "endtime", State.formatTime(now + 30 * 86400000L), "check", false));
                }
                return Reply.ok(out);
            }
        });
    }

    /**
     * Prices the files (request shape: file_id, copies, iscolorful, isduplexpage, paper_type, scope,
     * ...) from the user's to-print list (or the library file they name). use_card_flg takes black and
     * white A4 document pages from the print card first; coupon_code_id and promotion_ids then lower
     * the rest.
     */
    static Quote quote(Call c, User u, int school, List<JsonObject> files, JsonObject req) {
        Print p = print(c);
        Orders os = orders(c);
        Quote q = new Quote();
        List<Orders.ToPrint> list = os.toPrintList(u);
        for (JsonObject f : files) {
            int fileId = Json.integer(f, "file_id", 0);
            JsonObject a = null;
            int pre = Json.integer(f, "pre_queue_detail_id", 0);
            for (Orders.ToPrint t : list) {
                if (pre > 0 ? t.id == pre : Json.integer(t.article, "file_id", -1) == fileId) a = t.article.deepCopy();
            }
            if (a == null) {
                PrintFile pf = p.file(fileId);
                if (pf != null) {
                    a = article(p, pf, u);
                } else {
                    a = new JsonObject();
                    a.addProperty("file_id", fileId);
                    a.addProperty("filename", Json.str(f, "filename", "文件" + fileId));
                    a.addProperty("total_pages", Json.integer(f, "total_page", Json.integer(f, "total_pages", 0)));
                    a.addProperty("print_service_type_code", Json.integer(f, "print_service_type_code", 1));
                }
            }
            applySettings(a, f);
            if (Json.has(f, "print_service_type_code") && Json.integer(f, "print_service_type_code", 0) > 0) {
                a.addProperty("print_service_type_code", Json.integer(f, "print_service_type_code", 1));
            }
            if (Json.integer(a, "total_pages", 0) <= 0) throw new ApiError(ApiError.BAD_REQUEST, "文件页数未知：" + Json.str(a, "filename"));
            q.articles.add(a);
        }
        List<JsonObject> priced = new ArrayList<>();
        for (JsonObject a : q.articles) priced.add(forPricing(p, a.deepCopy()));
        q.total = os.price(school, priced);
        for (int i = 0; i < q.articles.size(); i++) {
            q.articles.get(i).addProperty("payment_amount", Json.dbl(priced.get(i), "payment_amount", 0));
            q.sheets += Orders.sheetsOf(priced.get(i));
        }
        // print card: black and white A4 documents only
        WalletRoutes.Wallet w = c.state().area(WalletRoutes.Wallet.class);
        WalletRoutes.UserCard card = w.card(u);
        boolean useCard = Json.integer(req, "use_card_flg", 0) == 1 && card != null && w.cardStatus(card) == 0
                && (Json.integer(req, "user_card_id", 0) == 0 || Json.integer(req, "user_card_id", 0) == card.userCardId);
        int left = useCard ? card.pagesLeft : 0;
        for (int i = 0; i < priced.size(); i++) {
            JsonObject a = priced.get(i);
            int pages = 0;
            double amount = 0;
            boolean fits = Json.integer(q.articles.get(i), "print_service_type_code", 1) == 1
                    && Json.integer(a, "iscolorful", 0) == 0 && "A4".equalsIgnoreCase(Json.str(a, "paper_type", "A4"));
            if (useCard && fits && left > 0) {
                int sheets = Orders.sheetsOf(a);
                pages = Math.min(left, sheets);
                left -= pages;
                amount = Orders.round2(Json.dbl(a, "payment_amount", 0) * pages / Math.max(1, sheets));
            }
            q.cardPages.add(pages);
            q.cardAmount.add(amount);
            q.card += amount;
            q.cardPageCount += pages;
        }
        q.card = Orders.round2(q.card);
        double rest = Orders.round2(q.total - q.card);
        // coupon
        int codeId = Json.integer(req, "coupon_code_id", 0);
        if (codeId != 0) {
            for (Map<String, Object> cp : u.coupons) {
                if (!(cp.get("code_id") instanceof Number) || ((Number) cp.get("code_id")).intValue() != codeId) continue;
                if (WalletRoutes.couponStatus(c.state(), cp) != 2) throw new ApiError(ApiError.BAD_REQUEST, "优惠券已使用或已过期");
                double min = cp.get("min_money") instanceof Number ? ((Number) cp.get("min_money")).doubleValue() : 0;
                if (rest < min) throw new ApiError(ApiError.BAD_REQUEST, "订单金额未达到优惠券使用条件");
                Object school2 = cp.get("school_id");
                if (school2 instanceof Number && ((Number) school2).intValue() != 0 && ((Number) school2).intValue() != school) {
                    throw new ApiError(ApiError.BAD_REQUEST, "该优惠券不能在此网点使用");
                }
                double rate = cp.get("discount_rate") instanceof Number ? ((Number) cp.get("discount_rate")).doubleValue() : 0;
                double money = cp.get("discount_money") instanceof Number ? ((Number) cp.get("discount_money")).doubleValue() : 0;
                q.coupon = rate > 0 && rate < 1 ? Orders.round2(rest * (1 - rate)) : Math.min(rest, money);
                q.couponUsed = cp;
            }
            if (q.couponUsed == null) throw new ApiError(ApiError.NOT_FOUND, "优惠券不存在");
        }
        rest = Orders.round2(rest - q.coupon);
        // promotions of the school named in promotion_ids
        String ids = Json.str(req, "promotion_ids");
        for (JsonObject pr : Json.objects(p.data, "promotions")) {
            if (Json.integer(pr, "school_id", 0) != school) continue;
            if (!Arrays.asList(ids.split(",")).contains(String.valueOf(Json.integer(pr, "activity_id", 0)))) continue;
            if (rest >= Json.dbl(pr, "min_amount", 0)) q.promotion += Math.min(rest, Json.dbl(pr, "discount", 0));
        }
        q.promotion = Orders.round2(q.promotion);
        q.pay = Orders.round2(Math.max(0, rest - q.promotion));
        return q;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static Map<String, Object> priceJson(Call c, User u, Quote q) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (int i = 0; i < q.articles.size(); i++) {
            JsonObject a = q.articles.get(i);
            double amount = Json.dbl(a, "payment_amount", 0);
            int sheets = Orders.sheetsOf(forPricing(print(c), a.deepCopy()));
            double unit = sheets == 0 ? 0 : Orders.round2(amount / sheets);
            double after = Orders.round2(amount - q.cardAmount.get(i));
            files.add(Json.obj("file_id", Json.integer(a, "file_id", 0), "payment_amount", money(amount),
                    "original_price", money(amount), "unit_price", money(unit), "promotion_unit_price", money(unit),
                    "promotion_payment_amount", money(after), "file_message", "", "file_totalpage", sheets,
                    "group_discounts", "0", "group_id", 0, "coupon_discounts", "0", "discounts_amount", money(amount - after),
                    "print_card_deduction_amount", money(q.cardAmount.get(i)),
                    "print_card_deduction_page_count", q.cardPages.get(i), "print_card_discounts", money(q.cardAmount.get(i)),
                    "print_service_type_code", Json.integer(a, "print_service_type_code", 1), "use_free_paper", 0,
                    "order_detail_id", 0));
        }
        return Json.obj("files", files, "page_count", q.sheets,
                "total_shouldpay", money(q.total), "print_total_shouldpay", money(q.total),
                "promotion_total_shouldpay", money(q.pay), "promotion_shouldpay", money(q.pay),
                "discount_shouldpay", money(q.pay), "coupon_discounts", money(q.coupon + q.promotion),
                "group_discounts", "0",
                "print_card_deduction_amount", money(q.card), "print_card_deduction_page_count", q.cardPageCount,
                "print_card_discounts", money(q.card),
                "total_points", Orders.points(q.total), "promotion_total_points", Orders.points(q.pay),
                "promotion_points", Orders.points(q.pay), "discount_points", Orders.points(q.total - q.pay),
                "delivery_price", 0, "binding_price", 0, "bigorder", 0, "bigorder_count", 0, "bigorder_message", "",
                "is_bigorder_support", 0);
    }

    // ==================================================================== order and pay

    private void registerOrder(Router r) {
        r.post("orders/online/order/v3", new Handler() {
            @Override
            public Reply handle(Call c) {
                return addOrder(c);
            }
        });
        r.post("wallet/printcard/pay", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Orders os = orders(c);
                Orders.Order o = os.orderOf(u, (long) Json.dbl(c.json(), "order_id", 0));
                if (o == null) return Reply.fail(50031, "订单不存在或已失效");
                if (o.status != Orders.UNPAID) return Reply.fail(50029, "订单已支付");
                if (o.cardPages <= 0 || o.priceAfterDiscount > 0) return Reply.fail(ApiError.BAD_REQUEST, "打印卡不足以支付该订单");
                os.markPaid(o, Orders.PAY_CARD, "打印卡");
                return Reply.ok(null, "支付成功");
            }
        });
        r.get("wallet/pay/sign/v2", new Handler() {
            @Override
            public Reply handle(Call c) {
                Orders.Order o = orders(c).order((long) c.queryDouble("order_id", 0));
                if (o == null) return Reply.PASS;
                User u = c.requireUser();
                if (o.userId != u.id || o.deleted) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.status != Orders.UNPAID) return Reply.fail(50029, "订单已支付");
                Map<String, Object> body = WalletRoutes.signBody(c.queryInt("pay_method_code", 0), o.number,
                        o.priceAfterDiscount, c.state().now());
                if (body == null) return Reply.fail(ApiError.BAD_REQUEST, "不支持的支付方式");
                return Reply.ok(body);
            }
        });
        Handler status = new Handler() {
            @Override
            public Reply handle(Call c) {
                Orders.Order o = orders(c).order((long) c.queryDouble("order_id", 0));
                if (o == null) return Reply.PASS;
                User u = c.requireUser();
                if (o.userId != u.id || o.deleted) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                return Reply.ok(orders(c).orderJson(o));
            }
        };
        r.get("wallet/pay/order/paystatus", status);
        r.get("wallet/pay/order/third/paystatus", status);
        r.get("activity/order-paid/share/url", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Print p = print(c);
                Orders.Order o = orders(c).orderOf(u, (long) c.queryDouble("order_id", 0));
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.status == Orders.UNPAID) return Reply.fail(ApiError.BAD_REQUEST, "订单未支付");
                String key = p.shareKeys.get(o.id);
                if (key == null) {
                    JsonObject s = Json.object(p.data, "order_share");
                    key = c.state().area(WalletRoutes.Wallet.class)
                            .newShareLink(u, Json.integer(s, "max_joins", 5), Json.str(s, "coupon")).urlKey;
                    p.shareKeys.put(o.id, key);
                }
                return Reply.ok(Json.obj("url", c.baseUrl() + "/standin/h5/ordershare?url_key=" + key, "url_key", key));
            }
        });
        r.post("activity/join", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                Print p = print(c);
                JsonObject b = c.json();
                JsonObject act = Json.object(p.data, "order_activity");
                if (Json.integer(b, "activity_type", 0) != Json.integer(act, "activity_type", 1)) {
                    return Reply.fail(ApiError.NOTHING, "活动未开始");
                }
                Orders.Order o = orders(c).orderOf(u, (long) Json.dbl(b, "order_id", 0));
                if (o == null || o.status == Orders.UNPAID) return Reply.fail(ApiError.NOTHING, "订单未支付");
                if (p.joinedActivity.containsKey(o.id) || o.priceAfterDiscount < Json.dbl(act, "min_amount", 0)) {
                    return Reply.fail(ApiError.NOTHING, "暂无可参与的活动");
                }
                p.joinedActivity.put(o.id, u.id);
                List<Object> coupons = new ArrayList<>();
                for (String t : Json.strings(act, "coupons")) {
                    Map<String, Object> cp = c.state().issueCoupon(u, t);
                    if (cp != null) coupons.add(cp);
                }
                int points = Json.integer(act, "points", 0);
                if (points != 0) c.state().addPoints(u, points, "下单活动奖励 " + o.number);
                return Reply.ok(Json.obj("coupons_info", coupons, "points", points), "参与成功");
            }
        });
    }

    /**
     * POST orders/online/order/v3 with an OnlineOrder: an unpaid order of the chosen files of the
     * to-print list, priced as wallet/pay/filetotalprice/v3 prices them. The coupon is used and the
     * print-card pages are taken when the order is made; an appointment is kept with the order.
     */
    private Reply addOrder(Call c) {
        User u = c.requireUser();
        JsonObject b = c.json();
        List<JsonObject> files = Json.objects(b, "filelist");
        if (files.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "请选择要打印的文件");
        int school = schoolOf(c, Json.integer(b, "school_id", 0));
        for (JsonObject f : files) {
            // the app sends the service type as print_service_id here
            if (!Json.has(f, "print_service_type_code")) f.addProperty("print_service_type_code", Json.integer(f, "print_service_id", 1));
        }
        Quote q = quote(c, u, school, files, b);
        Orders os = orders(c);
        Orders.Order o = os.newOrder(u, school, Orders.TYPE_CLOUD, q.articles);
        o.priceAfterDiscount = q.pay;
        if (q.cardPageCount > 0) {
            if (!c.state().area(WalletRoutes.Wallet.class).useCard(u, q.cardPageCount, o.number)) {
                o.deleted = true;
                return Reply.fail(ApiError.BAD_REQUEST, "打印卡剩余页数不足");
            }
            o.cardPages = q.cardPageCount;
        }
        if (q.couponUsed != null) q.couponUsed.put("status", 3);
        if (!Json.str(b, "appointment_day").isEmpty()) {
            JsonObject extra = new JsonObject();
            JsonObject info = new JsonObject();
            for (String k : new String[]{"appointment_day", "appointment_cellphone"}) info.addProperty(k, Json.str(b, k));
            info.addProperty("estimated_time", Json.integer(b, "estimated_time", 0));
            info.addProperty("machine_id", Json.integer(b, "machine_id", 0));
            info.addProperty("time_frame_id", Json.integer(b, "time_frame_id", 0));
            info.addProperty("time_frame", frameName(print(c), Json.integer(b, "time_frame_id", 0)));
            info.addProperty("machine_addr", Json.str(machine(c.state(), Json.integer(b, "machine_id", 0)), "address"));
            extra.add("appointment_info", info);
            o.extra = extra;
        }
        return Reply.ok(Json.obj("order_id", o.id, "order_number", o.number), "下单成功");
    }

    // ==================================================================== appointment printing

    private void registerAppointment(Router r) {
        r.post("school/functioninfo/pre_order", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject b = c.json();
                int school = schoolOf(c, Json.integer(b, "school_id", 0));
                List<JsonObject> files = Json.objects(b, "file_list");
                boolean colour = false, photo = false;
                for (JsonObject f : files) {
                    colour |= Json.integer(f, "iscolorful", 0) != 0;
                    photo |= "4x6".equals(Json.str(f, "paper_type"));
                }
                double lat = Json.dbl(b, "latitude", 0), lng = Json.dbl(b, "longitude", 0);
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonObject m : Json.objects(c.state().school(school), "machines")) {
                    if (Json.integer(m, "machine_status_type_id", 1) != 1) continue;
                    if (colour && Json.integer(m, "support_color", 0) != 1) continue;
                    if (photo && Json.integer(m, "papers_remain_4x6", 0) <= 0) continue;
                    double dist = lat == 0 && lng == 0 ? 0 : distance(lat, lng, Json.dbl(m, "latitude", 0), Json.dbl(m, "longitude", 0));
                    out.add(Json.obj("machine_id", Json.integer(m, "machine_id", 0),
                            "machine_friendlyname", Json.str(m, "machine_friendlyname"), "address", Json.str(m, "address"),
                            "latitude", Json.dbl(m, "latitude", 0), "longitude", Json.dbl(m, "longitude", 0),
                            "papers_remain", Json.integer(m, "A4_papers_remain", 0), "ink_remain", Json.str(m, "ink_remain"),
                            "machine_status_type_id", 1, "machine_status_type_name", "正常",
                            "support_color", Json.integer(m, "support_color", 0),
                            "support_printer_type", Json.str(m, "support_printer_type"),
                            "support_printer_function", Json.str(m, "support_function"), "distance", Math.round(dist)));
                }
                if (out.isEmpty()) return Reply.fail(ApiError.NOTHING, "暂无可预约的终端");
                return Reply.ok(Json.obj("machine_list", out));
            }
        });
        r.get("appointment/timeframe", new Handler() {
            @Override
            public Reply handle(Call c) {
                c.requireUser();
                Print p = print(c);
                JsonObject ap = Json.object(p.data, "appointment");
                int machine = c.queryInt("machine_id", 0);
                String day = c.query("appointment_day", "");
                int pages = c.queryInt("total_page", 0);
                if (machineSchool(c.state(), machine) == 0) return Reply.fail(ApiError.NOT_FOUND, "终端不存在");
                List<Map<String, Object>> out = new ArrayList<>();
                for (JsonObject f : Json.objects(ap, "frames")) {
                    int id = Json.integer(f, "time_frame_id", 0);
                    int booked = 0, count = 0;
                    for (Orders.Order o : orders(c).all()) {
                        JsonObject info = o.extra == null ? null : Json.object(o.extra, "appointment_info");
                        if (info == null || o.deleted || Json.integer(info, "machine_id", 0) != machine
                                || !Json.str(info, "appointment_day").equals(day) || Json.integer(info, "time_frame_id", 0) != id) continue;
                        booked += o.pages();
                        count++;
                    }
                    int cap = Json.integer(f, "capacity_pages", 200);
                    out.add(Json.obj("time_frame_id", id, "time_frame", Json.str(f, "time_frame"), "order_count", count,
                            "total_time", booked, "is_full", booked + pages > cap ? 2 : 1));
                }
                // the terminal info line: the pages asked for, minutes at 20 pages a minute, the terminal's printer
                return Reply.ok(Json.obj("appointment_time_frame_info", out,
                        "tips_info", Json.obj("tips", Json.str(ap, "tips"), "days", Json.integer(ap, "days", 3),
                                "total_page", pages, "estimated_time", Math.max(1, (pages + 19) / 20),
                                "printer_model_description", Json.str(machine(c.state(), machine), "support_printer_type"))));
            }
        });
        r.post("appointment/rebook", new Handler() {
            @Override
            public Reply handle(Call c) {
                User u = c.requireUser();
                JsonObject b = c.json();
                Orders.Order o = orders(c).orderOf(u, (long) Json.dbl(b, "order_id", 0));
                if (o == null) return Reply.fail(ApiError.NOT_FOUND, "订单不存在");
                if (o.status != Orders.PAID) return Reply.fail(ApiError.BAD_REQUEST, "该订单不能改约");
                int machine = Json.integer(b, "machine_id", 0);
                if (machineSchool(c.state(), machine) == 0) return Reply.fail(ApiError.NOT_FOUND, "终端不存在");
                String frame = frameName(print(c), Json.integer(b, "time_frame_id", 0));
                if (frame.isEmpty()) return Reply.fail(ApiError.BAD_REQUEST, "预约时段不存在");
                JsonObject extra = o.extra == null ? new JsonObject() : o.extra;
                JsonObject old = Json.object(extra, "appointment_info");
                JsonObject info = new JsonObject();
                info.addProperty("appointment_day", Json.str(b, "appointment_day"));
                info.addProperty("appointment_cellphone", Json.str(b, "appointment_cellphone"));
                info.addProperty("machine_id", machine);
                info.addProperty("time_frame_id", Json.integer(b, "time_frame_id", 0));
                info.addProperty("time_frame", frame);
                info.addProperty("machine_addr", Json.str(machine(c.state(), machine), "address"));
                if (Json.has(old, "estimated_time")) info.add("estimated_time", old.get("estimated_time"));
                extra.add("appointment_info", info);
                o.extra = extra;
                return Reply.ok(null, "改约成功");
            }
        });
    }

    static String frameName(Print p, int id) {
        for (JsonObject f : Json.objects(Json.object(p.data, "appointment"), "frames")) {
            if (Json.integer(f, "time_frame_id", -1) == id) return Json.str(f, "time_frame");
        }
        return "";
    }

    /** A terminal of any school by id, or null. */
    static JsonObject machine(State st, int machineId) {
        for (JsonObject s : st.schools()) {
            for (JsonObject m : Json.objects(s, "machines")) {
                if (Json.integer(m, "machine_id", -1) == machineId) return m;
            }
        }
        return null;
    }

    static int machineSchool(State st, int machineId) {
        for (JsonObject s : st.schools()) {
            for (JsonObject m : Json.objects(s, "machines")) {
                if (Json.integer(m, "machine_id", -1) == machineId) return Json.integer(s, "school_id", 0);
            }
        }
        return 0;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
