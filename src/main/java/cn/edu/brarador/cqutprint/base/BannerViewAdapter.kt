/*
 * Binds banner ads for the youth Banner widget. Each page loads the ad image with Glide and gets a
 * click listener. A click on an ad with a non-empty next URL records an analytics event and posts
 * that URL on the default event bus, wrapped in MainNewActivity.HandleNotificationEvent.
 */
package cn.edu.brarador.cqutprint.base

import android.content.Context
import android.text.TextUtils
import android.view.View

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.module.ad.domain.Ad
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mcxiaoke.bus.Bus
import com.umeng.analytics.MobclickAgent
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

class BannerViewAdapter(mData: List<Ad>, private var mContext: Context) :
    BannerImageAdapter<Ad>(mData) {

    /**
     * Glide caches both the source and the transformed image on disk, and shows the loading
     * placeholder until the centre-cropped image arrives.
     */
    override fun onBindView(holder: BannerImageHolder, data: Ad, position: Int, size: Int) {
        Glide.with(mContext)
            .load(data.url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.mipmap.ic_img_loading)
            .centerCrop()
            .into(holder.imageView);
        //图片加载自己实现
        holder.imageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                var nexturl= data.nexturl
                // TextUtils.isEmpty treats both null and "" as empty, so such ads are not
                // clickable in effect: no event is logged and nothing is posted.
                if (!TextUtils.isEmpty(nexturl)){
                    MobclickAgent.onEvent(mContext,"homepage_banner_click")
                    val bus= Bus.getDefault()
                    bus.post(MainNewActivity.HandleNotificationEvent(nexturl))
                }

            }

        })
    }
}
