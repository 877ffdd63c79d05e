package cn.edu.brarador.cqutprint.module.home.view

import cn.edu.brarador.cqutprint.utils.AdUtil

/**
 * Ignores both the success and the failure callback.
 */
internal class EmptyAdListener : AdUtil.AdListener {
    override fun onFail() {
    }

    override fun onSuccess(tag: Int) {
    }

}
