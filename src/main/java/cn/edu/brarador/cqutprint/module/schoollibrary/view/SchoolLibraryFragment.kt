/*
 * Shows the school library as a two-column grid with a header of four category images, built with
 * a presenter that receives this fragment and dbManager. initView starts two presenter requests,
 * sets up the grid and its divider, and installs the adapter the presenter builds around the
 * header. initHeadView fills the header from a category list and remembers that list. The
 * LibraryEvent receiver opens SecondMenuActivity for a code. It looks the code up in the
 * remembered list or in the presenter's list and falls back to the event's own values.
 */
package cn.edu.brarador.cqutprint.module.schoollibrary.view

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.module.schoollibrary.presenter.SchoolLibraryPresenterImpl
import cn.edu.brarador.cqutprint.module.searchlibrary.view.SearchLibActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.umeng.analytics.MobclickAgent

class SchoolLibraryFragment : BaseFragment() {
    var schoolLibraryPresenter: SchoolLibraryPresenterImpl? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var headerView: View? = null
    private var adapter: SchoolAdapter? = null
    /**
     * There are exactly four slots, matched to the header views named imageView0 to imageView3.
     */
    private val imageViews = arrayOfNulls<ImageView>(4)
    /**
     * This is empty until initHeadView runs, so special events before then always use the event's
     * own name and code.
     */
    private var mList: List<ClassifyInfo> = listOf()

    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_school_library
    }

    override fun initView() {
        schoolLibraryPresenter = SchoolLibraryPresenterImpl(this, dbManager)
        schoolLibraryPresenter!!.getFirstCode(1, retrofit)
        schoolLibraryPresenter!!.getRecomandData(2, retrofit)

        val ivSearch = view!!.findViewById<TextView>(R.id.tvSearch)
        ivSearch.setOnClickListener {
            val intent = Intent(activity, SearchLibActivity::class.java)
            startActivity(intent)
            MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_search_click))
        }
        gridLayoutManager = GridLayoutManager(activity, 2)
        // The header and items of view type 1 fill both spans, and other items take one span each,
        // so they pair up two per row. For example, a header at position 0 spans 2, and two
        // ordinary items at positions 1 and 2 share the next row. The adapter is read here without
        // a null check, which works because layout only runs after an adapter is set below.
        gridLayoutManager!!.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (adapter!!.isHeader(position)) {
                    return gridLayoutManager!!.spanCount
                }
                return if (adapter!!.getItemViewType(position) == 1) gridLayoutManager!!.spanCount else 1
            }

        })
        val recyclerView = view!!.findViewById(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = gridLayoutManager
        // This is the same RecyclerView looked up again; the divider decoration is added to that
        // one list.
        val recyclerViewFoot = view!!.findViewById(R.id.recyclerView) as RecyclerView;
        recyclerViewFoot.addItemDecoration(DividerGridItemDecoration(activity))

        // The header is inflated without a parent and handed to the presenter, which wraps it in
        // the adapter.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.list_head_school_lib, null)
        adapter = schoolLibraryPresenter!!.getSchoolAdapter(headerView)

        // When the presenter returns no adapter, none is set and the grid stays empty.
        if(adapter!=null){

            val recyclerView = view!!.findViewById(R.id.recyclerView) as RecyclerView
            recyclerView.adapter = adapter

        }
    }


    /**
     * Resolves a view id from its name at runtime; getIdentifier returns 0 when no id has that
     * name.
     */
    private fun getId(name: String): Int {
        return activity!!.resources.getIdentifier(name, "id", activity!!.packageName)
    }

    fun initHeadView(list: List<ClassifyInfo>) {
        mList = list
        // Needs initView to have run so headerView exists. The list must hold at least four
        // entries; any beyond the fourth are ignored.
        for (i in 0 until imageViews.size) {
            imageViews[i] = headerView!!.findViewById(getId("imageView$i"))
            // Loading and failure both show the same cached-thumbnail image, and loaded images
            // fade in.
            Glide.with(context!!)
                .load(list[i].category_pic_addr_android)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ic_thunb_cache)
                .error(R.mipmap.ic_thunb_cache).transition(
                    DrawableTransitionOptions.with(
                        DrawableCrossFadeFactory.Builder().build()
                    )
                ).into(imageViews[i]!!)
            // Each listener captures its own index and the list passed in, so a tile keeps the
            // subject it was bound with.
            imageViews[i]!!.setOnClickListener {
                val intent = Intent(activity, SecondMenuActivity::class.java)
                intent.putExtra("selected_subject_name", list[i].selected_subject_name)
                intent.putExtra("selected_subject_code", list[i].selected_subject_code)
                activity!!.startActivity(intent)
                MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_subject_click))
            }
        }
    }

    @BusReceiver
    fun toLibrary(event: LibraryEvent) {
        try {
            // Special events match selected_subject_code against the header list, and others match
            // category_code against the presenter's list. Each branch writes its own pair of extra
            // keys. If several entries match, only the first is used. If none match, for example
            // code 5 is not in the list, the event's own name and code 5 are sent.
            if (event.isSpecial) {
                val result = mList.filter {
                    it.selected_subject_code == event.code
                }
                val intent = Intent(activity, SecondMenuActivity::class.java)
                if (result.isEmpty()) {
                    intent.putExtra("selected_subject_name", event.name)
                    intent.putExtra("selected_subject_code", event.code)
                } else {
                    intent.putExtra("selected_subject_name", result[0].selected_subject_name)
                    intent.putExtra("selected_subject_code", result[0].selected_subject_code)
                }
                activity!!.startActivity(intent)
            } else {
                val result = schoolLibraryPresenter!!.list.filter {
                    it.category_code == event.code
                }

                val intent = Intent(activity, SecondMenuActivity::class.java)
                if (result.isEmpty()) {
                    intent.putExtra("category_name", event.name)
                    intent.putExtra("category_code", event.code)
                } else {
                    intent.putExtra("category_name", result[0].category_name)
                    intent.putExtra("category_code", result[0].category_code)
                }

                activity!!.startActivity(intent)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * isSpecial decides which list is searched and which extra keys SecondMenuActivity receives.
     */
    @BusEvent
    class LibraryEvent(val code: Int, val name: String, val isSpecial: Boolean)
}
