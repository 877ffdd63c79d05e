/*
 * Ad listener whose success and failure callbacks both do nothing, for callers needing no result.
 */
package cn.edu.brarador.cqutprint.module.home.view

import cn.edu.brarador.cqutprint.utils.AdUtil

class EmptyAdListener : AdUtil.AdListener {
    override fun onSuccess(tag: Int) {
        // 这里不处理
    }

    override fun onFail() {
        // 这里不处理
    }
}
