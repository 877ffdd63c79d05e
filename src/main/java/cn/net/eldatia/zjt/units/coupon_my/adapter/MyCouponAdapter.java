/*
 * Lists a user's usable coupons from a fastjson array in a RecyclerView. Each bind reads the
 * coupon's fields and looks up its type in the coupon-type table, which is loaded from the data
 * pool when the adapter is created. From that entry it takes the label, colours, value unit and
 * button text, then fills and colours the row. A row click reports its position to the item
 * listener. A click on the "view" strip either passes the coupon id to the disc listener for "exp"
 * coupons or calls openTarget. openTarget chooses a unit from the coupon's range and runs the
 * "openUnit" command. Both listeners are called directly from the click handlers, so they must be
 * set before rows can be clicked.
 */
package cn.net.eldatia.zjt.units.coupon_my.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.TimeUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MyCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; getItemCount then reports 0 rows. The array is kept by reference, not copied.
     */
    private JSONArray data;
    /**
     * Pattern used for both ends of the validity period, so a row shows text like
     * "yyyy/MM/dd-yyyy/MM/dd".
     */
    private String dateFormat = "yyyy/MM/dd";
    /**
     * Keyed by coupon type. Each entry holds name, bgcolor1, bgcolor2, valueunit and btn_text. It
     * is read once in the constructor, so later changes to the data pool are not picked up.
     */
    private JSONObject couponTypes;
    private String dashedIcon;
    /**
     * Overwritten on every bind, so it only ever points at the most recently bound row. The click
     * handlers capture item and position instead of reading this field.
     */
    private ListViewHolder currentHolder;

    public MyCouponAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        dashedIcon = SkbApp.style.icon("coupon_dashed");
        couponTypes = Pdu.dataPool.getJsonObject("c.coupontype");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_coupon_zjt, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, because onCreateViewHolder only creates ListViewHolder instances.
        currentHolder = (ListViewHolder) holder;
        // Declared final so the strip's click handler can capture the item bound to this row.
        final JSONObject item = data.getJSONObject(position);
        String name = JsonUtil.getStringByPath(item, "name");
        String intro = JsonUtil.getStringByPath(item, "intro");
        String pdFrom = JsonUtil.getStringByPath(item, "pd_from");
        String pdTo = JsonUtil.getStringByPath(item, "pd_to");
        String type = JsonUtil.getStringByPath(item, "type");
        String preq = JsonUtil.getStringByPath(item, "preq");
        String value = JsonUtil.getStringByPath(item, "value");
        // Every coupon's type must be a key of couponTypes, because the entry's fields are read
        // straight away.
        JSONObject couponType = couponTypes.getJSONObject(type);
        String typeName = couponType.getString("name");
        String bgColor1 = couponType.getString("bgcolor1");
        String bgColor2 = couponType.getString("bgcolor2");
        String valueUnit = couponType.getString("valueunit");
        String btnText = couponType.getString("btn_text");
        currentHolder.tvBtn.setText(btnText);

        // The row uses bgcolor1 with a 2dp corner radius. The type badge uses the same fill with a
        // 9dp radius and a white 2px stroke. Color.parseColor throws if a stored colour string is
        // malformed.
        EasyShapeUtils.setRoundBackground(currentHolder.llView, Color.parseColor(bgColor1),
                DensityUtil.dip2px(context, 2.0F));
        currentHolder.tvType.setText(typeName);
        EasyShapeUtils.setRoundStrokeBackground(currentHolder.tvType, Color.parseColor(bgColor1),
                DensityUtil.dip2px(context, 9.0F), Style.white1, 2);
        currentHolder.tvName.setText(name);
        currentHolder.tvDesc.setText(intro);
        String from = TimeUtils.formatTimestamp(pdFrom, dateFormat);
        String to = TimeUtils.formatTimestamp(pdTo, dateFormat);
        currentHolder.tvTime.setText(from + "-" + to);
        currentHolder.tvValue.setText(value);
        currentHolder.tvValueUnit.setText(valueUnit);
        // A preq of "0" hides the threshold label. Any other value, such as "100", shows "满100可用".
        if (preq.equals("0")) {
            currentHolder.tvPreq.setVisibility(View.GONE);
        } else {
            currentHolder.tvPreq.setText("满" + preq + "可用");
            currentHolder.tvPreq.setVisibility(View.VISIBLE);
        }

        // Every coupon must carry a range object holding item, type and tag arrays. These three
        // arrays decide whether the strip is shown and, in openTarget, which unit opens.
        JSONArray rangeItem = item.getJSONObject("range").getJSONArray("item");
        JSONArray rangeType = item.getJSONObject("range").getJSONArray("type");
        JSONArray rangeTag = item.getJSONObject("range").getJSONArray("tag");

        // 如果没有绑定的是什么都不显示
        if (rangeItem.size() == 0 && rangeType.size() == 0 && rangeTag.size() == 0) {
            currentHolder.llShowClick.setVisibility(View.GONE);
            // 只限标签时 不显示
        } else if (rangeItem.size() == 0 && rangeType.size() == 0 && rangeTag.size() != 0) {
            currentHolder.llShowClick.setVisibility(View.GONE);
            // 限制类型 显示 查看
        } else {
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. Only the left corners are 0, so the strip is rounded on its right side
            // with a 6dp radius.
            float radius[] = {0, 0, DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F),
                    DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F), 0, 0};
            // A new drawable is made for each bind so that recycled rows never share one
            // background.
            GradientDrawable gradient = new GradientDrawable();
            gradient.setColor(Color.parseColor(bgColor2));//内部颜色
            gradient.setCornerRadii(radius);
            currentHolder.llShowClick.setBackground(gradient);
            currentHolder.llShowClick.setVisibility(View.VISIBLE);
        }

        // The separator view is hidden above the first row only.
        if (position == 0) {
            currentHolder.view.setVisibility(View.GONE);
        } else {
            currentHolder.view.setVisibility(View.VISIBLE);
        }

        Glide.with(context).load(dashedIcon).into(currentHolder.ivDashed);

        /**
         * 去查看点击事件
         */
        currentHolder.llShowClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gift coupons do nothing on click. "exp" coupons hand their id to the disc
                // listener. All other types go to openTarget.
                String type = item.getString("type");
                if (!type.equals("gift")) {
                    if (type.equals("exp")) {
                        String id = JsonUtil.getStringByPath(item, "id");
                        discListener.onDiscClick(id);
                    } else {
                        openTarget(item);
                    }
                }
            }
        });

        /**
         * 使用按钮事件
         */
        currentHolder.llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the adapter position this row had when it was last bound.
                itemClickListener.onItemClick(v, position);
            }
        });
    }

    /**
     * Implemented by the screen that hosts the list, to react to a click on a whole coupon row.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Receives the id of an "exp" coupon when its "view" strip is clicked.
     */
    public interface OnItemDiscListener {
        public void onDiscClick(String id);
    }

    /**
     * Replaces the array and redraws every row. Passing null empties the list.
     */
    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public JSONArray getData() {
        return data;
    }

    private OnItemClickListener itemClickListener;

    private OnItemDiscListener discListener;

    /**
     * Opens the unit a coupon applies to. The first entry of range.item takes precedence.
     * Otherwise the first entry of range.type is used. Tags are never used here, so a coupon with
     * only tags opens nothing.
     */
    public void openTarget(JSONObject item) {
        JSONArray rangeItem = item.getJSONObject("range").getJSONArray("item");
        JSONArray rangeType = item.getJSONObject("range").getJSONArray("type");
        JSONArray rangeTag = item.getJSONObject("range").getJSONArray("tag");
        String unitKey="";
        if (rangeItem.size() > 0) {
            // The parameter becomes {"constructParam":{"no": <first range item>}}.
            JSONObject paramStr = buildParam(rangeItem.getString(0));

            // The first range item is classified by its first two characters, so it must be at
            // least two characters long. "123" has a digit first and opens the identity unit.
            // "c12" has a letter then a digit with prefix "c" and opens the course unit. "ab" has
            // two non-digits and opens the question set unit. A letter other than "c" followed by
            // a digit leaves unitKey as "".
            String justLookPar = rangeItem.getString(0).substring(0, 1);
            String justLookChild = rangeItem.getString(0).substring(1, 2);
            if(isNumeric(justLookPar)){
                // 身份
                unitKey = CommonUtil.buildUnitJson("user_identity",paramStr,"");
            }else if(isNumeric(justLookChild)){
                // 课程
                switch (justLookPar){
                    case "c":
                        unitKey = CommonUtil.buildUnitJson("user_course",paramStr,"");
                        break;
                }
            }else{
                // 卷子
                unitKey = CommonUtil.buildUnitJson("user_question_set",paramStr,"");
            }
            // Runs the "openUnit" command with whatever JSON string was built above, including an
            // empty one.
            Pdu.commandExecutor.execute(context,"openUnit",unitKey);
        } else if(rangeType.size()>0){
           // Only the first range type is read. "course" and "question_set" open list units with
           // no parameter. "identity" opens the user's identity unit. Any other value does
           // nothing.
           switch (rangeType.getString(0)){
               case "course":
                   unitKey = CommonUtil.buildUnitJson("user_course_center",null,"");
                   Pdu.commandExecutor.execute(context,"openUnit",unitKey);
                   break;
               case "identity":
                   JSONObject identity = Pdu.dataPool.getJsonObject("p.identity");
                   // 只取第一个身份
                   for (String key : identity.keySet()) {
                       String no = JsonUtil.getStringByPath(identity.getJSONObject(key), "no");
                       JSONObject paramStr = buildParam(no);
                       unitKey = CommonUtil.buildUnitJson("user_identity",paramStr,"");
                       break;
                   }
                   Pdu.commandExecutor.execute(context,"openUnit",unitKey);
                   break;
               case "question_set":
                   unitKey = CommonUtil.buildUnitJson("user_question_set_list",null,"");
                   Pdu.commandExecutor.execute(context,"openUnit",unitKey);
                   break;
           }
        }
    }


    /**
     * Wraps a range item in the constructParam shape that CommonUtil.buildUnitJson receives in
     * openTarget.
     */
    private JSONObject buildParam(String rangeItemStr){
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("no", rangeItemStr);

        JSONObject constructParam = new JSONObject();
        constructParam.put("constructParam", new JSONObject(param));

        return constructParam;
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * The pattern is [0-9]*, so only ASCII digits count, and the empty string also matches. "5"
     * returns true and "c" returns false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");

        return pattern.matcher(str).matches();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemDiscListener(OnItemDiscListener itemDiscListener) {
        this.discListener = itemDiscListener;
    }

    /**
     * ButterKnife.bind fills these annotated fields through the generated
     * MyCouponAdapter$ListViewHolder_ViewBinding. A layout id missing from item_my_coupon_zjt
     * makes binding fail when the holder is created.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_view)
        LinearLayout llView;
        @BindView(R.id.ll_show_click)
        LinearLayout llShowClick;
        @BindView(R.id.view)
        View view;
        @BindView(R.id.iv_dashed)
        ImageView ivDashed;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_desc)
        TextView tvDesc;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_type)
        TextView tvType;
        @BindView(R.id.tv_preq)
        TextView tvPreq;
        @BindView(R.id.tv_value)
        TextView tvValue;
        @BindView(R.id.tv_valueunit)
        TextView tvValueUnit;
        @BindView(R.id.tv_btn)
        TextView tvBtn;

        public ListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
