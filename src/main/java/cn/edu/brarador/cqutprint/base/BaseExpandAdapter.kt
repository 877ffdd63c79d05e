/*
 * An expandable-list adapter for a list of StorePrice groups, each holding a list of Item
 * children. Group and child rows are inflated from two layout ids and cached in a
 * BaseRecyclerViewHolder kept in the view's tag. The actual binding is left to two
 * ItemHandleCallBack instances, one for groups and one for children, while the adapter itself only
 * picks the background of each child row. changeData swaps the whole list and triggers a redraw.
 */
package cn.edu.brarador.cqutprint.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import androidx.constraintlayout.widget.ConstraintLayout

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Item
import cn.edu.brarador.cqutprint.api.domain.ktdomain.StorePrice
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack

class BaseExpandAdapter(
    private var datas: MutableList<StorePrice>, private var mContext: Context,
    private var res1: Int, private var res2: Int,
    private val handle: ItemHandleCallBack<StorePrice>,
    private val handle_c: ItemHandleCallBack<Item>
) :
    BaseExpandableListAdapter() {
    override fun getGroup(groupPosition: Int): StorePrice {
        return datas[groupPosition]
    }

    /**
     * A recycled convertView already carries its holder in its tag, so only a fresh view is
     * inflated and wrapped. The group callback then rebinds the holder for this position.
     */
    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        var holder: BaseRecyclerViewHolder
        if (convertView == null) {
            // Passing parent with attachToRoot false keeps the parent's layout params while
            // leaving it to the list to attach the row.
            convertView = LayoutInflater.from(mContext).inflate(res1, parent, false)
            holder = BaseRecyclerViewHolder(convertView, mContext)
            convertView.tag = holder
        } else {
            holder = convertView.tag as BaseRecyclerViewHolder
        }
        handle.handle(holder, datas[groupPosition], groupPosition)
        return convertView!!
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // The child count is simply the size of the group's item list, so an empty list gives a
        // group that cannot show rows when expanded.
        return datas[groupPosition].item.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Item {
        return datas[groupPosition].item[childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(res2, parent, false)
            holder = BaseRecyclerViewHolder(convertView, mContext)
            convertView.tag = holder
        } else {
            holder = convertView.tag as BaseRecyclerViewHolder
        }
        // Only the final child gets the last-item shape. For example, with 3 items, childPosition
        // 2 matches 3 - 1. Every other child is set to white explicitly, because a recycled row
        // may still have the last-item background.
        if (datas[groupPosition].item.size - 1 == childPosition) {
            (holder.getView(R.id.child_container) as ConstraintLayout).setBackgroundResource(R.drawable.shape_my_order_item_last)
        } else {
            (holder.getView(R.id.child_container) as ConstraintLayout).setBackgroundResource(R.color.white)
        }
        // The child callback receives only childPosition. A handler that needs the group must take
        // it from the Item itself.
        handle_c.handle(holder, datas[groupPosition].item[childPosition], childPosition)
        return convertView!!
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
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
     * The new list replaces the reference rather than being copied. Later changes made to it by
     * the caller show up after the next notify.
     */
    fun changeData(data: MutableList<StorePrice>) {
        datas = data
        notifyDataSetChanged()
    }
}
