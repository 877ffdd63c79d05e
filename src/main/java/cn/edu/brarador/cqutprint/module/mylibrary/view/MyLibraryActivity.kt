/*
 * Shows the user's library articles in five tab pages, each a DataFragment that receives a "type"
 * value in its arguments, and runs toolbar actions (select all, delete, print) on the checked
 * articles of the page now shown. Tab selection is the only way to change pages, and each action
 * reads the current page through fragments[view_pager.currentItem]. Importing opens the system
 * document picker, checks the chosen file's extension and hands it to SelectFileModel for upload.
 * When the last pending upload reports a result, the open page is refreshed. SetPrintCount bus
 * events update either the print-list badge or the selection text and check-all icon.
 */
package cn.edu.brarador.cqutprint.module.mylibrary.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.app.ActivityCompat
import cn.bingoogolapple.badgeview.BGABadgeViewHelper
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.domain.FileItem2
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.DataFragment
import cn.edu.brarador.cqutprint.base.ViewPager2FragmentStateAdapter
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader
import cn.edu.brarador.cqutprint.module.print.model.SelectFileModel
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.MD5Util
import cn.edu.brarador.cqutprint.utils.RealPathUtil
import cn.edu.brarador.cqutprint.utils.dpUtils
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding.view.RxView
import com.mcxiaoke.bus.annotation.BusReceiver
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_my_library.*
import java.io.File
import java.util.concurrent.TimeUnit
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * 我的文件->我的图书馆
 */
class MyLibraryActivity : BaseActivity(){


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        var locationXY = IntArray(2)
        tv_print_list.getLocationOnScreen(locationXY)
    }
    /**
     * Number of uploads still in flight: uploadToOSS adds one, and onNext or onError removes one.
     * It decides when the progress dialog opens (only while it is 0) and when the page refreshes
     * (when onNext brings it back to 0).
     */
    private var uploadNum=0
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_my_library
    }
    var popupWindow: PopupWindow? = null
    private var tab1Icon : ImageView? = null
    private var tab1Text : TextView? = null
    override fun getContext(): Context {
        return applicationContext
    }
    /**
     * fragments and titles are filled in the same order, so index i is the page, the tab and the
     * title of one category.
     */
    var fragments: MutableList<DataFragment> = ArrayList()
    var titles: MutableList<String> = ArrayList()
    override fun initView() {
        initTopBar(resources.getString(R.string.school_libraries))
        titles.add(resources.getString(R.string.all_text))
        titles.add(resources.getString(R.string.already_import_text))
        titles.add(resources.getString(R.string.wait_check_text))
        titles.add(resources.getString(R.string.already_share_text))
        titles.add(resources.getString(R.string.already_favorite))
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick() {
                finish()
            }
        })
         // Builds one page per tab; the order of the titles above must match this mapping, e.g.
         // the third tab (index 2) gets type 4.
         for (i in 0..4) {
             val fragment = DataFragment()
             var bundle = Bundle()
             var type = 9999
            // type=9999 默认 所有
            // type=0    已导入的文件
            // type=4    待审核的文件
            // type=1    已分享的文件
            // type=2    已收藏的文件
             when(i){
                 0->{
                     type = 9999
                 }
                 1->{
                     type = 0
                 }
                 2->{
                     type = 4
                 }
                 3->{
                     type = 1
                 }
                 4->{
                     type = 2
                 }

             }

             bundle.putInt("type", type)
             fragment.setArguments(bundle)
             fragments.add(fragment)
         }
        // Adding the first tab selects it automatically before the selection listener below
        // exists, so the first tab's color is set by hand further down.
        for (it in titles) {
            var tab: TabLayout.Tab = tablayout.newTab()
            tab.setText(it)
            tablayout.addTab(tab)
        }
        view_pager.adapter =
            ViewPager2FragmentStateAdapter(this, fragments)
        // Swiping is off, so the page only moves through onTabSelected, which keeps the selected
        // tab and view_pager.currentItem equal.
        view_pager.setUserInputEnabled(false)
         tablayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // tab1Text is only assigned at the end of initView, so this relies on no selection
                // event firing before then.
                if(tab == tablayout.getTabAt(0)){
                    tab1Text!!.setTextColor(resources.getColor(R.color.app_yellow))
                }else{
                    tab1Text!!.setTextColor(resources.getColor(R.color.black))
                }

                // Resolves the tab's position by comparing it with each tab in turn; a tab
                // matching none falls back to page 0.
                var index=0
                index = if (tab == tablayout.getTabAt(0)) {
                    0
                } else if (tab == tablayout.getTabAt(1)) {
                    1
                } else if (tab == tablayout.getTabAt(2)) {
                    2
                } else if (tab == tablayout.getTabAt(3)) {
                    3
                } else if (tab == tablayout.getTabAt(4)) {
                    4
                } else {
                    0
                }
                view_pager.setCurrentItem(index,false)
                // Shows the total number of articles on the new page, not the selected count.
                chooseText!!.text="共"+fragments[index].getlistData().size+"个文件"
            }

             override fun onTabUnselected(tab: TabLayout.Tab?) {
             }

             override fun onTabReselected(tab: TabLayout.Tab?) {
             }

         })
        // A limit of 5 covers all five pages, so no page is dropped from the pager while switching
        // tabs.
        view_pager.setOffscreenPageLimit(5)

        tv_print_list.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(this@MyLibraryActivity, MainNewActivity::class.java)
                intent.putExtra("to_pay", 0)
                // Passes machine_name on to the next screen only when this screen was started with
                // it.
                if(getIntent().getStringExtra("machine_name")!=null){
                    intent.putExtra("machine_name",getIntent().getStringExtra("machine_name"))
                }
                startActivity(intent)
            }
        })
        // Badge styling only; whether the badge shows and its number come from setPrintCount.
        tv_print_list.badgeViewHelper.setBadgeBgColorInt(Color.parseColor("#fd8420"))
        tv_print_list.badgeViewHelper.setBadgeTextSizeSp(12)
        tv_print_list.badgeViewHelper.setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop)
        tv_print_list.badgeViewHelper.setBadgePaddingDp(3)
        tv_print_list.badgeViewHelper.setBadgeVerticalMarginDp(0)
        tv_print_list.badgeViewHelper.setDragable(false)

        // The check_all tag holds the toggle state: null means not all checked, so the tap checks
        // everything and sets the tag to true, and a second tap clears both. The count is read
        // after CheckAll, so it reflects the new checked flags.
        RxView.clicks(check_all!!).subscribe(object :Action1<Void>{
            override fun call(aVoid: Void?) {
                var datafragment = fragments[view_pager.getCurrentItem()]
                datafragment.CheckAll(check_all!!.tag==null)
                if(check_all!!.tag==null){
                    check_all!!.tag=true
                    check_all!!.setImageResource(R.mipmap.ic_checked)
                    chooseText!!.text="(选中"+getChooseData().size+"个文件)"
                }else{
                    check_all!!.tag=null
                    check_all!!.setImageResource(R.mipmap.ic_unchecked)
                    chooseText!!.text="(选中"+getChooseData().size+"个文件)"
                }
            }

        })
        // throttleFirst ignores further taps for 2 seconds after the first, so one quick double
        // tap sends only one delete.
        RxView.clicks( btn_delete!!).throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void>{
            override fun call(aVoid: Void?) {
                 if(getChooseData().size!= 0){
                     var datafragment = fragments[view_pager.getCurrentItem()]
                     datafragment.deleteChooseData(getChooseData())
                 }else{
                     showLongToast(resources.getString(R.string.please_select))
                 }
            }

        })

        RxView.clicks(btn_print!!).throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void>{
            override fun call(aVoid: Void?) {
                if(getChooseData().size!= 0){
                    MobclickAgent.onEvent(mContext, "mylibrary_print")
                    var datafragment = fragments[view_pager.getCurrentItem()]

                    datafragment.printChooseData(getChooseData())
                }else{
                    showLongToast(resources.getString(R.string.please_select))
                }
            }

        })

        // Without read permission the tap only asks for it and returns; the picker opens on a
        // later tap once permission is granted.
        RxView.clicks(import_file).throttleFirst(2,TimeUnit.SECONDS).subscribe(object :Action1<Void>{
            override fun call(aVoid: Void?) {
                if(ActivityCompat.checkSelfPermission(this@MyLibraryActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this@MyLibraryActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0x1)
                    return
                }
                MobclickAgent.onEvent(mContext,"mylibrary_import_file")
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                val mimeTypes = arrayOf("application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.ms-excel", "application/x-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                // Request code 222 is the one onActivityResult checks for.
                startActivityForResult(intent, 222)
            }

        })
        // Must be created before any upload, because uploadToOSS uses it with !!.
        selectFileModel = SelectFileModel(null, null)
        // Gives the first tab a custom view; its info icon opens the explanation popup, and its
        // title must be colored manually on selection changes.
        tab1Icon  = tablayout.getTabAt(0)!!.setCustomView(R.layout.custom_tabview).customView!!.findViewById<View>(R.id.info) as ImageView
        tab1Text  = tablayout.getTabAt(0)!!.customView!!.findViewById<View>(R.id.title) as TextView
        tab1Text!!.setTextColor(resources.getColor(R.color.app_yellow))
        tab1Icon!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showQuestionWarn(v!!)
            }

        })
    }

    /**
     * Shows the explanation popup below the anchor, shifted 40dp left and 20px up. The field
     * popupWindow always points to the newest popup, and tapping the content dismisses it through
     * that field.
     */
    private fun showQuestionWarn(v: View) {
        val mContext = this@MyLibraryActivity
        val contentView: View = LayoutInflater.from(mContext).inflate(
            R.layout.popuwindow_share_info_file, null
        )
        // 创建PopupWindow对象
        val popupWindow = PopupWindow(
            contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        this.popupWindow = popupWindow
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setFocusable(true)
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.Animation_Popup
        // 设置点击窗口外边窗口消失
        popupWindow.isOutsideTouchable = true
        contentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@MyLibraryActivity.popupWindow!!.dismiss()
            }

        })
        popupWindow.contentView = contentView
        popupWindow.showAsDropDown(v, -dpUtils.dip2px(mContext,40f),-20)
    }

    /**
     * Builds a new list of the checked articles on the current page and returns an empty list when
     * none are checked. As a side effect, it sets each picked article's scope to its full page
     * range, e.g. total_pages 12 gives "1-12".
     */
    private fun getChooseData():ArrayList<Article>{
        var listData = fragments[view_pager.getCurrentItem()].getlistData()
        var chooseData : ArrayList<Article> = ArrayList()
        for (i in  0 until listData.size){
            if(listData[i].checked){
                listData[i].scope = "1-"+listData[i].total_pages
                chooseData.add(listData[i])
            }
        }
        return chooseData
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 显示加载提示框
     */
    override fun showLoading() {
        showProgressDialog("加载中...",true)
    }

    /**
     * 隐藏提示框
     */
    override fun hideLoading() {
        closeProgressDialog()
    }

    override fun onDestroy() {
        // Cancels uploads still running so their callbacks no longer touch this screen's views
        // after destruction.
        uploadSubscriptions.unsubscribe()
        super.onDestroy()
    }

    public override fun onStart() {
        super.onStart()
    }
    /**
     * Bus event with two uses: when isAllCheck is null, count is the print-list badge number;
     * otherwise isAllCheck carries "true" or "false" for the selection state.
     */
    class SetPrintCount{
        var count : Int=0
        var isAllCheck : String? = null
    }

    /**
     * Boolean.valueOf turns only "true" (in any case) into true, so any other non-null string
     * takes the last branch. With "true" and count 0, only the text "(共0个文件)" is set and the
     * check-all icon keeps its state.
     */
    @BusReceiver
    fun setPrintCount(count: SetPrintCount){
        if(count.isAllCheck==null){
            if(count.count == 0){
                tv_print_list.hiddenBadge()
            }else{
                tv_print_list.showTextBadge(""+count.count)
            }
        }else if(java.lang.Boolean.valueOf(count.isAllCheck)){
            if(count.count==0){
                chooseText!!.text = "(共"+count.count+"个文件)"
            }else{
                check_all!!.tag=true
                check_all!!.setImageResource(R.mipmap.ic_checked)
                chooseText!!.text="(选中"+count.count+"个文件)"
            }
        }else{
            check_all!!.tag=null
            check_all!!.setImageResource(R.mipmap.ic_unchecked)
            chooseText!!.text="(选中"+getChooseData().size+"个文件)"
        }
    }
    /**
     * Handles only the picker's result code 222 with non-null data; a cancelled pick usually
     * returns null data and is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 222 && data != null){
            try {

                if(data.data==null){
                    showLongToast("文件数据为空!")
                    return
                }else{
                    var path = RealPathUtil.getRealPathFromUri(this,data.data!!)
                    if(path==null){
                        showLongToast("获取文件真实地址失败!")
                        return
                    }
                    try {
                        // Takes the text after the last dot, e.g. "/sdcard/report.PDF" gives
                        // "PDF", which isSupport lowercases. A path with no dot gives lastIndexOf
                        // -1, so the whole path becomes the type and is rejected.
                        var fileType = path.substring(path.lastIndexOf(".")+1)
                        var md5=""
                        // If the MD5 cannot be computed, the upload still goes ahead with an empty
                        // md5.
                        try {
                            md5 = MD5Util.getFileMD5String(path)
                        }catch (e :Exception){

                        }
                        // Images and unknown types both stop here with a toast, so only document
                        // types reach the upload.
                        var type = isSupport(fileType)
                        if(type == RxOssUploader.UploadType.image){
                            showShortToast("我的文库不允许直接上传图片！")
                            return
                        }
                        if(type == null){
                            showShortToast("不支持该文件类型")
                            return
                        }
                        // Opens the dialog only for the first of several overlapping uploads;
                        // later ones reuse it.
                        if(uploadNum==0)
                            showProgressDialog("正在上传",true)
                        var localFile = LocalFile()
                        localFile.file_md5=md5
                        localFile.file_path=path
                        localFile.file_type=fileType
                        localFile.file_name=File(path).name
                        if(type == RxOssUploader.UploadType.image)
                            localFile.print_service_type_code = 5

                        else
                            localFile.print_service_type_code = 1
                        // Sent with the share_file upload type, whatever isSupport classified the
                        // file as.
                        uploadToOSS(localFile,RxOssUploader.UploadType.share_file)
                    }catch (e : Exception){
                        Log.d("MyLibraryActivity","选择文件异常:"+e.message)
                        closeProgressDialog()
                    }


                }
            }catch (e : Exception){
                closeProgressDialog()
                Log.d("MyLibraryActivity","选择文件异常:"+e.message)
            }


        }
    }

    /**
     * Maps an extension case-insensitively to an upload kind, e.g. "DOCX" gives file and "jpeg"
     * gives image; anything else gives null.
     */
    private fun isSupport(filetype: String): RxOssUploader.UploadType? {
        when(filetype.toLowerCase()){
            "doc","pdf","ppt","xls","docx","pptx","xlsx"->return RxOssUploader.UploadType.file
            "jpg","png","jpeg"-> return RxOssUploader.UploadType.image
        }
        return null
    }
    private var selectFileModel: SelectFileModel? = null
    /**
     * Collects every upload subscription so onDestroy can cancel them all at once.
     */
    private val uploadSubscriptions = CompositeSubscription()

    //上传至OSS
    private fun uploadToOSS(localFile: LocalFile, type: RxOssUploader.UploadType) {
        // Counts the upload before subscribing; the upload runs on the io scheduler and its
        // callbacks run on the main thread, where they change views.
        uploadNum++
        uploadSubscriptions.add(selectFileModel!!.uploadFileToOss(localFile, type, this, retrofit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<FileItem2?>() {
                override fun onCompleted() {}
                // An error removes this upload from the count and closes the dialog even if other
                // uploads are still pending.
                override fun onError(e: Throwable) {
                    closeProgressDialog()
                    uploadNum--
                    Log.d("MyLibraryActivity","error msg:"+ApiException(e).message)
                    showShortToast(ApiException(e).message)
                }

                // Refreshes only when this result brings the count back to 0. For example, with
                // two imports the first result takes the count from 2 to 1 and does nothing. The
                // second takes it to 0, closes the dialog and reloads the selected tab's page.
                override fun onNext(fileItem2: FileItem2?) {
                    uploadNum--
                    if(uploadNum == 0){
                        closeProgressDialog()
                        fragments[tablayout.selectedTabPosition].refreshData()
                    }
                }

                override fun onStart() {}
            }))
    }



}
