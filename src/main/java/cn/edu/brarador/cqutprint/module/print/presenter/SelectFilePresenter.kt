/*
 * Presenter for a file-picking screen. It scans a storage folder with FileScanner, loads LocalFile
 * records from the database through SelectFileModel, and keeps several lists (all files, search
 * hits, QQ, WeChat, folder browsing), swapping them into one SelectFileAdapter. Loading is
 * listener-driven: the model calls onStart and then onSuccess, which rebuilds fileList and derives
 * the QQ and WeChat lists from paths. initAdapter must run before upload, search, the switch
 * methods or the load callbacks, since these dereference adapter with !!. Uploads go through one
 * shared subscriber whose callbacks feed uploadFinish; the activity is held weakly and most entry
 * points return early once it is gone.
 */
package cn.edu.brarador.cqutprint.module.print.presenter

import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.FileItem2
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.module.oss.OssManager
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalInfoContract
import cn.edu.brarador.cqutprint.module.personalCenter.model.PersonalInfoModel
import cn.edu.brarador.cqutprint.module.print.SelectFileAdapter
import cn.edu.brarador.cqutprint.module.print.SelectFileContract
import cn.edu.brarador.cqutprint.module.print.fileUtil.FileLoader
import cn.edu.brarador.cqutprint.module.print.fileUtil.FileScanner
import cn.edu.brarador.cqutprint.module.print.model.SelectFileModel
import cn.edu.brarador.cqutprint.module.print.view.SelectFileActivity
import cn.edu.brarador.cqutprint.utils.MD5Util
import cn.edu.brarador.cqutprint.utils.YSOptionsCache
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import java.io.File
import java.io.FileFilter
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Acts as the screen's presenter and as listener for upload progress, database loads and
 * personal-info lookups; all constructor arguments are consumed in init.
 */
class SelectFilePresenter(mSelectFileActivity: SelectFileActivity, dbManager: DbManager, retrofit: Retrofit) :
        SelectFileContract.ISelectFilePresenter,
        SelectFileContract.OnUploadFileProgressListener, SelectFileContract.OnLoadDataFromDbListener,
        PersonalInfoContract.OnGetPersonalInfoListener {

    /**
     * Weak so the presenter does not keep the activity alive; callers check get() for null before
     * using it.
     */
    private val mActivityRef: WeakReference<SelectFileActivity>
    private var adapter: SelectFileAdapter? = null
    /**
     * Master list from the last database load; the adapter is first built over this same instance,
     * and find() looks entries up here.
     */
    private val fileList: MutableList<LocalFile>
    /**
     * Filled by search(); onProgressUpdate indexes it instead of fileList while onSearch is true.
     */
    private val searchList: MutableList<LocalFile>
    private val attachmentids = ""
    /**
     * True only while the adapter shows searchList; it decides which list onProgressUpdate marks
     * complete.
     */
    private var onSearch = false

    private val retrofit: Retrofit
    /**
     * Rebuilt by initSubscriber at the start of every upload() and handed to each file's upload in
     * that batch.
     */
    var subscriber: Subscriber<FileItem2>? = null
    /**
     * Used by showDirList to pick which entries of a folder are listed.
     */
    var fileFilter: FileFilter
    private val qqList: MutableList<LocalFile>
    private val weixinList: MutableList<LocalFile>
    private val dirList: MutableList<LocalFile>
    private val mSelectFileModel: SelectFileModel
    private val personalInfoModel: PersonalInfoModel
    private var searchSubscription: Subscription? = null

    init {
        this.mActivityRef = WeakReference(mSelectFileActivity)
        this.fileList = ArrayList()
        this.searchList = ArrayList()
        this.qqList = ArrayList()
        this.weixinList = ArrayList()
        this.dirList = ArrayList()
        this.fileFilter = java.io.FileFilter { pathname ->
            if (pathname.isDirectory) {
                // Every folder is listed except one named exactly "liuhai".
                return@FileFilter pathname.name != "liuhai"
            }
            // Lowercased first, so "Notes.DOCX" still matches the "docx" suffix.
            val filename = pathname.name.toLowerCase()
            var b = filename.endsWith("pdf") || filename.endsWith("docx") || filename.endsWith("doc")
                    || filename.endsWith("xls") || filename.endsWith("xlsx") || filename.endsWith("ppt") || filename.endsWith("pptx")

            // 30 shl 20 is 30 × 1,048,576 = 31,457,280 bytes, so files of 30 MiB or more are left
            // out; the infix shl binds tighter than <.
            b = b && pathname.length() < 30 shl 20
            b
        }
        this.retrofit = retrofit
        //模型
        val fileLoader = FileLoader()
        fileLoader.init(dbManager)
        // FileLoader is initialised with the database before the model receives it, and the model
        // talks to the server through an ApiService built from the same Retrofit.
        this.mSelectFileModel = SelectFileModel(retrofit.create(ApiService::class.java), fileLoader)
        this.personalInfoModel = PersonalInfoModel(dbManager)
    }

    /**
     * 扫描指定路径的文件
     *
     * @param dir：指定路径（比如QQ文件路径，微信文件路径）
     */
    fun scanFile(dir: String,dbManager: DbManager) {
        // Nothing happens once the activity is gone.
        this.mActivityRef.get() ?: return
        Log.i("scanfile", "文件个数===" + fileList.size)
        fileList.clear()
        Log.i("scanfile", "文件个数===" + fileList.size)
        val rootPath = Environment.getExternalStorageDirectory()
        // dir is appended to the storage root as is, so it needs its own leading separator, e.g.
        // "/storage/emulated/0" + "/Download".
        val filterPath = rootPath.path + dir
        val fileScanner = FileScanner()
        fileScanner.init(dbManager).setScanPath(filterPath)
        fileScanner.subscribe(object : Subscriber<Boolean>() {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {
                Log.d("lzs", "onError:" + e.message)
            }

            // After a true scan result the cache is reloaded from the database, which in turn
            // calls onStart and onSuccess on this presenter; aBoolean!! throws on a null emission.
            override fun onNext(aBoolean: Boolean?) {
                if (aBoolean!!) {
                    mSelectFileModel.loadDataFromDb(this@SelectFilePresenter, "")
                }
            }
        })
    }


    override fun upload() {
        val mActivity = mActivityRef.get() ?: return
        // OSS is initialised and a fresh subscriber created before any item is handed to the
        // model, so every upload in the batch reports to the same callbacks.
        OssManager.init()
        initSubscriber()
        val mDatas = adapter!!.datas
        try {
            mActivity.onUploadStart()//通知activity
            val count = mDatas.size
            for (i in 0..count - 1) {
                // Only checked rows are uploaded, each tagged with service type 1; the checks
                // themselves are cleared later, one per callback, in uploadFinish.
                if (mDatas[i].isCheck) {
                    mDatas[i].print_service_type_code = 1
                    mSelectFileModel.checkMD5AndUpload(mDatas[i], subscriber, mActivity, retrofit)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns a new list of the checked rows in whatever list the adapter shows now.
     */
    fun getCheckedDatas() = adapter!!.datas.filter { it.isCheck }
    fun getAdsUrlCache() {

    }

    /**
     * Both an error and a result end in uploadFinish; an error passes null, so no toast is shown
     * but one checked row is still cleared.
     */
    private fun initSubscriber() {
        subscriber = object : Subscriber<FileItem2>() {
            override fun onError(e: Throwable) {
                uploadFinish(null)
            }

            override fun onNext(fileItem2: FileItem2) {
                uploadFinish(fileItem2)
            }

            override fun onCompleted() {

            }
        }
    }

    override fun getCacheData(filterPath: String) {
        mSelectFileModel.loadDataFromDb(this,filterPath)
    }

    override fun showDirList(dir: String) {
        // listFiles returns null for a non-folder or an I/O failure, which becomes an empty
        // listing here.
        val dirFiles = File(dir).listFiles(fileFilter) ?: arrayOf()
        dirList.clear()
        for (i in dirFiles.indices) {
            // Entries already in fileList are reused by absolute path, so their check state and
            // hash are shared; others are built fresh, which hashes each file.
            var localFile: LocalFile? = find(dirFiles[i].absolutePath)
            if (localFile == null)
                localFile = initLocalFile(dirFiles[i])
            dirList.add(localFile)
        }
        try {
            if (dirList.size > 1) {
                // Sorted by modification time ascending, so the oldest entry comes first.
                dirList.sortBy { it.file_lastmodify_time }
            }
        } catch (e: Exception) {
        }

        adapter!!.changeData(dirList)
    }

    /**
     * Folders get path, time, name and child count (0 when list() returns null); files also get
     * size, extension and MD5.
     */
    private fun initLocalFile(file: File): LocalFile {
        val localFile = LocalFile()
        if (file.isDirectory) {
            localFile.file_path = file.absolutePath
            localFile.file_lastmodify_time = file.lastModified()
            localFile.file_name = file.name
            localFile.childFiles = file.list()?.size ?: 0
        } else {
            try {
                val md5 = MD5Util.getMd5ByFile2(file)
                var ext = ""
                var fileName = file.name
                // With no dot, lastIndexOf gives -1 and substring(0) yields the whole name;
                // "a.final.pdf" gives "pdf".
                var index = fileName.lastIndexOf(".")
                ext = fileName.substring(index + 1)

                val modifyTime = file.lastModified()
                val length = file.length()
                localFile.file_name = fileName
                localFile.file_size = length
                localFile.file_lastmodify_time = modifyTime
                localFile.file_type = ext
                localFile.file_md5 = md5
                localFile.file_path = file.absolutePath
            } catch (e: Exception) {
                Log.d("lzs", "error:" + e.message)
            }

        }
        return localFile
    }

    /**
     * Linear exact-match scan; case differences in the path mean no match.
     */
    private fun find(path: String): LocalFile? {
        for (i in fileList.indices) {
            if (path == fileList[i].file_path) {
                return fileList[i]
            }
        }
        return null
    }

    override fun initAdapter() {
        val mActivity = mActivityRef.get() ?: return
        Log.i("scanfile", "文件个数===" + fileList.size)
        // The adapter wraps fileList itself, so later clear/addAll on fileList followed by
        // notifyDataSetChanged show up without changeData.
        adapter = SelectFileAdapter(fileList, mActivity)
    }

    override fun getPersonalInfo(retrofit: Retrofit) {
        personalInfoModel.getPersonalInfo(retrofit, this)

    }

    override fun setAdapter(listView: ListView) {
        // Quietly does nothing if initAdapter has not run or the activity was gone when it did.
        if (adapter == null)
            return
        listView.setAdapter(adapter)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, i: Int, id: Long) {
                try {
                    var file: LocalFile?
                    file = adapter!!.datas[i - 1]
                    if (file != null) {
                        val file1 = File(file.file_path)
                        // Only folders react: the activity's navigation path is updated, then the
                        // folder contents replace the list; file clicks do nothing here.
                        if (file1.isDirectory) {//目录
                            mActivityRef.get()!!.setDirNevigation(file1.absolutePath)
                            showDirList(file1.absolutePath)
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }
    }

    override fun onError() {

    }

    override fun onProgressUpdate(progress: Int, position: Int) {
        // At 100 the row at position in the active list is marked complete; the loop then stops at
        // the first row not yet complete.
        if (progress >= 100) {
            if (onSearch)
                searchList[position].isComplete = true
            else
                fileList[position].isComplete = true
            for (i in 0..(if (onSearch) searchList.size else fileList.size) - 1) {
                if (!(if (onSearch) searchList[i].isComplete else fileList[i].isComplete)) {
                    return
                }
            }
        }
    }

    /**
     * 判断文件列表是否有文件被选中
     */
    override fun checkListIsSelect(): Boolean {
        // Checks the adapter's current list, whichever of the lists that is.
        for (i in adapter!!.datas) {
            if (i.isCheck) {
                return true
            }
        }
        return false
    }

    /**
     * 根据关键词检索数据
     * @param keyName 关键词
     */
    override fun search(keyName: String) {
        // Cancels a search still in flight so its hits are not mixed into the new one.
        if (searchSubscription != null) {
            searchSubscription!!.let {
                if (!it.isUnsubscribed)
                    it.unsubscribe()
            }
        }

        // Matching runs on the main thread, which owns fileList and searchList, and is a
        // case-sensitive substring test. An empty keyName matches every file.
        searchSubscription = Observable.create(object : Observable.OnSubscribe<LocalFile> {
            // searchList is emptied at the start of each run, so hits never accumulate across
            // searches.
            override fun call(subscriber: Subscriber<in LocalFile>) {
                searchList.clear()
                for (fileItem in fileList) {
                    val file_name = fileItem.file_name
                    if (file_name.contains(keyName)) {
                        subscriber.onNext(fileItem)
                    }
                }
                subscriber.onCompleted()
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<LocalFile>() {
                    // The adapter switches to searchList only after every hit has been added,
                    // avoiding partial redraws.
                    override fun onCompleted() {
                        adapter!!.changeData(searchList)
                        onSearch = true
                    }

                    override fun onError(e: Throwable) {}

                    override fun onNext(fileItem: LocalFile) {
                        searchList.add(fileItem)
                    }

                })
    }

    /**
     * Clears the old rows from the screen before the new load arrives.
     */
    override fun onStart() {
        fileList.clear()
        adapter!!.notifyDataSetChanged()//先置空旧数据
    }

    /**
     * Rebuilds all derived lists from scratch; a path equal, ignoring case, to the activity's
     * filepath starts out checked.
     */
    override fun onSuccess(files: List<LocalFile>) {
        fileList.clear()
        qqList.clear()
        weixinList.clear()//清空QQ和微信列表

        fileList.addAll(files)
        val count = fileList.size
        for (i in 0..count - 1) {
            val path = fileList[i].file_path
            // get()!! throws if the activity was collected during the load.
            if (path.equals(mActivityRef.get()!!.filepath, ignoreCase = true)) {
                fileList[i].isCheck = true
            }
            // Matched on the lowercased path, so ".../Tencent/QQfile_recv/a.pdf" joins qqList; a
            // path can land in both lists.
            if (path.toLowerCase().contains("qqfile_recv")) {
                qqList.add(fileList[i])
            }
            if (path.toLowerCase().contains("micromsg/download")) {
                weixinList.add(fileList[i])
            }
        }
        // sort() uses LocalFile's own natural ordering on each list.
        qqList.sort()
        weixinList.sort()
        fileList.sort()

        // Only refreshes; if another list is showing, the adapter does not switch back to
        // fileList.
        adapter!!.notifyDataSetChanged()
    }

    fun onDestroy() {
        mSelectFileModel.onDestory()
    }

    /**
     * Each callback clears the first checked row, not necessarily the file that finished. With A,
     * B, C checked: the first call clears A and finds B, so not finished; the third clears C,
     * finds none, and onUploadFinish fires. With nothing checked, it reports finished at once.
     */
    private fun uploadFinish(item: FileItem2?) {
        var isAllFinish = true
        // The callbacks walk the list the adapter shows, the same list upload() took the checked
        // entries from, so the search, QQ, WeChat and directory views are tracked too.
        val datas = adapter!!.datas
        val count = datas.size
        for (i in 0..count - 1) {
            if (datas[i].isCheck) {
                datas[i].isCheck = false
                for (j in 0..datas.size - 1) {
                    if (datas[j].isCheck) {
                        isAllFinish = false
                        break
                    }
                }
                if (!isAllFinish)
                    break
            }
        }
        // The row state is updated even when the activity is gone; only the messages are skipped.
        val activity = mActivityRef.get() ?: return
        if (item != null) {
            if (!item.isUploadSuccess) {
                // Code 203 never produces a toast; otherwise the server message is appended when
                // one is present.
                if (!TextUtils.isEmpty(item.err_msg) && item.code != 203) {
                    activity.showShortToast(item.filename + "上传失败" + item.err_msg)
                } else if (item.code != 203) {
                    activity.showShortToast(item.filename + "上传失败")
                }
            }
        }
        if (isAllFinish)
            activity.onUploadFinish(attachmentids)
    }

    /**
     * Search results are the only list that sets onSearch; the other switches clear it.
     */
    override fun switchSearchList() {
        adapter!!.changeData(searchList)
        onSearch = true
    }

    override fun switchOriginList() {
        adapter!!.changeData(fileList)
        onSearch = false
    }

    override fun switchQQList() {
        adapter!!.changeData(qqList)
        onSearch = false
    }

    override fun switchWeixinList() {
        adapter!!.changeData(weixinList)
        onSearch = false
    }

    override fun onGetPersonalInfoSuccess(userInfo: UserInfo) {
        val activity = mActivityRef.get() ?: return
        //七鱼客服相关代码
        if (YSOptionsCache.ysfOptions != null && YSOptionsCache.ysfOptions.uiCustomization != null) {
            //用户信息
            val ysfUserInfo = YSFUserInfo()
            ysfUserInfo.userId = userInfo.nickname
            // The email slot is filled with a fixed placeholder text, not a real address.
            ysfUserInfo.data = userInfoData(userInfo.nickname, userInfo.cellphone, "未知").toString()
            Unicorn.setUserInfo(ysfUserInfo)

            YSOptionsCache.ysfOptions.uiCustomization.titleBarStyle = 0
            YSOptionsCache.ysfOptions.uiCustomization.titleBackgroundResId = R.color.white
            YSOptionsCache.ysfOptions.uiCustomization.buttonBackgroundColorList = R.drawable.selector_kefu_color
            YSOptionsCache.ysfOptions.uiCustomization.rightAvatar = userInfo.headportrait_addr
            YSOptionsCache.ysfOptions.uiCustomization.avatarShape = 0

        }
        val source = ConsultSource(null, "流海客服", null)
        Unicorn.openServiceActivity(activity, "流海客服", source)
    }

    override fun onGetPersonalInfoError(errMsg: String) {

    }

    override fun onGetPersonalInfoFailed(msg: String) {

    }

    /**
     * 个人信息
     */
    private fun userInfoData(name: String?, mobile: String?, email: String?): JSONArray {
        // Each entry passes index -1 and null label and link, so only key and value are written.
        val array = JSONArray()
        array.put(userInfoDataItem("real_name", name, false, -1, null, null))
        array.put(userInfoDataItem("mobile_phone", mobile, false, -1, null, null))
        array.put(userInfoDataItem("email", email, false, -1, null, null))

        return array
    }

    /**
     * 创建个人信息条目
     *
     * @param key      key
     * @param value    value
     * @param hidden   是否隐藏
     * @param index    条目所在位置
     * @param label    条目标签
     * @param href     跳转超链接
     */
    private fun userInfoDataItem(key: String, value: Any?, hidden: Boolean, index: Int, label: String?, href: String?): JSONObject? {
        // Optional fields are added only when set; a JSONException yields null instead of a
        // partial object.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("key", key)
            jsonObject.put("value", value)
            if (hidden) {
                jsonObject.put("hidden", true)
            }
            if (index >= 0) {
                jsonObject.put("index", index)
            }
            if (!TextUtils.isEmpty(label)) {
                jsonObject.put("label", label)
            }
            if (!TextUtils.isEmpty(href)) {
                jsonObject.put("href", href)
            }
            return jsonObject
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

    companion object {
        private val mode_all = 1
        private val mode_qq = 2
        private val mode_weixin = 3
    }
}
