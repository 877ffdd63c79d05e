/*
 * Lists a user's expired or used coupons from a fastjson array in a RecyclerView. Rows are filled
 * the same way as in the usable-coupon list. The differences are that colours come from the type's
 * bgcolor3 with a grey badge stroke, and that a label image shows whether the coupon was used. No
 * click handlers are set, so these rows only display data. The coupon-type table and the three
 * icon paths are read once when the adapter is constructed.
 */
package cn.net.eldatia.zjt.units.coupon_my.adapter;

import android.content.Context;
import android.graphics.Color;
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
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.TimeUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

public class MyDisCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; getItemCount then reports 0 rows. setData swaps it by reference.
     */
    private JSONArray data;
    private ListViewHolder currentHolder;
    private String dateFormat = "yyyy/MM/dd";
    /**
     * Keyed by coupon type. This adapter reads only name, bgcolor3 and valueunit from each entry.
     */
    private JSONObject couponTypes;
    private String dashedIcon;
    /**
     * Label icon shown when a coupon's "used" value is anything other than "1".
     */
    private String disabledIcon;
    /**
     * Label icon shown when a coupon's "used" value is "1".
     */
    private String usedIcon;
    public MyDisCouponAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        dashedIcon = SkbApp.style.icon("coupon_dashed");
        disabledIcon = SkbApp.style.icon("coupon_disabled");
        usedIcon = SkbApp.style.icon("coupon_used");
        couponTypes  = Pdu.dataPool.getJsonObject("c.coupontype");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_dis_coupon_zjt, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast always holds, because onCreateViewHolder only creates ListViewHolder instances.
        currentHolder = (ListViewHolder) holder;
        JSONObject item = data.getJSONObject(position);

        String name = JsonUtil.getStringByPath(item, "name");
        String intro = JsonUtil.getStringByPath(item, "intro");
        String pdFrom = JsonUtil.getStringByPath(item, "pd_from");
        String pdTo = JsonUtil.getStringByPath(item, "pd_to");
        String type = JsonUtil.getStringByPath(item, "type");
        String preq = JsonUtil.getStringByPath(item, "preq");
        String value = JsonUtil.getStringByPath(item, "value");
        String used = JsonUtil.getStringByPath(item, "used");

        // Every coupon's type must be a key of couponTypes, because its entry is read straight
        // away.
        JSONObject couponType = couponTypes.getJSONObject(type);
        String typeName = couponType.getString("name");
        String bgColor = couponType.getString("bgcolor3");
        String valueUnit = couponType.getString("valueunit");

        // The row and the type badge share bgcolor3. The badge gets a 9dp radius and a grey 2px
        // stroke, and Color.parseColor throws on a malformed stored colour.
        EasyShapeUtils.setRoundBackground(currentHolder.llView, Color.parseColor(bgColor),
                DensityUtil.dip2px(context, 2.0F));
        currentHolder.tvType.setText(typeName);
        EasyShapeUtils.setRoundStrokeBackground(currentHolder.tvType,Color.parseColor(bgColor),
                DensityUtil.dip2px(context, 9.0F), Color.parseColor("#989898"), 2);
        currentHolder.tvName.setText(name);
        currentHolder.tvDesc.setText(intro);
        // Both ends are formatted as yyyy/MM/dd and joined with "-" into one period text.
        String from = TimeUtils.formatTimestamp(pdFrom, dateFormat);
        String to = TimeUtils.formatTimestamp(pdTo, dateFormat);
        currentHolder.tvTime.setText(from + "-" + to);
        currentHolder.tvValue.setText(value);
        currentHolder.tvValueUnit.setText(valueUnit);

        // A preq of "0" hides the threshold label. A value such as "50" shows "满50可用".
        if(preq.equals("0")){
            currentHolder.tvPreq.setVisibility(View.GONE);
        }else{
            currentHolder.tvPreq.setText("满" + preq + "可用");
            currentHolder.tvPreq.setVisibility(View.VISIBLE);
        }

        // The separator view is hidden above the first row only.
        if (position == 0) {
            currentHolder.view.setVisibility(View.GONE);
        }else{
            currentHolder.view.setVisibility(View.VISIBLE);
        }

        // Only a "used" value of exactly "1" selects the used icon. Any other value, such as "0",
        // shows the disabled icon.
        if(used.equals("1")){
            Glide.with(context).load(usedIcon).into( currentHolder.ivLabel);
        }else{
            Glide.with(context).load(disabledIcon).into( currentHolder.ivLabel);
        }

        // Glide reloads the dashed divider image on every bind, because a recycled row may show a
        // different coupon.
        Glide.with(context).load(dashedIcon).into(currentHolder.ivDashed);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills these fields through the generated
     * MyDisCouponAdapter$ListViewHolder_ViewBinding, so every id must exist in
     * item_my_dis_coupon_zjt.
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
        @BindView(R.id.iv_label)
        ImageView ivLabel;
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

        public ListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
