/*
 * Ad listener whose success and failure callbacks both do nothing.
 */
package cn.edu.brarador.cqutprint.module.home.view

import cn.edu.brarador.cqutprint.utils.AdUtil

/**
 * 空实现的广告回调
 */
class ObserveAdListenerOne : AdUtil.AdListener {
    override fun onSuccess(ctag: Int) {
    }

    override fun onFail() {

    }
}
