/*
 * Shows a full-width dialog that pages through image URLs passed in its arguments, with a page
 * indicator and a close button. onCreate reads the URL list and a follow-up link from the
 * arguments. onViewCreated attaches the inner pager adapter to the ViewPager and the indicator.
 * Each page loads its image with Glide. Tapping an image posts a notification event carrying the
 * follow-up link on the shared bus, but only when that link is non-empty.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import com.bumptech.glide.Glide
import com.mcxiaoke.bus.Bus
import com.rd.PageIndicatorView

class HomeBannerDialog : DialogFragment() {
    private var data: List<String>? = null
    internal var nextUrl: String? = null
    private var adapter: MyPageAdatpter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values stay null when no arguments were set, as with newInstance(); the adapter
        // then reports zero pages.
        data = if (arguments != null) arguments!!.getStringArrayList(dataStr) else null
        nextUrl = if (arguments != null) arguments!!.getString("next_url") else null

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_home_banner, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created here because onResume, which runs after this, dereferences it
        // with !!.
        adapter = MyPageAdatpter(activity, data)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // Keeps up to five pages on each side of the current one alive, so their images are not
        // inflated and loaded again while swiping.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 5
        requireView().findViewById<PageIndicatorView>(R.id.pageIndicatorView).setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        adapter!!.notifyDataSetChanged()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.MyAlertDialogStyle)
        dialog.setCancelable(false)
        // Returning true for the back key's down event consumes it, so only the close button
        // dismisses the dialog; every other key event returns false and passes through.
        dialog.setOnKeyListener { _, _, event ->
            // 攔截返回键
            event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogWindow = dialog.window
        val layoutParams = dialogWindow!!.attributes
        // FILL_PARENT is the older name of MATCH_PARENT, so the dialog spans the window width.
        layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = layoutParams
        dialog.onWindowAttributesChanged(layoutParams)
        return dialog
    }


    companion object {

        /**
         * Argument key for the image URL list read in onCreate.
         */
        const val dataStr = "images"

        /**
         * Returns a dialog with no arguments; the caller must set the "images" list and "next_url"
         * keys before showing it, or no pages appear.
         */
        fun newInstance(): HomeBannerDialog {
            return HomeBannerDialog()
        }
    }

    /**
     * Declared inner so the click listener reads the dialog's nextUrl when the image is tapped.
     */
    inner class MyPageAdatpter(context: Context?, private val list: List<String>?) : PagerAdapter() {

        private val inflater: LayoutInflater

        init {
            this.inflater = LayoutInflater.from(context)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = inflater.inflate(R.layout.viewpager_home_layout, null) as LinearLayout
            val imageView = view.findViewById<View>(R.id.image) as ImageView
            imageView.setOnClickListener {
                val next = nextUrl
                if (!TextUtils.isEmpty(next)) {
                    Bus.getDefault().post(MainNewActivity.HandleNotificationEvent("$next"))
                }
            }
            // A failed load is only logged; the page is still added, with an empty image.
            try {
                if (list != null) {
                    Glide.with(this@HomeBannerDialog)
                            .load(list[position])
                            .into(imageView)
                }
            } catch (e: Exception) {
                Log.d("lzs", "e:" + e.message)
            }

            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return list?.size ?: 0
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Each page's key object is its inflated layout, so the same view is removed here and
            // compared by identity in isViewFromObject.
            container.removeView(obj as View)
        }


        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }
}
