/*
 * Shows one saved address as a list row and opens the editor for it. The constructor inflates the
 * row, resolves the icon names from the JSON it is given and sets fixed colours and font sizes.
 * Each bind then fills the text and colours for one AddressBean. Tapping the right-hand area
 * starts AddressEditActivity for a result on the hosting activity, passing the bound address as a
 * JSON string.
 */
package cn.net.eldatia.zjt.units.user_address.viewholder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.AddressBean;
import cn.net.eldatia.zjt.pdu.utils.BaseUnitActivity;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_address.page.AddressEditActivity;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class AddressViewHolder extends BaseViewHolder implements View.OnClickListener {

    private final LinearLayout item_layout;//地址父布局
    private final FrameLayout fl_right;//右布局
    private final ImageView iv_icon;//地址修改图标
    private final TextView tv_title;
    private final TextView tv_subtitle;

    private final BaseUnitActivity activity;
    private String iconLeft;
    private String iconRight;
    private String editData;
    private AddressBean addressBean;

    /**
     * Expects the parent's context to be a BaseUnitActivity, because the cast below fails
     * otherwise. editData is kept only to be forwarded unchanged to the editor on click.
     */
    public AddressViewHolder(ViewGroup parent, String iconJson, String editData) {
        super(parent, R.layout.item_address_zjt);
        this.activity = (BaseUnitActivity) getContext();
        this.editData = editData;

        item_layout = (LinearLayout) $(R.id.item_address);
        fl_right = (FrameLayout) $(R.id.fl_right);
        iv_icon = (ImageView) $(R.id.iv_alter);
        tv_title = (TextView) $(R.id.tv_title);
        tv_subtitle = (TextView) $(R.id.tv_subtitle);

        // iconJson is a JSON object whose icon_right names the edit icon. It is resolved once here,
        // not on every bind.
        JSONObject data = JsonUtil.parseJsonObject(iconJson);
        iconLeft = data.getString("icon_left");
        iconLeft = SkbApp.style.iconStr(iconLeft);
        iconRight = data.getString("icon_right");
        iconRight = SkbApp.style.iconStr(iconRight);

        item_layout.setBackgroundColor(Style.white1);
        tv_title.setTextColor(Style.gray1);
        tv_title.setTextSize(SkbApp.style.fontsize(28, false));
        tv_subtitle.setTextColor(Style.gray2);
        tv_subtitle.setTextSize(SkbApp.style.fontsize(24, false));

        fl_right.setOnClickListener(this);
    }

    @Override
    public void setData(Object o) {
        // The adapter hands over a plain Object, so any item that is not an AddressBean fails this
        // cast.
        bind((AddressBean) o);
    }

    public void bind(AddressBean bean) {
        super.setData(bean);
        this.addressBean = bean;

        // Both branches set the colour because rows are recycled, so a row that was once selected
        // would otherwise stay in the theme colour.
        if (addressBean.select) {//选中的地址标题使用主题色
            tv_title.setTextColor(Style.themeA1);
        } else {
            tv_title.setTextColor(Style.gray1);
        }

        CommonUtil.loadBitmapInto(iconRight, Style.gray2, iv_icon);

        tv_title.setText(addressBean.consignee + "  " + addressBean.phone);//收货人姓名 + 收货人电话
        // Commas are stripped from the region text before the street part is added, so "A,B,C"
        // plus "Road 1" shows as "ABCRoad 1".
        tv_subtitle.setText(addressBean.text.replace(",", "") + addressBean.address); //地区 + 详细地址
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), AddressEditActivity.class);
        intent.putExtra("unit", activity.unit);
        intent.putExtra("type", 2);

        intent.putExtra("editData", editData);
        // Sends the bean from the most recent bind, so a tap always edits the address currently
        // shown in this row.
        intent.putExtra("curData", JSON.toJSONString(addressBean));//json的字符串

        // Request code 15 is how the hosting activity recognises the editor's result in
        // onActivityResult.
        activity.startActivityForResult(intent, 15);
    }

}
