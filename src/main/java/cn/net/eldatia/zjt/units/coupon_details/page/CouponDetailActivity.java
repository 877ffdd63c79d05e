/*
 * Shows the details of one coupon and acts on its use button. initData parses the coupon JSON from
 * the "content" entry of the unit's constructParam and loads the coupon-type table stored under
 * "c.coupontype". initViews binds the views and gives the white panel rounded bottom corners.
 * initListeners calls constructUnitData, and its result arrives in onConstructUnitData, which
 * fills the top bar, the rule and notes areas and the coupon card. onConstructUnitData and the
 * click handler both read contentJson and couponTypes, so initData has to run before either of
 * them.
 */
package cn.net.eldatia.zjt.units.coupon_details.page;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.dratelix.pdu.Pdu;
import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.pdu.widget.Alert;
import cn.net.eldatia.zjt.ui.base.BaseActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.TimeUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CouponDetailActivity extends BaseActivity {

    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.topbar_underline)
    View topbarUnderline;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.iv_dashed)
    ImageView ivDashed;
    @BindView(R.id.tv_value)
    TextView tvValue;
    @BindView(R.id.tv_valueunit)
    TextView tvValueunit;
    @BindView(R.id.tv_preq)
    TextView tvPreq;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_use)
    TextView tvUse;
    @BindView(R.id.ll_view_theme)
    LinearLayout llViewTheme;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.tv_label_desc)
    TextView tvLabelDesc;
    @BindView(R.id.tv_label2)
    TextView tvLabel2;
    @BindView(R.id.tv_label2_desc)
    TextView tvLabel2Desc;
    @BindView(R.id.ll_view_white)
    LinearLayout llViewWhite;

    /**
     * Filled by onConstructUnitData from the page data. The command type and param are reused by
     * the top-bar button, by back and by a successful experience submission.
     */
    String topbarCmdType;
    String topbarCmdParam;
    String topbarIconUrl;
    String areaIconUrl;
    String ruleTitle;
    String notesTitle;
    String notesContent;

    /**
     * Both ends of the validity period are formatted with this pattern, year/month/day.
     */
    private String datePattern="yyyy/MM/dd";
    JSONObject contentJson;
    JSONObject couponTypes;
    @Override
    public void initData(Bundle savedInstanceState) {
        // The "content" entry is itself a JSON string, so it is parsed a second time into
        // contentJson.
        JSONObject constructParamJson = JsonUtil.parseJsonObject(unit.constructParam);
        String content=JsonUtil.getStringByPath(constructParamJson,"content");
        contentJson=JsonUtil.parseJsonObject(content);
        // Keyed by coupon type; each entry supplies name, bgcolor1, valueunit and btn_text for the
        // card.
        couponTypes=Pdu.dataPool.getJsonObject("c.coupontype");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon_detail_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View contentView) {
        ButterKnife.bind(this, contentView);
        // GradientDrawable takes eight values as x/y pairs for top-left, top-right, bottom-right
        // and bottom-left. The four zeros keep the top corners square, and the bottom corners are
        // rounded by 10dp.
        float[]arrayWhite=new float[]{0,0,0,0, DensityUtil.dip2px(this,10),DensityUtil.dip2px(this,10),DensityUtil.dip2px(this,10),DensityUtil.dip2px(this,10)};
        GradientDrawable drawableWhite=new GradientDrawable();
        drawableWhite.setColor(Style.white1);
        drawableWhite.setCornerRadii(arrayWhite);
        llViewWhite.setBackground(drawableWhite);
    }

    @Override
    public void initListeners() {
        constructUnitData();
    }

    @Override
    public void onConstructUnitData(String data, boolean updated, String key) {
        // The page data gives the top bar under data.topbar, the dashed icon under data.area_info,
        // the rule title under data.area_rule and the notes under data.area_notes.
        JSONObject json=JsonUtil.parseJsonObject(data);
        String titleName= JsonUtil.getStringByPath(json,"data.topbar."+"title");
        topbarCmdType= JsonUtil.getStringByPath(json,"data.topbar."+"btn_left.cmd_click.cmdType");
        topbarCmdParam= JsonUtil.getStringByPath(json,"data.topbar."+"btn_left.cmd_click.param");
        topbarIconUrl= JsonUtil.getStringByPath(json,"data.topbar."+"btn_left.icon");
        topbarIconUrl=SkbApp.style.iconStr(topbarIconUrl);
        areaIconUrl= JsonUtil.getStringByPath(json,"data.area_info."+"icon");
        areaIconUrl=SkbApp.style.iconStr(areaIconUrl);
        ruleTitle= JsonUtil.getStringByPath(json,"data.area_rule."+"title");
        notesTitle= JsonUtil.getStringByPath(json,"data.area_notes."+"title");
        notesContent= JsonUtil.getStringByPath(json,"data.area_notes."+"content");

        Glide.with(this).load(areaIconUrl).into(ivDashed);
        tvTopbarTitle.setText(titleName);
        CommonUtil.loadBitmapInto(topbarIconUrl, Style.gray2, ivTopbarLeft);
        tvLabel.setText(ruleTitle);
        tvLabel2.setText(notesTitle);
        // notes content is a JSON array string. Its entries are joined with a newline between them
        // and none after the last, so ["a","b","c"] becomes "a\nb\nc" and an empty array gives
        // empty text.
        JSONArray contentArray=JsonUtil.parseJsonArray(notesContent);
        StringBuilder builder=new StringBuilder();
        for (int i=0;i<contentArray.size();i++){
            if (i==(contentArray.size()-1)){
                builder.append(contentArray.get(i));
            }else {
                builder.append(contentArray.get(i)+"\n");
            }
        }
        tvLabel2Desc.setText(builder.toString());

        String name= JsonUtil.getStringByPath(contentJson,"name");
        String desc= JsonUtil.getStringByPath(contentJson,"intro");
        String pd_from= JsonUtil.getStringByPath(contentJson,"pd_from");
        String pd_to= JsonUtil.getStringByPath(contentJson,"pd_to");
        String type= JsonUtil.getStringByPath(contentJson,"type");
        String preq= JsonUtil.getStringByPath(contentJson,"preq");
        String value= JsonUtil.getStringByPath(contentJson,"value");
        String desc_label= JsonUtil.getStringByPath(contentJson,"desc");

        // The coupon's type must be a key of couponTypes; its entry supplies the colour, the unit
        // text and the button text used below.
        JSONObject coupon= couponTypes.getJSONObject(type);
        String typeName= coupon.getString("name");
        String bgColor= coupon.getString("bgcolor1");
        String valueunit= coupon.getString("valueunit");
        String btnText= coupon.getString("btn_text");

        // bgColor must be a string that Color.parseColor accepts, such as #RRGGBB, or it throws
        // IllegalArgumentException. The card gets a 3dp corner radius and a 1dp stroke in the same
        // colour.
        EasyShapeUtils.setRoundStrokeBackground(llViewTheme,Color.parseColor(bgColor), DensityUtil.dip2px(this,3),Color.parseColor(bgColor),DensityUtil.dip2px(this,1));

        tvLabelDesc.setText(desc_label);
        tvName.setText(name);
        tvDesc.setText(desc);
        String from= TimeUtils.formatTimestamp(pd_from,datePattern);
        String to= TimeUtils.formatTimestamp(pd_to,datePattern);
        // Both timestamps are formatted with datePattern and joined with a single "-".
        tvTime.setText(from+"-"+to);
        tvValue.setText(value);
        tvValueunit.setText(valueunit);
        tvType.setText(typeName);
        // The radius here is converted from dp, but the stroke width of 2 is raw pixels.
        EasyShapeUtils.setRoundStrokeBackground(tvType,Color.parseColor(bgColor), DensityUtil.dip2px(this,9),Style.white1,2);
        // A preq of "0" means there is no spending threshold, so the line is hidden. A preq of
        // "100" shows "满100可用".
        if (preq.equals("0")){
            tvPreq.setVisibility(View.GONE);
        }else {
            tvPreq.setText("满"+preq+"可用");
            tvPreq.setVisibility(View.VISIBLE);
        }

        JSONArray array=contentJson.getJSONObject("range").getJSONArray("item");
        JSONArray type1=contentJson.getJSONObject("range").getJSONArray("type");
        JSONArray tag=contentJson.getJSONObject("range").getJSONArray("tag");
        // The first two branches together hide the button whenever item and type are both empty,
        // whatever tag holds. handleCouponUse routes only by item and type.
        if (array.size()==0&&type1.size()==0&&tag.size()==0){
            tvUse.setVisibility(View.GONE);
        }else if (array.size()==0&&type1.size()==0&&tag.size()!=0){
            tvUse.setVisibility(View.GONE);
        }else {
            // Uses the same corner layout as the white panel, with 8dp bottom corners, a white
            // fill and a 2px outline in the coupon colour.
            float[]arrayUse=new float[]{0,0,0,0, DensityUtil.dip2px(this,8),DensityUtil.dip2px(this,8),DensityUtil.dip2px(this,8),DensityUtil.dip2px(this,8)};
            GradientDrawable drawableUse=new GradientDrawable();
            drawableUse.setStroke(2,Color.parseColor(bgColor));
            drawableUse.setColor(Style.white1);
            drawableUse.setCornerRadii(arrayUse);
            tvUse.setBackground(drawableUse);
            tvUse.setTextColor(Color.parseColor(bgColor));
            tvUse.setText(btnText);
            tvUse.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void reload(String key) {

    }



    /**
     * The ButterKnife binding routes clicks on both the top-bar area and the use button here.
     */
    @OnClick({R.id.ll_topbar_Left, R.id.tv_use})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                // Runs the same command as back, taken from data.topbar.btn_left.cmd_click.
                Pdu.commandExecutor.execute(this, topbarCmdType, topbarCmdParam);
                break;
            case R.id.tv_use:
                /**
                 * 判断优惠券类型
                 */
                String type= contentJson.getString("type");
                if (type.equals("gift")){
                    //赠品
                }else {
                    // "exp" coupons submit the coupon's id, and other types go through
                    // handleCouponUse, which routes by the coupon's range.
                    if (type.equals("exp")){
                        String curid= JsonUtil.getStringByPath(contentJson,"id");
                        submitExperience(curid);
                    }else {
                        handleCouponUse(contentJson);
                    }
                }
                break;
        }
    }

    /**
     * 提交体验课
     */
    private void submitExperience(String curid){
        // The request body is {"curid": curid}.
        Map<String,Object> map=new HashMap<>();
        map.put("curid",curid);
        String content=new JSONObject(map).toJSONString();
        // The callback runs once the response arrives; both onResponse and onError finish the
        // loading indicator started at the end of this method.
        new Api(unit.unitKey, "submit_experience", content, new ApiCallBack() {
            @Override
            public void onResponse(String rt, boolean fromCache) {
                loading.finish();
                LogUtil.logVerbose("提交答案结果："+rt);
                JSONObject response = JsonUtil.parseJsonObject(rt);
                // A response that does not parse as JSON is reported with a generic busy message.
                if (response == null) {
                    Alert.open("服务器忙");
                } else {
                    // A parsed response is expected as rt.s (success flag) and rt.d.msg; the
                    // message is shown whether or not s is true.
                    JSONObject json = response.getJSONObject("rt");
                    Alert.open(json.getJSONObject("d").getString("msg"));
                    if (json.getBooleanValue("s")) {
                        // On success the command param gets options set to {"refresh":"success"}
                        // before the top-bar command runs. The field keeps the new value, so a
                        // later back press sends it too.
                        topbarCmdParam= Pdu.dataPool.setValueByPath(topbarCmdParam,"options","{\"refresh\":\"success\"}");
                        Pdu.commandExecutor.execute(CouponDetailActivity.this, topbarCmdType, topbarCmdParam);
                    }
                }
            }

            @Override
            public void onError(String rt) {
                loading.finish();
                Alert.open(rt);
            }
        }, this).request();
        // Started after request() has been issued; whichever callback arrives calls finish.
        loading.start();
    }

    /**
     * 根据优惠券的适用范围跳转：有item时打开第一个item对应的单元，否则按第一个type打开对应的单元
     */
    public void handleCouponUse(JSONObject json) {
        String unitJson="";

        // Only the first entry of range.item is used when there is one; otherwise routing falls to
        // the first entry of range.type.
        JSONArray item = json.getJSONObject("range").getJSONArray("item");
        if (item.size()>0) {
            String itemStr = item.getString(0);
            JSONObject constructParam=buildParamObject(itemStr);
            // Routing reads the first two characters, so an item id must be at least two
            // characters long or substring(1,2) throws StringIndexOutOfBoundsException.
            String itemBefore=itemStr.substring(0,1);
            String itemAfter=itemStr.substring(1,2);
            // Order matters: a digit first goes to identity even when the second character is also
            // a digit, so "12" opens user_identity. Otherwise a non-digit second character, as in
            // "ab", opens user_question_set. "c1" reaches the switch and opens user_course.
            if (isNumeric(itemBefore)){//身份
                /**
                 * 构建unitJson
                 */
                unitJson= CommonUtil.buildUnitJson("user_identity",constructParam,"");
            }else if (!isNumeric(itemAfter)){//题集
                unitJson= CommonUtil.buildUnitJson("user_question_set",constructParam,"");
            }else {
                switch (itemBefore){
                    case "c"://课程
                        unitJson= CommonUtil.buildUnitJson("user_course",constructParam,"");
                        break;
                    case "p"://产品
                        break;
                }
            }
            Pdu.commandExecutor.execute(this,"openUnit",unitJson);
        }else {
            // Runs when range.item is empty; only the first type entry chooses the unit, and
            // question_set and course open list pages without parameters.
            JSONArray type = json.getJSONObject("range").getJSONArray("type");
            JSONArray tag=json.getJSONObject("range").getJSONArray("tag");
            if (type.size()>0){
                String typeFirst=type.getString(0);
                switch (typeFirst){
                    case "question_set"://题集
                        unitJson=CommonUtil.buildUnitJson("user_question_set_list",null,"");
                        Pdu.commandExecutor.execute(this,"openUnit",unitJson);
                        break;
                    case "identity"://身份
                        JSONObject identityobj=Pdu.dataPool.getJsonObject("p.identity");
                        // Each key of p.identity is itself a JSON string holding "no". Only the
                        // first key the iterator returns is used, and with no keys unitJson stays
                        // the empty string.
                        Set<String> key=identityobj.keySet();
                        Iterator<String> iterator=key.iterator();
                        if (iterator.hasNext()){
                            String next=iterator.next();
                            JSONObject nextObject= JsonUtil.parseJsonObject(next);
                            String noObject= JsonUtil.getStringByPath(nextObject,"no");
                            JSONObject jsonObjectNo=buildParamObject(noObject);
                            unitJson=CommonUtil.buildUnitJson("user_identity",jsonObjectNo,"");
                        }
                        Pdu.commandExecutor.execute(this,"openUnit",unitJson);
                        break;
                    case "products"://产品
                        break;
                    case "course"://课程
                        unitJson=CommonUtil.buildUnitJson("user_course_center",null,"");
                        Pdu.commandExecutor.execute(this,"openUnit",unitJson);
                        break;
                }
            }
        }
    }

    /**
     * 构建constructParam
     */
    private JSONObject buildParamObject(String no){
        // Wraps an id as {"constructParam":{"no": id}}; for example "c1" gives
        // {"constructParam":{"no":"c1"}}.
        Map<String,Object>map=new HashMap<>();
        map.put("no",no);
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("constructParam",new JSONObject(map));
        return jsonObject;
    }

    /**
     * 判断字符串是不是纯数字
     */
    public static boolean isNumeric(String str){
        // The pattern [0-9]* also matches the empty string, so "" counts as numeric. "7" gives
        // true and "c" gives false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with the top-bar command. super is not called, so the
        // activity closes only if that command closes it.
        Pdu.commandExecutor.execute(this, topbarCmdType, topbarCmdParam);
    }

}
