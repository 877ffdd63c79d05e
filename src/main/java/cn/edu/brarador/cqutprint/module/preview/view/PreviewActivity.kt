/*
 * Shows a document preview whose mode comes from the intent extras: "url", "Article" or "FileList"
 * (a "file_path" extra does nothing). In "url" mode, PreviewViewModel downloads the file and its
 * LiveData drives the progress dialog. The print button then hashes the file and hands it to
 * FileUploadViewModel, whose LiveData ends in successToPrint. In the Article and FileList modes,
 * storage permission gates presenter.startPreview, and the presenter's onXxx callbacks update the
 * icons and the flags isAddToPrintList, alreadyShare and pre_queue_detail_ids. The fly-in
 * animation needs successToPrint to measure both buttons, then computePoints, then addImageView,
 * then startAnimation.
 */
package cn.edu.brarador.cqutprint.module.preview.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.bingoogolapple.badgeview.BGABadgeTextView
import cn.bingoogolapple.badgeview.BGABadgeViewHelper
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Filelist
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.oss.RxDownloader3
import cn.edu.brarador.cqutprint.module.preview.PreviewContact
import cn.edu.brarador.cqutprint.module.preview.presenter.PreviewActivityPresenter
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.utils.MD5Util
import cn.edu.brarador.cqutprint.utils.anim.MyAnimHelper
import cn.edu.brarador.cqutprint.utils.dpUtils
import cn.edu.brarador.cqutprint.viewmodels.FileUploadStatus
import cn.edu.brarador.cqutprint.viewmodels.FileUploadViewModel
import cn.edu.brarador.cqutprint.viewmodels.PreviewViewModel

import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.Bus
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.tbruyelle.rxpermissions.Permission
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.util.concurrent.TimeUnit

import retrofit2.Retrofit

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * Implements the preview view and its callback interfaces, so PreviewActivityPresenter reports
 * share, report, print-queue, delete and count results back through the onXxx methods below.
 */
class PreviewActivity : BaseActivity(), PreviewContact.IPreviewView, PreviewContact.IPreviewView.OnDeletePrintList, PreviewContact.IPreviewView.OnGetCount, PreviewContact.IPreviewView.OnCancelShare {
    override fun getContext(): Context {
        return applicationContext
    }

    /**
     * 加入打印队列的ImageView
     */
    internal var ivAddOneFile: ImageView? = null
    private var shareStatus: Boolean = false
    private var favorateStatus: Boolean = false
    /**
     * Created first in initView, because the handlers registered later in that method call it.
     */
    private lateinit var previewActivityPresenter: PreviewActivityPresenter
    /**
     * Initialised only in "url" mode; the other modes never touch it.
     */
    private lateinit var viewModel: PreviewViewModel
    /**
     * Initialised only in "url" mode, together with viewModel.
     */
    private lateinit var fileUploadViewModel: FileUploadViewModel
    /**
     * Assigned only when the intent carries a "FileList" extra.
     */
    private lateinit var mFileList: Filelist
    /**
     * Assigned only when the intent carries an "Article" extra; the share, report and print
     * handlers in subsribeEvent read it.
     */
    private lateinit var mArticle: Article
    /**
     * 文档是否已经加入待打印
     */
    private var isAddToPrintList: Boolean = false
    /**
     * true表示预览我的分享文档，false表示云外文档
     */
    var isShareOrFavorite = false
        /**
         * Only this class can change it; initView sets it from the presence of the "MyLib" extra.
         */
        private set
    /**
     * 预览的云外文档是否已经分享
     */
    private var alreadyShare: Boolean = false

    /**
     * Screen position in pixels (from getLocationOnScreen) and measured size of the print icon,
     * recorded each time successToPrint runs.
     */
    private var addToPrintList_X: Float = 0f
    private var addToPrintList_Y: Float = 0f
    private var addToPrintList_width: Float = 0f
    private var addToPrintList_Height: Float = 0f
    /**
     * Screen position and measured size of the print-list button, which is where the fly-in
     * animation ends.
     */
    private var toPrintList_X: Float = 0f
    private var toPrintList_Y: Float = 0f
    private var toPrintList_width: Float = 0f
    private var toPrintList_Height: Float = 0f

    /**
     * Bezier control points for the fly-in animation: pointF0 is the print icon, pointF3 is the
     * print-list button, and pointF1 and pointF2 bend the path. computePoints fills them.
     */
    internal var pointF0: PointF? = null
    internal var pointF1: PointF? = null
    internal var pointF2: PointF? = null
    internal var pointF3: PointF? = null

    /**
     * 在待打印中对应的文档id
     */
    private var pre_queue_detail_ids: Int = 0

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_preview
    }

    override fun initView() {
        previewActivityPresenter = PreviewActivityPresenter(this)

        // The PreviewFragment is put in place before any mode is chosen, so it is present in every
        // mode, including the fallback with no preview file.
        changeFragment(PreviewFragment(), true)
        findViewById<View>(R.id.iv_back).setOnClickListener { this@PreviewActivity.finish() }
        // throttleFirst lets only the first click in each 2-second window through, so a double tap
        // opens MainNewActivity once.
        RxView.clicks(findViewById<View>(R.id.tv_for_print_list)).throttleFirst(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    if (ensureSchoolId()) {
                        val intent = Intent(this@PreviewActivity, MainNewActivity::class.java)
                        intent.putExtra("to_pay", 0)
                        startActivity(intent)
                    } else {
                        showError(getString(R.string.no_school))
                    }
                }
        )
        // "url" mode: download the file first, then let the print icon upload it by MD5.
        if (intent != null && intent.hasExtra("url")) {
            // Both ViewModels come from ViewModelProviders scoped to this activity, so they keep
            // their LiveData across configuration changes.
            viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(PreviewViewModel::class.java)
            fileUploadViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(FileUploadViewModel::class.java)
            //设置监听数据对象的livedata变化，  任务进度变化，更新ui，当下载完成时，可加入打印
            RxPermissionUtils.getSDCardPermission(this).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<Permission>() {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {
                    showError("没获取到存储权限")
                }

                override fun onNext(permission: Permission?) {
                    // A null permission counts as granted here; only an explicit denial stops the
                    // download.
                    if (permission != null && !permission.granted) {
                        showError("没获取到存储权限")
                        return
                    }
                    try {
                        // The dialog is shown before the download starts, so the file_downloader
                        // observer can update it and later close it.
                        showFileProcessDialog()
                        viewModel.file_downloader(intent.getStringExtra("url")!!)
                    } catch (e: Exception) {
                    }
                }
            })
            // Every status update refreshes the progress UI. On completion, the observer shows the
            // file name, closes the dialog and posts a DownloadSuccessEvent on the bus, carrying
            // the downloaded path and the paper size "A4".
            viewModel.file_downloader.observe(this, Observer<FileUploadStatus> {
                if(it !=null) {
                    updateFileProcess(arrayListOf(it))
                    if(it.isComplete) {
                        findViewById<TextView>(R.id.tv_file_name).text = it.file_name
                        closeFileProcessDialog()
                        val downloadSuccessEvent = RxDownloader3.DownloadSuccessEvent()
                        downloadSuccessEvent.path = it.file_path
                        downloadSuccessEvent.paper = "A4"
                        com.mcxiaoke.bus.Bus.getDefault().post(downloadSuccessEvent)
                    }
                }
            })

            findViewById<View>(R.id.layout_preview_foot).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.iv_print).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.tv_for_print_list).setVisibility(View.VISIBLE)
            // This handler is the only one on iv_print in "url" mode, because subsribeEvent is not
            // called on this path.
            RxView.clicks(findViewById<View>(R.id.iv_print)).throttleFirst(2, TimeUnit.SECONDS).subscribe({
                try {
                    // Printing needs a download status with a non-empty path; otherwise a toast
                    // says the download failed and nothing is queued.
                    if (viewModel.file_downloader.value != null && viewModel.file_downloader.value!!.file_path != "") {

                        val mlocalFile = LocalFile()
                        mlocalFile.file_name = viewModel.file_downloader.value!!.file_name
                        mlocalFile.file_path = viewModel.file_downloader.value!!.file_path
                        mlocalFile.file_md5 = MD5Util.getFileMD5String(File(mlocalFile.file_path))
                        // The type is always sent as "pdf", whatever the downloaded file is.
                        mlocalFile.file_type = "pdf"
                        showFileProcessDialog()
                        // Called on every tap, just before checkFileMd5Upload, so each upload
                        // begins from whatever state initUploadVars sets.
                        fileUploadViewModel.initUploadVars()
                        //会根据文件md5,上传文件，最后会打印成功
                        fileUploadViewModel.checkFileMd5Upload(mlocalFile)

                    }
                    else{
                        showShortToast("文件下载失败了，不能加入待打印")
                    }
                }
                catch (error: Throwable) {

                   // Rethrowing inside the subscriber passes the error to RxJava. This subscribe
                   // has no error callback, so RxJava 1 raises OnErrorNotImplementedException.
                   throw error
                }
            })
            // The dialog closes and successToPrint runs only when no task in the list is
            // incomplete, so an empty list also counts as done. A null value is the failure
            // signal, and it closes the file process dialog.
            fileUploadViewModel.fileUploader.observe(this, Observer<java.util.ArrayList<cn.edu.brarador.cqutprint.viewmodels.FileUploadStatus>> {
                if(it!=null){
                    //判断多文件任务，是否完成
                    val uploadfilelist = mutableListOf<FileUploadStatus>()
                    // Keeps only the incomplete tasks. Example: three tasks with one still running
                    // leaves one entry, so all three go to updateFileProcess; when all three
                    // finish, the dialog closes.
                    for (fileuploadtask in it) {
                        if (!fileuploadtask.isComplete) {
                            uploadfilelist.add(fileuploadtask)
                        }
                    }
                    if(uploadfilelist.isEmpty()) {
                        closeFileProcessDialog()
                       // Marks the document as queued and plays the animation;
                       // pre_queue_detail_ids is not set on this path.
                       successToPrint()
                    }
                    else{
                        updateFileProcess(it)
                    }
                }
                else {
                    closeFileProcessDialog()
                    showError("上传失败")
                }
            }
            )
        } else if (intent != null && intent.hasExtra("file_path")) {
        } else if (intent != null && intent.hasExtra("Article")) {
            // Sets print defaults: the whole range, one copy, one page per sheet. Example:
            // total_pages 12 gives scope "1-12".
            mArticle = intent.getParcelableExtra<Article>("Article")!!
            mArticle.scope = "1-" + mArticle.total_pages
            mArticle.copies = 1
            mArticle.pages2page = 1
            RxPermissionUtils.getSDCardPermission(this).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<Permission>() {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {

                }

                override fun onNext(permission: Permission?) {
                    // A null permission counts as granted. A denial is not shown here; it posts a
                    // DownloadFaidEvent with an empty message on the bus for its subscribers.
                    if (permission == null || permission.granted) {
                        CommonUtil.makeDir()
                        // The watermarked address is preferred. TextUtils.isEmpty covers both null
                        // and "", and in either case the plain filename is used.
                        var name = mArticle.watermark_ossaddress
                        if (TextUtils.isEmpty(name)) {
                            name = mArticle.filename
                        }
                        // The fourth argument is 1 when the document comes from "MyLib" and 0
                        // otherwise.
                        previewActivityPresenter.startPreview(retrofit, dbManager, mArticle.file_id, if (intent.hasExtra("MyLib")) 1 else 0, name)
                    } else {
                        val file_process_event = RxDownloader3.DownloadFaidEvent()
                        file_process_event.msg = ""
                        Bus.getDefault().post(file_process_event)
                    }
                }
            })
            // With "MyLib", the top-right icon acts as share or unshare; without it, the icon is a
            // like button and the report icon is shown.
            if (intent.hasExtra("MyLib")) {
                MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_preview))
                isShareOrFavorite = true
                //控制分享icon的显示
                if (mArticle.status_code == 1) {
                    alreadyShare = true
                    findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_share_p)
                } else {
                    findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_share_n)
                }

            } else {
                MobclickAgent.onEvent(mContext, resources.getString(R.string.school_lib_preview))
                findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_like_n)
                findViewById<View>(R.id.iv_report).setVisibility(View.VISIBLE)
                isShareOrFavorite = false
            }
            // A "toPrintList" extra hides all four action views. Without it, iv_report visibility
            // is set again here from "MyLib", overriding the earlier branch.
            if (!intent.hasExtra("toPrintList")) {
                findViewById<View>(R.id.iv_report).setVisibility(if (intent.hasExtra("MyLib")) View.GONE else View.VISIBLE)
                findViewById<View>(R.id.iv_print).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.iv_share_or_favorite).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.tv_for_print_list).setVisibility(View.VISIBLE)
            } else {
                findViewById<View>(R.id.iv_report).setVisibility(View.GONE)
                findViewById<View>(R.id.iv_print).setVisibility(View.GONE)
                findViewById<View>(R.id.iv_share_or_favorite).setVisibility(View.GONE)
                findViewById<View>(R.id.tv_for_print_list).setVisibility(View.GONE)
            }
            // Asks for the queue count; the badge is drawn in onGetCountSuccess.
            previewActivityPresenter.getCount(retrofit)
            // Registers the share, report and print handlers; this happens only in the Article and
            // FileList modes.
            subsribeEvent()
            try {
                // Strips the extension: "notes.pdf" becomes "notes". With no dot, lastIndexOf
                // returns -1 and substring throws; the catch leaves the title unchanged.
                findViewById<TextView>(R.id.tv_file_name).text = mArticle.filename.substring(0, mArticle.filename.lastIndexOf("."))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A status_code of 2 starts the screen in the liked state, both in the presenter and
            // on the icon.
            if (mArticle.status_code == 2) {
                previewActivityPresenter.setLike(true)
                setLikeImgResource(true)
            }

        } else if (intent != null && intent.hasExtra("FileList")) {
            // Same defaults as Article mode, but there is no share, report or print UI, and the
            // MyLib flag is always 0.
            mFileList = intent.getParcelableExtra<Filelist>("FileList")!!
            mFileList.scope = "1-" + mFileList.total_pages
            mFileList.copies = 1
            mFileList.pages2page = 1
            RxPermissionUtils.getSDCardPermission(this).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<Permission>() {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {

                }

                override fun onNext(permission: Permission?) {
                    if (permission == null || permission.granted) {
                        CommonUtil.makeDir()
                        // Prefers origin_pdf_ossaddress and falls back to filename when that is
                        // null or empty.
                        var name = mFileList.origin_pdf_ossaddress
                        if (TextUtils.isEmpty(name)) {
                            name = mFileList.filename
                        }
                        previewActivityPresenter.startPreview(retrofit, dbManager, mFileList.file_id, 0, name)
                    } else {
                        val file_process_event = RxDownloader3.DownloadFaidEvent()
                        file_process_event.msg = ""
                        Bus.getDefault().post(file_process_event)
                    }
                }
            })
            //隐藏举报，标志，分享
            findViewById<View>(R.id.iv_report).setVisibility(View.GONE)
            findViewById<View>(R.id.iv_print).setVisibility(View.GONE)
            findViewById<View>(R.id.iv_share_or_favorite).setVisibility(View.GONE)
            findViewById<View>(R.id.tv_for_print_list).setVisibility(View.GONE)
            previewActivityPresenter.getCount(retrofit)
            subsribeEvent()
            try {
                findViewById<TextView>(R.id.tv_file_name).text = mFileList.filename.substring(0, mFileList.filename.lastIndexOf("."))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // Reached when the intent is null or carries none of the expected extras; only a toast
            // is shown.
            showShortToast("未找到预览文件")
        }
    }

    /**
     * Each handler is throttled to one click per 2 seconds, and its error lambda is empty, so
     * errors are dropped. Share or like is chosen by isShareOrFavorite and alreadyShare; add or
     * remove from the queue is chosen by isAddToPrintList.
     */
    private fun subsribeEvent() {
        RxView.clicks(findViewById<ImageView>(R.id.iv_share_or_favorite)).throttleFirst(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (isShareOrFavorite) {
                if (alreadyShare) {
                    previewActivityPresenter.cancleShareFile(mArticle, retrofit)
                } else {
                    previewActivityPresenter.shareFile(retrofit, mArticle.file_id)
                }
            } else {
                MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_document_like_click))
                previewActivityPresenter.like(mArticle, retrofit)
            }
        }) { throwable ->

        }
        RxView.clicks(findViewById<ImageView>(R.id.iv_report)).throttleFirst(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Clicks are acted on only while the report icon is visible.
            if (findViewById<View>(R.id.iv_report).getVisibility() == View.VISIBLE) {
                showReportDialog()
            }
        }) { throwable ->

        }
        RxView.clicks(findViewById<View>(R.id.iv_print)).throttleFirst(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Both adding and removing need a print school; without one, only an error is shown.
            if (ensureSchoolId()) {
                if (!isAddToPrintList) {
                    MobclickAgent.onEvent(mContext, resources.getString(R.string.preview_page_print))
                    previewActivityPresenter.addToPrintList(mArticle, retrofit)
                } else {
                    // Removes the entry by the id stored in the last onAddToPrintListSuccess.
                    previewActivityPresenter.deletePrintList(retrofit.create(ApiService::class.java), pre_queue_detail_ids)
                }
            } else {
                showError(getString(R.string.no_school))
            }
        }) { throwable ->

        }
    }

    private fun showReportDialog() {
        // Any dialog already tagged "ReportDialog" is removed in the same transaction that shows
        // the new one, so only one stays on screen; show() commits the transaction.
        val transaction = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("ReportDialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        val dialog = MyAlertDialog.newInstance()
        val bundle = Bundle()
        bundle.putString("title", "您确定要举报该文档吗？")
        bundle.putString("cancle", "取消")
        bundle.putString("confirm", "确定")
        dialog.setArguments(bundle)
        dialog.setPositiveClickListener(View.OnClickListener {
            MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_document_report_click))
            previewActivityPresenter!!.reportFile(mArticle.file_id, retrofit)
        })
        dialog.show(transaction, "ReportDialog")
    }

    /**
     * 加入待打印成功时调用
     *
     * @param pre_queue_detail_ids 在待打印中对应的文档id
     */
    fun onAddToPrintListSuccess(pre_queue_detail_ids: Int) {
        // Refreshes the badge count, stores the queue id for a later delete, then switches the
        // icon and plays the animation.
        previewActivityPresenter.getCount(retrofit)
        this.pre_queue_detail_ids = pre_queue_detail_ids
        successToPrint()
    }

    /**
     * Reads on-screen positions and measured sizes, so it expects both views to be laid out;
     * before measuring, the sizes read as 0.
     */
    private fun successToPrint() {
        findViewById<ImageView>(R.id.iv_print).setImageResource(R.mipmap.ic_print_list_p)
        isAddToPrintList = true

        //动画要从快捷按钮的坐标开始
        val location1 = IntArray(2)
        val location2 = IntArray(2)
        // getLocationOnScreen fills [x, y] in screen pixels.
        findViewById<ImageView>(R.id.iv_print).getLocationOnScreen(location1)

        findViewById<BGABadgeTextView>(R.id.tv_for_print_list).getLocationOnScreen(location2)
        addToPrintList_X = location1[0].toFloat()
        addToPrintList_Y = location1[1].toFloat()
        addToPrintList_width = findViewById<ImageView>(R.id.iv_print).getMeasuredWidth().toFloat()
        addToPrintList_Height = findViewById<ImageView>(R.id.iv_print).getMeasuredHeight().toFloat()
        toPrintList_X = location2[0].toFloat()
        toPrintList_Y = location2[1].toFloat()
        toPrintList_width = findViewById<BGABadgeTextView>(R.id.tv_for_print_list).getMeasuredWidth().toFloat()
        toPrintList_Height = findViewById<BGABadgeTextView>(R.id.tv_for_print_list).getMeasuredHeight().toFloat()
        // computePoints must run before addImageView, because addImageView dereferences pointF0.
        computePoints()
        addImageView()
        startAnimation(ivAddOneFile, 800)
        MobclickAgent.onEvent(mContext, resources.getString(R.string.school_library_document_print_click))
    }

    /**
     * Reuses one ImageView. It is hidden, placed at pointF0 and added to rl_container;
     * onAnimationEnd removes it again, so the next call can add it.
     */
    private fun addImageView() {
        if (ivAddOneFile == null) {
            ivAddOneFile = ImageView(this)
        }
        ivAddOneFile!!.setImageResource(R.mipmap.ic_add_one_file)
        ivAddOneFile!!.setVisibility(View.GONE)
        ivAddOneFile!!.setX(pointF0!!.x)
        ivAddOneFile!!.setY(pointF0!!.y)
        findViewById<RelativeLayout>(R.id.rl_container).addView(ivAddOneFile)
    }


    /**
     * Shows the presenter's message as is; msg may be null.
     */
    fun onAddToPrintListFailed(msg: String?) {
        showShortToast(msg)
    }

    /**
     * Picks the icon from isSelect and the mode. In like mode, true gives ic_like_p and false
     * gives ic_like_n. In share mode, true gives ic_share_p; false gives ic_share_p if
     * alreadyShare, else ic_share_n.
     */
    fun setLikeImgResource(isSelect: Boolean) {
        if (isSelect) {
            if (!isShareOrFavorite) {
                findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_like_p)
            } else {
                findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_share_p)
            }
        } else {
            if (!isShareOrFavorite) {
                findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_like_n)
            } else {
                if (alreadyShare) {
                    findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_share_p)
                } else {
                    findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_share_n)
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    fun computePoints() {
        // Points are computed only when pointF0 is missing or at x 0, so later calls reuse the
        // first positions even if the layout moves.
        if (pointF0 == null || pointF0!!.x == 0f) {
            pointF0 = PointF()
            pointF1 = PointF()
            pointF2 = PointF()
            pointF3 = PointF()

            pointF0!!.x = addToPrintList_X
            pointF0!!.y = addToPrintList_Y
            pointF3!!.x = toPrintList_X
            pointF3!!.y = toPrintList_Y

            // With d the value dpUtils.dip2px returns for 20, and d = 40: a print icon at (600,
            // 1800) and a list button at (100, 1820) give pointF1 (560, 1760) and pointF2 (560,
            // 1860).
            pointF1!!.x = pointF0!!.x - dpUtils.dip2px(this, 20f).toFloat()
            pointF1!!.y = pointF0!!.y - dpUtils.dip2px(this, 20f).toFloat()
            pointF2!!.x = pointF0!!.x - dpUtils.dip2px(this, 20f).toFloat()
            pointF2!!.y = pointF3!!.y + dpUtils.dip2px(this, 20f).toFloat()

        }
    }

    private fun startAnimation(view: View?, time: Long) {
        // The four points are passed in path order, from the print icon to the print-list button.
        val animator = MyAnimHelper.getBezierAnim(view, time, pointF0, pointF1, pointF2, pointF3)

        animator.setDuration(time)
        animator.setInterpolator(AccelerateDecelerateInterpolator())
        animator.setTarget(view)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The view is made visible only now, because addImageView added it hidden.
                view!!.setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                // Hides and detaches the view so that the next addImageView can add it to the
                // container again.
                ivAddOneFile!!.setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.rl_container).removeView(ivAddOneFile)
            }
        })
        animator.start()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Exposes the inherited Retrofit instance to code holding this activity.
     */
    fun getRetrofit(): Retrofit {
        return retrofit
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onReportSuccess(msg: String) {

        // The report icon is switched and disabled, so a document can be reported only once per
        // screen.
        findViewById<ImageView>(R.id.iv_report).setImageResource(R.mipmap.ic_report_p)
        findViewById<ImageView>(R.id.iv_report).isEnabled = false
        findViewById<ImageView>(R.id.iv_report).isClickable = false

        showShortToast(msg)
        MobclickAgent.onEvent(mContext, resources.getString(R.string.school_lib_preview_page_like))

    }

    override fun onReportFailed(msg: String) {
        showShortToast(msg)
    }

    override fun onShareFileSuccess(msg: String) {
        MobclickAgent.onEvent(mContext, resources.getString(R.string.my_lib_preview_page_share))
        // Records the shared state and sets RESULT_OK with "share" = true, so the caller receives
        // the new state when this screen finishes.
        alreadyShare = true
        findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_share_p)
        showShortToast(msg)
        val intent = Intent()
        intent.putExtra("share", alreadyShare)
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onShareFileFailed(msg: String) {


        // A failure whose message is exactly "已分享" (already shared) is treated as shared; any
        // other failure resets the icon and the flag to not shared.
        if (msg == "已分享") {
            alreadyShare = true
            findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_share_p)
        } else {
            findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_share_n)
            alreadyShare = false
        }
        showShortToast(msg)
    }

    override fun onDeleteSuccess() {
        // Resets the flag so the next print tap adds the document again, then refreshes the badge.
        isAddToPrintList = false
        findViewById<ImageView>(R.id.iv_print).setImageResource(R.mipmap.ic_print_list_n)
        previewActivityPresenter.getCount(retrofit)
    }

    override fun onDeleteFailed(msg: String) {
        showShortToast(msg)
    }

    override fun onGetCountSuccess(count: Int) {
        // A count of 0 hides the badge. Any other count styles the badge and shows the number as
        // text, e.g. 3 shows "3"; exceptions while styling are ignored.
        if (count == 0) {
            findViewById<BGABadgeTextView>(R.id.tv_for_print_list)!!.hiddenBadge()

        } else {
            try {
                findViewById<BGABadgeTextView>(R.id.tv_for_print_list)!!.getBadgeViewHelper().setBadgeBgColorInt(Color.parseColor("#fd8420"))
                findViewById<BGABadgeTextView>(R.id.tv_for_print_list)!!.getBadgeViewHelper().setBadgeTextSizeSp(12)
                findViewById<BGABadgeTextView>(R.id.tv_for_print_list)!!.getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop)
                findViewById<BGABadgeTextView>(R.id.tv_for_print_list)!!.getBadgeViewHelper().setBadgePaddingDp(3)
                findViewById<BGABadgeTextView>(R.id.tv_for_print_list)!!.getBadgeViewHelper().setBadgeVerticalMarginDp(0)
                findViewById<BGABadgeTextView>(R.id.tv_for_print_list)!!.showTextBadge("" + count)
            } catch (e: Exception) {

            }

        }
    }


    override fun onGetCountFailed(msg: String) {

    }

    override fun onCancelShareSuccess() {
        // Mirrors onShareFileSuccess with false, so the caller's result reflects the cancelled
        // share.
        findViewById<ImageView>(R.id.iv_share_or_favorite).setImageResource(R.mipmap.ic_share_n)
        alreadyShare = false
        showShortToast("取消成功")
        val intent = Intent()
        intent.putExtra("share", alreadyShare)
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onCancelShareFailed(msg: String) {

    }

    /**
     * 校验是否选择了打印的学校
     */
    private fun ensureSchoolId(): Boolean {
        // A printSchoolID of 0 means no school has been chosen.
        return if (apiContentManager.systemCofig.printSchoolID == 0) false else true
    }

}
