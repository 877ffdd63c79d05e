/*
 * Stand-in for the campus print service's ads host (AdEngine's AdApi): the ad switch the splash reads,
 * the ad settings, the app's own ads per zone (data.json "ads"; each image is a plain one-colour picture
 * served by the stand-in) and the statistics the app reports back, which are counted here.
 */
package standin.printservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRoutes implements RouteGroup {

    /** What the app reported: per "ads_type/third_party_name" the summed request, response, exposure, click, skip. */
    public static final class Stats {
        public final Map<String, int[]> actions = new HashMap<>();
        /** Per banner_id: [impressions, clicks]. */
        public final Map<Integer, int[]> banners = new HashMap<>();
    }

    @Override
    public void register(Router r) {
        r.get("advertise/v3/config", new Handler() {
            @Override
            public Reply handle(Call c) {
                return adSwitch(c);
            }
        });
        r.get("advertise/config", new Handler() {
            @Override
            public Reply handle(Call c) {
                JsonObject cfg = Json.object(c.state().data(), "ad_config");
                return Reply.ok(Json.obj(
                        "INTERACTIVE", Json.integer(cfg, "INTERACTIVE", 0),
                        "OPEN_SCRREN", Json.integer(cfg, "OPEN_SCRREN", 0)));
            }
        });
        r.get("advertise/getterminalAdsplaylist", new Handler() {
            @Override
            public Reply handle(Call c) {
                return adList(c);
            }
        });
        r.post("advertise/statistics", new Handler() {
            @Override
            public Reply handle(Call c) {
                return statistics(c);
            }
        });
        r.post("advertise/material/impressions/clicks/num", new Handler() {
            @Override
            public Reply handle(Call c) {
                return zoneInfo(c);
            }
        });
    }

    /** GET /advertise/v3/config?device_type&app_version: the AdSwitch values of data.json "ad_switch". */
    Reply adSwitch(Call c) {
        JsonObject s = Json.object(c.state().data(), "ad_switch");
        String[] texts = {"COMPLETE_SCREEN", "INCENTIVE_VIDEO", "INTERACTIVE_AFTER_PAY_SUCCESS",
                "INTERACTIVE_SCAN_QRCODE", "INTERACTIVE_URL_AFTER_PAY_SUCCESS", "INTERACTIVE_URL_SCAN_QRCODE",
                "INTERACTIVE_PROMOTE_CODE", "INTERACTIVE_URL_PROMOTE_CODE", "OPEN_SCREEN"};
        String[] numbers = {"ANDROID_HUAWEI_REJECT", "IOS_REJECT", "INCENTIVE_VIDEO_WATCH_INTERVAL", "OPEN_SCREEN_INTERVAL"};
        Map<String, Object> body = Json.obj();
        for (String k : texts) body.put(k, Json.str(s, k));
        for (String k : numbers) body.put(k, Json.integer(s, k, 0));
        return Reply.ok(body);
    }

    /** GET advertise/getterminalAdsplaylist?zone_id&school_id[&material_num]: the zone's ads for the school. */
    Reply adList(Call c) {
        int zone = c.queryInt("zone_id", -1);
        int school = c.queryInt("school_id", -1);
        int max = c.queryInt("material_num", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject ad : Json.objects(c.state().data(), "ads")) {
            if (Json.integer(ad, "zone_id", -2) != zone) continue;
            List<String> schools = Json.strings(ad, "school_ids");
            if (!schools.isEmpty() && !schools.contains(String.valueOf(school))) continue;
            String color = Json.str(ad, "color", "9e9e9e");
            int w = Json.integer(ad, "width", 720);
            int h = Json.integer(ad, "height", 1280);
            int banner = Json.integer(ad, "banner_id", 0);
            out.add(Json.obj(
                    "banner_id", banner,
                    "zone_id", zone,
                    "nexturl", Json.str(ad, "nexturl"),
                    "filename", "ad-" + banner + ".png",
                    "url", c.state().imageUrl("ad-" + banner, color, w, h),
                    "md5", State.imageMd5(color, w, h)));
            if (max > 0 && out.size() >= max) break;
        }
        return Reply.ok(out);
    }

    /** POST advertise/statistics with a UserAdAction: adds its counts up. */
    Reply statistics(Call c) {
        JsonObject b = c.json();
        String key = Json.str(b, "ads_type") + "/" + Json.str(b, "third_party_name");
        Stats stats = c.state().area(Stats.class);
        int[] sums = stats.actions.get(key);
        if (sums == null) {
            sums = new int[5];
            stats.actions.put(key, sums);
        }
        String[] fields = {"request", "response", "exposure", "click", "skip"};
        for (int i = 0; i < fields.length; i++) sums[i] += Json.integer(b, fields[i], 0);
        return Reply.ok(null, "ok");
    }

    /** POST advertise/material/impressions/clicks/num with an AdZoneInfo: one impression per record, clicks by click_count. */
    Reply zoneInfo(Call c) {
        Stats stats = c.state().area(Stats.class);
        int n = 0;
        for (JsonObject zone : Json.objects(c.json(), "zone_ad_info")) {
            for (JsonElement e : Json.array(zone, "ad_info")) {
                if (!e.isJsonObject()) continue;
                JsonObject rec = e.getAsJsonObject();
                int banner = Json.integer(rec, "banner_id", 0);
                int[] counts = stats.banners.get(banner);
                if (counts == null) {
                    counts = new int[2];
                    stats.banners.put(banner, counts);
                }
                counts[0]++;
                counts[1] += Json.integer(rec, "click_count", 0);
                n++;
            }
        }
        return Reply.ok(null, "已记录" + n + "条");
    }
}
