/*
 * Builds the card store's pager when the card list arrives. Each Card becomes a page whose
 * background and labels come from its type id and page count. The ViewPager is set up with a page
 * transformer, a page indicator and touch forwarding from its container. The first card's details
 * are then shown in the activity. A null or empty list shows an error and leaves the screen after
 * one second.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Card
import cn.edu.brarador.cqutprint.base.BasePageAdapter
import cn.edu.brarador.cqutprint.listener.PagerItemHandle
import cn.edu.brarador.cqutprint.module.home.view.CardTransformer
import cn.edu.brarador.cqutprint.utils.dpUtils

import com.rd.PageIndicatorView

internal class CardListObserver(
    private val activity: CardStoreActivity
) : Observer<List<Card>> {
    override fun onChanged(it: List<Card>?) {
        if (it != null && it.isNotEmpty()) {
            val adapterPager = BasePageAdapter(it, activity, R.layout.card_pager_item,
                object : PagerItemHandle<Card> {
                    // A null item leaves the inflated page as it is, with no background or text
                    // set.
                    override fun handle(view: View, t: Card?, position: Int) {
                        if (t == null) return
                        // Type 3 gets the best-card background and type 2 the pro background; any
                        // other id, including unknown ones, falls back to the base card.
                        when (t.card_type_id) {
                            3 ->
                                view.findViewById<ConstraintLayout>(R.id.card_item)
                                    .setBackgroundResource(R.mipmap.best_card)
                            2 ->
                                view.findViewById<ConstraintLayout>(R.id.card_item)
                                    .setBackgroundResource(R.mipmap.pro_card)
                            else ->
                                view.findViewById<ConstraintLayout>(R.id.card_item)
                                    .setBackgroundResource(R.mipmap.base_card)

                        }

                        view.findViewById<TextView>(R.id.card_adapter_type).run {
                            text = Card.card_adapter_type(t.card_type_id)
                        }

                        view.findViewById<TextView>(R.id.pages).run {
                            // For example, printable_pages 100 shows "面值：100 页".
                            text = "面值：${t.printable_pages} 页"
                        }
                    }
                })

            // With infinite mode off, the pager stops at the first and last card.
            adapterPager.setIsInfinite(false)

            // 设置viewPager的Adapter
            activity.findViewById<ViewPager>(R.id.vp_card).run {
                adapter = adapterPager
                // Keeps up to three pages on each side of the current page attached, so
                // neighbouring cards stay laid out while the user swipes.
                offscreenPageLimit = 3
                pageMargin = dpUtils.dip2px(activity, 0f)
                // Turning off clipping lets the pager draw pages outside its own bounds.
                clipChildren = false
                currentItem = 0
            }

            // Touches anywhere in the container are passed on to the pager, so swipes outside the
            // pager's own bounds still move it; the return value is whatever the pager's dispatch
            // returns.
            activity.findViewById<ConstraintLayout>(R.id.vp_container).setOnTouchListener(object :
                View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return activity.findViewById<ViewPager>(R.id.vp_card).dispatchTouchEvent(event)
                }
            })

            activity.findViewById<ViewPager>(R.id.vp_card)
                .setPageTransformer(true, CardTransformer())

            activity.findViewById<PageIndicatorView>(R.id.rectangleIndicator).run {
                setViewPager(activity.findViewById(R.id.vp_card))
            }
            // Matches currentItem = 0 above, so the details shown at first belong to the page that
            // is visible first.
            val first = it[0]
            activity.setCardInfo(first)
        } else {
            activity.showError("此学校打印卡未开放")
            // The one-second delay gives the error time to show before the activity goes back; the
            // kefu view is only used to post the delayed task.
            activity.findViewById<TextView>(R.id.kefu).postDelayed({
                activity.onBackPressed()
            }, 1000)
        }
    }

}
