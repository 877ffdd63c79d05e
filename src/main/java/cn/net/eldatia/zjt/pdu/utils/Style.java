/*
 * Loads the "c.style" and "p.user.setting" JSON strings from Pdu.dataPool and resolves colors,
 * font sizes and icon strings from them through one shared, lazily created instance. reset()
 * parses both objects again and reads the color scheme name from the setting's "color" path. It
 * then fills the public static int color fields by calling color() for each type and index and
 * passing the result to Color.parseColor. color() and fontsize() parse either object again only
 * when its field is null, while icon() and iconStr() fetch the style object with getJsonObject
 * instead. This class writes the static color fields only in reset(), so they keep their values
 * until reset() runs again.
 */
package cn.net.eldatia.zjt.pdu.utils;

import android.graphics.Color;
import android.text.TextUtils;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 样式风格（颜色、字号、图标），单例
 */
public class Style {
    /**
     * Holds the single instance; stays null until the first getInstance call.
     */
    private static Style style = null;
    /**
     * Color scheme name from the user setting's "color" path; it is the second segment of every
     * path that color() looks up.
     */
    private String colorWay;
    //c.style配置
    private JSONObject cStyleJsonObj;
    //p.user.setting配置
    private JSONObject pSettingJsonObj;


    public String getColorWay() {
        return colorWay;
    }

    // 私有化构造方法
    private Style() {
        // Running reset here means the static color fields are already filled when the first
        // getInstance call returns.
        reset();
    }

    /**
     * 拿到单例
     *
     * @return
     */
    public static Style getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (style == null) {
            synchronized (Style.class) {
                if (style == null) {
                    style = new Style();
                }
            }
        }
        return style;
    }

    private static final String THEMEA = "themeA";
    private static final String THEMEB = "themeB";
    private static final String THEMEC = "themeC";
    private static final String WHITE = "white";
    private static final String BLACK = "black";
    private static final String RED = "red";
    private static final String GREEN = "green";
    private static final String BLUE = "blue";
    private static final String YELLOW = "yellow";
    private static final String GRAY = "gray";

    /**
     * Filled by reset() from color(type, n), where the digit in each name is n in the path; for
     * example gray3 comes from color.<colorWay>.gray.3.
     */
    public static int themeA1, themeA2, themeA3, themeA5, themeA6;
    public static int white1, black1;
    public static int red1, red2;
    public static int green1, green2, green3;
    public static int blue1, blue2;
    public static int yellow1;
    public static int gray1, gray2, gray3, gray4, gray5, gray6, gray7, gray8, gray9;

    /**
     * 字符串,统一风格处理
     *
     * @param type 类型
     * @param id   id
     * @return 拼接字符串
     */
    public String color(String type, int id) {

        if (cStyleJsonObj == null) {
            cStyleJsonObj = JsonUtil.parseJsonObject(Pdu.dataPool.getString("c.style"));
        }

        if (pSettingJsonObj == null) {
            pSettingJsonObj = JsonUtil.parseJsonObject(Pdu.dataPool.getString("p.user.setting"));
        }

        // Example: with colorWay "x", type "red" and id 2, the path is "color.x.red.2". A null
        // colorWay becomes the text "null" in the path through string concatenation.
        String ret = JsonUtil.getStringByPath(cStyleJsonObj, "color." + colorWay + "." + type + "." + id);
        // A missing or empty entry falls back to a fixed hex string, so reset() always passes
        // Color.parseColor a non-empty value.
        if (TextUtils.isEmpty(ret)) {
            return "#333333";
        }
        return ret;
    }

    /**
     * With bl false, returns fontsize.android[type]. With bl true, it adds
     * dynamicfontsize.android[n], where n is the user setting's dynamicfontsize. Example: setting
     * 2, dynamicfontsize.android."2" = 4 and fontsize.android."32" = 30 give 34. A missing key
     * reads as 0 through fastjson's getIntValue, while a missing nested object throws and the
     * method returns 15.
     */
    public int fontsize(int type, boolean bl) {
        int ret = 15;
        try {
            if (cStyleJsonObj == null) {
                cStyleJsonObj = JsonUtil.parseJsonObject(Pdu.dataPool.getString("c.style"));
            }

            if (pSettingJsonObj == null) {
                pSettingJsonObj = JsonUtil.parseJsonObject(Pdu.dataPool.getString("p.user.setting"));
            }
            if (bl) {

                int dynamicfontsize = pSettingJsonObj.getIntValue("dynamicfontsize");
                JSONObject dynamicfontsize1 = cStyleJsonObj.getJSONObject("dynamicfontsize");
                JSONObject android = dynamicfontsize1.getJSONObject("android");
                // JSON keys are strings, so the int is turned into its text form, such as 2
                // becoming "2".
                int xx1 = android.getIntValue(dynamicfontsize + "");
                JSONObject fontsize1 = cStyleJsonObj.getJSONObject("fontsize");
                JSONObject android1 = fontsize1.getJSONObject("android");
                int xx2 = android1.getIntValue(type + "");

                ret = xx1 + xx2;
            } else {
                JSONObject fontsize1 = cStyleJsonObj.getJSONObject("fontsize");
                JSONObject android = fontsize1.getJSONObject("android");
                int i = android.getIntValue(type + "");
                ret = i;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = 15;
        }
        return ret;
    }

    /**
     * 字符串,统一风格处理
     *
     * @param id id
     * @return 拼接字符串
     */
    public String icon(String id) {
        // Unlike color() and fontsize(), this method takes the already parsed object from the data
        // pool instead of parsing the string.
        if (cStyleJsonObj == null) {
            cStyleJsonObj = Pdu.dataPool.getJsonObject("c.style");
        }
        return JsonUtil.getStringByPath(cStyleJsonObj, "icon." + id);
    }

    /**
     * 字符串,统一风格处理
     *
     * @param str str
     * @return 完整字符串
     */
    public String iconStr(String str) {
        if (cStyleJsonObj == null) {
            cStyleJsonObj = Pdu.dataPool.getJsonObject("c.style");
        }
        //匹配 {icon.xxx}
        String regex = "\\{icon\\..*?\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        List<String> list = new ArrayList<>();
        while (matcher.find()) {
            list.add(matcher.group());
        }
        //循环替换
        for (String s : list) {
            // Offset 6 skips the "{icon." prefix and length - 1 drops the closing brace, so
            // "{icon.home}" gives "home".
            String code = s.substring(6, s.length() - 1);
            // String.replace swaps every occurrence of the placeholder, so repeated placeholders
            // are resolved in one pass.
            str = str.replace(s, JsonUtil.getStringByPath(cStyleJsonObj, "icon." + code));
        }
        //再次判断
        Matcher matcher2 = pattern.matcher(str);
        // A substituted value may itself contain {icon.…} placeholders, so the string is scanned
        // again and resolved recursively until none remain.
        if (matcher2.find()) {
            return iconStr(str);
        }
        return str;
    }

    public void reset() {
        String s1 = Pdu.dataPool.getString("c.style");
        String s2 = Pdu.dataPool.getString("p.user.setting");
        cStyleJsonObj = JsonUtil.parseJsonObject(s1);
        pSettingJsonObj = JsonUtil.parseJsonObject(s2);
        // colorWay must be set before the color() calls below, because every color path includes
        // it.
        colorWay = JsonUtil.getStringByPath(pSettingJsonObj, "color");

        themeA1 = Color.parseColor(color(Style.THEMEA, 1));
        themeA2 = Color.parseColor(color(Style.THEMEA, 2));
        themeA3 = Color.parseColor(color(Style.THEMEA, 3));
        themeA5 = Color.parseColor(color(Style.THEMEA, 5));
        themeA6 = Color.parseColor(color(Style.THEMEA, 6));
        white1 = Color.parseColor(color(Style.WHITE, 1));
        black1 = Color.parseColor(color(Style.BLACK, 1));
        red1 = Color.parseColor(color(Style.RED, 1));
        red2 = Color.parseColor(color(Style.RED, 2));
        green1 = Color.parseColor(color(Style.GREEN, 1));
        green2 = Color.parseColor(color(Style.GREEN, 2));
        green3 = Color.parseColor(color(Style.GREEN, 3));
        blue1 = Color.parseColor(color(Style.BLUE, 1));
        blue2 = Color.parseColor(color(Style.BLUE, 2));
        yellow1 = Color.parseColor(color(Style.YELLOW, 1));
        gray1 = Color.parseColor(color(Style.GRAY, 1));
        gray2 = Color.parseColor(color(Style.GRAY, 2));
        gray3 = Color.parseColor(color(Style.GRAY, 3));
        gray4 = Color.parseColor(color(Style.GRAY, 4));
        gray5 = Color.parseColor(color(Style.GRAY, 5));
        gray6 = Color.parseColor(color(Style.GRAY, 6));
        gray7 = Color.parseColor(color(Style.GRAY, 7));
        gray8 = Color.parseColor(color(Style.GRAY, 8));
        gray9 = Color.parseColor(color(Style.GRAY, 9));
    }
}
