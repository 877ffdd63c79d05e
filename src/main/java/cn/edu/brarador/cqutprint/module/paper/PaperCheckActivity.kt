/*
 * Runs a three-step paper-check flow: a non-swipeable ViewPager2 of StepFragments and a
 * StepProgressView both follow PaperViewModel.step_current, and the PaperDoc from the launching
 * intent is stored in paper_store. A file chosen for request code 222 has its real path, extension
 * and MD5 resolved. Only doc, txt or docx files are handed to FileUploadViewModel, whose
 * fileUploader statuses drive the progress dialog. A CMBApi delivered by a Bus BankCallBack event
 * is fed intents from onResume and onActivityResult, and onResp relays the first response to the
 * fragments as a BankBackEvent.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import cmbapi.CMBApi
import cmbapi.CMBEventHandler
import cmbapi.CMBResponse

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperDoc
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.ViewPager2FragmentStateAdapter
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader
import cn.edu.brarador.cqutprint.uilib.StepProgressView
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.MD5Util
import cn.edu.brarador.cqutprint.utils.RealPathUtil
import cn.edu.brarador.cqutprint.viewmodels.FileUploadStatus
import cn.edu.brarador.cqutprint.viewmodels.FileUploadViewModel
import cn.edu.brarador.cqutprint.viewmodels.PaperViewModel

import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.zackratos.ultimatebarx.library.UltimateBarX

import java.io.File

class PaperCheckActivity : BaseActivity(), CMBEventHandler {
    private var cmbApi: CMBApi? = null
    private var isChecked = false
    /**
     * Stores the newly delivered api and clears isChecked, so the next onResp for this api is
     * forwarded again.
     */
    @BusReceiver
    fun setCmbApi(event: BankCallBack) {
        isChecked = false
        cmbApi = event.cmbApi
    }

    override fun onResume() {
        super.onResume()
        // Until a BankCallBack arrives cmbApi is null and the activity's intent is not handled.
        cmbApi?.handleIntent(intent, this)
    }
    private lateinit var viewModel: PaperViewModel
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_paper_check
    }
    private lateinit var fileUploadViewModel: FileUploadViewModel


    override fun initView() {
        // Both view models come from the activity-scoped provider, so they outlive configuration
        // changes of this activity.
        fileUploadViewModel = PaperCheckActivity@ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(FileUploadViewModel::class.java)
        viewModel =  PaperCheckActivity@ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application)).get(PaperViewModel::class.java)

        UltimateBarX.create(0).fitWindow(true).bgColor(ColorUtil.getColor(this,R.color.home_bg
            ))
            .light(false).apply(this)
        // Without a PaperDoc extra, initView stops here: no top bar listener, upload observer,
        // pager or step observer is set up.
        val paperDoc = intent.getParcelableExtra<PaperDoc>("PaperDoc") ?: return
        viewModel.paper_store.value =arrayListOf(paperDoc)
        initTopBar(paperDoc.vendor_zh_name.toString())
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object :
            TopBar.onLeftBtnClickListener{
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })

        // The dialog closes when every status isComplete, which an empty list also satisfies.
        // Otherwise the whole list, not only the unfinished entries, goes to updateFileProcess. A
        // null value is treated as a failed upload.
        fileUploadViewModel.fileUploader.observe(this,
            Observer<ArrayList<FileUploadStatus>?> { statuses ->
                if (statuses != null) {
                    val failstatuses = ArrayList<FileUploadStatus>()
                    for (status in statuses) {
                        if (!status.isComplete) {
                            failstatuses.add(status)
                        }
                    }
                    if (failstatuses.isEmpty()) {
                        closeFileProcessDialog()
                    } else {
                        updateFileProcess(statuses)
                    }

                } else {
                    closeFileProcessDialog()
                    showError("上传失败")
                }
            })
        // Step numbers 1 to 3 go in the "Step" argument, and each page index equals its step minus
        // one.
        val viewPagerStepAdpter = ArrayList<StepFragment>()
        for (i in 1..3) {
            val stepFragment = StepFragment()
            val bundle = Bundle()
            bundle.putInt("Step",i)
            stepFragment.arguments = bundle
            viewPagerStepAdpter.add(stepFragment)
        }
        findViewById<ViewPager2>(R.id.step_view_pager).adapter =  ViewPager2FragmentStateAdapter(this,  viewPagerStepAdpter)
        // Swiping is off so only step_current changes pages, and a limit equal to the page count
        // keeps all three fragments alive.
        findViewById<ViewPager2>(R.id.step_view_pager).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.step_view_pager).offscreenPageLimit = viewPagerStepAdpter.size
        viewModel.step_current.observe(this, Observer {
            if (it!=null) {
                // Step 1 turns labels 2 and 3 gray. Steps 2 and 3 turn only their own label
                // yellow, after 1000 and 2000 ms delays posted on step_progress. Reaching step 3
                // leaves label 2 as an earlier step 2 set it.
                when (it) {
                    1 -> {
                        findViewById<TextView>(R.id.step2).setTextColor(ColorUtil.getColor(this,R.color.gray))
                        findViewById<TextView>(R.id.step3).setTextColor(ColorUtil.getColor(this,R.color.gray))
                    }
                    2 -> {
                        findViewById<StepProgressView>(R.id.step_progress).postDelayed({
                            findViewById<TextView>(R.id.step2).setTextColor(ColorUtil.getColor(this,R.color.app_yellow))

                        },1000)

                    }
                    3 -> {
                        findViewById<StepProgressView>(R.id.step_progress).postDelayed({
                            findViewById<TextView>(R.id.step3).setTextColor(ColorUtil.getColor(this,R.color.app_yellow))

                        },2000)

                    }
                }
                // For example, step 2 selects page 1 without animation and sets the progress view
                // to 2.
                findViewById<ViewPager2>(R.id.step_view_pager).setCurrentItem(it - 1, false)
                findViewById<StepProgressView>(R.id.step_progress).stepCurrent = it
            }else{
                // A null step shows the first page and leaves the progress view and labels
                // unchanged.
                findViewById<ViewPager2>(R.id.step_view_pager).setCurrentItem(0, false)
            }

        })

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the bank api, whatever its request code, before the file
        // handling below.
        cmbApi?.handleIntent(data, this)

        // Only results for request code 222 that carry an Intent are handled; the rest are ignored
        // here.
        if (requestCode == 222 && data != null) {

            try {
                Log.i("localfile", "data=" + data.data)
                if (data.data == null) {
                    showLongToast("文件数据为空!")
                    return
                }
                val fileuri = data.data
                val filepath = fileuri?.let { RealPathUtil.getRealPathFromUri(this, it) }
                if (filepath == null) {
                    // The failure toast is posted on the top bar one second later rather than
                    // shown at once.
                    findViewById<TopBar>(R.id.topBar).postDelayed({
                        showLongToast("获取文件真实地址失败!")
                    },1000)

                    return
                }
                Log.i("localfile", "path=$filepath")
                try {
                    var filetype = "";
                    var filemd5 = "";
                    Log.i("localfile", "filetype=$filetype md5=$filemd5")
                    // The extension is the text after the last dot. For example, "/x/report.DOCX"
                    // gives "DOCX". If there is no dot, lastIndexOf returns -1 and the whole path
                    // is kept.
                    filetype = filepath.substring(filepath.lastIndexOf(".") + 1)
                    filemd5 = MD5Util.getFileMD5String(filepath)
                    Log.i("localfile", "filetype=$filetype md5=$filemd5")
                    // isSupport lowercases the extension, so "DOCX" is accepted as paper_doc.
                    val type= isSupport(filetype)
                    if(type!=null){
                        val localFile = LocalFile()
                        localFile.file_md5 = filemd5
                        localFile.file_path = filepath
                        localFile.file_type = filetype
                        localFile.file_name = File(filepath).name

                        // Images would get service code 5 and everything else 1. Since isSupport
                        // returns only paper_doc, files here get 1.
                        when(type){
                            RxOssUploader.UploadType.image->localFile.print_service_type_code = 5
                            else -> localFile.print_service_type_code = 1
                        }
                        uploadToOSS(localFile,type)
                    }else{
                        showShortToast("不支持该文件类型")
                    }
                } catch (e: Exception) {
                    closeProgressDialog()
                    Log.e("localfile", e.toString())
                    showLongToast("文件处理失败!")
                }
            } catch (e: Exception) {
                closeProgressDialog()
                Log.d("lzs", "选择文件异常:" + e.message)
            }
        }


    }

    /**
     * Returns the upload type for a supported extension, or null, which the caller reports as
     * unsupported.
     */
    private fun isSupport(filetype: String): RxOssUploader.UploadType? {
        return when (filetype.toLowerCase()) {
            "doc","txt","docx"->RxOssUploader.UploadType.paper_doc
            else-> null
        }
    }

    /**
     * Calls initUploadVars, then shows the dialog, then starts the upload; the fileUploader
     * observer in initView later closes or updates that dialog.
     */
    private fun uploadToOSS(localFile: LocalFile, type: RxOssUploader.UploadType) {
        fileUploadViewModel.initUploadVars()
        showFileProcessDialog()
        fileUploadViewModel.uploadFile(localFile,type)

    }

    // Forwards the bank's response to the step fragments only once per registered api.
    override fun onResp(response: CMBResponse?) {
        // Both onResume and onActivityResult pass an intent to handleIntent, so a response can
        // arrive more than once; this flag forwards only the first.
        if(isChecked) return
        // With no api registered, nothing is posted and isChecked stays false.
        if(cmbApi!=null){
            isChecked = true
            Bus.getDefault().post(StepFragment.BankBackEvent(response))
        }
    }

    /**
     * Carries the CMBApi to setCmbApi through the Bus.
     */
    @BusEvent
    class BankCallBack(val cmbApi: CMBApi)
}
