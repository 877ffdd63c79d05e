/*
 * Reacts to a coin reward result by handing it to the fragment's ad helper. When the helper
 * reports success, it logs an analytics event and asks the task view model to credit the coin,
 * with mode 1 for a direct pick and 2 for a watched video. A null result shows an error instead.
 */
package cn.edu.brarador.cqutprint.module.home.view

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CoinReceive
import cn.edu.brarador.cqutprint.utils.AdUtil

import com.umeng.analytics.MobclickAgent

internal class CoinReceiveObserver<T>(private val fragment: HomeNewFragment) : Observer<CoinReceive?> {
    override fun onChanged(coinReceive: CoinReceive?) {
        coinReceive?.let {
            fragment.adUtil!!.showGainPoints(it, object : AdUtil.AdListener {
                override fun onSuccess(tag: Int) {
                    // 1001: coin picked directly, otherwise gained by watching a video
                    if (tag == 1001) {
                        MobclickAgent.onEvent(fragment.mContext, "collect_fish_coin_pick_click")
                        fragment.taskViewModel.gainCoin(fragment.apiContentManager.systemCofig.printSchoolID,
                            (fragment.requireView().findViewById<ConstraintLayout>(R.id.pick_yuzi).tag as Int),
                            1)
                    } else {
                        MobclickAgent.onEvent(fragment.mContext, "collect_fish_coin_watch_video_success")
                        fragment.taskViewModel.gainCoin(fragment.apiContentManager.systemCofig.printSchoolID,
                            (fragment.requireView().findViewById<ConstraintLayout>(R.id.pick_yuzi).tag as Int),
                            2)
                    }
                }

                override fun onFail() {

                }
            })
        } ?: fragment.showError("获取鱼籽失败")
    }
}
