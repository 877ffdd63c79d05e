/*
 * Shows a downloaded print file as a preview, driven by event-bus messages rather than direct
 * calls. initView binds the views and opens a loading dialog. A download success event then loads
 * the file in one of two ways: for paper "4x6" it goes into the image view with Glide, and for any
 * other paper into the PDF view, with a page counter and an image fallback on load errors. A
 * failure event reveals the failure layout, and seek bar events move the PDF view to a page.
 */
package cn.edu.brarador.cqutprint.module.preview.view

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.module.oss.RxDownloader3

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusReceiver
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.fragment_preview.*

import java.io.File

class PreviewFragment : BaseFragment() {
    /**
     * Hidden until onDownLoadFaidEvent makes it visible; nothing in this class hides it again.
     */
    @BindView(R.id.ly_loading_failed) lateinit var ly_loading_failed: LinearLayout
    @BindView(R.id.pdfview) lateinit var pdfview: PDFView
    @BindView(R.id.tvPage) lateinit var tvpage: TextView

    override fun initView() {
        // Uses requireView, so initView must run after the fragment's view exists, otherwise it
        // throws IllegalStateException.
        ButterKnife.bind(this, requireView())
        // The dialog stays open until the image branch, the PDF load, the PDF error or the failure
        // event calls closeProgressDialog; an empty path leaves it open.
        showProgressDialog("加载中......")
    }

    class PdfLoadingFinishEvent {
        var pageCount = 0
    }

    class PageChangedEvent {
        var page = 0
    }

    /**
     * Posted on the bus and handled by onSeekbarChange.
     */
    class SeekbarChangeEvent {
        var progress = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
        // Pairs with the unregister in onStop, so bus events reach the fragment again after each
        // restart.
        Bus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        Bus.getDefault().unregister(this)
    }

    @BusReceiver
    fun onSeekbarChange(event: SeekbarChangeEvent) {
        if (pdfview != null) {
            // The seek bar progress is used as the 0-based page index. For example, progress 0
            // becomes jumpTo(0).
            pdfview.jumpTo(event.progress)
        }
    }

    @BusReceiver
    fun onDownLoadFinish(event: RxDownloader3.DownloadSuccessEvent) {
        // An empty path is ignored without closing the dialog or showing the failure layout.
        if (pdfview != null && !TextUtils.isEmpty(event.path)) {
            val paper: String = event.paper
            // Compared in lower case, so "4X6" also takes the image branch.
            when (paper.toLowerCase()) {
                "4x6" -> {
                    // The dialog closes before Glide finishes, and the load-failed icon shows as
                    // the placeholder until the image arrives.
                    closeProgressDialog()
                    Glide.with(this).load(event.path)
                        .placeholder(R.mipmap.ic_lib_load_failed)
                        .into(image_loader)
                }
                else -> {
                    pdfview.fromFile(File(event.path))
                        .swipeHorizontal(false)
                        .defaultPage(0)
                        .enableSwipe(true)
                        .enableAnnotationRendering(true)
                        .onLoad(object : OnLoadCompleteListener {
                            override fun loadComplete(nbPages: Int) {
                                closeProgressDialog()
                                tvPage.visibility = View.VISIBLE
                                // The counter starts at the first page, for example "1/12" for a
                                // 12-page file.
                                tvPage.text = "1/" + pdfview.pageCount
                            }
                        })
                        .onPageScroll { page, positionOffset ->
                        }
                        .onPageChange(object : OnPageChangeListener {
                            override fun onPageChanged(page: Int, pageCount: Int) {
                                // getCurrentPage is 0-based, hence the +1: index 4 of a 10-page
                                // file shows "5/10". An analytics event is also sent on every page
                                // change.
                                tvPage.text = "${pdfview.getCurrentPage() + 1}/${pdfview.pageCount}"
                                MobclickAgent.onEvent(mContext, resources.getString(R.string.school_lib_preview_page_swipe_time))

                            }
                        })
                        .onError(object : OnErrorListener {
                            override fun onError(t: Throwable?) {
                                Log.i("crop", "报错了")
                                // When the PDF cannot be loaded, the same path is tried as an
                                // image: the PDF view is hidden and image_loader is shown instead.
                                pdfview.visibility = View.GONE
                                image_loader.visibility = View.VISIBLE
                                closeProgressDialog()
                                Glide.with(this@PreviewFragment).load(event.path)
                                    .placeholder(R.mipmap.ic_lib_load_failed)
                                    .into(image_loader)
                            }
                        })
                        .password(null)
                        .load()
                }
            }

        }
    }

    @BusReceiver
    fun onDownLoadFaidEvent(event: RxDownloader3.DownloadFaidEvent) {
        ly_loading_failed.visibility = View.VISIBLE
        closeProgressDialog()
    }

    override fun onSuccess() {

    }

    override fun showError(errormessage: String) {
    }

    override fun showLoading() {
    }

    override fun showNetError() {
    }

    override fun hideLoading() {
    }

    override fun showEmpty() {
    }

    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_preview
    }

}
