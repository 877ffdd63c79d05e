/*
 * Fills the horizontal gift list of the card store screen with the coupons in the card's package,
 * and keeps the adapter in the activity's gift_adapter field. Each coupon row shows its type,
 * name, validity and either a discount rate or a money amount. When the package also carries
 * points, a header row showing the point count is added ahead of the coupons.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Card
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CouponsInfo
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.utils.ColorUtil

internal class CardStoreGiftsRunnable(val activity: CardStoreActivity, val card: Card) :
        Runnable {

    override fun run() {
        activity.apply {
            val couponsManager = LinearLayoutManager(activity)
            couponsManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.card_gifts).layoutManager = couponsManager
            gift_adapter = BaseRecyclerAdapter(activity, card.package_info.coupons_info, R.layout.card_coupon_item, object : ItemHandleCallBack<CouponsInfo> {
                override fun handle(holder: BaseRecyclerViewHolder, item: CouponsInfo, position: Int) {
                    holder.getView<TextView>(R.id.tv_coupon_type).setTextColor(ColorUtil.getColor(activity, R.color.white))
                    (holder.getView<View>(R.id.tv_coupon_type) as TextView).text = item.coupon_type_name
                    holder.setText(R.id.coupon_name, item.coupon_name)
                    holder.setText(R.id.coupon_validity_days, "有效期：${item.validity_days}天")

                    // Coupon type 3 is shown as a rate with the 折 suffix, for example a
                    // discount_rate of 8 shows as "8折". Every other type shows discount_money with
                    // the 元 suffix.
                    if (item.coupon_type == 3) {
                        holder.setText(R.id.discount_name, "${item.discount_rate}折")
                    } else {
                        holder.setText(R.id.discount_name, "${item.discount_money}元")
                    }
                }
            })
            findViewById<RecyclerView>(R.id.card_gifts).adapter = gift_adapter
            // With zero points no header is added. Otherwise the header layout is set and its
            // listener writes the count, so 50 points shows "50" in tv_points. This runs after the
            // adapter is already attached to the RecyclerView.
            if (card.package_info.points != 0) {
                gift_adapter?.setHeaderViewLayout(R.layout.card_coupon_item_yuzi)
                gift_adapter?.setListener(object : BaseRecyclerAdapter.ViewListener {
                    override fun setView(holder: BaseRecyclerViewHolder) {
                        holder.setText(R.id.tv_points, card.package_info.points.toString())
                    }

                    // Left empty because this list has no reaction to a tap on an empty view.
                    override fun clickEmptyView() {}
                })
            }
        }
    }
}
