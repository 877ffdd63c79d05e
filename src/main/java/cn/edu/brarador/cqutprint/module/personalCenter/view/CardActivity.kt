/*
 * Shows the user's wallet: membership card details or a prompt to buy one, the coupon count, the
 * points balance, and links to related screens. initView creates a CardViewModel and registers
 * observers on its LiveData, then starts the loads; the observers redraw the views each time the
 * view model posts a value. Buying or renewing a card opens CardStoreActivity with request code
 * 9529, and onActivityResult reloads card info when that screen returns RESULT_OK. Several click
 * handlers read the view model's current LiveData value at click time, so they act on whatever was
 * last loaded, or on nothing if no load has finished yet.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog
import cn.edu.brarador.cqutprint.viewmodels.CardViewModel

import com.umeng.analytics.MobclickAgent

class CardActivity : BaseActivity() {
    lateinit var viewModel: CardViewModel

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_card
    }

    override fun initView() {
        findViewById<TopBar>(R.id.topBar).setTitle("我的钱包")
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }

        })
        // The view model is created through an AndroidViewModelFactory bound to the application,
        // and it must exist before the observers below are registered on it.
        viewModel = ViewModelProviders.of(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(CardViewModel::class.java)
        // A null value and a card_type_id of 0 both count as "no card": the buy guide is shown and
        // the card block is hidden. Any other value fills the card views from the loaded fields.
        viewModel.card_info.observe(this, Observer {
            if (it == null || it.card_type_id == 0) {
                //没买过会员卡
                findViewById<TextView>(R.id.buy_not).visibility = View.VISIBLE
                findViewById<View>(R.id.guide_card_layout).visibility = View.VISIBLE
                // Each emission replaces this listener. It is only set on the no-card branch, so
                // after a card loads the listener stays as it was last set.
                findViewById<ConstraintLayout>(R.id.to_buy_card).setOnClickListener {
                    val intent =
                        Intent(
                            this,
                            CardStoreActivity::class.java
                        )
                    // The request code 9529 must match the branch in onActivityResult, or the card
                    // will not be reloaded after a purchase.
                    startActivityForResult(
                        intent,
                        9529
                    )
                }
                findViewById<TextView>(R.id.my_card_title).visibility = View.GONE
                findViewById<TextView>(R.id.card_history).visibility = View.GONE
                findViewById<CardView>(R.id.card_layout).visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.my_card_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.card_history).visibility = View.VISIBLE
                findViewById<CardView>(R.id.card_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.guide_card_layout).visibility = View.GONE
                findViewById<TextView>(R.id.buy_not).visibility = View.GONE
                findViewById<TextView>(R.id.card_number).text = it.card_number
                findViewById<TextView>(R.id.pages).text = "面值：${it.card_total_pages}页"
                findViewById<TextView>(R.id.rest_page).text = "剩余页数：${it.printable_pages}页"
                findViewById<TextView>(R.id.print_des).text = "限${it.printable_restrict}-文档打印"
                // Status 0 hides the invalid badge and the renew button and shows only the end
                // date. Status 2 shows both and enables renewal. Any other non-zero status hides
                // both. Every non-zero status appends status_name to the date.
                if (it.status == 0) {
                    findViewById<ImageView>(R.id.invalid).visibility = View.GONE
                    findViewById<Button>(R.id.renew_card).visibility = View.GONE
                    findViewById<TextView>(R.id.valid_date).text = "有效期：${it.validity_end_time}"
                } else {
                    if (it.status == 2) {
                        findViewById<Button>(R.id.renew_card).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.invalid).visibility = View.VISIBLE
                        findViewById<Button>(R.id.renew_card).setOnClickListener {
                            val intent =
                                Intent(
                                    this,
                                    CardStoreActivity::class.java
                                )
                            // This reads the view model's value at click time, not the captured
                            // `it`, and passes that card's user_card_id to the store screen.
                            intent.putExtra("user_card_id", viewModel.card_info.value!!.user_card_id)
                            startActivityForResult(
                                intent,
                                9529
                            )
                        }
                    }else{
                        findViewById<ImageView>(R.id.invalid).visibility = View.GONE
                        findViewById<Button>(R.id.renew_card).visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.valid_date).text =
                        "有效期：${it.validity_end_time} ${it.status_name}"

                }
                // The card background is chosen by type: 3 uses best_card, 2 uses pro_card, and
                // any other value, including 1, uses base_card.
                when (it.card_type_id) {
                    3 -> {
                        findViewById<ConstraintLayout>(R.id.card_bg).setBackgroundResource(R.mipmap.best_card)
                    }
                    2 -> {
                        findViewById<ConstraintLayout>(R.id.card_bg).setBackgroundResource(R.mipmap.pro_card)
                    }
                    else -> {
                        findViewById<ConstraintLayout>(R.id.card_bg).setBackgroundResource(R.mipmap.base_card)
                    }
                }
            }

        })
        // This triggers the card load. The observer above reacts when the view model posts the
        // result.
        viewModel.card_info()
        viewModel.new_coupon.observe(this, Observer {
            // A null value or an empty coupon_info_list shows the no-coupon string. Otherwise the
            // text uses the count field, not the size of the list.
            if (it == null || it.coupon_info_list.isEmpty()) {
                findViewById<TextView>(R.id.my_coupon_item).text = getString(R.string.no_available_coupon)
            } else {
                findViewById<TextView>(R.id.my_coupon_item).text = "可用优惠券：${it.count}张"
            }
        })
        viewModel.new_coupon(2.toString(), 1, 10)
        viewModel.activity_status()
        // The points are read from apiContentManager.systemCofig once, during initView, so they
        // are not refreshed when the user returns from another screen.
        findViewById<TextView>(R.id.my_yuzi_item).text = "${apiContentManager.systemCofig.points}鱼籽"
        findViewById<TextView>(R.id.my_yuzi_item).setOnClickListener {
            // Reward is true only when activity_status has loaded and its activity_status equals
            // 1. A click made before that load finishes sends false.
            val reward =
                if (viewModel.activity_status.value != null && viewModel.activity_status.value!!.activity_status == 1) {
                    true
                } else {
                    false
                }
            var intent = Intent(
                this@CardActivity,
                MyFragmentActivity::class.java
            )
            intent.putExtra("fragment", "mypurse")
            // The flag is passed as the integer 1 or 0, not as a boolean extra.
            intent.putExtra("reward", if (reward) 1 else 0)
            startActivity(intent)
            MobclickAgent.onEvent(this@CardActivity.mContext, "personal_center_mywallet")
        }
        findViewById<TextView>(R.id.my_coupon_item).setOnClickListener {
            startActivity(Intent(this@CardActivity, MyCouponActivity::class.java))
            MobclickAgent.onEvent(this@CardActivity.mContext, "personal_center_mypromotion")
        }
        findViewById<TextView>(R.id.my_card_title).setOnClickListener {
            // The dialog uses the card_doc layout. Its handle callback makes the layout's button
            // dismiss the same dialog instance.
            val instance = CoinDialog.getInstance()
            instance.setResourceLayoutId(R.layout.card_doc)
            instance.isCancelable = true
            instance.setHandleView(object : CoinDialog.HandleView {
                override fun handle(v: View) {
                    v.findViewById<Button>(R.id.coin_used_show_doc_btn).setOnClickListener {
                        instance.dismiss()
                    }
                }
            })
            instance.show(supportFragmentManager, "card_doc")
        }
        findViewById<TextView>(R.id.card_history).setOnClickListener {
            //打开会员卡消费记录
            if (viewModel.card_info.value != null && viewModel.card_info.value!!.user_card_id != 0) {
                val intent =
                    Intent(
                        this,
                        PointsRecordActivity::class.java
                    )
                intent.putExtra("user_card_id", viewModel.card_info.value!!.user_card_id)
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 9529 is handled. Reloading card info makes the card_info observer
        // redraw the card section.
        when (requestCode) {
            9529 -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.card_info()
                }
            }
        }
    }
}
