/*
 * Feeds an ExpandableListView from a list of group items plus a ChildItem source of children, and
 * hands the binding of every row to two callbacks. Group rows read datas and inflate layout res1,
 * while child rows read child_item and inflate layout res2. Each inflated view keeps its
 * BaseRecyclerViewHolder in its tag, so a recycled row skips inflation. changeData swaps the group
 * list and asks the list to redraw.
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

class MyScanOrderAdapter<T,Y>(data:List<T>,private val mContext:Context,private val res1:Int,res2:Int,private val handle:ItemHandleCallBack<T>,private val handle_c:ItemChildHandleCallBack<Y>,private val child_item:ChildItem<Y>):BaseExpandableListAdapter() {
    /**
     * A var so changeData can replace it; every position passed in indexes whichever list is
     * current.
     */
    private var datas:List<T> = data
    private var res2:Int = res2
    override fun getGroup(groupPosition: Int): T {
        return datas[groupPosition]
    }

    /**
     * Reuses convertView when the list offers one, otherwise inflates res1 into parent without
     * attaching it, then binds the group through handle.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var mConvertView = convertView
        var holder : BaseRecyclerViewHolder?
        if(mConvertView == null){
            mConvertView = LayoutInflater.from(mContext).inflate(res1,parent,false)
            holder =BaseRecyclerViewHolder(mConvertView,mContext)
            // Storing the holder in the tag lets a recycled view be rebound without looking up its
            // child views again.
            mConvertView!!.tag = holder
        }else{
            // Assumes any recycled view was inflated here, so its tag always holds a
            // BaseRecyclerViewHolder.
            holder = mConvertView.tag as BaseRecyclerViewHolder
        }
        // Runs for fresh and recycled views alike, so the callback must set every field of the
        // row, or stale values from another group stay visible.
        handle.handle(holder!!,datas[groupPosition],groupPosition)
        return mConvertView!!
    }

    override fun getGroupType(groupPosition: Int): Int {
        return super.getGroupType(groupPosition)
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // With no groups it returns 0 without asking child_item for a count.
        return if(datas.isEmpty()) 0 else child_item!!.count(groupPosition)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Y {
        return child_item!!.item(groupPosition,childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return datas.size.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var mConvertView = convertView
        var holder : BaseRecyclerViewHolder?
        if(mConvertView == null){
            mConvertView = LayoutInflater.from(mContext).inflate(res2,parent,false)
            holder =BaseRecyclerViewHolder(mConvertView,mContext)
            mConvertView!!.tag = holder
        }else{
            holder = mConvertView.tag as BaseRecyclerViewHolder
        }
        // The child item is fetched again from child_item instead of through getChild, with both
        // positions passed on to the callback.
        handle_c.handle(holder!!,child_item!!.item(groupPosition,childPosition),groupPosition,childPosition)
        return mConvertView!!
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return child_item!!.count(groupPosition).toLong()
    }

    override fun getGroupCount(): Int {
        return datas.size
    }

    /**
     * Replaces the whole group list; the notify call makes the list request group and child views
     * again for the new data.
     */
    fun changeData(data:List<T>){
        this.datas = data
        this.notifyDataSetChanged()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Returning true lets clicks on child rows reach the list's child click listener.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
