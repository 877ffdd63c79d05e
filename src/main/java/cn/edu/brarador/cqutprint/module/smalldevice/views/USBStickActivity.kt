/*
 * Polls a print machine, named by the "machine_name" intent extra, for the files on its USB stick
 * and shows them as a list the user can move through by directory. Ticked files are sent for
 * upload, then the activity polls until the machine reports the upload finished and opens the
 * print list. initView starts readRunnable, which asks the presenter for the file list once a
 * second. The presenter answers through setUsbFileList, which stops that polling on success and
 * builds the list with getAdapter. Every runnable posts to the one Handler, and they share the
 * duration_time counter.
 */
package cn.edu.brarador.cqutprint.module.smalldevice.views

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallDeviceContactInfo
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallMachineInfo
import cn.edu.brarador.cqutprint.api.domain.smalldevice.USBStickFiles
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRes
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRquest
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BeanAdapter
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.smalldevice.SmallDeviceContract
import cn.edu.brarador.cqutprint.module.smalldevice.presenter.SmallDevicePresenter
import cn.edu.brarador.cqutprint.uilib.TopBar

import com.jakewharton.rxbinding.view.RxView
import com.umeng.analytics.MobclickAgent

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_usbstick.*

import rx.functions.Action1

class USBStickActivity : BaseActivity(), TopBar.onLeftBtnClickListener, SmallDeviceContract.IView {
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_usbstick

    }

    private var mPresenter: SmallDevicePresenter? = null
    private var runnable: Runnable? = null
    private var handler: Handler?=null
    private var readRunnable: Runnable?=null
    /**
     * Shared countdown. readRunnable keeps requesting while it is at least 0, so starting from 15
     * it sends 16 requests. The display runnable decrements it too. getAdapter resets it to 60 and
     * the retry button resets it to 15.
     */
    private var duration_time = 15
    private var adapter: BeanAdapter? = null
    /**
     * Root list from the last successful read. Directory navigation always walks down from here,
     * following the path segments of the breadcrumb text.
     */
    private var mDatas: List<USBStickFiles.FInfoBean?>? = null
    private var tempRunable: Runnable?=null
    /**
     * Created only when the machine_name extra is present. f_path_info collects the abs_path of
     * each ticked file, with no duplicates.
     */
    var uploadRequesData:UsbUploadRquest?=null
    fun click(view:View) {
        when (view.id) {
            R.id.phone_file_open -> {
                val intent = Intent(this, PhonePrintActivity::class.java)
                startActivity(intent)

                MobclickAgent.onEvent(mContext, resources.getString(R.string.usb_stick_read))

            }
            // Retry. The callback is removed before it is reposted so that repeated taps do not
            // start two polling chains at once.
            R.id.button_usb -> {
                    duration_time = 15
                    if (readRunnable != null) {
                        handler!!.removeCallbacks(readRunnable)
                        handler!!.postDelayed(readRunnable, 1000)
                    }

                usb_reading.visibility = View.VISIBLE
                usb_read_error.visibility = View.GONE
            }
        }
    }

    override fun initView() {
        topBar.setTitle(resources.getString(R.string.usb_stick_read))
        topBar.setonLeftBtnClickListener(this)
        mPresenter = SmallDevicePresenter(this, retrofit)

        if (intent.getStringExtra("machine_name") != null) {
            // The first request goes out at once. readRunnable, posted below, repeats it after one
            // second.
            mPresenter!!.getUsbFileList(intent.getStringExtra("machine_name"))
            uploadRequesData= UsbUploadRquest()
            uploadRequesData!!.user_id=apiContentManager.systemCofig.uid
            uploadRequesData!!.machine_name=intent.getStringExtra("machine_name")
            uploadRequesData!!.f_path_info= ArrayList<String>()

        }
        handler = Handler()

        // Reposts itself each second while duration_time is at least 0, then stops. A successful
        // read in setUsbFileList stops it sooner.
        readRunnable = object : Runnable {
            override fun run() {
                if (duration_time >= 0) {
                    Log.i("small","请求文件列表")
                    mPresenter!!.getUsbFileList(intent.getStringExtra("machine_name"))
                    if (readRunnable != null) {
                        handler!!.postDelayed(readRunnable, 1000)
                    }
                    duration_time--
                } else {
                    handler!!.removeCallbacks(this)

                }
            }
        }
        // Countdown display. The value is decremented before it is shown, so starting from 60 the
        // first text is "59S" and the last is "0S".
        runnable = object : Runnable {

            override fun run() {

                if (duration_time > 0) {
                    timer_duration.text = "${--duration_time}S"

                } else {
                    handler!!.removeCallbacks(this)
                }

                if (runnable != null) {
                    handler!!.postDelayed(runnable, 1000)


                }
            }
        }

        handler!!.postDelayed(readRunnable as Runnable, 1000)


        // throttleFirst drops any further taps within 2 seconds of an accepted one. An empty
        // selection shows a toast and sends nothing.
        RxView.clicks(post_file_usb)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(object : Action1<Void> {
                    override fun call(v: Void?) {

                        if(uploadRequesData!!.f_path_info.size==0){
                            mToastUtil.showShortToast(getString(R.string.choose_file_attentions))
                            return
                        }
                        showProgressDialog()
                        mPresenter!!.postUSBFile(uploadRequesData)
                    }
                })
        button_usb.setOnClickListener {
            click(it)
        }
        phone_file_open.setOnClickListener {
            click(it)
        }
    }

    /**
     * Removes every runnable that may still be pending, so no request or countdown keeps posting
     * after the screen is left.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (readRunnable != null) {

            handler!!.removeCallbacks(readRunnable)
        }
        if (runnable != null) {
            handler!!.removeCallbacks(runnable)
        }
        if (tempRunable != null) {
            handler!!.removeCallbacks(tempRunable)
        }
    }

    override fun setPhones(smallDeviceContactInfo: SmallDeviceContactInfo) {

    }

    override fun onLeftBtnClick() {
        // Passing null clears every callback and message queued on this handler.
        handler?.removeCallbacksAndMessages(null)
        finish()
    }


    override fun setAvailableDevices(machineInfos: List<SmallMachineInfo>) {

    }

    /**
     *文件点击事件
     */
    private fun onClickDirOrFile(item: USBStickFiles.FInfoBean?) {
        // A directory row shows that directory's children and appends "/dir_name" to the
        // breadcrumb. A file row only refreshes the current adapter.
        if (item!!.type.contains("dir")) {
            var file_list_temp: List<USBStickFiles.FInfoBean?>? = item.file_list
            adapter=getAdapter(file_list_temp,file_dir_current.text.toString()
                    .toString()+"/"+item.dir_name)

            file_list.adapter =adapter
        } else {
            adapter!!.refresh()
        }

    }

    /**
     * 按目录名查找子目录的文件列表，找不到时返回原列表
     */

    private fun repeatTimes(datas: List<USBStickFiles.FInfoBean?>?, temp: String):List<USBStickFiles.FInfoBean?>?{
        // Returns the file_list of the first entry whose dir_name equals temp. Entries with a null
        // dir_name are skipped. If nothing matches, the list passed in is returned unchanged.
        for (i in  0..datas!!.size-1){
            if( datas[i]!!.dir_name!=null) {
                if (datas[i]!!.dir_name == temp) {

                  return  datas[i]!!.file_list
                }
            }
        }
        return  datas
    }

    override fun setUsbFileList(usbStickFiles: USBStickFiles) {
        var u_info=usbStickFiles.u_info
        // The code treats status_code 1 as a successful read. Any other value keeps the polling
        // going and shows the error view only once duration_time has run out.
        if (u_info.getStatus_code()==1){
            if (readRunnable != null) {
                handler!!.removeCallbacks(readRunnable)
            }

            usbStickFiles.f_info.also { mDatas = it }
            adapter=getAdapter(mDatas,resources.getString(R.string.file_current_dir))
            // The listener does not keep the shown list, so it rebuilds it from the breadcrumb.
            // For "root/A/B" the segments are [root, A, B]. Starting from mDatas, k=0 descends
            // into A and k=1 descends into B, and position then indexes B's list.
            file_list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    var temp:String=file_dir_current.text.toString()
                    var catalog= temp.split("/")
                    var temp_datas:List<USBStickFiles.FInfoBean?>?=mDatas
                    for( k in 0..catalog.size-1){
                        if( k<catalog.size-1) {
                            temp_datas=repeatTimes(temp_datas,catalog[k+1])

                        }
                    }
                    onClickDirOrFile(temp_datas!!.get(position))
                }
            })
            file_list.adapter = adapter

            usb_reading.visibility = View.GONE
            file_list_layout.visibility = View.VISIBLE
        }else{

            if (duration_time <= 0) {
                usb_reading.visibility = View.GONE
              usb_read_error.visibility = View.VISIBLE
            }

        }


    }

    /**
     * Besides building the adapter, this sets the breadcrumb text, resets duration_time to 60,
     * restarts the countdown and rebinds the breadcrumb click handler. It is called again for
     * every directory change.
     */
    private fun getAdapter(datas: List<USBStickFiles.FInfoBean?>?, dir:String):BeanAdapter {

        duration_time = 60

        file_dir_current.text = dir

        if (runnable != null) {
            handler!!.removeCallbacks(runnable)
        }

        if (runnable != null) {
            handler!!.postDelayed(runnable, 1000)
        }
        // Moves up one level. For "root/A/B", i runs over 0 and 1, building the text "root/A". It
        // descends only into A, because i < 1 holds only for i = 0, and then shows A's list. A
        // breadcrumb with one segment does nothing.
        file_dir_current.setOnClickListener {
            var income = file_dir_current.text.toString()

            var title_dir: List<String> = income.split("/")//分割目录
            if(title_dir.size>1){

             var  temp_datas:List<USBStickFiles.FInfoBean?>?=mDatas
                var title_dir_current:String=""
                for( i in 0..title_dir.size-2){
                    title_dir_current+=if(i==0)title_dir[i] else "/"+title_dir[i]
                    if(i<title_dir.size-2) {
                        temp_datas = repeatTimes(temp_datas, title_dir[i + 1])
                    }
                }
               adapter=getAdapter(temp_datas,title_dir_current)
                file_list.adapter = adapter
            }
        }
       // Binds each row. File rows get a visible checkbox that adds to the upload selection.
       // Directory rows hide the checkbox and show a folder icon.
       return BeanAdapter(this@USBStickActivity, datas, object : BeanAdapter.ItemHandleCallBack {

            override fun handle(holder: BeanAdapter.ViewHolder?, value: Any?, position: Int) {
                Log.i("small",holder!!.tvs.size.toString() + "===data=" +datas!!.size+ "===" + position+"==" + datas.get(position)!!.file_name+datas.get(position)!!.checked)
                if (!datas.get(position)!!.type.contains("dir")) {
                    holder.cbs[0].visibility = View.VISIBLE
                    // The new listener is attached before isChecked is set below. If that
                    // assignment fires the listener, it fires this row's own listener with this
                    // row's stored state, so f_path_info stays in step.
                    holder.cbs[0].setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            datas[position]!!.setChecked(isChecked);
                            if(isChecked){
                                if(!uploadRequesData!!.f_path_info.contains(datas[position]!!.abs_path)){
                                    uploadRequesData!!.f_path_info.add(datas[position]!!.abs_path)
                                }

                            }else{
                                uploadRequesData!!.f_path_info.remove(datas[position]!!.abs_path)
                            }

                            // The upload button label shows how many paths are currently selected.
                            post_file_usb.text = resources.getString(R.string.post_button)+"(" + uploadRequesData!!.f_path_info.size+")";
                        }
                    });

                    holder.cbs[0].isChecked = datas.get(position)!!.checked
                    holder.tvs[0].text = datas.get(position)!!.file_name
                    // The icon comes from the first substring found in file_type, checked in the
                    // order ppt, excel, doc, pdf. Anything else gets the image icon.
                    if (datas.get(position)!!.file_type.contains("ppt")){
                        holder.ivs[0].setImageResource(R.mipmap.ic_ppt)
                    }else if (datas.get(position)!!.file_type.contains("excel")){
                        holder.ivs[0].setImageResource(R.mipmap.ic_excel)
                    }else if (datas.get(position)!!.file_type.contains("doc")){
                        holder.ivs[0].setImageResource(R.mipmap.ic_word)
                    }else if (datas.get(position)!!.file_type.contains("pdf")){
                        holder.ivs[0].setImageResource(R.mipmap.ic_pdf)
                    }else{
                        holder.ivs[0].setImageResource(R.mipmap.ic_image)

                    }
                }else{

                    holder.cbs[0].visibility=View.INVISIBLE
                    // The listener is cleared so that setting isChecked on a recycled view cannot
                    // fire a file row's listener for this directory row.
                    holder.cbs[0].setOnCheckedChangeListener(null)

                    holder.tvs[0].text = datas.get(position)!!.dir_name
                    holder.cbs[0].isChecked = datas.get(position)!!.checked;
                    holder.ivs[0].setImageResource(R.mipmap.ic_folder)

                }

            }

        },R.layout.list_item_usb_file)
    }
    override fun bindUserCaollback(microMachineInfo: MicroMachineInfo) {



    }

    /**
     * Hides the file list, shows the uploading view, and asks the presenter every 2 seconds
     * whether the machine has finished receiving the files.
     */
    override fun postFileSuccess(uploadRes: UsbUploadRes) {
        closeProgressDialog()
        uploading_layout.visibility=View.VISIBLE
        file_list_layout.visibility=View.GONE
        Log.i("small","usb=文件上传成功"+uploadRes)
        tempRunable=object : Runnable {
            override fun run() {
                mPresenter!!.uploadingCompletion(apiContentManager.systemCofig.uid.toString(),intent.getStringExtra("machine_name"))
                if(tempRunable!=null){
                    handler!!.postDelayed(tempRunable,2000)
                }
            }
        }
        handler!!.postDelayed(tempRunable!!,2000)
    }

    override fun uploadingCompletion(uploadRes: UsbUploadRes) {
        Log.i("small","usb=文件同步中"+uploadRes)
        // Only upload_flag 1 ends the polling. It then opens MainNewActivity with to_pay 0 and the
        // same machine_name. Any other flag leaves tempRunable running.
        if(uploadRes.getUpload_flag()==1){//跳转到打印页面
            if(tempRunable!=null){
                handler!!.removeCallbacks(tempRunable)
            }
            val intent = Intent(this, MainNewActivity::class.java)
            intent.putExtra("to_pay",0)
            intent.putExtra("machine_name",getIntent().getStringExtra("machine_name"))
            startActivity(intent)
            this.supportFinishAfterTransition()

            MobclickAgent.onEvent(mContext, resources.getString(R.string.to_print_list))

        }
    }


}
