/*
 * Shows the coupons a user can pick from, one row per entry of a JSON array. The constructor
 * resolves the icon addresses from the coupon configuration and fetches the coupon type table.
 * onBindViewHolder fills each row from the coupon at that position, its type entry, and the
 * selection state at the same index of a parallel SelectCouponBean list. updateData swaps both
 * lists together, and row taps go to the listener set through setOnItemClickListener.
 */
package cn.net.eldatia.zjt.units.user_transaction.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.coupon_my.adapter.MyCouponAdapter;
import cn.net.eldatia.zjt.units.user_transaction.model.SelectCouponBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.EasyShapeUtils;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.TimeUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MyCouponAdapter.OnItemClickListener itemClickListener;
    private JSONArray data;
    private String datePattern = "yyyy/MM/dd";
    private Context context;
    /**
     * Holds only the most recently bound holder, because onBindViewHolder overwrites it on every
     * call.
     */
    private ListViewHolder holder;

    private String iconSelectedUrl;
    private String iconNoSelectedUrl;

    private String iconUnselectedUrl;

    /**
     * Runs parallel to data: entry i holds the selection state of coupon i, so this list needs at
     * least as many entries as data has.
     */
    List<SelectCouponBean> selectCoupons;
    private LayoutInflater inflater;
    private String iconUrl;
    private JSONObject couponTypes;
    JSONObject couponConfig;

    public SelectCouponAdapter(Context context, JSONArray data, List<SelectCouponBean> selectCoupons, JSONObject couponConfig) {
        this.context = context;
        this.data = data;
        this.couponConfig = couponConfig;
        // Type table keyed by each coupon's type value; each row looks up its colour, type name
        // and value unit here.
        couponTypes = Pdu.dataPool.getJsonObject("c.coupontype");
        iconUrl = JsonUtil.getStringByPath(couponConfig, "icon");
        iconUrl = SkbApp.style.iconStr(iconUrl);
        iconSelectedUrl = JsonUtil.getStringByPath(couponConfig, "icon_selected");
        iconSelectedUrl = SkbApp.style.iconStr(iconSelectedUrl);
        iconNoSelectedUrl = JsonUtil.getStringByPath(couponConfig, "icon_noselected");
        iconNoSelectedUrl = SkbApp.style.iconStr(iconNoSelectedUrl);
        iconUnselectedUrl = JsonUtil.getStringByPath(couponConfig, "icon_unselected");
        iconUnselectedUrl = SkbApp.style.iconStr(iconUnselectedUrl);
        this.selectCoupons = selectCoupons;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored. Passing parent with attachToRoot
        // false gives the row the parent's layout params and leaves attaching to RecyclerView.
        View itemLayoutView = inflater.inflate(R.layout.item_select_coupon_zjt, parent, false);

        RecyclerView.ViewHolder viewHolder = new ListViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        this.holder = (ListViewHolder) holder;
        JSONObject coupon = data.getJSONObject(position);
        JsonUtil.getStringByPath(coupon, "select");
        String name = JsonUtil.getStringByPath(coupon, "name");
        String intro = JsonUtil.getStringByPath(coupon, "intro");

        String pdFrom = JsonUtil.getStringByPath(coupon, "pd_from");
        String pdTo = JsonUtil.getStringByPath(coupon, "pd_to");
        String type = JsonUtil.getStringByPath(coupon, "type");
        String preq = JsonUtil.getStringByPath(coupon, "preq");
        String value = JsonUtil.getStringByPath(coupon, "value");

        // The coupon's type must be a key of the type table, and its bgcolor1 must be a string
        // that Color.parseColor accepts, such as #RRGGBB. The same colour fills the row background
        // and outlines the type label.
        JSONObject couponType = couponTypes.getJSONObject(type);

        String typeName = couponType.getString("name");
        String bgColor = couponType.getString("bgcolor1");
        String valueUnit = couponType.getString("valueunit");

        EasyShapeUtils.setRoundBackground(this.holder.llView, Color.parseColor(bgColor), DensityUtil.dip2px(context, 2.0F));
        this.holder.tvType.setText(typeName);
        EasyShapeUtils.setRoundStrokeBackground(this.holder.tvType, Color.parseColor(bgColor), DensityUtil.dip2px(context, 9.0F), Style.white1, 2);

        this.holder.tvName.setText(name);
        this.holder.tvDesc.setText(intro);
        // Both timestamps are formatted with the yyyy/MM/dd pattern and joined by a hyphen into
        // one range string.
        String fromTime = TimeUtils.formatTimestamp(pdFrom, datePattern);
        String toTime = TimeUtils.formatTimestamp(pdTo, datePattern);
        this.holder.tvTime.setText(fromTime + "-" + toTime);
        this.holder.tvValue.setText(value);
        this.holder.tvValueunit.setText(valueUnit);
        // A prerequisite of "0" hides the line. Any other value, for example "100", is shown as
        // "满100可用".
        if (preq.equals("0")) {
            this.holder.tvPreq.setVisibility(View.GONE);
        } else {
            this.holder.tvPreq.setText("满" + preq + "可用");
            this.holder.tvPreq.setVisibility(View.VISIBLE);
        }


        Picasso.with(context).load(iconUrl).into(this.holder.ivDashed);


        // The state picks the check icon: "1" draws the selected icon with Style.themeA1, "0"
        // draws the unselected icon with Style.gray2, and any other value, including "2", loads
        // the noselected icon as is.
        if (selectCoupons.get(position).select.equals("1")) {
            CommonUtil.loadBitmapInto(iconSelectedUrl, Style.themeA1, this.holder.ivSelect);
        } else if (selectCoupons.get(position).select.equals("0")) {
            CommonUtil.loadBitmapInto(iconUnselectedUrl, Style.gray2, this.holder.ivSelect);
        } else {
            Picasso.with(context).load(iconNoSelectedUrl).into(this.holder.ivSelect);
        }

        // The position is captured at bind time; notifyDataSetChanged in updateData rebinds the
        // rows and refreshes it. A listener must be set before the first tap.
        this.holder.llLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, position);
            }
        });

        // State "2" also covers the row with the mask, and every other state hides it. This
        // matters because a recycled row may still show the mask from an earlier coupon.
        if(selectCoupons.get(position).select.equals("2")) {
            this.holder.flMask.setVisibility(View.VISIBLE);
        }else {
            this.holder.flMask.setVisibility(View.GONE);
        }



    }

    /**
     * Pass both lists together so that index i still matches in data and selectCoupons; the whole
     * list is then redrawn.
     */
    public void updateData(JSONArray data, List<SelectCouponBean> selectCoupons) {
        this.data = data;
        this.selectCoupons = selectCoupons;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public void setOnItemClickListener(MyCouponAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {

    }

    /**
     * The fields stay non-private so that the generated
     * SelectCouponAdapter$ListViewHolder_ViewBinding can assign them. ButterKnife.bind locates
     * that class from this class's name.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_select)
        ImageView ivSelect;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_type)
        TextView tvType;
        @BindView(R.id.tv_desc)
        TextView tvDesc;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.iv_dashed)
        ImageView ivDashed;
        @BindView(R.id.tv_value)
        TextView tvValue;
        @BindView(R.id.tv_valueunit)
        TextView tvValueunit;
        @BindView(R.id.tv_preq)
        TextView tvPreq;
        @BindView(R.id.ll_view)
        LinearLayout llView;
        @BindView(R.id.ll_linearlayout)
        LinearLayout llLinearlayout;
        @BindView(R.id.fl_mask)
        FrameLayout flMask;

        public ListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
