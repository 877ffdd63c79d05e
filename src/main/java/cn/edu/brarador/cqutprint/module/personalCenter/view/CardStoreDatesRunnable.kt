/*
 * Fills the horizontal validity-period list of the card store screen from the card's detail
 * entries, and keeps only one entry checked at a time. It writes the checked entry's price,
 * original price and detail id into the activity's price labels. The adapter is kept in the
 * activity's date_adapter field so row clicks can ask it to rebind every row. Being a Runnable, it
 * can be posted to run once the card data has arrived.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Card
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Detail
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.utils.ColorUtil

internal class CardStoreDatesRunnable(val activity: CardStoreActivity, val card: Card) :
        Runnable {

    override fun run() {
        activity.apply {
            val datesManager = LinearLayoutManager(activity)
            datesManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.card_dates).layoutManager = datesManager
            // Binding does two jobs: it draws each row as selected or unselected, and the checked
            // row also pushes its prices into the activity's labels. A rebind therefore refreshes
            // both the highlight and the shown price.
            date_adapter = BaseRecyclerAdapter(activity, card.detail, R.layout.card_date_item, object : ItemHandleCallBack<Detail> {
                override fun handle(holder: BaseRecyclerViewHolder, item: Detail, position: Int) {
                    val dateTv = holder.getView<View>(R.id.date_text) as TextView
                    dateTv.text = "${item.validity_days}天"

                    holder.getView<TextView>(R.id.date_text).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Tapping a row that is already checked does nothing, so one entry
                            // stays selected and the user cannot clear the selection.
                            if (!item.checked) {
                                for (detail in card.detail) {
                                    detail.checked = false
                                }
                                // The guard above means this always sets the flag to true. For
                                // example, with three periods and the first checked, tapping the
                                // second clears all three, checks the second, and the full rebind
                                // turns it yellow and shows its price.
                                item.checked = !item.checked
                                date_adapter?.notifyDataSetChanged()
                            }
                        }
                    })
                    if (item.checked) {
                        holder.getView<TextView>(R.id.date_text).setTextColor(ColorUtil.getColor(activity, R.color.app_yellow))
                        holder.getView<TextView>(R.id.date_text).setBackgroundResource(R.drawable.shape_border_app_yellow)
                        // The label's tag holds the chosen detail_id, so other code can read which
                        // period is selected straight from the view. If no entry is checked, these
                        // labels keep whatever they showed before.
                        findViewById<TextView>(R.id.card_money).text = item.price
                        findViewById<TextView>(R.id.card_money).tag = item.detail_id
                        findViewById<TextView>(R.id.card_money_origin).text = item.original_price
                    } else {
                        holder.getView<TextView>(R.id.date_text).setTextColor(ColorUtil.getColor(activity, R.color.light_black_9))
                        holder.getView<TextView>(R.id.date_text).setBackgroundResource(R.drawable.shape_border_gray)
                    }
                }
            })
            findViewById<RecyclerView>(R.id.card_dates).adapter = date_adapter
        }
    }
}
