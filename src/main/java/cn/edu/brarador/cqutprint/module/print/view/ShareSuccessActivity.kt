/*
 * Shows what happens after a shared coupon link is opened. It reads a LinkShare from the intent,
 * asks the view model to claim a coupon and to load the share's details, then fills a coupon card
 * and a list of users who joined. Two LiveData observers drive the screen: link_share_obtain
 * carries the claim result, and link_share carries the share status and the joined users. Both
 * observers write the same card and button, so whichever result arrives later sets what the user
 * sees. A null claim result closes the screen with a toast.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CouponInfo
import cn.edu.brarador.cqutprint.api.domain.ktdomain.JoinUser
import cn.edu.brarador.cqutprint.api.domain.ktdomain.LinkShare
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyCouponActivity
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.viewmodels.UniversalLinkViewModel

import com.bumptech.glide.Glide
import com.zackratos.ultimatebarx.library.UltimateBarX

import java.util.ArrayList

class ShareSuccessActivity : BaseActivity() {

    private lateinit var viewModel: UniversalLinkViewModel

    private var adapter: BaseRecyclerAdapter? = null
    /**
     * Backing list handed to the adapter; it starts empty and is replaced through changeData when
     * share details arrive.
     */
    private val mDatas : MutableList<JoinUser> = ArrayList()
    override fun getLayoutResouceId(): Int {
        return R.layout.share_success_activity
    }
    override fun initView() {
        viewModel = ViewModelProviders.of(this,ViewModelProvider.AndroidViewModelFactory(application)).get(UniversalLinkViewModel::class.java)
        // Without a LinkShare under "link_share" the whole block below is skipped, and only the
        // close button works.
        val linkShare = intent.getParcelableExtra<LinkShare>("link_share")
        UltimateBarX.create(0).bgColor(ColorUtil.getColor(this, R.color.share_su_ac)).fitWindow(true).light(false).apply(this)
        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }
        if(linkShare != null){
            findViewById<TextView>(R.id.my_coupons).paintFlags = Paint.UNDERLINE_TEXT_FLAG
            findViewById<TextView>(R.id.my_coupons).paint.isAntiAlias = true
            // A claim is requested only when share_url_status is not 1; with status 1 the card is
            // filled from the link_share result alone.
            if(linkShare.share_url_status != 1){
                viewModel.link_share_obtain(apiContentManager.systemCofig.school_id,linkShare.url_key)
            }
            viewModel.link_share_obtain.observe(this, Observer {
                if(it != null){
                    if(it.coupons_info.isNotEmpty()){
                        findViewById<TextView>(R.id.tv_coupon_type).text = it.coupons_info[0].coupon_type_name
                        findViewById<TextView>(R.id.tv_content).text = it.coupons_info[0].coupon_name
                        // A discount_rate of 0.0 marks a fixed-amount coupon, so a discount_money
                        // of 5 shows "5元", while a rate of 8.5 shows "8.5折".
                        findViewById<TextView>(R.id.coupon_short).text = if(it.coupons_info[0].discount_rate == 0.0){
                            "${it.coupons_info[0].discount_money}元"
                        }else{
                            "${it.coupons_info[0].discount_rate}折"
                        }
                        findViewById<TextView>(R.id.valid_date).text = "有效期至："+it.coupons_info[0].end_time
                        findViewById<Button>(R.id.to_use).setOnClickListener{
                            finish()
                        }
                        // Share details are requested again after a coupon is shown, so the
                        // link_share observer runs with the list that follows this claim.
                        viewModel.link_share(linkShare.url_key)
                    }else{
                        // An empty coupons_info is treated as sold out: the card is hidden and the
                        // button opens the user's coupons instead.
                        findViewById<Button>(R.id.to_use).text = "查看我的优惠券"
                        findViewById<Button>(R.id.to_use).setOnClickListener{
                            // This fires the listener set on my_coupons further down, even though
                            // that view is hidden.
                            findViewById<TextView>(R.id.my_coupons).performClick()
                        }
                        findViewById<CardView>(R.id.coupon_container).visibility = View.GONE
                        findViewById<TextView>(R.id.my_coupons).visibility = View.GONE
                        findViewById<TextView>(R.id.obtain_text).text = "您来晚了\n优惠券已经被抢光了"
                    }
                }else{
                    // A null claim result is read as this outlet not taking part, so the screen
                    // closes.
                    showLongToast("该网点未参与活动")
                    finishAfterTransition()
                }
            })
            findViewById<RecyclerView>(R.id.user_list).layoutManager = LinearLayoutManager(this)
            adapter = BaseRecyclerAdapter(this, mDatas, R.layout.item_link_share_list, object : ItemHandleCallBack<JoinUser> {
                override fun handle(holder: BaseRecyclerViewHolder, item: JoinUser, position: Int) {
                    holder.getView<TextView>(R.id.user_name).text = item.nickname
                    // The first coupon of each joined user picks the label, for example "抢到5元券"
                    // when its rate is 0.0 and money is 5, or "抢到8.5折券" for a rate of 8.5.
                    holder.getView<TextView>(R.id.coupon_text).text = if((item.coupon_info_list[0] as CouponInfo).discount_rate == 0.0){
                        "抢到"+(item.coupon_info_list[0] as CouponInfo).discount_money+"元券"
                    }else{
                        "抢到"+(item.coupon_info_list[0] as CouponInfo).discount_rate+"折券"
                    }
                    Glide.with(this@ShareSuccessActivity).load(item.headportrait_addr).into(holder.getView<ImageView>(R.id.user_icon))
                }
            })
            findViewById<RecyclerView>(R.id.user_list).adapter = adapter
            // Unlike the claim above, share details are always requested once on entry.
            viewModel.link_share(linkShare.url_key)
            viewModel.link_share.observe(this, Observer {
                if(it != null){
                    // The share is over (status 1) and this user got nothing (obtain_status 0), so
                    // it shows the same sold-out state as an empty claim.
                    if(it.share_url_status == 1 && it.current_user_join_status.obtain_status == 0){
                        findViewById<Button>(R.id.to_use).text = "查看我的优惠券"
                        findViewById<Button>(R.id.to_use).setOnClickListener{
                            findViewById<TextView>(R.id.my_coupons).callOnClick()
                        }
                        findViewById<CardView>(R.id.coupon_container).visibility = View.GONE
                        findViewById<TextView>(R.id.my_coupons).visibility = View.GONE
                        findViewById<TextView>(R.id.obtain_text).text = "您来晚了\n优惠券已经被抢光了"
                    }else if(it.current_user_join_status.obtain_status == 1 && it.current_user_join_status.coupon_info_list.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_coupon_type).text = (it.current_user_join_status.coupon_info_list[0] as CouponInfo).coupon_type_name
                        findViewById<TextView>(R.id.tv_content).text = (it.current_user_join_status.coupon_info_list[0] as CouponInfo).coupon_name
                        findViewById<TextView>(R.id.coupon_short).text = if((it.current_user_join_status.coupon_info_list[0] as CouponInfo).discount_rate == 0.0){
                            "${(it.current_user_join_status.coupon_info_list[0] as CouponInfo).discount_money}元"
                        }else{
                            "${(it.current_user_join_status.coupon_info_list[0] as CouponInfo).discount_rate}折"
                        }
                        findViewById<TextView>(R.id.valid_date).text = "有效期至：30天"
                        findViewById<Button>(R.id.to_use).setOnClickListener{
                            finish()
                        }
                    }
                    // The list is refreshed on every non-null result, whichever branch above ran
                    // or if neither did.
                    adapter?.changeData(it.join_user_list)
                }
            })

            // Both sold-out buttons forward their clicks to this listener to open
            // MyCouponActivity.
            findViewById<TextView>(R.id.my_coupons).setOnClickListener{
                startActivity(Intent(this,MyCouponActivity::class.java))
            }

        }

    }
}
