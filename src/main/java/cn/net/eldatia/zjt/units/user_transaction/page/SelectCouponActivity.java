/*
 * Lets the user pick coupons for a purchase and then asks the server for the resulting costs.
 * initData reads three intent extras: the products, the page config and the ids chosen earlier.
 * initViews and initListeners read the fields that initData fills, so it must run first.
 * initListeners sorts the user's coupons from the data pool into a multi-choice "money" list and a
 * single-choice "discount" list, and marks each coupon "0", "1" or "2". Its click handlers keep
 * the two lists mutually exclusive. The submit button sends the chosen ids through the "get_money"
 * call and returns the costs with result code 2.
 */
package cn.net.eldatia.zjt.units.user_transaction.page;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import cn.net.eldatia.zjt.units.coupon_my.adapter.MyCouponAdapter;
import cn.net.eldatia.zjt.units.coupon_my.model.MyCouponModel;
import cn.net.eldatia.zjt.units.user_transaction.adapter.SelectCouponAdapter;
import cn.net.eldatia.zjt.units.user_transaction.model.SelectCouponBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;
import cn.net.eldatia.zjt.utils.ScreenUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SelectCouponActivity extends BaseActivity {

    @BindView(R.id.iv_topbar_left)
    ImageView ivTopbarLeft;
    @BindView(R.id.tv_topbar_title)
    TextView tvTopbarTitle;
    @BindView(R.id.tv_label1)
    TextView tvLabel1;
    @BindView(R.id.rv_money)
    RecyclerView rvMoney;
    @BindView(R.id.tv_label2)
    TextView tvLabel2;
    @BindView(R.id.rv_discount)
    RecyclerView rvDiscount;
    @BindView(R.id.activity_select_coupon)
    LinearLayout activitySelectCoupon;
    @BindView(R.id.tv_select)
    TextView tvSelect;
    @BindView(R.id.tv_btn)
    TextView tvBtn;
    @BindView(R.id.ll_money)
    LinearLayout llMoney;
    @BindView(R.id.ll_discount)
    LinearLayout llDiscount;

    /**
     * Raw intent extras, plus the products parsed once because initListeners walks them twice.
     */
    private String productsJson;
    private JSONArray productsArray;
    private String couponPageJson;
    private String selectedCouponsJson;

    /**
     * Each adapter gets both the JSON array and the bean list built from it; clicks only change
     * the beans.
     */
    SelectCouponAdapter moneyAdapter;
    SelectCouponAdapter discountAdapter;
    private List<SelectCouponBean> moneyCoupons;
    private List<SelectCouponBean> discountCoupons;
    /**
     * Text for the selected-count label; every "-" in it is replaced by the current count.
     */
    private String selectedCountTemplate;
    /**
     * The page config's "area_list" object, used for the two section labels and handed to both
     * adapters.
     */
    private JSONObject areaList;

    @Override
    public void initData(Bundle savedInstanceState) {
        productsJson = getIntent().getStringExtra("products");
        productsArray = JsonUtil.parseJsonArray(productsJson);
        couponPageJson = getIntent().getStringExtra("coupon");
        selectedCouponsJson = getIntent().getStringExtra("coupons");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_coupon_zjt;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
        ButterKnife.bind(this, view);

        // One decoration instance is shared by both lists, drawing a 10dp gap in Style.white1
        // across the screen width between rows.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Style.white1);
        divider.setSize(ScreenUtils.getScreenWidth(), DensityUtil.dip2px(this, 10));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(divider);
        rvMoney.addItemDecoration(itemDecoration);

        rvMoney.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off for both lists, so they do not run their own nested-scroll
        // handling inside the page layout.
        rvMoney.setNestedScrollingEnabled(false);

        rvDiscount.addItemDecoration(itemDecoration);
        rvDiscount.setLayoutManager(new LinearLayoutManager(this));
        rvDiscount.setNestedScrollingEnabled(false);


        JSONObject couponPage = JsonUtil.parseJsonObject(couponPageJson);
        String title = JsonUtil.getStringByPath(couponPage, "topbar.title");
        String topbarLeftIcon = JsonUtil.getStringByPath(couponPage, "topbar.btn_left.icon");

        CommonUtil.loadBitmapInto(SkbApp.style.iconStr(topbarLeftIcon), Style.black1, ivTopbarLeft);
        tvTopbarTitle.setText(title);
        tvTopbarTitle.setTextSize(SkbApp.style.fontsize(34, false));
        tvTopbarTitle.setTextColor(Style.black1);

        String btnText = JsonUtil.getStringByPath(couponPage, "area_btn.text2");
        tvBtn.setText(btnText);
        tvBtn.setBackgroundColor(Style.themeA1);
        // Kept for the click handlers, which fill in the selected count each time a coupon is
        // toggled.
        selectedCountTemplate = JsonUtil.getStringByPath(couponPage, "area_btn.text1");

        areaList = couponPage.getJSONObject("area_list");
        tvLabel1.setText(JsonUtil.getStringByPath(areaList, "text1"));
        tvLabel2.setText(JsonUtil.getStringByPath(areaList, "text2"));
    }

    @Override
    public void onConstructUnitData(String data, boolean isServer, String reply) {
    }

    @Override
    public void initListeners() {
        MyCouponModel couponModel = new MyCouponModel(); //根据优惠劵标签，给优惠券分类
        JSONArray selectedCpunsArray = JsonUtil.parseJsonArray(selectedCouponsJson); //用户已选的优惠劵
        // Both arrays are reset to empty before the per-product pass, which adds coupons into
        // them.
        couponModel.setAddArray(new JSONArray());
        couponModel.setNoAddArray(new JSONArray());
        JSONArray couponArray = Pdu.dataPool.getJsonArray("p.user.coupon");
        //购买商品的使用优惠劵的总金额
        double totalAmount = 0.0;
        //所有的优惠劵按标签 能否购买商品 分类
        for (int k = 0; k < productsArray.size(); k++) { //商品  productArray
            // Called once per product with its "no" and "coupon_tag"; the two groups are then read
            // back from the model.
            couponModel.getDataByIsAdd(couponArray, productsArray.getJSONObject(k).getString("no"), productsArray.getJSONObject(k).getJSONArray("coupon_tag"));
        }
        final JSONArray addArray = couponModel.getAddArray(); //加钱的优惠劵
        final JSONArray noAddArray = couponModel.getNoAddArray(); //打折的优惠劵
        LogUtil.logDebug(" allDataArray " + couponArray);

        //当前；商品能够使用 可以用优惠劵的商品的 所有用户的优惠劵  的计算
        //根据优惠劵标签 确定购买商品有哪些，并算用户当前所有还能使用可用搭配商品的优惠劵总钱数 (所有商品中 优惠劵能使用商品 计算总结)
        JSONArray totalArray = couponModel.getTotalArray();
        // totalAmount sums "amount" only over products that productCanUseCoupon accepts. For
        // example, eligible products of 30 and 50 give 80, so a cash coupon with preq 100 becomes
        // unusable and one with preq 50 stays usable.
        for (int k = 0; k < productsArray.size(); k++) { //商品  productArray
            if (couponModel.productCanUseCoupon(totalArray, productsArray.getJSONObject(k).getString("no"), productsArray.getJSONObject(k).getJSONArray("coupon_tag"))) {
                //可以使用优惠劵的商品的购买金额
                totalAmount=totalAmount+productsArray.getJSONObject(k).getDouble("amount");
            }
        }

        //对加钱的优惠券进行label标签选择
        for (int i = 0; i < addArray.size(); i++) {
            //判断是否可以选择
            boolean canUse;
            // getFloatValue gives 0 when "preq" is missing, so such a coupon passes any amount
            // check.
            Float preq = addArray.getJSONObject(i).getFloatValue("preq");
            String type = addArray.getJSONObject(i).getString("type"); //存在 折扣抵扣券 现金抵扣券
            // pd_from is in seconds and is scaled to milliseconds to compare with the clock (100
            // becomes 100000); a missing value reads as 0 and never blocks.
            long pdFrom = addArray.getJSONObject(i).getLongValue("pd_from") * 1000; //当前时间 大于 类型可用时间
            // Only "cash" coupons are gated by the eligible total; other types pass this step
            // whatever the amount.
            if (type.equals("cash")) {
                if (totalAmount >= preq) {
                    canUse = true;
                } else {
                    canUse = false;
                }
            } else {
                canUse = true;
            }

            // A start time still in the future overrides the amount check and makes the coupon
            // unusable.
            if (pdFrom > System.currentTimeMillis()) {
                canUse = false;
            }
            //加价 优惠劵初始化 是否选中
            if (canUse) {
                // A usable coupon starts as "1" only if its id is in the earlier chosen list; with
                // no list, every usable coupon starts as "0".
                if (selectedCpunsArray != null) { //[\"1\", \"2\"]
                    //表是 相应购买商品 可使用优惠券
                    boolean select = false;
                    // Linear search by id; the loop breaks on the first match, so select ends true
                    // exactly when the id is present.
                    for (int j = 0; j < selectedCpunsArray.size(); j++) { //怕选中的优惠券 和 商品优惠券id 比较  是否存在
                        if (selectedCpunsArray.getString(j).equals(addArray.getJSONObject(i).getString("id"))) {
                            select = true;
                            break;
                        } else {
                            select = false;
                        }
                    }
                    if (select) {
                        addArray.getJSONObject(i).put("select", "1");
                    } else {
                        addArray.getJSONObject(i).put("select", "0");
                    }
                } else {
                    addArray.getJSONObject(i).put("select", "0");
                }
            } else {
                addArray.getJSONObject(i).put("select", "2");
            }
        }
        //没有加钱增值的优惠劵 初始化 是否选中
        for (int i = 0; i < noAddArray.size(); i++) {
            // Same rules as the money loop, but a failed check marks "2" and uses continue to skip
            // the selection step.
            Float preq = noAddArray.getJSONObject(i).getFloatValue("preq");
            String type = noAddArray.getJSONObject(i).getString("type");
            long pdFrom = noAddArray.getJSONObject(i).getLongValue("pd_from") * 1000; //当前时间 大于 类型可用时间
            //无增值 优惠劵初始化 是否选中
            if (type.equals("cash")) {
                // The empty branch means the threshold is met, and control falls through to the
                // start-time check.
                if (totalAmount >= preq) {
                } else {
                    noAddArray.getJSONObject(i).put("select", "2");
                    continue;
                }
            }
            if (pdFrom > System.currentTimeMillis()) {
                noAddArray.getJSONObject(i).put("select", "2");
                continue;
            }

            if (selectedCpunsArray != null) {
                //表是 相应购买商品 可使用优惠券
                boolean select = false;
                for (int j = 0; j < selectedCpunsArray.size(); j++) {
                    if (selectedCpunsArray.getString(j).equals(noAddArray.getJSONObject(i).getString("id"))) {
                        select = true;
                        break;
                    } else {
                        select = false;
                    }
                }
                if (select) {
                    noAddArray.getJSONObject(i).put("select", "1");
                } else {
                    noAddArray.getJSONObject(i).put("select", "0");
                }
            } else {
                noAddArray.getJSONObject(i).put("select", "0");
            }

        }

        if (addArray.size() == 1) { //如果加钱的优惠券只有一张，则根据类型放入打折的集合里（现金券放末尾，其他放开头）
            if (addArray.getJSONObject(0).getString("type").equals("cash")) {
                noAddArray.add(addArray.getJSONObject(0));
            } else {
                noAddArray.add(0, addArray.getJSONObject(0));
            }
            // Clearing addArray leaves moneyCoupons empty, so the money section stays hidden and
            // the moved coupon follows the single-choice discount rules.
            addArray.clear();
        }

        // toJavaList builds new beans from each object's "id" and "select"; from here on the
        // handlers change only these beans, and the JSON keeps the initial states.
        moneyCoupons = addArray.toJavaList(SelectCouponBean.class);
        moneyAdapter = new SelectCouponAdapter(this, addArray, moneyCoupons, areaList);
        rvMoney.setAdapter(moneyAdapter);

        discountCoupons = noAddArray.toJavaList(SelectCouponBean.class);
        discountAdapter = new SelectCouponAdapter(this, noAddArray, discountCoupons, areaList);
        rvDiscount.setAdapter(discountAdapter);

        // Money coupons toggle independently, so several can be "1" at once; toggling any of them
        // resets every usable discount coupon to "0".
        moneyAdapter.setOnItemClickListener(new MyCouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String select = moneyCoupons.get(position).select;
                // Coupons marked "2" ignore clicks entirely, and the label is left as it was.
                if (!select.equals("2")) {
                    if (select.equals("0")) {
                        moneyCoupons.get(position).select = "1";
                    } else {
                        moneyCoupons.get(position).select = "0";
                    }
                    moneyAdapter.updateData(addArray, moneyCoupons);

                    for (int i = 0; i < discountCoupons.size(); i++) {
                        if (discountCoupons.get(i).select.equals("2")) {

                        } else {
                            discountCoupons.get(i).select = "0";
                        }
                    }
                    discountAdapter.updateData(noAddArray, discountCoupons);
                    // 查找有多少加钱的优惠券被选中了
                    int selectedCount = 0;
                    for (int i = 0; i < moneyCoupons.size(); i++) {
                        if (moneyCoupons.get(i).select.equals("1")) {
                            selectedCount++;
                        }
                    }
                    String percentString = selectedCountTemplate.replace("-", String.valueOf(selectedCount));
                    tvSelect.setText(percentString);
                }
            }
        });

        // Discount coupons are single-choice: clicking the selected one clears it (count 0), and
        // clicking another selects it alone (count 1).
        discountAdapter.setOnItemClickListener(new MyCouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (discountCoupons.get(position).select.equals("2")) {

                } else {
                    int selectedCount = 0;
                    for (int i = 0; i < discountCoupons.size(); i++) {
                        if (i == position) {
                            if (discountCoupons.get(i).select.equals("1")) {
                                discountCoupons.get(i).select = "0";
                            } else {
                                discountCoupons.get(i).select = "1";
                                selectedCount = 1;
                            }
                        } else {
                            // Other rows keep "2" and are otherwise forced to "0", which keeps at
                            // most one discount coupon selected.
                            if (discountCoupons.get(i).select.equals("2")) {

                            } else {
                                discountCoupons.get(i).select = "0";
                            }
                        }
                    }
                    discountAdapter.updateData(noAddArray, discountCoupons);
                    // Any discount click sets every usable money coupon to "0".
                    for (int i = 0; i < moneyCoupons.size(); i++) {
                        if (!moneyCoupons.get(i).select.equals("2")) {
                            moneyCoupons.get(i).select = "0";
                        }
                    }
                    moneyAdapter.updateData(addArray, moneyCoupons);
                    String percentString = selectedCountTemplate.replace("-", String.valueOf(selectedCount));
                    tvSelect.setText(percentString);
                }
            }
        });

        // Each section is made visible only when its list has items; nothing here hides an empty
        // section.
        if (moneyCoupons.size() > 0) {
            llMoney.setVisibility(View.VISIBLE);
        };
        if (discountCoupons.size() > 0) {
            llDiscount.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.ll_topbar_Left, R.id.tv_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_topbar_Left:
                finish();
                break;
            case R.id.tv_btn:
                submitSelection();
                break;
        }
    }

    /**
     * Collects ids marked "1", money coupons first and then discount ones, and adds them as
     * "coupons" to the unit's construct parameters before calling "get_money". Loading is ended in
     * both callbacks.
     */
    private void submitSelection() {
        JSONArray couponsArray2 = new JSONArray();
        for (int i = 0; i < moneyCoupons.size(); i++) {
            SelectCouponBean selectCouponBean = moneyCoupons.get(i);
            if (selectCouponBean.select.equals("1")) {
                couponsArray2.add(moneyCoupons.get(i).id);
            }
        }
        for (int i = 0; i < discountCoupons.size(); i++) {
            SelectCouponBean selectCouponBean = discountCoupons.get(i);
            if (selectCouponBean.select.equals("1")) {
                couponsArray2.add(discountCoupons.get(i).id);
            }
        }
        JSONObject param = JsonUtil.parseJsonObject(unit.constructParam);
        param.put("coupons", couponsArray2);
        String data = param.toJSONString();
        loading.start();
        Api api = new Api(unit.unitKey, "get_money", data, new ApiCallBack() {
            @Override
            public void onResponse(String response, boolean fromCache) {
                loading.finish();
                JSONObject o = JsonUtil.parseJsonObject(response);
                // A response that does not parse as a JSON object shows a "server busy" alert and
                // leaves the page open.
                if (o == null) {
                    Alert.open("服务器忙");
                    return;
                }
                JSONObject rt = o.getJSONObject("rt");
                // A missing "rt" or a false "s" counts as failure; the page just stays open with
                // no message.
                boolean s = rt != null && rt.getBoolean("s");
                if (s) {
                    String cost_coupons = JsonUtil.getStringByPath(rt, "d.cost_coupons");
                    String cost_payment = JsonUtil.getStringByPath(rt, "d.cost_payment");
                    String cost_balance = JsonUtil.getStringByPath(rt, "d.cost_balance");
                    // On success, the three cost strings from rt.d and the chosen id array are
                    // returned with result code 2, and the page closes.
                    Intent intent = new Intent();
                    intent.putExtra("cost_coupons",cost_coupons);
                    intent.putExtra("cost_payment",cost_payment);
                    intent.putExtra("cost_balance",cost_balance);
                    intent.putExtra("coupons", couponsArray2.toJSONString());
                    setResult(2, intent);
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                loading.finish();
                // A request error shows a "network error" alert; the selection is kept, so the
                // user can submit again.
                Alert.open("网络错误");
            }
        }, SelectCouponActivity.this);
        api.request();
    }

    @Override
    public void reload(String options) {

    }
}
