package cn.edu.brarador.cqutprint.listener

import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder

/**
 * 二级列表子item处理回调
 */
interface ItemChildHandleCallBack<T> {
    /**
     * Binds one child row into holder.
     */
    fun handle(holder:BaseRecyclerViewHolder, item:T,groupPosition:Int,childPosition:Int)
}
