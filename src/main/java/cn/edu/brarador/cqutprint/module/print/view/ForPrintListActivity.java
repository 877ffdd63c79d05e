/*
 * An Android screen that shows the files waiting to be printed and lets the user tick files,
 * choose a school, a coupon and a pay method, then place the order. initView builds a presenter
 * around the API service. The presenter keeps the file list and coupons and reports back through
 * this view's interface methods, most of all onCountMoneySuccess, which recomputes the totals.
 * State is shared through fields and view tags. The tag on paymethod_status holds the pay method,
 * where null means yuzi. The tag on tvRealPayPoints holds the real price in yuzi units, and the
 * tag on all_check holds the select-all state. Child screens report back through onActivityResult,
 * keyed by the request codes. A school change arrives as a SelectSchoolEvent on the event bus.
 */
package cn.edu.brarador.cqutprint.module.print.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.MainThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.api.domain.NewPrintPriceBean;
import cn.edu.brarador.cqutprint.api.domain.PrintorSupportBean;
import cn.edu.brarador.cqutprint.api.domain.config.SystemConfig;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreTimeData;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo;
import cn.edu.brarador.cqutprint.base.BaseActivity;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity;
import cn.edu.brarador.cqutprint.module.preview.view.PreviewImageFragment;
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract;
import cn.edu.brarador.cqutprint.module.print.presenter.ForPrintListPresenter;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.MicroPrintListActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectSchoolActivity;
import cn.edu.brarador.cqutprint.uilib.MyViewHelper;
import cn.edu.brarador.cqutprint.uilib.dialog.ActionSheetDialog;
import cn.edu.brarador.cqutprint.utils.dpUtils;

import com.jakewharton.rxbinding.view.RxView;
import com.mcxiaoke.bus.annotation.BusEvent;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.pizidea.imagepicker.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ForPrintListActivity extends BaseActivity implements ForPrintListConstract.IForPrintListView {
    /**
     * Request codes for startActivityForResult. onActivityResult tells the results of the print
     * setting, pay type, pay success and coupon screens apart by these values.
     */
    private static final int request_code_setting = 3333;
    private static final int request_code_switch_pay_type = 456;
    private static final int request_code_switch_pay_success = 678;
    private static final int request_coupons = 5555;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_school)
    TextView tvSchool;
    @BindView(R.id.iv_drop_down)
    ImageView ivDropDown;
    @BindView(R.id.tv_complete)
    TextView tv_complete;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.btn_pay)
    Button btnPay;
    @BindView(R.id.paymethod_status)
    TextView paymethod_status;
    @BindView(R.id.rl1)
    RelativeLayout rl1;
    TextView tvShouldpay;
    TextView tvFileCount;
    TextView tvPromotionMoney;
    TextView tvPromotionName;
    TextView all_check;
    TextView tvCouponCount;
    RelativeLayout rlPromotion;
    @BindView(R.id.tv_real_pay)
    TextView tvRealPay;

    @BindView(R.id.tv_real_pay_points)
    TextView tvRealPayPoints;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    RelativeLayout rlCoupons;
    /**
     * Read from the stored system config in initView and replaced when a valid SelectSchoolEvent
     * arrives. It is sent with every money count and with the order screens.
     */
    private int school_id;
    private int promotion_id;
    /**
     * The code_id of the coupon the user picked, where 0 means no coupon. The coupon screen's
     * result sets it, setCoupons(List) resets it to 0, and the coupon row uses it to mark the
     * current choice as selected.
     */
    private int promotion_ids;
    private String school_name;
    ForPrintListConstract.IForPrintListPresenter printListPresenter;
    PopupWindow popupWindow;

    @Override
    protected int getLayoutResouceId() {
        return R.layout.activity_print_list;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The presenter must exist before the calls below. The school has to be read from config
        // before getActivityDetailBySchoolID, which is given that id.
        printListPresenter = new ForPrintListPresenter(this, this, retrofit.create(ApiService.class));
        school_id = apiContentManager.getSystemCofig().getPrintSchoolID();
        school_name = apiContentManager.getSystemCofig().getPrintSchoolname();
        printListPresenter.getToPrintList();
        printListPresenter.getActivityDetailBySchoolID(school_id);
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag records edit mode. A null tag, as on the first tap, counts as not
                // editing, so the first tap turns deletion on and changes the label to the "done"
                // text.
                if (tv_complete.getTag() != null && (boolean) tv_complete.getTag()) {
                    tv_complete.setTag(false);
                    tv_complete.setText("编辑");
                    printListPresenter.enableDelete(false);
                } else {
                    tv_complete.setText("完成");
                    tv_complete.setTag(true);
                    printListPresenter.enableDelete(true);
                }
            }
        });
        ivDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForPrintListActivity.this, SelectSchoolActivity.class));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(printListPresenter.initAdapter(apiContentManager, this, R.layout.list_item_print_list));

        tvSchool.setText(school_name);
        // throttleFirst passes the first tap and drops any others for the next 5 seconds, so a
        // quick double tap cannot send two addOrder calls.
        RxView.clicks(btnPay).throttleFirst(5, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showProgressDialog();
                // The order is placed only if at least one file is checked. With an empty list or
                // nothing ticked, the dialog is closed again and a toast asks the user to select
                // files.
                Boolean needOrder = false;
                for (int i = 0; i < printListPresenter.getModelListData().size(); i++) {
                    if (printListPresenter.getModelListData().get(i).getChecked()) {
                        needOrder = true;

                    }

                }
                if (needOrder) {
                    // The pay type comes from the tag that the pay sheet writes: 1 for Alipay, 2
                    // for WeChat. A null tag means yuzi and is sent as 3. The progress dialog
                    // shown above is closed later by the goto callbacks or by showError.
                    printListPresenter.addOrder(paymethod_status.getTag() == null ? 3 : Integer.valueOf(paymethod_status.getTag().toString()));
                    MobclickAgent.onEvent(mContext, getResources().getString(R.string.to_print_list_page_pay_and_share));
                } else {
                    closeProgressDialog();
                    showLongToast(getResources().getString(R.string.please_select));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
        tvSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForPrintListActivity.this, SelectSchoolActivity.class));
            }
        });
        // A new action sheet is built on each tap. The first action picks Alipay, the second picks
        // WeChat, and the third puts the method back to yuzi.
        RxView.clicks(paymethod_status).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                ActionSheetDialog actionSheetDialog = ActionSheetDialog.newInstance();
                actionSheetDialog.setCancelText(getResources().getString(R.string.yuzi_pay));
                actionSheetDialog.setFirstText(getResources().getString(R.string.alipay_text));
                actionSheetDialog.setSecondText(getResources().getString(R.string.wechat_pay));
                actionSheetDialog.setActionFirstOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The yuzi amount in this tag is written by onCountMoneySuccess. Until a
                        // money count has finished there is no amount, and, like a zero amount,
                        // that keeps the method on yuzi.
                        if (tvRealPayPoints.getTag() == null || Integer.valueOf(tvRealPayPoints.getTag().toString()) == 0) {
                            showLongToast(getResources().getString(R.string.zero_only_yuzi));
                        } else {
                            // The bounds must be set before setCompoundDrawables, because that
                            // call draws each drawable at its bounds. Here the left icon is 30dp
                            // square and the arrow is 10 by 15dp.
                            paymethod_status.setTag(1);
                            paymethod_status.setText(getResources().getString(R.string.alipay_text));
                            Drawable icon_left = getResources().getDrawable(R.mipmap.ic_alipay);
                            Drawable icon_right = getResources().getDrawable(R.mipmap.ic_btn_right);
                            icon_left.setBounds(0, 0, Util.dp2px(getContext(), 30), Util.dp2px(getContext(), 30));
                            icon_right.setBounds(0, 0, Util.dp2px(getContext(), 10), Util.dp2px(getContext(), 15));
                            paymethod_status.setCompoundDrawables(icon_left, null, icon_right, null);
                        }
                    }
                });
                actionSheetDialog.setActionSecondOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tvRealPayPoints.getTag() == null || Integer.valueOf(tvRealPayPoints.getTag().toString()) == 0) {
                            showLongToast(getResources().getString(R.string.zero_only_yuzi));
                        } else {
                            paymethod_status.setTag(2);
                            paymethod_status.setText(getResources().getString(R.string.wechat_pay));
                            Drawable icon_left = getResources().getDrawable(R.mipmap.ic_wx_pay);
                            Drawable icon_right = getResources().getDrawable(R.mipmap.ic_btn_right);
                            icon_left.setBounds(0, 0, Util.dp2px(getContext(), 30), Util.dp2px(getContext(), 30));
                            icon_right.setBounds(0, 0, Util.dp2px(getContext(), 10), Util.dp2px(getContext(), 15));
                            paymethod_status.setCompoundDrawables(icon_left, null, icon_right, null);
                        }
                    }
                });
                actionSheetDialog.setActionRhirdOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null tag is what the pay button and the price display read as yuzi.
                        paymethod_status.setTag(null);
                        paymethod_status.setText(getResources().getString(R.string.yuzi_pay));
                        Drawable icon_left = getResources().getDrawable(R.mipmap.ic_pay_coin);
                        Drawable icon_right = getResources().getDrawable(R.mipmap.ic_btn_right);
                        icon_left.setBounds(0, 0, Util.dp2px(getContext(), 30), Util.dp2px(getContext(), 30));
                        icon_right.setBounds(0, 0, Util.dp2px(getContext(), 10), Util.dp2px(getContext(), 15));
                        paymethod_status.setCompoundDrawables(icon_left, null, icon_right, null);

                    }
                });
                actionSheetDialog.show(getSupportFragmentManager(), "paymethod");

            }
        });
        createListFooter();
    }

    /**
     * Events with an empty name or an id of 0 or less are ignored. Otherwise the school is stored
     * back into the system config, so the next initView starts with it. Then the activity details
     * are reloaded and the money is counted again for the new school.
     */
    @BusReceiver
    public void onSelectSchoolEvent(SelectSchoolEvent event) {
        String school_name = event.getSchool_name();
        int school_id = event.getSchool_id();
        if (!TextUtils.isEmpty(school_name) && school_id > 0) {
            tvSchool.setText(school_name);
            this.school_id = school_id;
            this.school_name = school_name;
            SystemConfig systemConfig = apiContentManager.getSystemCofig();
            systemConfig.setPrintSchoolname(school_name);
            systemConfig.setPrintSchoolID(school_id);
            apiContentManager.updateSystemConfig(systemConfig);
            printListPresenter.getActivityDetailBySchoolID(school_id);
            printListPresenter.countMoney(school_id, promotion_id);

        }
    }

    @Override
    public void showQuestionWarn(View v) {
        // The popup is focusable and closes on an outside touch. A tap on its own content also
        // closes it. It drops down from the anchor, moved 155dp to the left and 20px up.
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_share_file, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.Animation_Popup);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(v, -dpUtils.dip2px(this, 155), -20);
    }

    @Override
    public void isDataEmpty(boolean flag) {
        // With no files, the list and the rl1 area are hidden, an empty placeholder is shown and
        // every total is reset to zero. The real-pay text shows 0 in yuzi units when the method
        // tag is null, and ¥0 otherwise. The tvRealPayPoints tag is left unchanged.
        if (flag) {
            recyclerView.setVisibility(View.GONE);
            rl1.setVisibility(View.GONE);
            tvEmpty.setText("暂时还没有文件");
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_no_library);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvEmpty.setCompoundDrawables(null, drawable, null, null);
            tvRealPayPoints.setText("");
            if (paymethod_status.getTag() == null) {
                tvRealPay.setText("0" + getResources().getString(R.string.yuzi));
            } else {
                tvRealPay.setText("¥" + CommonUtil.moneyFormat(0));
            }
            tvFileCount.setText("（共0个文件）");
            tvShouldpay.setText("¥" + CommonUtil.moneyFormat(0));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            rl1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void createListFooter() {
        tvShouldpay = (TextView) findViewById(R.id.tv_money);
        tvFileCount = (TextView) findViewById(R.id.tv_file_count);
        tvCouponCount = (TextView) findViewById(R.id.tv_coupon_count);
        tvPromotionName = (TextView) findViewById(R.id.tv_promotion_name);
        tvPromotionMoney = (TextView) findViewById(R.id.tv_promotion_money);
        rlPromotion = (RelativeLayout) findViewById(R.id.rl_promotion);
        rlCoupons = (RelativeLayout) findViewById(R.id.rl_coupon);
        all_check = (TextView) findViewById(R.id.all_check);
        // Tapping toggles the tag between true and null. Every file's checked flag is then set to
        // match, delete mode is turned off, and countMoney is called so that onCountMoneySuccess
        // redraws the totals and the pay button.
        RxView.clicks(all_check).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Drawable temp;
                Drawable check = getResources().getDrawable(R.mipmap.ic_unchecked);
                if (all_check.getTag() == null) {
                    all_check.setTag(true);
                    temp = getResources().getDrawable(R.mipmap.ic_checked);
                } else {
                    all_check.setTag(null);
                    temp = getResources().getDrawable(R.mipmap.ic_unchecked);
                    all_check.setCompoundDrawables(getResources().getDrawable(R.mipmap.ic_unchecked), null, null, null);
                }
                temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
                all_check.setCompoundDrawables(temp, null, null, null);
                for (int i = 0; i < printListPresenter.getModelListData().size(); i++) {
                    printListPresenter.getModelListData().get(i).setChecked(all_check.getTag() != null);
                }
                printListPresenter.enableDelete(false);
                printListPresenter.countMoney(school_id, promotion_id);
            }
        });
        // The coupon screen opens only when the presenter holds at least one coupon. Before it
        // opens, the coupon whose code_id equals promotion_ids is marked selected so the list
        // shows the current choice. The picked code_id comes back under request_coupons.
        rlCoupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printListPresenter.getCoupons().size() != 0) {
                    Intent intent = new Intent(ForPrintListActivity.this, CouponActivity.class);
                    for (int i = 0; i < printListPresenter.getCoupons().size(); i++) {
                        if (printListPresenter.getCoupons().get(i).getCode_id() == promotion_ids) {
                            printListPresenter.getCoupons().get(i).setSelected(true);
                        }
                    }
                    intent.putParcelableArrayListExtra("coupon", (ArrayList<? extends Parcelable>) printListPresenter.getCoupons());
                    startActivityForResult(intent, request_coupons);
                }

            }
        });
        // Each tap that passes the 2-second throttle asks for the school's price list and disables
        // the label. It is enabled again by the price sheet's confirm button, by showError, or by
        // an error in this stream.
        RxView.clicks(tvShouldpay).throttleFirst(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                tvShouldpay.setEnabled(true);
            }

            @Override
            public void onNext(Void aVoid) {
                printListPresenter.getPrintPriceList(school_id);
                tvShouldpay.setEnabled(false);
            }
        });
        // The footer views are found in the activity layout rather than created here.
    }

    @Override
    public View createListHeader() {
        // Returning null means the list gets no header.
        return null;
    }

    @Override
    public int getSchoolid() {
        return school_id;
    }

    @Override
    public void previewImage(String url) {
        // Any preview dialog already shown under the same tag is removed in the same transaction,
        // so only one is on screen. Adding the transaction to the back stack lets the back key
        // close it.
        PreviewImageFragment previewImageFragment = new PreviewImageFragment();
        Bundle data = new Bundle();
        data.putString("url", url);
        previewImageFragment.setArguments(data);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("PreviewImageDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        previewImageFragment.show(ft, "PreviewImageDialog");

    }

    @Override
    public void previewFile(Article article) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("Article", (Parcelable) article);
        // The extra tells the preview screen that it was opened from this list.
        intent.putExtra("toPrintList", "toPrintList");
        startActivity(intent);
    }

    /**
     * Builds a price table in a GridLayout and slides it up from the bottom. Each price bean
     * becomes one row, starting at row 2, with the service name in column 0 and four price cells
     * in columns 1 to 4. For a service whose name contains "照片", only column 3 shows a price, the
     * first in its list, and the other cells show "/". Any other service needs at least four price
     * entries, one for each of columns 1 to 4. With weight 1f, the cells share the space evenly.
     * For example, the bean at index 0 fills row 2.
     */
    public void showPrintPriceList(ArrayList<NewPrintPriceBean> printPriceBeans) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_price_list, null);
        //在控制器上初始化一个网格布局  然后拿到Grid的id 把动态生成的View给它增加进去
        GridLayout layout = (GridLayout) view.findViewById(R.id.pricelistContainer);
        for (int m = 0; m < printPriceBeans.size(); m++) {
            NewPrintPriceBean item = printPriceBeans.get(m);
            TextView example_cell = new TextView(this);
            example_cell.setText(item.getService_name());
            //通过Code对控件属性做一些设置
            example_cell.setBackground(getResources().getDrawable(R.drawable.shape_table));
            example_cell.setTextColor(getResources().getColor(R.color.light_black_6));
            example_cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            example_cell.setGravity(Gravity.CENTER);

            GridLayout.Spec rowSpec = GridLayout.spec(m + 2, 1f);
            GridLayout.Spec columnSpec = GridLayout.spec(0, 1f);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);

            layout.addView(example_cell, params);

            for (int i = 0; i < 4; i++) {
                TextView example_cell1 = new TextView(this);
                //通过Code对控件属性做一些设置
                example_cell1.setBackground(getResources().getDrawable(R.drawable.shape_table));
                example_cell1.setTextColor(getResources().getColor(R.color.light_black_6));
                example_cell1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                example_cell1.setGravity(Gravity.CENTER);

                GridLayout.Spec columnSpec1 = GridLayout.spec(i + 1, 1f);
                GridLayout.LayoutParams params1 = new GridLayout.LayoutParams(rowSpec, columnSpec1);
                if (item.getService_name().contains("照片")) {
                    example_cell1.setText(i == 2 ? "" + item.getPrice_info_list().get(0).getPrice() : "/");
                } else {
                    example_cell1.setText("" + item.getPrice_info_list().get(i).getPrice());
                }

                layout.addView(example_cell1, params1);

            }
        }
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvShouldpay.setEnabled(true);
                // Closing the sheet also enables the price-list trigger again, since it was
                // disabled when the request was made.
                MyViewHelper.dismissViewFromBottom((ViewGroup) MyViewHelper.findContentView(ForPrintListActivity.this), view);
            }
        });
        MyViewHelper.showViewFromBottom((ViewGroup) MyViewHelper.findContentView(this), view);
        // Returning true consumes every touch on the sheet, so touches do not reach the list
        // behind it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public int getPromotion_id() {
        return promotion_id;
    }

    @Override
    public String getPromotion_ids() {
        // Sent as text, so "0" means no coupon is chosen.
        return "" + promotion_ids;
    }

    @Override
    public void setCoupons(float money, List<Coupon> coupons1) {
        // When a coupon is chosen, only the discount is shown as -¥money. Otherwise, only coupons
        // with can_use equal to 1 are counted. For example, three coupons of which two have
        // can_use 1 show "2项优惠券可用". An empty list hides the row, but a list with no usable coupon
        // still shows the row with a count of 0.
        if (promotion_ids != 0) {
            tvCouponCount.setText("-¥" + CommonUtil.moneyFormat(money));
            MobclickAgent.onEvent(mContext, getResources().getString(R.string.pay_select_coupon));

        } else {
            if (coupons1.size() <= 0) {
                tvCouponCount.setText("无优惠券可用");
                rlCoupons.setVisibility(View.GONE);
            } else {
                List<Coupon> temp = new ArrayList<>();
                for (Coupon coupon : coupons1) {
                    if (coupon.getCan_use() == 1) {
                        temp.add(coupon);

                    }
                }
                tvCouponCount.setText(temp.size() + "项优惠券可用");
                rlCoupons.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setCoupons(List<Coupon> coupons1) {
        // Skips all work while the footer has not been looked up yet. Otherwise it clears the
        // chosen coupon before counting the usable ones.
        if (tvCouponCount != null) {
            promotion_ids = 0;
            if (coupons1.size() <= 0) {
                tvCouponCount.setText("无优惠券可用");
                rlCoupons.setVisibility(View.GONE);
            } else {
                List<Coupon> temp = new ArrayList<>();
                for (Coupon coupon : coupons1) {
                    if (coupon.getCan_use() == 1) {
                        temp.add(coupon);

                    }
                }
                tvCouponCount.setText(temp.size() + "项优惠券可用");
                rlCoupons.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void gotoPrintSettingActivity(Article article) {
        // The article is marked checked before the whole list is sent. The edited article comes
        // back under request_code_setting and goes to updateFile.
        article.setChecked(true);
        Intent intent = new Intent(this, PrintSettingActivity.class);
        intent.putParcelableArrayListExtra("filelist", printListPresenter.getModelListData());
        intent.putExtra("Article", (Parcelable) article);
        intent.putExtra("school_id", school_id);

        startActivityForResult(intent, request_code_setting);
        MobclickAgent.onEvent(mContext, getResources().getString(R.string.to_print_list_print_settings_click));

    }

    @Override
    public void gotoSwitchPayTypeActivity(String pre_queue_detail_ids, String points, String should_pay, String fileIDs, long orderid) {
        // Closes the progress dialog that the pay button opened.
        closeProgressDialog();
        Intent intent = new Intent(this, SwitchPayTypeActivity.class);
        intent.putExtra("pre_queue_detail_ids", pre_queue_detail_ids);
        intent.putExtra("remainPoints", points);
        intent.putExtra("shouldPayPonits", should_pay);
        intent.putExtra("order_id", orderid);
        intent.putExtra("shareFileID", fileIDs);
        startActivityForResult(intent, request_code_switch_pay_type);
    }

    @Override
    public void gotoPaySuccessActivity(String code, String total_shouldpay, String shareFileid) {
        closeProgressDialog();
        // When this screen was started with a machine_name extra, the micro print list for that
        // machine is fetched instead of opening the pay success screen. setMicroToPrintList then
        // closes the dialog and moves on. On API 21 and above, this screen finishes in both cases.
        if (getIntent().getStringExtra("machine_name") != null) {
            printListPresenter.getMicroToPrintList(getIntent().getStringExtra("machine_name"));
            showProgressDialog();
        } else {
            Intent intent = new Intent(this, PaySuccessActivity.class);
            intent.putExtra("total_shouldpay", total_shouldpay);
            intent.putExtra("code", code);
            intent.putExtra("shareIDs", shareFileid);
            intent.putExtra("school_id", school_id);
            intent.putExtra("order_id", (int) printListPresenter.getOrderid());
            startActivityForResult(intent, request_code_switch_pay_success);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check stands apart, so a print setting result is handled whatever happens below. In
        // the chain that follows, a coupon result sets promotion_ids, using 0 when no code_id is
        // returned, and recounts. A pay type result reloads the list and opens the pay success
        // screen. A pay success result closes this screen.
        if (requestCode == request_code_setting && resultCode == RESULT_OK) {
            Article article = data.getParcelableExtra("Article");
            printListPresenter.updateFile(article);
        }
        if (requestCode == request_coupons && resultCode == RESULT_OK) {
            promotion_ids = data.getIntExtra("code_id", 0);
            printListPresenter.countMoney(school_id, promotion_id);
        } else if (requestCode == request_code_switch_pay_type && resultCode == RESULT_OK) {
            printListPresenter.getToPrintList();
            Intent intent = new Intent(this, PaySuccessActivity.class);
            intent.putExtra("school_id", school_id);
            intent.putExtra("order_id", (int) printListPresenter.getOrderid());
            startActivityForResult(intent, request_code_switch_pay_success);
        } else if (requestCode == request_code_switch_pay_success && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCountMoneySuccess(float moneyShouldPay, float moneyRealPay, int fileCount, int totalPages) {
        // The real price in yuzi is the money value times 100. It goes through Float.toString and
        // BigDecimal so the float's binary error does not show: 0.3f becomes "0.3" and then 30.
        // toBigInteger drops any fraction left over. The pay sheet reads this tag.
        tvRealPayPoints.setTag(new BigDecimal(Float.toString(moneyRealPay)).multiply(new BigDecimal("100")).toBigInteger());
        // With nothing to pay, the method is forced back to yuzi. This matches the pay sheet,
        // which refuses Alipay and WeChat when the amount is zero.
        if (Integer.valueOf(tvRealPayPoints.getTag().toString()) == 0) {
            paymethod_status.setTag(null);
            paymethod_status.setText(getResources().getString(R.string.yuzi_pay));
            Drawable icon_left = getResources().getDrawable(R.mipmap.ic_pay_coin);
            Drawable icon_right = getResources().getDrawable(R.mipmap.ic_btn_right);
            icon_left.setBounds(0, 0, Util.dp2px(getContext(), 30), Util.dp2px(getContext(), 30));
            icon_right.setBounds(0, 0, Util.dp2px(getContext(), 10), Util.dp2px(getContext(), 15));
            paymethod_status.setCompoundDrawables(icon_left, null, icon_right, null);
        }
        tvRealPayPoints.setText(" (" + new BigDecimal(Float.toString(moneyRealPay)).multiply(new BigDecimal("100")).toBigInteger() + "鱼籽)");
        // The real price is shown in yuzi units when the method tag is null, and as ¥ money
        // otherwise.
        if (paymethod_status.getTag() == null) {
            tvRealPay.setText(new BigDecimal(Float.toString(moneyRealPay)).multiply(new BigDecimal("100")).toBigInteger() + getResources().getString(R.string.yuzi));
        } else {
            tvRealPay.setText("¥" + CommonUtil.moneyFormat(moneyRealPay));
        }
        tvFileCount.setText("（共" + fileCount + "个文件）");
        tvShouldpay.setText("¥" + CommonUtil.moneyFormat(moneyShouldPay));
        Drawable temp;
        Drawable check = getResources().getDrawable(R.mipmap.ic_unchecked);
        // All files count as checked when the counted file total equals the list size. The pay
        // button is disabled only when no file is counted. An empty list with a count of 0 takes
        // the first branch.
        if (fileCount == printListPresenter.getModelListData().size()) {
            all_check.setTag(true);
            temp = getResources().getDrawable(R.mipmap.ic_checked);
            btnPay.setEnabled(true);
        } else {
            all_check.setTag(null);
            temp = getResources().getDrawable(R.mipmap.ic_unchecked);
            all_check.setCompoundDrawables(getResources().getDrawable(R.mipmap.ic_unchecked), null, null, null);
            if (fileCount == 0) {
                btnPay.setEnabled(false);
            } else {
                btnPay.setEnabled(true);
            }
        }
        temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
        all_check.setCompoundDrawables(temp, null, null, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press asks the presenter to update the to-print list before the normal back
        // handling runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            printListPresenter.updateForPrintList();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void gotoPrintTipsActivity(List<Article> list, List<PrintorSupportBean.MachineListBean> machineListBeenlist) {
        // Passes the chosen files, school, promotion and coupon ids, and the list of supported
        // machines to the print tips screen.
        Intent intent = new Intent(this, PrintPayTipsActivity.class);
        intent.putExtra("ActicleList", (Serializable) list);
        intent.putExtra("school_id", school_id);
        intent.putExtra("promotion_id", promotion_id);
        intent.putExtra("promotion_ids", promotion_ids);
        intent.putParcelableArrayListExtra("printorSupportBean", (ArrayList<? extends Parcelable>) machineListBeenlist);
        startActivity(intent);
    }

    @Override
    public void setMicroToPrintList(MicroPrintListInfo microPrintListInfo) {
        closeProgressDialog();
        Intent intent = new Intent(this, MicroPrintListActivity.class);
        intent.putExtra("printList", microPrintListInfo);
        intent.putExtra("machine_name", getIntent().getStringExtra("machine_name"));
        startActivity(intent);
    }

    //接受选择学校的事件
    @BusEvent
    public static class SelectSchoolEvent {
        /**
         * The sender fills both fields. A blank name or an id of 0 or less makes
         * onSelectSchoolEvent ignore the event.
         */
        private String school_name;
        private int school_id;

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public int getSchool_id() {
            return school_id;
        }

        public void setSchool_id(int school_id) {
            this.school_id = school_id;
        }
    }

    @Override
    public FragmentManager getFragmentManagerOne() {
        // Gives users of the view interface this activity's support fragment manager.
        return getSupportFragmentManager();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showLoading(String des) {
        showProgressDialog(des, true);
    }

    /**
     * The pay method is picked in this screen's own sheet, so the school's menu changes nothing here.
     */
    @Override
    public void menuPermission() {

    }

    /**
     * This screen books no appointment, so orders carry no time.
     */
    @Override
    public PreTimeData getPreTimeData() {
        return null;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    @MainThread
    public void showError(String errormessage) {
        // Closes any open progress dialog and enables the price-list trigger again, since an error
        // may have ended its request. The null check covers the time before the footer is looked
        // up.
        closeProgressDialog();
        if (tvShouldpay != null) {
            tvShouldpay.setEnabled(true);
        }
        showShortToast(errormessage);
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showNetError() {

    }

    @Override
    public void onSuccess() {

    }

}
