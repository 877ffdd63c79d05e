/*
 * Lets the user pick local documents from a list kept by SelectFilePresenter and uploads the
 * checked ones through FileUploadViewModel. initView wires everything up in order: it observes the
 * upload status list, asks for storage permission and then scans, hooks the throttled upload
 * button, builds the folder-browsing header, creates the presenter, and adds the hint footer, the
 * four tabs and the cached data. An upload click checks the selection, the network and WiFi, and
 * asks for confirmation when not on WiFi. Once every status is complete, the activity opens
 * MainNewActivity with "to_pay" 0 and passes on "machine_name" if present. currentDir is shared by
 * the return button, the folder tab and setDirNevigation.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.home.view.AdsActivity
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.print.SelectFileContract
import cn.edu.brarador.cqutprint.module.print.presenter.SelectFilePresenter
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.AlertDialog
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.utils.NetWork
import cn.edu.brarador.cqutprint.viewmodels.FileUploadStatus
import cn.edu.brarador.cqutprint.viewmodels.FileUploadViewModel

import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding.view.RxView
import com.tbruyelle.rxpermissions.Permission
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_select_file.*

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class SelectFileActivity : BaseActivity(), SelectFileContract.ViewOnUpload {

    /**
     * Returns the application context rather than the activity, so callers through the contract
     * cannot use it for UI that needs an activity.
     */
    override fun getContext(): Context {
        return applicationContext
    }

    /**
     * Created in initView and dereferenced with !! everywhere, so any call path that reaches it
     * before initView assigns it would throw.
     */
    private var selectFilePresenter: SelectFilePresenter? = null
    /**
     * Filled from the "filePath" extra, or an empty string when the extra is absent.
     */
    var filepath: String? = null

    // 文件夹浏览相关
    private lateinit var headerView: View
    /**
     * Upper limit of folder browsing: the return button stops here, and this prefix is shown as
     * "内部存储" in the path label.
     */
    private val root = Environment.getExternalStorageDirectory().path
    /**
     * Starts empty and is set to root in initView; it keeps its value across tab switches, so
     * reselecting the folder tab resumes in the last directory.
     */
    private var currentDir = ""
    private var tvDir: TextView? = null
    private var tvReturn: TextView? = null
    /**
     * Set when the extra is merely present, whatever its value.
     */
    private var fromToPrintList: Boolean = false
    private lateinit var fileUploadViewModel: FileUploadViewModel

    /**
     * 请求文件读写权限，并且开启文件扫描
     */
    private fun requsetScanFile(path: String) {
        // take(1) handles only the first permission result and then ends the subscription;
        // observeOn moves the toast and the scan onto the main thread.
        RxPermissionUtils.getSDCardPermission(this)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Permission>() {

                    override fun onError(e: Throwable) {
                        Log.e("lzs", "requsetScanFile onError" + e.message)
                    }

                    override fun onCompleted() {

                    }

                    override fun onNext(permission: Permission?) {
                        // A null permission does not count as a denial and falls through to the
                        // scan.
                        if (permission != null && !permission.granted) {
                            showShortToast("请在您的手机权限管理中开启\"流海\"读取存储设备权限")
                        } else {
                            selectFilePresenter!!.scanFile(path, dbManager!!)
                        }
                    }
                })
    }


    /**
     * Closes the process dialog, opens MainNewActivity with "to_pay" 0, forwards "machine_name"
     * only when this activity received it, then finishes with any shared-element transition.
     */
    fun uploadToOSSSuccess() {
        closeFileProcessDialog()
        val intent = Intent(this, MainNewActivity::class.java)
        intent.putExtra("to_pay", 0)
        if (getIntent().getStringExtra("machine_name") != null) {
            intent.putExtra("machine_name", getIntent().getStringExtra("machine_name"))
        }
        startActivity(intent)

        supportFinishAfterTransition()

    }


    override fun initView() {
        initTopBar(resources.getString(R.string.phone_print))
        fileUploadViewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(FileUploadViewModel::class.java)

        // A null list means failure; a list with nothing incomplete means done; anything else is
        // still in progress.
        fileUploadViewModel.fileUploader.observe(this, object : Observer<ArrayList<FileUploadStatus>> {
            override fun onChanged(list: ArrayList<FileUploadStatus>?) {

                if (list != null) {
                    //全部上传完毕~
                    val notUploAdList = list.filterNot { it.isComplete }
                    if (notUploAdList.isEmpty()) {
                        //文件转换中
                        val nopdfList = list.filter { it.code == 203 }
                        if (nopdfList.isNotEmpty()) {


                            //文件转换中，请等一下
                            findViewById<TopBar>(R.id.topBar).postDelayed(object : Runnable {
                                override fun run() {
                                    uploadToOSSSuccess()
                                }
                            }, 5000)
                        } else {
                            uploadToOSSSuccess()
                        }

                    } else {

                        // The whole list, not only the incomplete entries, is passed on to update
                        // the progress display.
                        updateFileProcess(list)
                    }
                } else {
                    // Both the progress dialog and the file process dialog are closed because
                    // either may be showing when the failure arrives.
                    closeProgressDialog()
                    closeFileProcessDialog()
                    showError("上传失败")
                }
            }

        })

        if (intent != null && intent.hasExtra("fromToPrintList")) {
            fromToPrintList = true
        }

        filepath = intent.getStringExtra("filePath") ?: ""
        //检测SD卡权限，扫描文件列表
        requsetScanFile("")
        //订阅上传按钮
        subscribeUploadEvent()
        // 文件夹浏览

        headerView = LayoutInflater.from(this).inflate(R.layout.header_select_file, null)
        tvDir = headerView.findViewById(R.id.tv_dir)
        tvReturn = headerView.findViewById(R.id.tvReturn)
        currentDir = root
        // Climbs one directory level per tap. For example, from root + "/Download/a" it lists root
        // + "/Download" and shows "内部存储/Download". At root the tap is ignored, so browsing cannot
        // go above external storage.
        tvReturn!!.setOnClickListener {
            //已在根目录时不再返回上级
            if (currentDir == root) {
                return@setOnClickListener
            }
            val dir = File(currentDir).parent
            // The parent is listed first, and only then recorded as currentDir and shown in the
            // label.
            selectFilePresenter!!.showDirList(dir)
            currentDir = dir

            // replace swaps every occurrence of the root path, not just the leading one.
            var disDir = dir.replace(root, "内部存储")
            tvDir!!.text = disDir
        }

        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                this@SelectFileActivity.finish()
            }
        })
        // Built after requsetScanFile has already subscribed, because that scan only uses the
        // presenter inside the permission callback.
        selectFilePresenter = SelectFilePresenter(this, dbManager, retrofit)
        selectFilePresenter!!.initAdapter()
        selectFilePresenter!!.setAdapter(listView)
        val view = View.inflate(this, R.layout.layout_selectfile_footer, null)
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)
        tvHint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Hint dialog; its negative button, labelled "联系客服", calls getPersonalInfo before
                // dismissing.
                val dialog = AlertDialog.newInstance()
                val bundle = Bundle()

                bundle.putString("title", "找不到文档原因")
                bundle.putString("cancel", "联系客服")
                bundle.putString("confirm", "确定")
                bundle.putString("content", "1、目前仅支持doc/docx/pdf/ppt/pptx/xls/xlsx格式文档\n 2、上传文档大小不允许超过30MB\n 3、请在系统\"权限管理\"中允许流海访问储存设备")
                var ft = fm.beginTransaction()
                // Any dialog already tagged "TipsDialog" is removed in the same transaction, so
                // repeated taps leave one instance; addToBackStack lets Back dismiss it.
                var prev = supportFragmentManager.findFragmentByTag("TipsDialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)
                dialog.arguments = bundle
                dialog.setNegtiveClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        selectFilePresenter!!.getPersonalInfo(retrofit)
                        dialog.dismiss()
                    }
                })
                dialog.setPositiveClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show(ft, "TipsDialog")
            }
        })

        initTab()
        listView.addFooterView(view)

        // Loads the cached list with an empty path argument, separately from the scan that the
        // permission callback starts.
        selectFilePresenter!!.getCacheData("")

    }

    /**
     * Records path as currentDir and shows it with the root prefix replaced, so the return button
     * climbs from here.
     */
    fun setDirNevigation(path: String) {
        currentDir = path
        var disDir = path.replace(root, "内部存储")
        tvDir!!.text = disDir
    }

    private fun initTab() {

        // The order the tabs are added fixes positions 0–3, which the selection listener relies
        // on.
        var t = tablayout.newTab()
        t.text = "全部文件"
        t.select()

        tablayout.addTab(t)

        t = tablayout.newTab()
        t.text = "QQ文件"
        tablayout.addTab(t)

        t = tablayout.newTab()
        t.text = "微信文件"
        tablayout.addTab(t)

        t = tablayout.newTab()
        t.text = "文件夹"
        tablayout.addTab(t)

        tablayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            /**
             * Called when a tab enters the selected state.
             *
             * @param tab The tab that was selected
             */
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs 0–2 remove the folder header, and tab 3 adds it again. Reaching tab 3
                // always means leaving one of the others first, so the header is never added
                // twice.
                if (tab.position == 0) {
                    listView.removeHeaderView(headerView)
                    selectFilePresenter!!.switchOriginList()
                    MobclickAgent.onEvent(mContext, "file_whole_file");
                } else if (tab.position == 1) {
                    selectFilePresenter!!.switchQQList()
                    listView.removeHeaderView(headerView)
                    MobclickAgent.onEvent(mContext, "file_qq_file");
                } else if (tab.position == 2) {
                    listView.removeHeaderView(headerView)
                    selectFilePresenter!!.switchWeixinList()
                    MobclickAgent.onEvent(mContext, "file_wechat_file");
                } else if (tab.position == 3) {
                    listView.addHeaderView(headerView)
                    // The label and list are refreshed from currentDir, so the folder tab reopens
                    // where the user left it.
                    setDirNevigation(currentDir)
                    selectFilePresenter!!.showDirList(currentDir)
                    MobclickAgent.onEvent(mContext, "file_dir_path");
                }
            }

            /**
             * Called when a tab exits the selected state.
             *
             * @param tab The tab that was unselected
             */
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            /**
             * Called when a tab that is already selected is chosen again by the user.
             * Some applications may use this action to return to the top level of a category.
             *
             * @param tab The tab that was reselected.
             */
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

    }

    /**
     * 订阅上传事件，1秒内只响应第一次点击。
     */
    private fun subscribeUploadEvent() {
        RxView.clicks(btn_upload)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(object : Action1<Void> {
                    override fun call(t: Void?) {
                        // The checks run in order: something selected, then any network, then
                        // WiFi. Only on WiFi does the upload start directly; otherwise a
                        // confirmation dialog appears.
                        if (!selectFilePresenter!!.checkListIsSelect()) {
                            mToastUtil.showShortToast("请选择上传文件!")
                        } else if (!NetWork.isNetworkAvailable(mContext)) {
                            mToastUtil.showShortToast("网络未连接。")
                        } else if (!NetWork.isWiFiActive(mContext)) {
                            showAlertDialog()
                        } else {
                            MobclickAgent.onEvent(mContext, resources.getString(R.string.select_file_page_by_wifi))
                            showFileProcessDialog()
                            // Upload state is reset before each checked item is queued; progress
                            // and completion then arrive through the fileUploader observer set up
                            // in initView.
                            fileUploadViewModel.initUploadVars()
                            for (item in selectFilePresenter!!.getCheckedDatas()) {
                                fileUploadViewModel.checkFileMd5Upload(item)
                            }
                        }

                    }
                })
    }

    /**
     * 询问是否上传，若选择是，则上传，否则取消上传
     */
    override fun showAlertDialog() {
        val alertDialog = MyAlertDialog.newInstance()
        val bundle = Bundle()
        bundle.putString("title", "是否确定上传文件？")
        bundle.putString("cancel", "取消")
        bundle.putString("confirm", "确定")
        val ft = fm.beginTransaction()
        // Same pattern as the hint dialog: any earlier "UpdoadDialog" is removed before showing,
        // and the entry goes on the back stack.
        val prev = supportFragmentManager.findFragmentByTag("UpdoadDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        alertDialog.setArguments(bundle)
        alertDialog.setNegtiveClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alertDialog.dismiss()
            }
        })
        alertDialog.setPositiveClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Repeats the WiFi upload path, but logs a different analytics event to mark a
                // confirmed upload on mobile data.
                showFileProcessDialog()
                fileUploadViewModel.initUploadVars()
                for (item in selectFilePresenter!!.getCheckedDatas()) {
                    fileUploadViewModel.checkFileMd5Upload(item)
                }

                MobclickAgent.onEvent(mContext, resources.getString(R.string.select_file_page_by_4g));
                alertDialog.dismiss()
            }
        })
        alertDialog.show(ft, "UpdoadDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Re-enables the upload button after the default back handling has run.
        setBtnUploadClickable(true)
    }

    private fun setBtnUploadClickable(b: Boolean) {
        // Does nothing if the view lookup returns null.
        if (btn_upload != null) {
            btn_upload.isClickable = b
        }

    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground makes the upload button clickable again.
        setBtnUploadClickable(true)
    }


    override fun onDestroy() {
        // The presenter is null if initView never ran, so it is released only when it exists.
        if (selectFilePresenter != null) {
            selectFilePresenter!!.onDestroy()
        }
        super.onDestroy()
    }

    override fun onUploadStart() {
        // The second argument is passed straight to the base class's progress dialog.
        showProgressDialog("文件上传中", true)
    }

    /**
     * Contract callback that leaves the same way uploadToOSSSuccess does, but also re-enables the
     * button, hides loading, logs two success events and uses a plain finish().
     */
    override fun onUploadFinish(attachmentids: String) {
        setBtnUploadClickable(true)
        hideLoading()
        MobclickAgent.onEvent(mContext, "file_upload_success");
        MobclickAgent.onEvent(mContext, resources.getString(R.string.select_file_page_upload));
        var intent = Intent(mContext, MainNewActivity::class.java)
        intent.putExtra("to_pay", 0)
        if (getIntent().getStringExtra("machine_name") != null) {
            intent.putExtra("machine_name", getIntent().getStringExtra("machine_name"))
        }
        startActivity(intent)
        finish()
    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_select_file
    }

    /**
     * Logs the ad event and opens AdsActivity with jump_url passed through unchanged, even when it
     * is null.
     */
    fun navigateToAds(jump_url: String?) {
        MobclickAgent.onEvent(mContext, resources.getString(R.string.select_file_page_ads));

        val intent = Intent(this, AdsActivity::class.java)
        intent.putExtra("jump_url", jump_url)
        startActivity(intent)
    }

    fun selectItem(pos: Int) {
        // The position is handed straight to the ListView, whose positions count the header and
        // footer views too.
        listView.setSelection(pos)
    }

    /**
     * Only logs and shows a toast naming the file; dialogs stay open, and further status changes
     * come through the observer.
     */
    override fun onUploadFaid(filename: String) {
        MobclickAgent.onEvent(mContext, "file_upload_fail");
        mToastUtil.showShortToast("${filename}上传失败")
    }
}
