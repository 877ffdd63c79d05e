/*
 * Builds a ViewPager of category cards that seems endless: getCount reports Int.MAX_VALUE, and
 * instantiateItem wraps each page position onto wenkus with a modulo, so the categories repeat.
 * Each page inflates a card, loads its Android picture with Glide when the address is not empty,
 * and shows the category name. Tapping a card logs an analytics event and opens SecondMenuActivity
 * with the subject name and code. The inflated view serves as the page key, and it is added to the
 * container on creation and removed on destroy.
 */
package cn.edu.brarador.cqutprint.base

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.viewpager.widget.PagerAdapter
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo
import cn.edu.brarador.cqutprint.module.schoollibrary.view.SecondMenuActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.umeng.analytics.MobclickAgent

class ViewPagerCardAdapter(
        var wenkus: List<ClassifyInfo>,
        context: Activity
) : PagerAdapter(), LifecycleObserver {

    var inflater: LayoutInflater = LayoutInflater.from(context)
    var mContext: Activity = context
    /**
     * A huge count lets the user keep swiping; wenkus must not be empty when a page is built,
     * since position % 0 throws.
     */
    override fun getCount(): Int {
        return Int.MAX_VALUE
    }

    /**
     * instantiateItem returns the page view itself, so identity of view and key is the match test.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With 3 categories, position 7 maps to 7 % 3 = 1, the second category.
        val wenKu = wenkus[position % wenkus.size]
        val view = inflater.inflate(R.layout.viewcard_item, null)
        val tv_number = view.findViewById<View>(R.id.tv_task_card_number) as TextView
        val iv_ad = view.findViewById<View>(R.id.tv_card_imageView) as ImageView
        // When the address is empty, Glide is skipped and the image view keeps whatever its layout
        // sets.
        if (wenKu.category_pic_addr_android != "") {
            Glide.with(mContext)
                    .load(wenKu.category_pic_addr_android)
                    .centerCrop()
                    .placeholder(R.mipmap.ic_ads_loading)
                    .error(R.mipmap.ic_ads_loading)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_ad)
        }
        tv_number.text = wenKu.category_name
        container.addView(view)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Any exception while logging or starting the activity is caught and only logged,
                // so a tap cannot crash the page.
                try {
                    MobclickAgent.onEvent(mContext, "homepage_library_carefully_choose_click")
                    val intent = Intent(mContext, SecondMenuActivity::class.java)
                    intent.putExtra("selected_subject_name", wenKu.selected_subject_name)
                    intent.putExtra("selected_subject_code", wenKu.selected_subject_code)
                    mContext.startActivity(intent)
                } catch (e: Exception) {
                    Log.d("lzs", "e:" + e.message)
                }
            }
        })
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem always returns the inflated View.
        container.removeView(`object` as View)
    }


}
