/*
 * Shows store prices in an expandable list, with one group per StorePrice and a compact price grid
 * for each Item under it. newInstance puts the list into the fragment's arguments, and onCreate
 * reads it back into mList. onViewCreated then builds a BaseExpandAdapter with two
 * ItemHandleCallBack binders, attaches the adapter and expands every group. A collapse listener
 * reopens any group that gets closed, so the list always stays fully expanded. The child binder
 * sorts an Item's ItemX entries, takes the first two distinct colors and duplex modes, and fills
 * up to four price cells, hiding any cell whose option does not exist.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Item
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ItemX
import cn.edu.brarador.cqutprint.api.domain.ktdomain.StorePrice
import cn.edu.brarador.cqutprint.base.BaseExpandAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.utils.ColorUtil

/**
 * Bundle key written by newInstance and read by onCreate; both must use this same constant.
 */
private const val ARG_PARAM1 = "price_list"

/**
 * A simple [Fragment] subclass.
 * Use the [PriceFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PriceFragment : Fragment() {
    /**
     * Set only from the arguments in onCreate, so the fragment must be created through newInstance
     * before onViewCreated reads it.
     */
    private lateinit var mList: ArrayList<StorePrice>
    /**
     * Rebuilt in onViewCreated each time the view is created, and bound to the current list view.
     */
    private lateinit var adapter: BaseExpandAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! makes a bundle that lacks the key fail here rather than later.
            mList = it.getParcelableArrayList(ARG_PARAM1)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_price, container, false)
    }

    /**
     * The adapter must be attached before the expandGroup calls at the end, because expanding
     * needs the groups the adapter provides.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keep every group expanded
        requireView().findViewById<ExpandableListView>(R.id.expandableListView).setOnGroupCollapseListener {
            // Reopening the group as soon as it collapses means a tap on a header has no lasting
            // effect.
            requireView().findViewById<ExpandableListView>(R.id.expandableListView).expandGroup(it)
        }
        // The StorePrice callback binds each price_header row with the service name, and the Item
        // callback binds each price_content row.
        adapter = BaseExpandAdapter(mList, activity!!.applicationContext, R.layout.price_header, R.layout.price_content, object : ItemHandleCallBack<StorePrice> {
            override fun handle(holder: BaseRecyclerViewHolder, item: StorePrice, position: Int) {
                holder.getView<TextView>(R.id.header_title).text = item.print_service_name
            }
        }, object : ItemHandleCallBack<Item> {
            override fun handle(holder: BaseRecyclerViewHolder, item: Item, position: Int) {
                holder.getView<TextView>(R.id.paper_type).text = item.paper_type_name
                // Resets the default text color first, so the highlight below only applies when
                // the first color matches the literal name.
                holder.getView<TextView>(R.id.color_type).setTextColor(
                    ColorUtil.getColor(
                        activity!!,
                        R.color.light_black_6
                    )
                )
                // Keeps the first ItemX seen for each distinct color_id and duplex_id, in
                // insertion order. For example, (duplex 1, color 2), (1, 1), (2, 1) sort to (1,1),
                // (1,2), (2,1), which gives colors [1, 2] and duplexes [1, 2].
                var colorSet = mutableSetOf<ItemX>()
                var duplexSet = mutableSetOf<ItemX>()
                val sortedList =
                    item.item.sortedWith(compareBy(ItemX::duplex_id, ItemX::color_id))
                sortedList.forEach {
                    if (!colorSet.any { list -> list.color_id == it.color_id }) {
                        colorSet.add(it)
                    }
                    if (!duplexSet.any { list -> list.duplex_id == it.duplex_id }) {
                        duplexSet.add(it)
                    }
                }
                // Cells are named price{color index}_{duplex index}. The second color column is
                // hidden when the item has only one color.
                if (colorSet.size == 1) {
                    holder.getView<View>(R.id.color_type1).visibility = View.GONE
                    holder.getView<View>(R.id.price2_1).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.color_type1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.price2_1).visibility = View.VISIBLE
                }
                // Likewise, the second duplex row and its label are hidden when only one duplex
                // mode exists.
                if (duplexSet.size == 1) {
                    holder.getView<View>(R.id.print_type_1).visibility = View.GONE
                    holder.getView<View>(R.id.price1_2).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.print_type_1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.price1_2).visibility = View.VISIBLE
                }
                // The corner cell needs both a second color and a second duplex. Any third
                // distinct value of either has no cell.
                if (duplexSet.size > 1 && colorSet.size > 1) {
                    holder.getView<View>(R.id.price2_2).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.price2_2).visibility = View.GONE
                }
                // Index 0 of each list is the first value after sorting, which fixes which option
                // lands in the first row and column.
                val colorItemList = colorSet.toList()
                val duplexItemList = duplexSet.toList()
                // Each entry writes the cell whose color and duplex pair it matches. Entries that
                // match no cell change nothing.
                sortedList.forEach { item ->
                    if (item.color_id == colorItemList[0].color_id && item.duplex_id == duplexItemList[0].duplex_id) {
                        // Only the first-color cells, color_type, price1_1 and price1_2, switch to
                        // the yellow highlight when color_name equals this literal. The
                        // second-color cells keep their layout color.
                        if (colorItemList[0].color_name == "彩色") {
                            holder.getView<TextView>(R.id.color_type).setTextColor(
                                ColorUtil.getColor(
                                    activity!!,
                                    R.color.app_yellow
                                )
                            )
                            holder.getView<TextView>(R.id.price1_1).setTextColor(
                                ColorUtil.getColor(
                                    activity!!,
                                    R.color.app_yellow
                                )
                            )
                        } else {
                            holder.getView<TextView>(R.id.color_type).setTextColor(
                                ColorUtil.getColor(
                                    activity!!,
                                    R.color.light_black_6
                                )
                            )
                            holder.getView<TextView>(R.id.price1_1).setTextColor(
                                ColorUtil.getColor(
                                    activity!!,
                                    R.color.light_black_6
                                )
                            )
                        }
                        holder.getView<TextView>(R.id.print_type).text = item.duplex_name
                        holder.getView<TextView>(R.id.color_type).text = item.color_name
                        holder.getView<TextView>(R.id.price1_1).text =
                            getString(R.string.price_unit_page, item.price.toString())
                    }
                    // Index 1 is read only when the size check confirms a second distinct value
                    // exists.
                    if (colorSet.size > 1) {
                        if (item.color_id == colorItemList[1].color_id && item.duplex_id == duplexItemList[0].duplex_id) {
                            holder.getView<TextView>(R.id.color_type1).text = item.color_name
                            holder.getView<TextView>(R.id.price2_1).text =
                                getString(R.string.price_unit_page, item.price.toString())
                        }
                    }
                    if (duplexSet.size > 1) {
                        if (item.color_id == colorItemList[0].color_id && item.duplex_id == duplexItemList[1].duplex_id) {
                            // price1_2 shows the same color as price1_1, so its highlight follows
                            // the same test.
                            if (colorItemList[0].color_name == "彩色") {
                                holder.getView<TextView>(R.id.price1_2).setTextColor(
                                    ColorUtil.getColor(
                                        activity!!,
                                        R.color.app_yellow
                                    )
                                )
                            } else {
                                holder.getView<TextView>(R.id.price1_2).setTextColor(
                                    ColorUtil.getColor(
                                        activity!!,
                                        R.color.light_black_6
                                    )
                                )
                            }
                            holder.getView<TextView>(R.id.print_type_1).text = item.duplex_name
                            holder.getView<TextView>(R.id.price1_2).text =
                                getString(R.string.price_unit_page, item.price.toString())
                        }
                        if (duplexSet.size > 1 && colorSet.size > 1) {
                            // Fills the corner cell with the price for the second color and second
                            // duplex.
                            if (item.color_id == colorItemList[1].color_id && item.duplex_id == duplexItemList[1].duplex_id) {
                                holder.getView<TextView>(R.id.price2_2).text =
                                    getString(R.string.price_unit_page, item.price.toString())
                            }
                        }
                    }
                }
                // Only the row bound at position 0 shows the divider and the duplex labels. Other
                // rows use INVISIBLE, which keeps the space the labels take, so their price
                // columns line up with the first row.
                if (position == 0) {
                    holder.getView<View>(R.id.line).visibility = View.VISIBLE
                    holder.getView<View>(R.id.print_type).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.line).visibility = View.INVISIBLE
                    holder.getView<View>(R.id.print_type).visibility = View.INVISIBLE

                    // A label already set to GONE for a single duplex stays GONE. Otherwise it
                    // becomes INVISIBLE, keeping its space like print_type.
                    if (holder.getView<View>(R.id.print_type_1).visibility != View.GONE) {
                        holder.getView<View>(R.id.print_type_1).visibility = View.INVISIBLE
                    } else {
                        holder.getView<View>(R.id.print_type_1).visibility = View.GONE
                    }
                }
            }
        }
        )
        requireView().findViewById<ExpandableListView>(R.id.expandableListView)
            .setAdapter(adapter)
        // Expands every group by index once at start. After that, the collapse listener keeps them
        // open.
        mList.forEachIndexed { index, price ->
            requireView().findViewById<ExpandableListView>(R.id.expandableListView)
                .expandGroup(index)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 The store prices to show.
         * @return A new instance of fragment PriceFragment.
         */
        @JvmStatic
        fun newInstance(param1: ArrayList<StorePrice>) =
            PriceFragment().apply {
                // The list travels as a parcelable ArrayList under ARG_PARAM1, which onCreate
                // expects.
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_PARAM1, param1)
                }
            }
    }
}
