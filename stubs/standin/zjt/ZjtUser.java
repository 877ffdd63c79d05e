/*
 * Stand-in for the exercise/course module's server (which can't be had): one learner's state, kept in
 * memory by ZjtService. Answers, wrong book, favourites, wallet, coupons, addresses, owned goods and
 * orders change only through the requests the module sends; the getters are for tests.
 */
package standin.zjt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ZjtUser {
    /** Wrong-book status of a question: answered wrong, not yet mastered. */
    public static final int PENDING = 1;
    /** Wrong-book status of a question: marked as mastered. */
    public static final int CONSOLIDATED = 3;

    final String clientCode;
    final long created = System.currentTimeMillis();
    final JSONObject setting;
    final JSONObject profile;
    /** Question id to the learner's last answer ("A", "A,C", "t", "?" ...). */
    final Map<String, String> answers = new LinkedHashMap<>();
    /** Question id to whether that answer was right. */
    final Map<String, Boolean> right = new HashMap<>();
    final Map<String, Integer> wrongBook = new LinkedHashMap<>();
    final Set<String> favorites = new LinkedHashSet<>();
    /** Subject key to the top-level chapter practised last. */
    final Map<String, String> lastChapter = new LinkedHashMap<>();
    /** Subjects whose suggestion the module asked for (they are kept up to date from then on). */
    final Set<String> suggested = new LinkedHashSet<>();
    /** Video id to the last position watched, in seconds. */
    final Map<String, Integer> lookTimes = new LinkedHashMap<>();
    /** Video id to the subject group it was watched under. */
    final Map<String, String> lookGroups = new HashMap<>();
    final JSONObject virtualGoods;
    final JSONObject qualification;
    final JSONArray coupons;
    final JSONArray addresses;
    final JSONArray records;
    BigDecimal balance;
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    final Set<String> usedCodes = new HashSet<>();
    final List<JSONObject> corrections = new ArrayList<>();
    /** Unit key to the commands waiting for that unit's next page (p.passivecmd). */
    final Map<String, JSONArray> passive = new LinkedHashMap<>();
    private int nextId = 100;

    ZjtUser(String clientCode, JSONObject initial) {
        this.clientCode = clientCode;
        JSONObject u = copy(initial);
        setting = u.getJSONObject("setting");
        profile = u.getJSONObject("profile");
        virtualGoods = u.getJSONObject("virtual_goods");
        qualification = u.getJSONObject("qualification");
        addresses = u.getJSONArray("addresses");
        JSONObject wallet = u.getJSONObject("wallet");
        balance = new BigDecimal(wallet.getString("balance"));
        records = wallet.getJSONArray("records");
        coupons = new JSONArray();
        long now = created / 1000;
        for (Object o : u.getJSONArray("coupons")) {
            JSONObject c = (JSONObject) o;
            long days = c.getLongValue("days");
            c.remove("days");
            c.put("pd_from", now - 86400);
            c.put("pd_to", now + days * 86400);
            coupons.add(c);
        }
    }

    static JSONObject copy(JSONObject o) {
        return JSON.parseObject(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect), Feature.OrderedField);
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    void queue(String unitKey, String cmdType, Object param) {
        JSONArray list = passive.get(unitKey);
        if (list == null) {
            list = new JSONArray();
            passive.put(unitKey, list);
        }
        JSONObject cmd = new JSONObject(true);
        cmd.put("cmdType", cmdType);
        cmd.put("param", param);
        list.add(cmd);
    }

    boolean owns(String type, String no) {
        JSONArray a = virtualGoods.getJSONArray(type);
        return a != null && a.contains(no);
    }

    boolean qualified(String type, String no) {
        JSONArray a = qualification.getJSONArray(type);
        return a != null && a.contains(no);
    }

    void grant(String type, String no) {
        if (!owns(type, no)) virtualGoods.getJSONArray(type).add(no);
    }

    void qualify(String type, String no) {
        if (!qualified(type, no)) qualification.getJSONArray(type).add(no);
    }

    JSONObject coupon(String id) {
        for (Object o : coupons) {
            if (id != null && id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    // ---- for tests ----

    public String clientCode() {
        return clientCode;
    }

    /** A value of p.user.setting, e.g. "subjectgroup", "subject", "area". */
    public String setting(String key) {
        return setting.getString(key);
    }

    /** The last answer given to the question, or null. */
    public String answer(String questionId) {
        return answers.get(questionId);
    }

    /** Whether the last answer to the question was marked right (null: not answered). */
    public Boolean answeredRight(String questionId) {
        return right.get(questionId);
    }

    /** PENDING, CONSOLIDATED, or 0 when the question is not in the wrong book. */
    public int wrongStatus(String questionId) {
        Integer s = wrongBook.get(questionId);
        return s == null ? 0 : s;
    }

    public boolean isFavorite(String questionId) {
        return favorites.contains(questionId);
    }

    public BigDecimal balance() {
        return balance;
    }

    public boolean ownsGoods(String type, String no) {
        return owns(type, no);
    }

    /** A copy of the coupons (p.user.coupon). */
    public JSONArray coupons() {
        return (JSONArray) JSON.parse(coupons.toJSONString());
    }

    /** A copy of the delivery addresses (p.user.address). */
    public JSONArray addresses() {
        return (JSONArray) JSON.parse(addresses.toJSONString());
    }

    /** The wallet records, oldest first. */
    public JSONArray walletRecords() {
        return (JSONArray) JSON.parse(records.toJSONString());
    }

    /** The error reports sent for questions. */
    public List<JSONObject> corrections() {
        return new ArrayList<>(corrections);
    }

    /** The orders made (payment orders and purchases), in order. */
    public List<JSONObject> orders() {
        return new ArrayList<>(orders.values());
    }

    /** Seconds watched of the video. */
    public int lookTime(String videoId) {
        Integer t = lookTimes.get(videoId);
        return t == null ? 0 : t;
    }
}
