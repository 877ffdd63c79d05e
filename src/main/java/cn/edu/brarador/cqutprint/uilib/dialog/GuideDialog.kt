/*
 * Shows a full-width dialog that pages through images whose integer resource ids come from the
 * "images" argument, with a page indicator bound to the pager. onCreate reads the list,
 * onViewCreated builds the adapter and wires the pager, indicator and close icon, and onResume
 * refreshes the adapter. The back key and outside taps are blocked, so within this code only the
 * close icon dismisses it. Tapping that icon posts a ShowCouponsDialogEvent on the default bus
 * before dismissing.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import com.bumptech.glide.Glide
import com.mcxiaoke.bus.Bus
import kotlinx.android.synthetic.main.dialog_guide.view.*

class GuideDialog : DialogFragment() {
    private var adapter: MyPageAdatpter? = null
    // Null when no "images" argument was supplied; the adapter then reports zero pages.
    private var data: List<Int>? = null

    companion object {
        const val dataStr = "images"

        /**
         * Sets no arguments, so the pager shows pages only if a caller adds an "images" integer
         * list to the arguments before the dialog is created.
         */
        fun newInstance(): GuideDialog {
            return GuideDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        data = arguments?.getIntegerArrayList(dataStr)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout to use as dialog or embedded fragment
        return inflater.inflate(R.layout.dialog_guide, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = MyPageAdatpter(activity, data)
        requireView().viewpager.adapter = adapter
        // Keeps up to five pages on each side of the current one alive, so their images are not
        // reloaded while swiping.
        requireView().viewpager.offscreenPageLimit = 5
        requireView().pageIndicatorView.setViewPager(requireView().viewpager)

        requireView().iv_cancel.setOnClickListener {
            // The event goes out before dismiss, while the fragment is still attached.
            Bus.getDefault().register(this)
            Bus.getDefault().post(MainNewActivity.ShowCouponsDialogEvent())
            Bus.getDefault().unregister(this)
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated has already assigned the adapter by the time onResume runs, so the
        // non-null assertion holds.
        adapter!!.notifyDataSetChanged()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.MyAlertDialogStyle)
        dialog.setCancelable(false)
        // Consumes only the back key's ACTION_DOWN; every other key event is passed on.
        dialog.setOnKeyListener { _, _, event ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        // Must come before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        val lp = window.attributes
        // Full screen width, with the height taken from the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = lp
        dialog.onWindowAttributesChanged(lp)
        return dialog
    }

    inner class MyPageAdatpter(context: Context?, private val list: List<Int>?) : PagerAdapter() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun getCount(): Int {
            return list?.size ?: 0
        }

        /**
         * Each page's key object is the view that instantiateItem returned.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view =
                inflater.inflate(
                    R.layout.viewpager_home_layout, null
                ) as LinearLayout
            val imageView = view.findViewById<View>(R.id.iv_banner) as ImageView
            // A failed image load is logged rather than crashing; the page still gets added with
            // an empty image.
            try {
                if (list != null) {
                    // Glide.with on the fragment ties the load to the dialog's lifecycle.
                    Glide.with(this@GuideDialog).load(list[position]).into(imageView)
                }
            } catch (e: Exception) {
                Log.d("lzs", "e:" + e.message)
            }

            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same view that instantiateItem added to the container.
            container.removeView(`object` as View)
        }


    }
}
