/*
 * A generic expandable-list adapter. It takes groups of type T from a list and gets children of
 * type Y on demand from a ChildItem source, given group and child positions. Group and child rows
 * are inflated from two layouts, keep a BaseRecyclerViewHolder in their tag for reuse, and are
 * bound by separate callbacks. The child callback receives both positions. changeData replaces the
 * group list and redraws, while the child data stays wherever ChildItem reads it from.
 */
package cn.edu.brarador.cqutprint.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import cn.edu.brarador.cqutprint.listener.ChildItem
import cn.edu.brarador.cqutprint.listener.ItemChildHandleCallBack
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack

class MyExpandAdapter<T,Y>(
    private var datas: List<T>, private var mContext: Context,
    private var res1: Int, private var res2: Int,
    private val handle: ItemHandleCallBack<T>,
    private val handle_c: ItemChildHandleCallBack<Y>,private val child_item:ChildItem<Y>
) :
    BaseExpandableListAdapter() {
    override fun getGroup(groupPosition: Int): T {
        return datas[groupPosition]
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        var holder: BaseRecyclerViewHolder
        // Only fresh views are inflated. Recycled ones reuse the holder stored in their tag, and
        // both paths then rebind through the group callback.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(res1, parent, false)
            holder = BaseRecyclerViewHolder(convertView, mContext)
            convertView.tag = holder
        } else {
            holder = convertView.tag as BaseRecyclerViewHolder
        }
        handle.handle(holder, datas[groupPosition],groupPosition)
        return convertView!!
    }

    override fun getGroupType(groupPosition: Int): Int {
        return super.getGroupType(groupPosition)
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // With no groups, ChildItem is never asked, so its count can assume a valid groupPosition.
        return if (datas.isEmpty()) 0 else child_item.count(groupPosition)
    }

    /**
     * Children are never stored here. Both getChild and getChildView ask child_item again, so its
     * data must stay in sync with datas.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Y {
        return child_item.item(groupPosition,childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return datas.size.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        var holder: BaseRecyclerViewHolder
        // Same reuse pattern as the group rows, using the second layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(res2, parent, false)
            holder = BaseRecyclerViewHolder(convertView, mContext)
            convertView.tag = holder
        } else {
            holder = convertView.tag as BaseRecyclerViewHolder
        }
        // Passing both positions lets the handler tell apart children that share an index in
        // different groups.
        handle_c.handle(holder, child_item.item(groupPosition, childPosition),groupPosition, childPosition)
        return convertView!!
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return child_item.count(groupPosition).toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupCount(): Int {
        return datas.size
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Only the group list is swapped. If the children depend on it, ChildItem must already reflect
     * the new data before the notify redraws the rows.
     */
    fun changeData(data: List<T>) {
        datas = data
        notifyDataSetChanged()

    }
}
