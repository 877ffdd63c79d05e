/*
 * Runs the home screen: it binds views with ButterKnife, creates a HomePresenter2, and gets
 * results back through the HomeContract.IHomeView callbacks: sign-in days, badge counts, sign
 * dialogs and document recommendations. The banner carousel shows adList. mergeAd rebuilds that
 * list from two sources: selfAdList, which arrives by local broadcast after updateAd calls
 * CommonUtil.getAdList, and adhub, which the native ad request in updateAd fills. onCreateView
 * creates the presenter before initView, wires the adapter and registers the receiver. onResume
 * refreshes counts and ads. onPause and hiding send ad statistics. onDestroyView unregisters and
 * unbinds.
 */
package cn.edu.brarador.cqutprint.module.home.view;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.bingoogolapple.badgeview.BGABadgeTextView;
import cn.bingoogolapple.badgeview.BGABadgeViewHelper;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.SignTimes;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.WenKu;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.base.BaseFragment;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.ad.AdManager;
import cn.edu.brarador.cqutprint.module.ad.domain.Ad;
import cn.edu.brarador.cqutprint.module.ad.domain.AdInfo;
import cn.edu.brarador.cqutprint.module.copy.CopyHomeActivity;
import cn.edu.brarador.cqutprint.module.faultreport.FaultReportActivity;
import cn.edu.brarador.cqutprint.module.home.HomeContract;
import cn.edu.brarador.cqutprint.module.home.presenter.HomePresenter2;
import cn.edu.brarador.cqutprint.module.mymessage.view.MyMsgActivity;
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity;
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListActivity;
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity;
import cn.edu.brarador.cqutprint.module.printorNearby.PrintrorNearbyActivity;
import cn.edu.brarador.cqutprint.module.scanQRCode.view.ZxingCaptureActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectSchoolActivity;
import cn.edu.brarador.cqutprint.uilib.RollViwePager.RollPagerView;
import cn.edu.brarador.cqutprint.uilib.RollViwePager.adapter.LoopPagerAdapter;
import cn.edu.brarador.cqutprint.uilib.dialog.SignActivityDialog;
import cn.edu.brarador.cqutprint.uilib.dialog.SignSuccessDialog;
import cn.edu.brarador.cqutprint.utils.MyGlideUrl;
import cn.edu.brarador.cqutprint.utils.ToastUtils;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.hubcloud.adhubsdk.NativeAd;
import com.hubcloud.adhubsdk.NativeAdListener;
import com.hubcloud.adhubsdk.NativeAdResponse;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdEventListener;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class HomeFragment2 extends BaseFragment implements HomeContract.IHomeView {
	//跳转到本地相册
	public final static int PICK_IMG_REQUEST_GARARY = 101;
	//跳转到相机
	public final static int PICK_IMG_REQUEST_CAREMA = 102;
	@BindView(R.id.tv_sign)
    TextView tvSign;                  //签到
    @BindView(R.id.tv_sign_bt)

    BGABadgeTextView tv_sign_bt;            //签到按钮
    @BindView(R.id.tv_copy)
    TextView tvCopy;			   //复印
    @BindView(R.id.tv_print)
    TextView tvPrint;			   //打印
    @BindView(R.id.tv_scan)
    TextView tvScan;			   //扫一扫
    @BindView(R.id.vp_card)
    ViewPager mViewCard;
    @BindView(R.id.fb_kefu)
    FloatingActionButton fbKefu;     //意见反馈
    @BindView(R.id.poll_pager_view)
    RollPagerView pollPagerView;       //轮播
    @BindView(R.id.tablayout)
    TabLayout tabLayout;                //轮播小点
    @BindView(R.id.nearby_printor_cardview)
    CardView nearbyPrintorCardview;
    @BindView(R.id.sign_cardview)
    CardView signCardview;
    @BindView(R.id.location)
    TextView location;               //当前定位
    @BindView(R.id.changeSchool)
    TextView changeSchool; //切换学校
    @BindView(R.id.terminal_detail)
    TextView terminal_detail; //点击进入终端详情
    @BindView(R.id.tv_msg)
    BGABadgeTextView tvMsg; //我的消息
    @BindView(R.id.tv_print_list)
    BGABadgeTextView tvPrintList; //待打印列表
    /**
     * The list the banner actually shows. MyPageAdapter holds this same instance, so mergeAd
     * changes it in place with clear and addAll instead of replacing it, and the adapter keeps
     * seeing current data.
     */
    private List<Ad> adList = new ArrayList<>();
    /**
     * Replaced as a whole by MyAdReciever each time a matching broadcast arrives; mergeAd only
     * reads it.
     */
    private List<Ad> selfAdList = new ArrayList<>();
    /**
     * Holds the single native ad built in onAdLoaded. It stays null until the first successful
     * load, and a failed load leaves the previous value in place.
     */
    private Ad adhub;
    private HomePresenter2 mHomepresenter;
    /**
     * Created together with the fragment, so the same receiver instance is registered in
     * onCreateView and unregistered in onDestroyView.
     */
    private MyAdReciever myAdReciever = new MyAdReciever();
    private MyPageAdapter adapter;
    Unbinder unbinder;
    private String machine_name; //终端号

    /**
     * Unregisters the receiver before unbinding, so no ad broadcast can reach mergeAd after the
     * bound views are released. Registration happens in onCreateView, so the two pair up for each
     * view lifecycle.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterReceiver();
        unbinder.unbind();
    }

    /**
     * Presenter callback after getSignSays; for example, days 5 shows "已签到5天".
     */
    @Override
    public void setSignDays(int days) {
        tvSign.setText("已签到" + days + "天");
    }

    /**
     * Each badge is hidden on zero and otherwise shows the count as text, so 3 gives a badge
     * reading "3". The null checks keep a late presenter callback from touching views after
     * unbind.
     */
    @Override
    public void setPrintCount(int msgCount, int printlistCount) {
        if( msgCount == 0 ){
            if( tvMsg != null ) {
                tvMsg.hiddenBadge();
            }
        } else{
            if( tvMsg != null ) {
                tvMsg.showTextBadge( "" + msgCount );
            }
        }
        if( printlistCount == 0 ){
            if( tvPrint != null ) {
                tvPrintList.hiddenBadge();
            }
        } else{
            if( tvPrint != null ) {
                tvPrintList.showTextBadge( "" + printlistCount );
            }
        }
    }

    /**
     * Rebuilds adList, then rebuilds one tab per entry so the indicator dots match the number of
     * banners. If anything in the merge throws, adList stays as far as it got (possibly empty),
     * and the tab rebuild still runs.
     */
    private void mergeAd() {
        try {
            adList.clear();
            ArrayList<Ad> newList = new ArrayList<>();
            // The order is the first self ad, then the native ad, then the remaining self ads. For
            // example, self [A,B,C] with native H gives [A,H,B,C]. When selfAdList is empty the
            // loop body never runs, so the native ad is not shown either. A null selfAdList (an
            // intent without the ad_list extra) throws here and is caught below.
            for (int i = 0; i < selfAdList.size(); i++) {
                newList.add(selfAdList.get(i));
                if (i == 0 && adhub != null) {
                    newList.add(adhub);
                }
            }
            adList.addAll(newList);
            // When the merge gives exactly two entries and the first has banner_id -1, that entry
            // is dropped. For example, self [P with banner_id -1] plus H gives [P,H], which
            // becomes [H].
            if ( adList.size() == 2 && adList.get(0).getBanner_id() == -1 ) {
                adList.remove(0);
            }
        } catch (Exception e) {
            Log.d("lzs","e:" + e.getMessage());
        }
        // Tabs are cleared and re-added so repeated merges don't pile up dots. reflex then
        // restyles them after layout.
        tabLayout.removeAllTabs();
        for (int i = 0; i <adList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        reflex(tabLayout);
    }

    /**
     * The adapter is created once over adList; later updates only call notifyDataSetChanged on it.
     */
    private void initPageAdapter() {
        adapter = new MyPageAdapter(adList, mContext,pollPagerView);
        pollPagerView.setAdapter(adapter);
        pollPagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("HOME",adList.size() + "position:" + position);
                // Skips the selection while the fragment is not resumed or is hidden, so
                // impressions are only counted while the banner is on screen.
                if (!isResumed() || isHidden()) {
                    //如果fragment还没resume也就是还没激活 则不处理
                    return;
                }

                // Reduces the pager position to an index in adList. For example, position 7 with 3
                // ads gives 1, which selects the second dot and reports the second ad.
                int realPos = position % adList.size();
                if(realPos>=0){
                    tabLayout.getTabAt(realPos).select();
                    //只上报zone_id和banner_id都不为0的广告，adhub广告不上报
                    if( adList.get(realPos).getZone_id() != 0 && adList.get(realPos).getBanner_id() != 0 ){
                        AdInfo.AdInfoBean adInfoBean = new AdInfo.AdInfoBean();
                        adInfoBean.setBanner_id(adList.get(realPos).getBanner_id());
                        adInfoBean.setZone_id(adList.get(realPos).getZone_id());
                        adInfoBean.setClick_count(0);
                        AdManager.getInstance().updateAdInfoQueue(adInfoBean);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout that getLayoutResouceID reports.
        View view = inflater.inflate(R.layout.fragment_home_new, null);
        unbinder = ButterKnife.bind(this, view);
        // The presenter must exist before the three initial requests below and before any click
        // handler set up in initView can fire. retrofit is inherited from the base class.
        mHomepresenter = new HomePresenter2(this, retrofit.create(ApiService.class));
        initView();
        initPageAdapter();
        // Registered before the first onResume, so the broadcast that follows the
        // CommonUtil.getAdList call in updateAd is caught.
        registerReceiver();
        // The initial requests. Their results come back through setSignDays, getWenKuRecommend and
        // the other view callbacks.
        mHomepresenter.getSignSays();
        mHomepresenter.bindUser(JPushInterface.getRegistrationID(mContext));
        mHomepresenter.getWenKuRecommend();
        return view;
    }

    @Override
    protected int getLayoutResouceID() {
        return R.layout.fragment_home_new;
    }

    @Override
    protected void initView() {

        tvPrintList.getBadgeViewHelper().setBadgeBgColorInt(Color.parseColor("#fd8420"));
        tvPrintList.getBadgeViewHelper().setBadgeTextSizeSp(12);
        tvPrintList.getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
        tvPrintList.getBadgeViewHelper().setBadgePaddingDp(3);
        tvPrintList.getBadgeViewHelper().setBadgeVerticalMarginDp(0);
        tvPrintList.getBadgeViewHelper().setDragable(false);

        tvPrintList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ForPrintListActivity.class));
                MobclickAgent.onEvent(mContext,getResources().getString(R.string.to_print_list));
            }
        });


        tvMsg.getBadgeViewHelper().setBadgeBgColorInt(Color.parseColor("#fd8420"));
        tvMsg.getBadgeViewHelper().setBadgeTextSizeSp(12);
        tvMsg.getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
        tvMsg.getBadgeViewHelper().setBadgePaddingDp(3);
        tvMsg.getBadgeViewHelper().setBadgeVerticalMarginDp(0);
        tvMsg.getBadgeViewHelper().setDragable(false);

        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyMsgActivity.class));
                MobclickAgent.onEvent(mContext,getResources().getString(R.string.message_click));
            }
        });
        //意见反馈
        fbKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FaultReportActivity.class));
                MobclickAgent.onEvent(mContext,getResources().getString(R.string.feedback_click));

            }
        });
        //跳转至复印
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CopyHomeActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(mContext,getResources().getString(R.string.copy_print_click));
            }
        });

        //跳转至打印
        tvPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrintHomeActivity.class));
                MobclickAgent.onEvent(mContext,getResources().getString(R.string.home_page_print_click));
            }
        });
        // RxPermissions is built on the host activity because it asks for permissions through it.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        //跳转至扫一扫
        RxView.clicks(tvScan)
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxPermissions.ensure(Manifest.permission.CAMERA))
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent = new Intent(getActivity(), ZxingCaptureActivity.class);
                            startActivity(intent);
                            MobclickAgent.onEvent(mContext,getResources().getString(R.string.scan_click));
                        } else {
                            mToastUtil.showShortToast("无权限访问相机，请在\"权限管理\"中开启相机访问权限");
                        }
                    }
                });


        //点击进行签到
        RxView.clicks(tv_sign_bt)
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The presenter's sign result arrives in showSignSuccesDialog.
                        mHomepresenter.sign();
                        MobclickAgent.onEvent(mContext,getResources().getString(R.string.signin));

                    }
                });


        //打开终端附近界面
        RxView.clicks(nearbyPrintorCardview)
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        startActivity(new Intent(getActivity(), PrintrorNearbyActivity.class));
                        MobclickAgent.onEvent(mContext,getResources().getString(R.string.terminal_nearby));
                    }
                });

        RxView.clicks(changeSchool)
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        Intent intent = new Intent(getActivity(), SelectSchoolActivity.class);
                        // SelectSchoolActivity gets a true needSave extra.
                        intent.putExtra("needSave", true);
                        startActivity(intent);
                        MobclickAgent.onEvent(mContext,getResources().getString(R.string.change_school));
                    }
                });

        RxView.clicks(terminal_detail)
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        Intent intent = new Intent(getActivity(), TerminalDetailActivity.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(mContext,getResources().getString(R.string.terminal_detail_click));
                    }
                });
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.Companion.showToast(getActivity(), message);
    }

    /**
     * The error, empty, network, success and loading callbacks from the presenter are accepted but
     * have no visible effect here.
     */
    @Override
    public void showError(String errormessage) {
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

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Only intents with the action update_ad_action, delivered through LocalBroadcastManager,
     * reach MyAdReciever.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_ad_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myAdReciever, intentFilter);
    }

    private void unRegisterReceiver() {
        if (myAdReciever != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myAdReciever);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 1001 with a data intent. A result_type of 1 toasts the decoded
        // string, 2 toasts a failure message, and any other type is ignored.
        if (requestCode == 1001 && data != null) {

            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    ToastUtils.Companion.showToast(getActivity(), "解析结果:" + result);
                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.Companion.showToast(getActivity(), getResources().getString(R.string.async_bar_code_faild));
                }
            }
        }
    }

    /**
     * A hidden fragment gets no onPause, so the ad feedback for the current school is also sent
     * when the fragment is hidden, as onPause does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            CommonUtil.feedbackAdInfo(getActivity(), apiContentManager.getSystemCofig().getSchool_id());
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Badge counts are asked for again on every resume, so they reflect work done in other
        // screens.
        super.onResume();
        mHomepresenter.getPrintCount();
        // Posting to pollPagerView's queue defers the ad refresh until after onResume returns,
        // when the banner view can take updates.
        pollPagerView.post(new Runnable() {
            @Override
            public void run() {
                updateAd();
            }
        });
        // The location label shows the school name from the system config only when that name is
        // set; otherwise the previous text stays.
        if (location != null && apiContentManager.getSystemCofig().getPrintSchoolname() != null) {
            location.setText(apiContentManager.getSystemCofig().getPrintSchoolname());
        }
    }

    //更新广告
    private void updateAd() {
        // Starts two independent ad loads: the native ad here, with the placement string "1640",
        // and the self ads through CommonUtil.getAdList with the arguments 24 and 0. Both finish
        // by calling mergeAd and notifyDataSetChanged, so the banner is rebuilt once for each
        // source that completes.
        NativeAd nativeAd = new NativeAd(getActivity(), "1640", new NativeAdListener() {
            @Override
            public void onAdFailed(int errorcode) {
            }

            @Override
            public void onAdLoaded(NativeAdResponse response) {
                try {
                    // Only the first image URL is used. If the response has no images, get(0)
                    // throws before adhub is replaced, and the catch leaves the earlier native ad
                    // and adList unchanged.
                    String imageUrl = response.getImageUrls().get(0);
                    adhub = new Ad();
                    adhub.setUrl(imageUrl);
                    adhub.setNativeAdResponse(response);
                    mergeAd();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.d("lzs","e:" + e.getMessage());

                }
            }
        });
        nativeAd.shouldLoadImage(true);
        nativeAd.loadAd();
        CommonUtil.getAdList(getActivity(), apiContentManager.getSystemCofig().getSchool_id(),24,0);
    }

    @Override
    public void onPause() {
        // Sends the ad feedback before the superclass pause, while the activity and config are
        // still available.
        CommonUtil.feedbackAdInfo(getActivity(), apiContentManager.getSystemCofig().getSchool_id());
        super.onPause();
    }

    /**
     * 获取状态栏高度
     *
     * @param activity activity对象
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }


    @Override
    public void showSignSuccesDialog(SignTimes sign, boolean isAreadySigned) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (sign != null && sign.getSigntype() != 1) {
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("activityDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            SignActivityDialog signActivityDialog = new SignActivityDialog();
            Bundle data = new Bundle();
            data.putInt("continuoussign", sign.getContinuoussign());
            data.putParcelableArrayList("coupon", (ArrayList<? extends Parcelable>) sign.getCoupons_info());
            data.putInt("yuzi", sign.getPoints());
            data.putParcelableArrayList("signActive", (ArrayList<? extends Parcelable>) sign.getSignactive());
            // The message argument is added only when it is non-empty, so the dialog can tell when
            // no message was sent.
            if (!sign.getMessage().equals("")) {
                data.putString("message", sign.getMessage());
            }
            signActivityDialog.setArguments(data);
            ft.addToBackStack(null);
            signActivityDialog.show(ft, "activityDialog");
        } else {
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("signdialog");
            if (prev != null) {
                ft.remove(prev);
            }
            SignSuccessDialog signSuccessDialog = new SignSuccessDialog();
            Bundle data = new Bundle();
            // signtimes stays 0 when sign is null, and the dialog still gets the isSigned flag.
            int signtimes = 0;
            if (sign != null) {
                signtimes = sign.getSigntimes();
                data.putInt("signtimes", signtimes);
                data.putInt("points", sign.getPoints());
                if (sign.getCoupons_info() != null) {
                    data.putParcelableArrayList("coupons", (ArrayList<? extends Parcelable>) sign.getCoupons_info());
                }
            } else {
                data.putInt("signtimes", signtimes);
            }
            data.putBoolean("isSigned", isAreadySigned);
            signSuccessDialog.setArguments(data);
            ft.addToBackStack(null);
            signSuccessDialog.show(ft, "signdialog");

            // The label changes only for a fresh sign-in. For example, signtimes 6 shows "已签到6天";
            // a repeat tap on an already signed day leaves the label alone.
            if (!isAreadySigned) {
                tvSign.setText("已签到" + signtimes + "天");
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void getWenKuRecommend(List wenkus) {
        if( wenkus.size() > 0 ) {
            List allwenkus = new ArrayList();
            for (int i = 0; i < 10; i++) {
                allwenkus.addAll(wenkus);
            }
            mViewCard.setAdapter(new ViewPagerCardAdapter(allwenkus, mContext));
            // Three offscreen pages keep the neighbours built. With clipChildren off, neighbours
            // can draw outside the current page's bounds, into the 30-pixel page margin.
            mViewCard.setOffscreenPageLimit(3);
            mViewCard.setPageMargin(30);
            mViewCard.setClipChildren(false);
            mViewCard.setCurrentItem(allwenkus.size() / 2);
            mViewCard.setPageTransformer(true, new CardTransformer());
        }
    }

    /**
     * A banner adapter over the shared adList instance; getRealCount reports that list's size.
     */
    class MyPageAdapter extends LoopPagerAdapter {
        List<Ad> ads;
        LayoutInflater inflater;

        public MyPageAdapter(List<Ad> ads, Context context,RollPagerView rollPagerView) {
            super(rollPagerView);
            this.ads = ads;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // Each page inflates a new layout and returns it to LoopPagerAdapter.
            LinearLayout ly = (LinearLayout) inflater.inflate(R.layout.viewpager_home_layout, null);
            ImageView imageView = (ImageView) ly.findViewById(R.id.image1);
            // The image URL is taken at position % size, while the second MyGlideUrl argument
            // comes from getMd5 of the entry at position.
            Glide.with(HomeFragment2.this)
                    .load(new MyGlideUrl(adList.get(position % adList.size()).getUrl(), adList.get(position).getMd5()))
                    .fitCenter()
                    .placeholder(R.mipmap.ic_ads_loading)
                    .error(R.mipmap.ic_ads_loading)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);

            // Entries with both ids zero are the native ad, and its SDK registers click tracking
            // on the image. Every other entry gets a click listener that queues a click
            // (click_count 1) and opens AdsActivity with the jump_url extra; an empty nexturl
            // makes the click do nothing.
            if ( adList.get(position).getBanner_id() == 0 && adList.get(position).getZone_id() == 0  ) {
                NativeAdUtil.registerTracking(adList.get(position).getNativeAdResponse(), imageView, new NativeAdEventListener() {
                    @Override
                    public void onAdWasClicked() {
                        Log.d("lzs","onAdWasClicked");
                    }

                    @Override
                    public void onAdWillLeaveApplication() {
                        Log.d("lzs","onAdWillLeaveApplication");
                    }
                });
            } else {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = adList.get(position).getNexturl();
                        if (!TextUtils.isEmpty(url)) {
                            AdInfo.AdInfoBean adInfoBean = new AdInfo.AdInfoBean();
                            adInfoBean.setBanner_id(adList.get(position).getBanner_id());
                            adInfoBean.setZone_id(adList.get(position).getZone_id());
                            adInfoBean.setClick_count(1);
                            AdManager.getInstance().updateAdInfoQueue(adInfoBean);
                            Intent intent = new Intent(getActivity(), AdsActivity.class);
                            intent.putExtra("jump_url", url);
                            Log.d("lzs","广高地址：" + url);
                            startActivity(intent);
                        }
                    }
                });
            }

            return ly;
        }

        @Override
        protected int getRealCount() {
            return ads.size();
        }
    }

    /**
     * Accepts only intents whose zone_id extra is 24, the zone updateAd asks for; a missing extra
     * defaults to 0 and is ignored. LocalBroadcastManager delivers on the main thread, so the list
     * swap, mergeAd and adapter refresh all run on the UI thread.
     */
    class MyAdReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getIntExtra("zone_id",0) == 24) {
                selfAdList = intent.getParcelableArrayListExtra("ad_list");
                mergeAd();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each item is a WenKu: image_url, title, file_id, total_pages, filename,
     * watermark_ossaddress.
     */
    private class ViewPagerCardAdapter extends PagerAdapter {
        List wenkus;
        LayoutInflater inflater;

        public ViewPagerCardAdapter(List wenkus, Context context) {
            this.wenkus = wenkus;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return wenkus.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The card shows the item's image and title. A click builds an Article from four WenKu
            // fields and passes it to PreviewActivity as the "Article" extra.
            final WenKu wenKu = (WenKu) wenkus.get(position);
            String image_url = wenKu.getImage_url();
            String title = wenKu.getTitle();
            View view = inflater.inflate(R.layout.viewcard_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_task_card_number);
            ImageView imageView = (ImageView) view.findViewById(R.id.tv_card_imageView);
            Glide.with(HomeFragment2.this)
                    .load(new MyGlideUrl(image_url,image_url))
                    .centerCrop()
                    .placeholder(R.mipmap.ic_ads_loading)
                    .error(R.mipmap.ic_ads_loading)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(imageView);
            textView.setText(title);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while building or starting the preview is logged, so a bad
                    // item doesn't crash the home screen.
                    try {
                        Intent intent = new Intent(mContext, PreviewActivity.class);
                        Article article = new Article();
                        article.setFile_id(wenKu.getFile_id());
                        article.setFilename(wenKu.getFilename());
                        article.setTotal_pages(wenKu.getTotal_pages());
                        article.setWatermark_ossaddress(wenKu.getWatermark_ossaddress());
                        intent.putExtra("Article", article);
                        startActivity(intent);
                    }catch (Exception e){
                        Log.d("lzs","e:" + e.getMessage());
                    }
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest integer by adding 0.5 before truncating. For
     * example, 5dp at density 3.0 gives 15.5, which becomes 15.
     */
    public static int dip2px(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Restyles the tab dots by reaching private TabLayout fields through reflection. The work is
     * posted so it runs after the tabs just added by mergeAd exist. Each tab view loses its
     * padding and gets a white background, and spacing comes from margins of 5dp converted to
     * pixels: a right margin on the first tab and a left margin on the others. If a field name is
     * not found, the exception is printed and the remaining tabs keep their default style.
     */
    public void reflex(final TabLayout tabLayout) {
        //了解源码得知 线的宽度是根据 tabView的比较宽度来设置的
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    Field mTabStripField = tabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);

                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);

                    int dp10 = dip2px(tabLayout.getContext(), 5);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //用外边距设置tab之间的间距，不使用Padding
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        if (i == 0) {
                            params.rightMargin = dp10;
                        } else {
                            params.leftMargin = dp10;
                        }
                        tabView.setBackgroundColor(Color.WHITE);
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
