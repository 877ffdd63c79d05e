/*
 * Shows one row of the transaction list: a label, an optional subtitle and an amount, whose texts
 * and colors come from a UserTransactionAreaBean. The constructor inflates the row, finds the
 * three text views, gives them one shared font size and reads a coupon array from the data pool.
 * setData casts each item to the bean and passes it to bind, which resets text, visibility, colors
 * and the amount's click listener whenever the holder is reused. Taps on the amount go to the
 * listener given through setCouponListener.
 */
package cn.net.eldatia.zjt.units.user_transaction.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_transaction.model.UserTransactionAreaBean;

import com.alibaba.fastjson.JSONArray;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class UserTransactionViewHolder extends BaseViewHolder {

    private final TextView labelText;

    private final TextView subtitleText;

    private final TextView amountText;
    private JSONArray couponData;
    private OnItemCouponListener couponListener;

    @Override
    public void setData(Object object) {
        // Any item of another type makes this cast throw ClassCastException.
        UserTransactionAreaBean data = (UserTransactionAreaBean) object;
        bind(data);
    }

    public UserTransactionViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_user_transaction_zjt);

        labelText = (TextView) $(R.id.tv_label);
        subtitleText = (TextView) $(R.id.tv_subtitle);
        amountText = (TextView) $(R.id.tv_amount);
        // One size is computed and applied to all three texts, so the row's texts always share a
        // size.
        int size = SkbApp.style.fontsize(28, false);

        labelText.setTextSize(size);
        subtitleText.setTextSize(size);
        amountText.setTextSize(size);
        // Read once per holder when it is created, not on each bind.
        couponData = Pdu.dataPool.getJsonArray("p.user.coupon");
    }

    public void bind(UserTransactionAreaBean bean) {
        labelText.setText(bean.label);

        // A fresh listener is set on every bind; it always passes an empty name, whatever the row
        // shows.
        amountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                couponListener.onCouponClicked("");
            }
        });

        if (bean.subtitle != null) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(bean.subtitle);
        } else {
            // INVISIBLE keeps the subtitle's space, so rows with and without one keep the same
            // layout.
            subtitleText.setVisibility(View.INVISIBLE);
        }

        if (bean.color != null) {
            String colorStr = Pdu.dataPool.resolveColor(bean.color);
            // The color name is resolved through the data pool first; Color.parseColor throws if
            // the result is not a color string it accepts.
            int color = Color.parseColor(colorStr);
            amountText.setTextColor(color);

            // The label is red only when the amount's resolved color equals Style.red1; any other
            // color leaves the label gray.
            if (Style.red1 == color) {
                labelText.setTextColor(Style.red1);
            } else {
                labelText.setTextColor(Style.gray1);

            }
        } else {
            amountText.setTextColor(Style.black1);
            labelText.setTextColor(Style.gray1);
        }

        // For coupon rows a non-empty couponMoney wins; with couponMoney "" the text is text2 if
        // canCoupon, else text1 in black, which overrides the color set above.
        if (bean.type.equals("coupon")) {

            if (bean.couponMoney.equals("")) {
                if (bean.canCoupon) {
                    amountText.setText(bean.text2);
                } else {
                    amountText.setText(bean.text1);
                    amountText.setTextColor(Style.black1);
                }
            } else {
                amountText.setText(bean.couponMoney);
            }

        } else {
            amountText.setText(bean.amount);
            // Non-coupon rows always show the amount in black, replacing any bean color, while the
            // label keeps the color chosen above.
            amountText.setTextColor(Style.black1);
        }

    }


    public void setCouponListener(OnItemCouponListener couponListener) {
        this.couponListener = couponListener;
    }

    /**
     * Callback for taps on a row's amount text.
     */
    public interface OnItemCouponListener {
        void onCouponClicked(String name);
    }

}
