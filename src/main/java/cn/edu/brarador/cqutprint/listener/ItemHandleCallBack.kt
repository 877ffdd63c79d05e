package cn.edu.brarador.cqutprint.listener

import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder

/**
 * 列表item处理回调
 */
interface ItemHandleCallBack<T> {
    /**
     * Binds one row into holder; position is its adapter index.
     */
    fun handle(holder:BaseRecyclerViewHolder, item:T, position:Int)
}
