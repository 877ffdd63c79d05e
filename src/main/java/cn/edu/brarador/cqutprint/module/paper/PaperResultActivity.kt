/*
 * Shows paper-check orders from two providers in tabs and lets the user preview, open, print or
 * download each finished report. The selected tab's provider key lives in tab_layout.tag, and
 * PaperViewModel's list result replaces the adapter data. The print button downloads a report
 * through PreviewViewModel. When that download completes and its type is supported, the file is
 * hashed and handed to FileUploadViewModel. The upload observer closes the progress dialog once
 * every upload status reports complete.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperCheckResult
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.home.view.AdsActivity
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.MD5Util
import cn.edu.brarador.cqutprint.utils.ToastUtils
import cn.edu.brarador.cqutprint.viewmodels.FileUploadStatus
import cn.edu.brarador.cqutprint.viewmodels.FileUploadViewModel
import cn.edu.brarador.cqutprint.viewmodels.PaperViewModel
import cn.edu.brarador.cqutprint.viewmodels.PreviewViewModel

import com.google.android.material.tabs.TabLayout
import com.zackratos.ultimatebarx.library.UltimateBarX

import kotlinx.android.synthetic.main.activity_paper_result.*

import java.io.File

class PaperResultActivity : BaseActivity() {

    /**
     * Backing list given to the adapter; each non-null list result from PaperViewModel replaces it
     * wholesale.
     */
    private var mDatas: ArrayList<PaperCheckResult> = ArrayList()
    private lateinit var viewModel: PaperViewModel
    private lateinit var adapter: BaseRecyclerAdapter
    /**
     * Runs report downloads; its file_downloader LiveData drives both the progress display and the
     * follow-up upload in the observer below.
     */
    internal lateinit var downloadViewModel: PreviewViewModel
    private lateinit var fileUploadViewModel: FileUploadViewModel

    override fun initView() {
        UltimateBarX.create(0)
            .fitWindow(true)
            .bgColor(ColorUtil.getColor(this, R.color.home_bg))
            .light(false)
            .apply(this)


        // All three view models come from providers scoped to this activity, built with an
        // AndroidViewModelFactory over the application.
        viewModel = ViewModelProviders.of(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )
            .get(PaperViewModel::class.java)

        downloadViewModel = ViewModelProviders.of(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(PreviewViewModel::class.java)

        fileUploadViewModel = ViewModelProviders.of(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(FileUploadViewModel::class.java)

        initTopBar("论文检测报告")
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })

        // Builds one tab per provider label and tags it with a provider key: "Paperdd" lowercases
        // to "paperdd", and every other label, here "维普", gets "cqvip".
        for (s in arrayOf("维普", "Paperdd")) {
            tab_layout.newTab().apply {
                when (s.toLowerCase()) {
                    "paperdd" -> tag = "paperdd"
                    else -> tag = "cqvip"
                }
                text = s
            }.also { tab ->
                tab_layout.addTab(tab)

            }
        }
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // tab_layout.tag holds the provider whose list was last requested, and a new request
            // is made only when the selected tab's tag differs. The initial selectTab below sets
            // the tag first, so this listener skips it and no duplicate request is sent.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    if (tab_layout.tag.toString() != "${tab.tag}") {
                        tab_layout.tag = "${tab.tag}"
                        viewModel.paper_list_result(tab_layout.tag.toString())
                    }
                }
            }
        })

        result_list.layoutManager = LinearLayoutManager(this)

        adapter = BaseRecyclerAdapter(this, mDatas, R.layout.item_paper_check,
            object : ItemHandleCallBack<PaperCheckResult> {
                // Binds one order row. Only status id 2 shows the repeat rate and the button bar.
                // Because holders are recycled, both branches set visibility explicitly so a
                // reused row never keeps another order's buttons.
                override fun handle(holder: BaseRecyclerViewHolder, item: PaperCheckResult, position: Int) {
                    holder.getView<TextView>(R.id.paper_number).text = item.order_number
                    holder.getView<TextView>(R.id.paper_file_name).text = item.file_name
                    holder.getView<TextView>(R.id.paper_time).text = item.creat_time
                    holder.getView<TextView>(R.id.paper_status).text = item.paper_check_status_name
                    if (item.paper_check_status_id == 2) {
                        holder.getView<TextView>(R.id.paper_like_percent).visibility = View.VISIBLE
                        holder.getView<ConstraintLayout>(R.id.paper_bt_layout).visibility = View.VISIBLE
                        // Inserts repeat_rate into the paper_like_percent string resource, then
                        // parses the result as HTML so markup in the resource is rendered.
                        holder.getView<TextView>(R.id.paper_like_percent).text =
                            Html.fromHtml(
                                getString(
                                    R.string.paper_like_percent,
                                    item.report_info.repeat_rate
                                )
                            )

                        holder.getView<TextView>(R.id.preview_paper_report).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(view: View) {
                                Intent(this@PaperResultActivity, PreviewActivity::class.java).also {
                                    it.putExtra("url", item.report_info.jianjie_report_url)
                                    startActivity(it)
                                }
                            }
                        })

                        // Downloads the brief report with the downloader's default destination.
                        // The file_downloader observer then uploads it to the print list if its
                        // type is supported.
                        holder.getView<TextView>(R.id.paper_print_report).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(view: View) {

                                downloadViewModel.file_downloader(item.report_info.jianjie_report_url)

                            }
                        })

                        holder.getView<TextView>(R.id.paper_report).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(view: View) {
                                Intent(this@PaperResultActivity, AdsActivity::class.java).also {
                                    it.putExtra("jump_url", item.report_info.yuanwenduizhao_report_url)
                                    it.putExtra("title", "论文简洁报告")
                                    startActivity(it)
                                }
                            }
                        })

                        // Downloads the full report into the system download path and also copies
                        // its URL to the clipboard, with a toast suggesting the browser as another
                        // way to fetch it.
                        holder.getView<TextView>(R.id.paper_down_report).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(view: View) {

                                downloadViewModel.file_downloader(item.report_info.report_download_url,CommonUtil.getSystemDownloadPath())

                                val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val clipData = ClipData.newPlainText("text", item.report_info.report_download_url)
                                clipboardManager.setPrimaryClip(clipData)
                                ToastUtils.showToast(context, "下载链接已复制,可在浏览器中进行下载")
                            }
                        })

                    } else {
                        holder.getView<TextView>(R.id.paper_like_percent).visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.paper_bt_layout).visibility = View.GONE
                    }
                }
            })

        // Every download status refreshes the progress display. On completion, a file whose type
        // isSupport maps to an upload type becomes a LocalFile with its MD5 and is checked for
        // upload. For example, a "docx" download is uploaded, while a "zip" download maps to null
        // and only triggers the toast.
        downloadViewModel.file_downloader.observe(this, Observer {
            if (it != null) {
                updateFileProcess(arrayListOf(it))
                // Supported downloads are uploaded straight away to be added to the print list
                if (it.isComplete && isSupport(it.file_type) != null) {
                    val file = LocalFile()
                    file.file_name = it.file_name
                    file.file_path = it.file_path
                    // Hashes the downloaded file on disk so checkFileMd5Upload can match it by
                    // content.
                    file.file_md5 = MD5Util.getFileMD5String(File(file.file_path))
                    file.file_type = "pdf"
                    showFileProcessDialog()
                    // Upload variables are reset before the MD5 check starts a new upload.
                    fileUploadViewModel.initUploadVars()
                    fileUploadViewModel.checkFileMd5Upload(file)
                }else if (it.isComplete){
                    showLongToast("已下载到DownLoad(系统下载)文件夹中"
                    )
                }

            }
        })
        // Collects the statuses that are not yet complete. An empty result, including an empty
        // list, counts as success and closes the dialog. Otherwise the whole list is shown as
        // progress. A null emission is treated as failure: both dialogs close and an error is
        // shown.
        fileUploadViewModel.fileUploader.observe(this, Observer<ArrayList<FileUploadStatus>> {
            if (it != null) {
                val t = ArrayList<FileUploadStatus>()
                for (item in it) {
                    if (!item.isComplete) {
                        t.add(item)
                    }
                }

                if (t.isEmpty()) {
                    closeFileProcessDialog()
                    showLongToast("加入待打印列表成功")
                } else {
                    updateFileProcess(it)
                }

            } else {
                closeFileProcessDialog()
                closeProgressDialog()
                showError("上传失败")
            }
        })

        result_list.adapter = adapter

        // This dialog is closed by the list observer below on any emission, null included.
        showProgressDialog("加载中...", true)
        // The "paper_tab" extra picks the starting provider. Any value other than "paperdd", or no
        // extra at all, starts on cqvip. The tag is set before selectTab so the tab listener
        // skips, and the single request is made explicitly afterwards.
        if (intent.getStringExtra("paper_tab") == "paperdd") {
            tab_layout.tag = "paperdd"
            tab_layout.selectTab(tab_layout.getTabAt(1))
        } else {
            tab_layout.tag = "cqvip"
            tab_layout.selectTab(tab_layout.getTabAt(0))
        }
        // The request is issued before observing. The observer registered next still receives the
        // result once the activity is active.
        viewModel.paper_list_result(tab_layout.tag.toString())
        viewModel.paper_list_result.observe(this, Observer<List<PaperCheckResult>> {
            closeProgressDialog()
            if (it != null) {
                mDatas = it as ArrayList<PaperCheckResult>
                adapter.changeData(mDatas)
            }
        })

    }

    /**
     * Maps a file extension case-insensitively to an upload type: office formats and pdf map to
     * file, jpeg, jpg and png map to image, and anything else maps to null. The download observer
     * only checks for non-null.
     */
    private fun isSupport(filetype: String): RxOssUploader.UploadType? {
        when (filetype.toLowerCase()) {
            "ppt",
            "pptx",
            "doc",
            "docx",
            "xlsx",
            "xls",
            "pdf" -> return RxOssUploader.UploadType.file
            "jpeg",
            "jpg",
            "png" -> return RxOssUploader.UploadType.image
        }
        return null
    }


    /**
     * Supplies the layout that BaseActivity inflates for this screen.
     */
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_paper_result
    }
}
