/*
 * Shows the result of a daily sign-in in a full-screen window with a rounded background.
 * onCreateView reads "isSigned", "points", "signtimes" and "coupons" from the arguments. An
 * already-signed user gets a come-back-tomorrow message and a shorter top area. A fresh sign-in
 * shows the running day count and a RecyclerView of earned coupons, headed by a points row when
 * points were granted. The sure button closes the dialog, and without arguments the layout is
 * shown unchanged.
 */
package cn.edu.brarador.cqutprint.uilib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter;
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.utils.dpUtils;

import java.util.List;

public class SignSuccessDialog extends DialogFragment {

    public SignSuccessDialog() {
    }



    public static SignSuccessDialog newInstance() {
        return new SignSuccessDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.dialog_sign_success, null);

        Button sure = mainView.findViewById(R.id.sure);
        sure.setOnClickListener(v ->
            dismiss()
        );
        ImageView ivFlower = mainView.findViewById(R.id.iv_flower);
        TextView tvSignDay = mainView.findViewById(R.id.tv_sign_day);
        TextView tvSignYuzi = mainView.findViewById(R.id.tv_sign_yuzi);
        FrameLayout flTop = mainView.findViewById( R.id.fl_top);
        TextView tvSignSuccess = mainView.findViewById(R.id.tv_sign_success);
        RecyclerView listCoupons = mainView.findViewById(R.id.listCoupons);
        ConstraintLayout couponsLayout = mainView.findViewById(R.id.coupons_layout);

        Bundle data = getArguments();

        if (data != null) {
            // A missing key reads as false, so the fresh-sign-in branch is taken by default.
            boolean isSigned = data.getBoolean("isSigned");
            if (isSigned) {
                tvSignSuccess.setText("已经签到过啦");
                ivFlower.setVisibility(View.GONE);
                //差签到天数
                tvSignDay.setText("明天再来吧");
                //差签到得到的点数
                if (data.getInt("points") == 0) {
                    // Zero points, including a missing key, hides the points text in both
                    // branches.
                    tvSignYuzi.setVisibility(View.GONE);
                }
                // The top frame gets new params with a fixed 146 dp height, converted through
                // dpUtils.dip2px, and no top margin, replacing whatever the layout defined.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        dpUtils.dip2px(getActivity(), 146));
                lp.topMargin = 0;
                flTop.setLayoutParams(lp);

            } else {
                tvSignYuzi.setText(getResources().getString(R.string.congrauation));
                //签到天数
                tvSignDay.setText("已累计签到" + data.getInt("signtimes") + "天");
                //优币数量
                if (data.getInt("points") == 0)
                    tvSignYuzi.setVisibility(View.GONE);
                List<Coupon> coupons = data.getParcelableArrayList("coupons");
                // The coupon area is hidden only when there are neither points nor coupons; with
                // points but no coupons it still shows, holding just the points header.
                if (data.getInt("points") == 0 && coupons.size() == 0) {
                    couponsLayout.setVisibility(View.GONE);
                } else {
                    // Each row is bound from one Coupon; tv_discount first gets the formatted
                    // money amount, and a type 3 coupon later overwrites it with the discount
                    // rate.
                    BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), coupons, R.layout.pop_coupon_item, (holder, bean, position) -> {
                        Coupon item = (Coupon) bean;
                        //初始化颜色
                        ((TextView) holder.getView(R.id.tv_coupon)).setTextColor(getResources().getColor(R.color.white));
                        //满减
                        holder.setText(R.id.tv_content, item.getDiscount_rules());
                        //优惠券类型名
                        holder.setText(R.id.tv_coupon, item.getCoupon_type_name());
                        //优惠券面额
                        holder.setText(R.id.tv_discount, CommonUtil.moneyFormat(item.getDiscount_money()));
                        //有效期
                        holder.setText(R.id.tv_time, "有效期:" + item.getStart_time() + "至" + item.getEnd_time());
                        //适用
                        holder.setText(R.id.tv_type, "适用打印:" + item.getPrint_service_type_name_str());
                        //app
                        holder.setText(R.id.tv_platform, item.getRegion_limit() + "/" + item.getApp_name_str());
                        // Type 3 shows the rate followed by "折"; every other type keeps the money
                        // amount followed by "元".
                        if (item.getCoupon_type() == 3) {
                            holder.setText(R.id.tv_discount, "" + item.getDiscount_rate());
                            holder.setText(R.id.tv_money_symbol, "折");
                        } else {
                            holder.setText(R.id.tv_money_symbol, "元");
                        }
                    });
                    // The header row is added only for nonzero points, and its setView fills
                    // tv_points from the same argument each time it binds.
                    if (data.getInt("points") != 0) {
                        adapter.setHeaderViewLayout(R.layout.item_coupon_yuzi);
                        adapter.setListener(new BaseRecyclerAdapter.ViewListener() {
                            @Override
                            public void setView(BaseRecyclerViewHolder holder) {
                                holder.setText(R.id.tv_points, data.getInt("points") + "");
                            }

                            @Override
                            public void clickEmptyView() {

                            }
                        });
                    }
                    listCoupons.setLayoutManager(new LinearLayoutManager(getActivity()));
                    listCoupons.setAdapter(adapter);
                    couponsLayout.setVisibility(View.VISIBLE);
                }
            }
        }


        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both sides are MATCH_PARENT, so the window covers the screen and the
        // SignSuccessDialogStyle theme plus the drawable below decide how the content sits.
        Dialog dialog = new Dialog(getActivity(), R.style.SignSuccessDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Replaces the window background with the shape drawable, so the window shows that shape's
        // rounded corners.
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_transprent_top));//设置圆角的背景
        dialog.getWindow().setAttributes(lp);
        dialog.onWindowAttributesChanged(lp);
        return dialog;
    }


}
