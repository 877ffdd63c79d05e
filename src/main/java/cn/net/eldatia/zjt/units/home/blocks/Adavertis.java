/*
 * Fills the banner block of a home list row with advertising images from the data pool, keeping
 * only entries for the user's subject group and area. The last list shown is held in banners, and
 * the carousel is rebuilt only when the filtered images differ from it, so binding the same data
 * again leaves a running carousel alone. Each page is drawn by BannerViewHolder, and a tap on a
 * page runs the command stored on that entry.
 */
package cn.net.eldatia.zjt.units.home.blocks;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.ADBannerBean;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.widgets.MZBannerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

public class Adavertis {

    private LinearLayout container;
    public MZBannerView bannerView;
    /**
     * Starts as null; bindBanner makes it an empty list on first use and replaces it whenever the
     * image set changes.
     */
    public List<ADBannerBean> banners = null;

    /**
     * Returns true only when a changed, non-empty banner list was applied to the carousel.
     */
    public boolean bindBanner(BaseViewHolder helper, final Activity activity) {
        boolean changed = false;
        bannerView = helper.getView(R.id.banner);
        container = helper.getView(R.id.ll_view);
        // The height keeps a 345:163 aspect against the display width; for a 1080 px width the
        // ratio is about 2.117, which gives a height of about 510 px.
        float ratio = DensityUtil.dip2px(activity, 345.0F) * 1.0F / DensityUtil.dip2px(activity, 163.0F);
        float bannerHeight = activity.getWindowManager().getDefaultDisplay().getWidth() / ratio;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        layoutParams.height = (int) bannerHeight;
        bannerView.setLayoutParams(layoutParams);
        String area = Pdu.dataPool.getString("p.user.setting.area");
        final JSONObject banner = Pdu.dataPool.getJsonObject("p.advertising.home_banner");
        // Without home_banner data only the height is set, and the method returns false.
        if (null != banner) {
            String subjectGroup = Pdu.dataPool.getString("p.user.setting.subjectgroup");
            final List<ADBannerBean> list = banner.getJSONArray("datas").toJavaList(ADBannerBean.class);
            for (int i = 0; i < list.size(); i++) {
                // After a removal, i is stepped back so the element that shifted into slot i is
                // checked next; continue keeps the area test from running on that shifted element.
                if (!subjectGroup.equals(list.get(i).sg_key)) {
                    list.remove(i);
                    i--;
                    continue;
                }
                if (!list.get(i).area.contains(area)) {
                    list.remove(i);
                    i--;
                }
            }
            if (banners == null) {
                banners = new ArrayList<>();
            }
            // Lists are compared by home_img at each position, so two empty lists match and
            // nothing is rebuilt.
            if (!isSameBanners(list, banners)) {
                banners = list;
                if (list.size() > 0) {
                    List<String> banner_imgs = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        banner_imgs.add(list.get(i).home_img);
                    }
                    bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                        @Override
                        public void onPageClick(View page, int position) {
                            // The position indexes the filtered list captured here, which is the
                            // same list whose images became the pages.
                            ADBannerBean bannerBean = list.get(position);
                            if (bannerBean.click!=null){

                                String cmdType = bannerBean.click.cmdType;
                                String unit = bannerBean.click.param.unitKey;
                                Object options = bannerBean.click.param.options;
                                String action = bannerBean.click.param.action;
                                String params = CommonUtil.buildUnitJson(unit, options, action);
                                Pdu.commandExecutor.execute(activity, cmdType, params);

                            }

                        }
                    });
                    // A single image neither loops nor shows the indicator; two or more images
                    // loop every 6000 ms with dot indicators.
                    if (banner_imgs.size() == 1) {
                        bannerView.setCanLoop(false);
                        bannerView.setIndicatorVisible(false);
                    } else {
                        bannerView.setCanLoop(true);
                        bannerView.setDelayedTime(6000);
                        bannerView.setIndicatorRes(R.drawable.banner_point_normal, R.drawable.banner_point_focus);
                        bannerView.setIndicatorVisible(true);
                    }
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setPages(banner_imgs, new MZHolderCreator() {
                        @Override
                        public MZViewHolder createViewHolder() {
                            return new BannerViewHolder();
                        }
                    });
                    // Pausing before start restarts auto-play on the new pages.
                    bannerView.pause();
                    bannerView.start();
                    changed = true;
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            }
            // The block's container follows the filtered list even when the carousel was left
            // unchanged.
            CommonUtil.setViewVisible(list.size() > 0, container);
        }
        return changed;
    }

    /**
     * True when both lists have the same length and the same home_img at each index; other fields
     * are ignored.
     */
    public static boolean isSameBanners(List<ADBannerBean> newBanners, List<ADBannerBean> banners) {
        boolean result = false;
        if (newBanners.size() == banners.size()) {
            int total = newBanners.size();
            for (int i = 0; i < total; i++) {
                if (!newBanners.get(i).home_img.equals(banners.get(i).home_img)) {
                    return false;
                }
            }
            result= true;
        }
        return result;
    }


    public static class BannerViewHolder implements MZViewHolder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner_zjt, null);
            imageView = (ImageView) view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            // 数据绑定
            loadImage(context, position, data);

        }


        public void loadImage(Context context, int position, String data) {
            // Loading through the application context ties the request to the app's lifecycle
            // rather than to a screen.
            Glide.with(SkbApp.getAppContext()).load(data).into(imageView);
        }

    }
}
