/*
 * Lists local documents in a recycler view, lets the user tick files and send them for upload, and
 * drives scanning and upload through a view model shared by the whole activity. The argument
 * `current_tab` picks the mode: tabs 0 and 1 scan fixed app download folders and filter by path,
 * tab 2 scans all of external storage, and tab 3 browses folders one level at a time. Each mode
 * observes its own LiveData, and each observer replaces `mDatas` and hands it to the adapter. The
 * row binder reads and toggles `isCheck` on those same `LocalFile` objects, and the upload button
 * later filters them by that flag. When the upload status list shows every file complete, the
 * screen opens the main activity and finishes.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.uilib.dialog.AlertDialog
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog
import cn.edu.brarador.cqutprint.utils.FileUtil
import cn.edu.brarador.cqutprint.utils.NetWork
import cn.edu.brarador.cqutprint.utils.StorageUtils
import cn.edu.brarador.cqutprint.viewmodels.FileUploadStatus
import cn.edu.brarador.cqutprint.viewmodels.FileUploadViewModel
import cn.edu.brarador.cqutprint.viewmodels.TabFiles
import com.jakewharton.rxbinding.view.RxView
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.file_list_fragment.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import cn.edu.brarador.cqutprint.utils.YSOptionsCache

class FileListFragment : BaseFragment() {

    /**
     * Path passed in the arguments; while non-null, the first matching file row is pre-checked,
     * and the field is then set to null so no later row is checked by it.
     */
    private var filepath:String? = null
    /**
     * Mode selector read from the arguments, defaulting to 0; it also names the tab whose
     * `TabFiles` result this fragment accepts.
     */
    private var current_tab: Int = 0
    private lateinit var fileUploadViewModel: FileUploadViewModel
    /**
     * Absolute path of external storage; it is the start and upper limit of folder browsing and
     * the prefix replaced by a display label.
     */
    val root = Environment.getExternalStorageDirectory().path
    /**
     * Absolute path of the folder shown in tab 3; it grows by one segment on each folder tap and
     * shrinks by one on return.
     */
    var currentDir = ""
    private var mDatas = ArrayList<LocalFile>()
    private lateinit var adapter: BaseRecyclerAdapter

    override fun initView() {
        // Scoped to the activity, not the fragment, so every instance of this fragment in the same
        // activity shares one view model and its LiveData.
        fileUploadViewModel = ViewModelProviders.of(this.activity!!,
                ViewModelProvider.AndroidViewModelFactory(activity!!.application))[FileUploadViewModel::class.java]
        filepath = arguments?.getString("filepath")
        current_tab = arguments!!.getInt("current_tab", 0)
        Log.i("current_tab", "current_tab=$current_tab")
        currentDir = root
        // The adapter keeps the `mDatas` list it is given, so later loads pass a new list through
        // `changeData` instead of editing this one.
        file_list.layoutManager = BaseRecyclerAdapter.BaseLinearLayoutManager(activity)
        adapter = BaseRecyclerAdapter(activity, mDatas, R.layout.file_or_dir_item,
                object : ItemHandleCallBack<LocalFile> {
                    // Binds one row: directories get a folder icon and child count, and files get
                    // a type icon, a checkbox and a size; every row gets a source badge and a
                    // click handler.
                    override fun handle(holder: BaseRecyclerViewHolder, item: LocalFile, position: Int) {
                        try {
                            val file = File(item.file_path)
                            if (file.isDirectory) {
                                holder.getView<ImageView>(R.id.file_icon).setImageResource(R.mipmap.ic_folder)
                                holder.getView<TextView>(R.id.tvTotal).text = "${item.childFiles}项"
                                holder.getView<ImageView>(R.id.check_status).visibility = View.GONE
                            } else {
                                // The extension test uses a lowercased name, so "Report.PDF"
                                // becomes "report.pdf" and gets the pdf icon; any unmatched name
                                // falls back to the word icon.
                                val name = item.file_name.toLowerCase()
                                val img = when {
                                    name.endsWith("pdf") -> R.mipmap.ic_pdf
                                    name.endsWith("docx") || name.endsWith("doc") -> R.mipmap.ic_word
                                    name.endsWith("xls") || name.endsWith("xlsx") -> R.mipmap.ic_excel
                                    name.endsWith("ppt") || name.endsWith("pptx") -> R.mipmap.ic_ppt
                                    name.endsWith("jpeg") || name.endsWith("jpg") || name.endsWith("png") -> R.mipmap.ic_photo
                                    else -> R.mipmap.ic_word
                                }
                                holder.getView<ImageView>(R.id.file_icon).setImageResource(img)
                                holder.getView<ImageView>(R.id.check_status).visibility = View.VISIBLE
                                // Pre-select the file this screen was opened with, then forget it
                                if (filepath != null) {
                                    // A suffix test, not equality: any filepath that ends with
                                    // the item's full path counts as a match.
                                    if (filepath!!.endsWith(item.file_path)) {
                                        item.isCheck = true
                                        filepath = null
                                    } else if (filepath!!.endsWith(item.file_path.replace("/storage/emulated/0/", ""))) {
                                        item.isCheck = true
                                        filepath = null
                                    }
                                }
                                if (item.isCheck) {
                                    holder.getView<ImageView>(R.id.check_status).setImageResource(R.mipmap.ic_checked)
                                } else {
                                    holder.getView<ImageView>(R.id.check_status).setImageResource(R.mipmap.ic_unchecked)
                                }
                                holder.getView<ImageView>(R.id.check_status).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // Flips the flag on the shared item object, then redraws
                                        // all rows so the checkbox image follows it; the upload
                                        // button later reads this same flag.
                                        item.isCheck = !item.isCheck
                                        adapter.notifyDataSetChanged()
                                    }
                                })
                                holder.getView<TextView>(R.id.tvTotal).text = FileUtil.convertFileSize(item.file_size)
                            }
                            // The badge is chosen from the lowercased full path, checked in order,
                            // so the first substring that matches wins and any other path hides
                            // the badge.
                            val lowerPath = item.file_path.toLowerCase()
                            when {
                                lowerPath.contains("micromsg/download") -> {
                                    holder.getView<ImageView>(R.id.source_symbol).visibility = View.VISIBLE
                                    holder.getView<ImageView>(R.id.source_symbol).setImageResource(R.mipmap.ic_share_weixin)
                                }
                                lowerPath.contains("qqfile_recv") -> {
                                    holder.getView<ImageView>(R.id.source_symbol).visibility = View.VISIBLE
                                    holder.getView<ImageView>(R.id.source_symbol).setImageResource(R.mipmap.ic_share_qq)
                                }
                                lowerPath.contains("liuhai") || lowerPath.contains("cqutprint") -> {
                                    holder.getView<ImageView>(R.id.source_symbol).visibility = View.VISIBLE
                                    holder.getView<ImageView>(R.id.source_symbol).setImageResource(R.mipmap.ic_launcher)
                                }
                                else -> {
                                    holder.getView<ImageView>(R.id.source_symbol).visibility = View.GONE
                                }
                            }
                            (holder.getView<TextView>(R.id.tvTotal)
                                    .parent as ConstraintLayout).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    if (file.isDirectory) {
                                        // Descends one level, for example "/storage/emulated/0"
                                        // plus "Download" gives "/storage/emulated/0/Download";
                                        // the heading shows the root part as a label and the view
                                        // model reloads the list.
                                        currentDir += "/${item.file_name}"
                                        Log.i("currentDir", "currentDir=$currentDir")
                                        requireView().findViewById<TextView>(R.id.current_dir)
                                                .text = currentDir.replace(root, "内部存储")
                                        fileUploadViewModel.showDirList(currentDir)
                                    }
                                }
                            })

                            holder.getView<TextView>(R.id.tvName).text = item.file_name
                        } catch (e: Exception) {
                        }
                    }

                })
        file_list.adapter = adapter

        // Text shown when the list is empty; tapping it opens the help dialog built in
        // `clickEmptyView`.
        adapter.setEmpty_text("找不到文件？请点击这里")
        adapter.setListener(object : BaseRecyclerAdapter.ViewListener {

            override fun setView(holder: BaseRecyclerViewHolder) {

            }

            override fun clickEmptyView() {
                val dialog = AlertDialog.newInstance()
                val bundle = Bundle()
                bundle.putString("title", "找不到文档原因")
                bundle.putString("cancel", "联系客服")
                bundle.putString("confirm", "确定")
                bundle.putString("content", "1、目前仅支持doc/docx/pdf/ppt/pptx/xls/xlsx格式文档\n" +
                        " 2、上传文档大小不允许超过30MB\n" +
                        " 3、请在系统\"权限管理\"中允许流海访问储存设备")

                // Any earlier dialog with the same tag is removed in the same transaction, so
                // repeated taps do not stack copies.
                val transaction = fm.beginTransaction()
                val prev = fragmentManager!!.findFragmentByTag("TipsDialog")
                if (prev != null) {
                    transaction.remove(prev)
                }
                transaction.addToBackStack(null)
                dialog.arguments = bundle
                dialog.setNegtiveClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The chat screen's user info and look are set only when the cached
                        // options and their UI customization exist; the service activity opens in
                        // either case.
                        if (YSOptionsCache.ysfOptions != null && YSOptionsCache.ysfOptions.uiCustomization != null) {
                            //用户信息更改
                            val userInfo = YSFUserInfo()
                            userInfo.userId = apiContentManager.systemCofig.nickName
                            //创建需要的用户自定义信息数组
                            userInfo.data = userInfoData(apiContentManager.systemCofig.nickName, apiContentManager.systemCofig.loginPhone, "未知").toString()
                            Unicorn.setUserInfo(userInfo)

                            //聊天界面样式修改
                            YSOptionsCache.ysfOptions.uiCustomization.titleBarStyle = 0
                            YSOptionsCache.ysfOptions.uiCustomization.titleBackgroundResId = R.color.white
                            YSOptionsCache.ysfOptions.uiCustomization.buttonBackgroundColorList = R.drawable.selector_kefu_color
                            YSOptionsCache.ysfOptions.uiCustomization.rightAvatar = apiContentManager.systemCofig.headAvatar //设置用户头像
                            YSOptionsCache.ysfOptions.uiCustomization.avatarShape = 0

                        }
                        val source = ConsultSource(null, "流海客服", null)
                        Unicorn.openServiceActivity(activity, "流海客服", source)
                        dialog.dismiss()
                    }
                })
                dialog.setPositiveClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismiss()
                    }
                })
                dialog.show(transaction, "TipsDialog")
            }
        })

        // `throttleFirst` drops any further click for 3 seconds after an accepted one, so a double
        // tap does not start two uploads.
        RxView.clicks(btn_upload).throttleFirst(3, TimeUnit.SECONDS).subscribe { void ->
            val filelist = mDatas.filter { it.isCheck }
            // Checks run in order: nothing selected, then no network, then not on Wi-Fi, which
            // first asks for confirmation in `showAlertDialog`; only on Wi-Fi does the upload
            // start at once.
            if (filelist.isEmpty()) {
                mToastUtil.showShortToast("请选择上传文件!")
            } else if (!NetWork.isNetworkAvailable(mContext)) {
                mToastUtil.showShortToast("网络未连接。")
            } else if (!NetWork.isWiFiActive(mContext)) {
                showAlertDialog()
            } else {
                MobclickAgent.onEvent(mContext, resources.getString(R.string.select_file_page_by_wifi))
                (activity as BaseActivity).showFileProcessDialog()
                // Upload state is reset once, then each checked file goes to the view model one by
                // one; results come back through `fileUploader`.
                fileUploadViewModel.initUploadVars()
                for (fr in filelist) {
                    fileUploadViewModel.checkFileMd5Upload(fr)
                }
            }
        }

        tv_return.setOnClickListener {
            // At the storage root the tap does nothing, so browsing never climbs above `root`.
            if (currentDir == root) return@setOnClickListener
            // Moves up one level, for example "/storage/emulated/0/Download" becomes
            // "/storage/emulated/0", then reloads and updates the heading.
            currentDir = File(currentDir).parent
            fileUploadViewModel.showDirList(currentDir)
            requireView().findViewById<TextView>(R.id.current_dir)
                    .text = currentDir.replace(root, "内部存储")
        }
        // Only tab 3 shows the folder heading and return button; the other tabs show one flat
        // list.
        if (current_tab != 3) {
            current_dir.visibility = View.GONE
            tv_return.visibility = View.GONE
            if (current_tab == 2) {
                // Tab 2 listens to the full-scan result; the refresh spinner stops 300 ms later
                // and the progress dialog closes before the list is set.
                fileUploadViewModel.fileLoader.observe(this, Observer<ArrayList<LocalFile>> { files ->
                    Log.i("current_tab", "fileLoader current_tab=$current_tab")
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                            .finishRefresh(300)
                    (activity as BaseActivity).closeProgressDialog()
                    files?.let { setTabListData(current_tab, it) }
                })
            } else {
                fileUploadViewModel.tab_files.observe(this, Observer<TabFiles> { files ->
                    (activity as BaseActivity).closeProgressDialog()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                            .finishRefresh(300)
                    Log.i("current_tab", "tab_files current_tab=$current_tab")
                    // `tab_files` is shared by every tab of the activity, so each fragment ignores
                    // results tagged with another tab's number.
                    if (files != null && files.current_tab == current_tab) {
                        setTabListData(current_tab, files.files)
                    }
                })
            }

            // Upload progress is observed in tabs 0 to 2 only; a null list counts as failure and
            // closes both dialogs with an error.
            fileUploadViewModel.fileUploader.observe(this, Observer<ArrayList<FileUploadStatus>> {
                it?:run {
                    (activity as BaseActivity).closeProgressDialog()
                    (activity as BaseActivity).closeFileProcessDialog()
                    showError("上传失败")
                    return@Observer
                }
                // While any file is still incomplete, the progress dialog is updated with the
                // whole list; once all are complete the screen moves on.
                val wList = it.filter { !it.isComplete }
                if (!wList.isEmpty()) {
                    (activity as BaseActivity).updateFileProcess(it)
                } else {
                    // If any status has code 203, moving on waits 5000 ms and then runs only if
                    // the fragment is still attached to an activity.
                    val slList = it.filter { it.code == 203 }
                    if (!slList.isEmpty()) {
                        file_list.postDelayed(object : Runnable {
                            override fun run() {
                                if (activity != null) uploadToOSSSuccess()
                            }

                        }, 5000)
                    } else {
                        uploadToOSSSuccess()
                    }
                }
            })
        } else {
            current_dir.visibility = View.VISIBLE
            tv_return.visibility = View.VISIBLE
            // Tab 3 shows the folder listing as delivered, with no filtering, replacing `mDatas`
            // with the new list.
            fileUploadViewModel.dirList.observe(this, Observer<ArrayList<LocalFile>> { files ->
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        .finishRefresh(300)
                Log.i("current_tab", "dirList current_tab=$current_tab")
                closeProgressDialog()
                files?.let {
                    Log.i("localfile", "localfile size=${files.size}")
                    mDatas = files
                    adapter.changeData(mDatas)
                }
            })
        }

        // Pull to refresh reruns the scan for the current tab, and loading more is turned off.
        refresh_layout.setOnRefreshListener { refreshData(current_tab) }
        refresh_layout.setEnableLoadmore(false)
        // After the first run, and with no file passed in, saved results are loaded from the
        // database, or tab 3 lists the current folder. On the first run, or when a file is passed,
        // the flag is set and that file is scanned, or a full refresh runs.
        if (mSharedPreferencesUtil.getBoolean("FIRST_SCAN_FILE")
                && filepath == null) {
            if (current_tab != 3) {
                fileUploadViewModel.loadFileFromDb(dbManager, current_tab)
            } else {
                fileUploadViewModel.showDirList(currentDir)
            }
        } else {
            mSharedPreferencesUtil.putBoolean("FIRST_SCAN_FILE", true)
            if (filepath != null) {
                fileUploadViewModel.scanFile(filepath!!, dbManager)
            } else {
                refreshData(current_tab)
            }
        }
    }

    /**
     * Starts the work for one tab. Tabs 0 and 1 build three folder paths and call `scanFileQQWx`,
     * tab 2 scans all of `root`, and tab 3 relists the current folder. Results arrive through the
     * observers set up in `initView`.
     */
    private fun refreshData(current_tab: Int) {
        try {
            when (current_tab) {
                0, 1 -> {
                    val directories = ArrayList<File>()
                    val dirs = arrayListOf("/com.tencent.mobileqq/Tencent/QQfile_recv",
                            "/com.tencent.mm/MicroMsg/Download", "/com.tencent.tim")
                    Log.i("directory", "DIRECTORY_DOWNLOADS=" + Environment.DIRECTORY_DOWNLOADS)
                    Log.i("directory", "getDataDirectory=" + Environment.getDataDirectory().path)
                    Log.i("directory", "getDownloadCacheDirectory=" + Environment.getDownloadCacheDirectory().path+" ")
                    Log.i("directory", "getRootDirectory=" + Environment.getRootDirectory().path)
                    Log.i("directory", "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().path)
                    Log.i("directory", "getExternalFilesDirs=" + activity!!.getExternalFilesDir(null)?.absolutePath)
                    var paths= StorageUtils.getExtSdCardPathsForActivity(activity!!)
                    for(i in 0 until (paths?.size ?: 0)){
                        Log.i("directory", "getExtSdCardPathsForActivity=" + paths[i])
                    }
                    Log.i("directory", "getExternalStorageState=" + Environment.getExternalStorageState())
                    // The Android/data directory is two levels above the app's own external files dir
                    var externalFilesDir = activity!!.getExternalFilesDir(null)
                    // The app's external files dir is normally ".../Android/data/<package>/files",
                    // so its grandparent is ".../Android/data". If either level is missing, the
                    // paths are built from `root` plus "/Android/data".
                    if (externalFilesDir == null || externalFilesDir.parentFile == null || externalFilesDir.parentFile.parentFile == null) {
                        for (item in dirs) {
                            directories.add(File(root + "/Android/data" + item))
                        }
                    } else {
                        for (item in dirs) {
                            directories.add(File(externalFilesDir.parentFile.parentFile.absolutePath + item))
                        }
                    }
                    (activity as BaseActivity).showProgressDialog("扫描文件中...", false)
                    // A non-cancelable progress dialog is shown first; the observer for this tab
                    // closes it when results arrive.
                    fileUploadViewModel.scanFileQQWx(directories, dbManager, current_tab)
                }
                2 -> {
                    // Once `setTabListData` has set this flag, later full scans ask for
                    // confirmation first, because the scan can be long; cancel only stops the
                    // refresh spinner.
                    if (mSharedPreferencesUtil.getBoolean("FIRST_SCAN_ALL_FILE")) {
                        val alertDialog = MyAlertDialog.newInstance()
                        val bundle = Bundle()
                        bundle.putString("title", "此操作为全盘扫描，耗时较长(1-5)分钟，是否扫描？")
                        bundle.putString("cancel", "取消")
                        bundle.putString("confirm", "确定")
                        val transaction = fm.beginTransaction()
                        val prev = fragmentManager!!.findFragmentByTag("warning")
                        if (prev != null) {
                            transaction.remove(prev)
                        }
                        transaction.addToBackStack(null)
                        alertDialog.isCancelable = false
                        alertDialog.arguments = bundle
                        alertDialog.setNegtiveClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                                        .finishRefresh()
                                alertDialog.dismiss()
                            }
                        })
                        alertDialog.setPositiveClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                (activity as BaseActivity).showProgressDialog("扫描文件中...", true)
                                // Here the progress dialog is cancelable, unlike the direct scan
                                // below.
                                fileUploadViewModel.scanFile(root, dbManager)
                                alertDialog.dismiss()
                            }
                        })
                        alertDialog.show(transaction, "warning")
                    } else {
                        (activity as BaseActivity).showProgressDialog("扫描文件中...", false)
                        fileUploadViewModel.scanFile(root, dbManager)
                    }
                }
                3 -> {
                    fileUploadViewModel.showDirList(currentDir)
                }
            }
        } catch (e: Exception) {
            // Any failure while building the scan is logged and the spinner stopped; the safe call
            // covers a view that is already gone.
            Log.e("FileListFragment", "refreshData failed", e)
            refresh_layout?.finishRefresh()
        }
    }


    /**
     * Puts observed results into the list for one tab. Tabs 0 and 1 keep only paths whose
     * lowercased form contains their folder marker, and tab 2 shows everything.
     */
    private fun setTabListData(current_tab: Int, files: ArrayList<LocalFile>) {
        when (current_tab) {
            0 -> {
                // Runs only while `tab_files` holds a value; the filtered copy becomes the new
                // `mDatas`.
                fileUploadViewModel.tab_files.value?.let {
                    mDatas = ArrayList(files.filter { it.file_path.toLowerCase().contains("qqfile_recv") })
                    adapter.changeData(mDatas)
                }
            }
            1 -> {
                fileUploadViewModel.tab_files.value?.let {
                    mDatas = ArrayList(files.filter { it.file_path.toLowerCase().contains("micromsg/download") })
                    adapter.changeData(mDatas)
                }
            }
            2 -> {
                // The first result for tab 2 is not shown. Instead the flag is set and a full scan
                // of `root` starts, and its result arrives through this same path and is then
                // displayed.
                if (mSharedPreferencesUtil.getBoolean("FIRST_SCAN_ALL_FILE")) {
                    fileUploadViewModel.fileLoader.value?.let {
                        mDatas = files
                        adapter.changeData(mDatas)
                    }
                } else {
                    mSharedPreferencesUtil.putBoolean("FIRST_SCAN_ALL_FILE", true)
                    (activity as BaseActivity).showProgressDialog("扫描文件中...", false)
                    fileUploadViewModel.scanFile(root, dbManager)
                }
            }
            3 -> {
                current_dir.text = currentDir.replace(root, "内部存储")
                fileUploadViewModel.showDirList(currentDir)
            }
        }
    }

    /**
     * Confirmation asked before uploading over a non-Wi-Fi connection; the existing dialog with
     * tag "UpdoadDialog" is replaced rather than duplicated.
     */
    private fun showAlertDialog() {
        val alertDialog = MyAlertDialog.newInstance()
        val bundle = Bundle()
        bundle.putString("title", "是否确定上传文件？")
        bundle.putString("cancel", "取消")
        bundle.putString("confirm", "确定")
        val transaction = fm.beginTransaction()
        val prev = fragmentManager!!.findFragmentByTag("UpdoadDialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        transaction.addToBackStack(null)
        alertDialog.arguments = bundle
        alertDialog.setNegtiveClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                alertDialog.dismiss()
            }
        })
        // Runs the same upload steps as the Wi-Fi path but reads the checked files at confirm time
        // and records a different analytics event.
        alertDialog.setPositiveClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as BaseActivity).showFileProcessDialog()
                fileUploadViewModel.initUploadVars()
                val filelist = mDatas.filter { it.isCheck }
                for (fr in filelist) {
                    fileUploadViewModel.checkFileMd5Upload(fr)
                }
                MobclickAgent.onEvent(mContext, resources.getString(R.string.select_file_page_by_4g))
                alertDialog.dismiss()
            }
        })

        alertDialog.show(transaction, "UpdoadDialog")
    }

    /**
     * Builds the three-entry array sent as the service user's data, in order: real_name,
     * mobile_phone, email.
     */
    internal fun userInfoData(name: String, mobile: String, email: String): JSONArray {
        val array = JSONArray()
        array.put(userInfoDataItem("real_name", name, false, -1, null, null))
        array.put(userInfoDataItem("mobile_phone", mobile, false, -1, null, null))
        array.put(userInfoDataItem("email", email, false, -1, null, null))
        return array
    }

    /**
     * Always writes "key" and "value". "hidden", "index", "label" and "href" are added only when
     * hidden is true, the index is at least 0, or the text is non-empty, so the calls above yield
     * just key and value. Returns null if a put throws.
     */
    private fun userInfoDataItem(key: String, value: Any?, hidden: Boolean, index: Int, label: String?, href: String?): JSONObject? {
        val ret = JSONObject()
        try {
            ret.put("key", key)
            ret.put("value", value)
            if (hidden) {
                ret.put("hidden", true)
            }

            if (index >= 0) {
                ret.put("index", index)
            }
            if (!TextUtils.isEmpty(label)) {
                ret.put("label", label)
            }
            if (!TextUtils.isEmpty(href)) {
                ret.put("href", href)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        return ret
    }

    /**
     * Runs once every upload status is complete: it closes the progress dialog, opens the main
     * activity with "to_pay" set to 0, and finishes the current activity.
     */
    internal fun uploadToOSSSuccess() {
        (activity as BaseActivity).closeFileProcessDialog()
        val intent = Intent(activity, MainNewActivity::class.java)
        intent.putExtra("to_pay", 0)
        startActivity(intent)
        activity!!.supportFinishAfterTransition()
    }

    override fun getLayoutResouceID(): Int {
        return R.layout.file_list_fragment
    }

}
