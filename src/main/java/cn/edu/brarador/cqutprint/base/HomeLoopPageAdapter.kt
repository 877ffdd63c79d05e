/*
 * Builds the pages of a looping home-page ad carousel from a list of Ad records. The looping
 * parent adapter calls getRealCount for the number of distinct pages and getView for each page.
 * Each page inflates a layout and loads the ad image with Glide, using the ad's URL and md5. Ads
 * whose banner_id and zone_id are both 0 are registered with the native ad SDK's click tracking.
 * All other ads get a click listener that either launches a WeChat mini program or records a click
 * and opens AdsActivity.
 */
package cn.edu.brarador.cqutprint.base

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.module.ad.AdManager
import cn.edu.brarador.cqutprint.module.ad.domain.Ad
import cn.edu.brarador.cqutprint.module.ad.domain.AdInfo
import cn.edu.brarador.cqutprint.module.home.view.AdsActivity
import cn.edu.brarador.cqutprint.uilib.RollViwePager.RollPagerView
import cn.edu.brarador.cqutprint.uilib.RollViwePager.adapter.LoopPagerAdapter
import cn.edu.brarador.cqutprint.utils.MyGlideUrl

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.hubcloud.adhubsdk.internal.nativead.NativeAdEventListener
import com.hubcloud.adhubsdk.internal.nativead.NativeAdUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class HomeLoopPageAdapter(var ads: List<Ad>, context: Context, rollPagerView: RollPagerView) : LoopPagerAdapter(rollPagerView) {
    private var mContext: Context = context
    /**
     * Holds the list passed in at construction; getView reads from adList while getRealCount reads
     * ads, so assigning a new list to ads does not change which ads getView shows.
     */
    private val adList: List<Ad> = ads
    var inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Returns the number of real ads, not the number of looped positions, so the parent adapter
     * can map its looping positions onto this count.
     */
    override fun getRealCount(): Int {
        return ads.size
    }

    override fun getView(container: ViewGroup, position: Int): View {
        val view= inflater.inflate(R.layout.viewpager_home_layout,null) as LinearLayout
        val image = view.findViewById<ImageView>(R.id.iv_home_ads_pic)
        // The URL index is taken modulo the list size; the loading image serves as both the
        // placeholder and the error image, and DiskCacheStrategy.ALL caches both the source and
        // the transformed image on disk.
        Glide.with(mContext).load(MyGlideUrl(adList[position%adList.size].url, adList[position].md5))
                .fitCenter()
                .transition(DrawableTransitionOptions.with(DrawableCrossFadeFactory.Builder().build())).placeholder(R.mipmap.ic_ads_loading).error(R.mipmap.ic_ads_loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image)

        if(adList[position].banner_id==0&&adList[position].zone_id==0){
            //是原生广告
            NativeAdUtil.registerTracking(adList[position].nativeAdResponse, image, object : NativeAdEventListener {
                override fun onAdWasClicked() {
                    Log.d("lzs","onAdWasClicked")
                }

                override fun onAdWillLeaveApplication() {
                    Log.d("lzs","onAdWillLeaveApplication")
                }
            })
        }else{
            image.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val jumpUrl = adList[position].nexturl
                    // An empty nexturl makes the click do nothing.
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        // Example: for "applet:userName=abc$path/p/q", split[1] is
                        // "userName=abc$path/p/q", so info is ["userName=abc", "path/p/q"], the
                        // userName becomes "abc" and the path becomes "/p/q".
                        if (jumpUrl.contains("applet:") && jumpUrl.contains("$")) {
                            val split = jumpUrl.split("applet:")
                            val info = split[1].split("$")
                            val api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID")
                            val request = WXLaunchMiniProgram.Req()
                            // If the first segment has no "=", the fixed default id is used
                            // instead.
                            if (info[0].split("=").size > 1) {
                                val userName = info[0].split("=")
                                request.userName = userName[1]//小程序原始id
                            } else {
                                request.userName = "YOUR_MINI_PROGRAM_ID"//小程序原始id
                            }
                            // substring(4) drops the first four characters of the second segment,
                            // so a path is set only when more than four characters follow "$".
                            if (info.size > 1 && info[1].length > 4) {
                                request.path = info[1].substring(4)  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                            }
                            request.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE//可选打开 开发版 体验版和正式版
                            api.sendReq(request)
                        } else {
                            // For a non-applet URL, a click record with click_count 1 is queued in
                            // AdManager before AdsActivity is opened with the URL in the
                            // "jump_url" extra.
                            val adInfoBean = AdInfo.AdInfoBean()
                            adInfoBean.banner_id = adList[position].banner_id
                            adInfoBean.zone_id = adList[position].zone_id
                            adInfoBean.click_count = 1
                            AdManager.getInstance().updateAdInfoQueue(adInfoBean)
                            val intent = Intent(mContext, AdsActivity::class.java)
                            intent.putExtra("jump_url", jumpUrl)
                            Log.d("lzs", "广高地址：" + jumpUrl);
                            mContext.startActivity(intent)
                        }
                    }
                }
            })
        }
        return view
    }
}
