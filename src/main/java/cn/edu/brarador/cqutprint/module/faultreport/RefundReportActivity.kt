/*
 * Collects a refund request for a print order and submits it. The order comes in through the
 * Pay321Code view model, looked up from an "order_id" or "data" intent extra or from a typed order
 * number, and its refundOrder LiveData fills the file list. In that list the user ticks files and
 * enters how many pages went wrong. The user then picks a reason from a list fetched from the
 * server and attaches up to three photos. On submit, reason id 32 posts the request at once; other
 * reasons first upload every photo to OSS, with imageNumber counting down until the last upload
 * triggers uploadReasons. State shared by all callbacks: order, the images map keyed by preview
 * view, the reason list, and the chooseReason view's tag holding the chosen reason id.
 */
package cn.edu.brarador.cqutprint.module.faultreport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.FileItem2
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.api.domain.RefundPaiedReason
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.requestBean.RefundBean
import cn.edu.brarador.cqutprint.api.domain.requestBean.RefundFile
import cn.edu.brarador.cqutprint.api.domain.requestBean.RefundItem
import cn.edu.brarador.cqutprint.api.domain.requestBean.RefundOrder
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader
import cn.edu.brarador.cqutprint.module.print.model.SelectFileModel
import cn.edu.brarador.cqutprint.uilib.BottomOptionView
import cn.edu.brarador.cqutprint.uilib.ClearEditText
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.ActionSheet
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.IntentUtils
import cn.edu.brarador.cqutprint.utils.MD5Util
import cn.edu.brarador.cqutprint.utils.dpUtils
import cn.edu.brarador.cqutprint.viewmodels.Pay321Code

import com.pizidea.imagepicker.AndroidImagePicker
import com.pizidea.imagepicker.bean.ImageItem
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding.view.RxView
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RefundReportActivity : BaseActivity() {

    /**
     * Number of image uploads still running. report() sets it to images.size, and each upload's
     * onNext or onError takes one off; when it reaches zero the dialog closes or the reasons are
     * posted.
     */
    @Volatile
    private var imageNumber: Int = 0

    /**
     * Stays null until the refundOrder LiveData delivers an order. While it is null, the report
     * button looks up the typed number instead of submitting, and the later !! uses depend on that
     * guard.
     */
    private var order: RefundOrder? = null

    /**
     * Assigned only in showWarnInfo, which builds a new window on every tap.
     */
    lateinit var popupWindow: PopupWindow

    private lateinit var viewModel: Pay321Code

    /**
     * Refund reasons from getPaiedReasonInfoList, kept in server order. ActionSheet positions
     * index into this list, so the two must stay in the same order.
     */
    private val list = ArrayList<RefundPaiedReason>()

    /**
     * OSS addresses of the uploaded photos, in completion order. report() clears it, and
     * uploadReasons joins it with commas.
     */
    private val path_list = ArrayList<String>()

    /**
     * Maps each of the three preview ImageViews to a local file path. Having a key means that slot
     * is taken, and the click handler stops new picks at three entries.
     */
    val images = HashMap<ImageView, String>()

    /**
     * Camera output file name, built from the current millis plus ".jpg" before the camera starts.
     * onActivityResult reads it back and prefixes Constants.temp_img_path.
     */
    var pickFromCameraName = ""

    // the views RefundReportActivity_ViewBinding binds
    @JvmField var refundListView: ListView? = null
    @JvmField var topBar: TopBar? = null
    @JvmField var rl1: RelativeLayout? = null
    @JvmField var rl2: RelativeLayout? = null
    @JvmField var rl3: RelativeLayout? = null
    @JvmField var tvReport: TextView? = null
    @JvmField var image1: ImageView? = null
    @JvmField var image2: ImageView? = null
    @JvmField var image3: ImageView? = null
    @JvmField var info_order: ImageView? = null
    @JvmField var clearEditText: ClearEditText? = null
    /**
     * Sets up the top bar and the order observer, starts the order lookup, and wires the photo
     * slots, the report button, the info icon and the reason picker.
     */
    override fun initView() {

        initTopBar(resources.getString(R.string.refund_apply))
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })

        // The view model is scoped to this activity, so its LiveData lives as long as the screen
        // does.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory(application))
                .get(Pay321Code::class.java)


        // A non-null order is stored and rendered. A null one means the refund is refused, so the
        // screen shows refund_reject and closes.
        viewModel.refundOrder.observe(this, Observer { order ->
            if (order != null) {
                this.order = order
                setOrder()
            } else {
                showError(getString(R.string.refund_reject))
                finish()
            }
        })

        // The "order_id" extra is checked before "data". If neither is present, order stays null
        // and the user must type a number.
        if (intent.hasExtra("order_id")) {
            val orderId = intent.getStringExtra("order_id")
            orderId?.let { viewModel.refundOrderDtl(it, "") }
        } else if (intent.hasExtra("data")) {
            val data = intent.getStringExtra("data")
            data?.let { viewModel.refundOrderDtl("", it) }
        }


        // Clicks on the three slots share one stream. throttleFirst lets only the first click in
        // each 2-second window through, so a quick double tap opens one option sheet, not two.
        RxView.clicks(findViewById<RelativeLayout>(R.id.rl1))
                .mergeWith(RxView.clicks(findViewById(R.id.rl2)))
                .mergeWith(RxView.clicks(findViewById(R.id.rl3)))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe({
                    // Blocks a fourth photo; the toast says at most 3 images may be uploaded.
                    if (images.size == 3) {
                        showShortToast("最多只能上传3张图片")
                    } else {
                        // The option index is the i seen in onSelect: 0 takes a photo, 1 picks
                        // from the album, and 2 (cancel) has no branch, so it does nothing.
                        val list = mutableListOf<String>()
                        list.add("拍照")
                        list.add("从相册中选择")
                        list.add("取消")
                        BottomOptionView(this).setData(list).setItemRes(R.layout.list_item_print_setting, R.id.textView).setOnItemSelectListener(object : BottomOptionView.OnItemSelectListener {
                            override fun onSelect(s: String, i: Int) {
                                if (i == 0) {
                                    // The name is set before the permission request so that
                                    // onActivityResult can still find the file after the camera
                                    // returns.
                                    pickFromCameraName = System.currentTimeMillis().toString() + ".jpg"
                                    // The permission check runs on a new thread and its result
                                    // arrives on the main thread. Errors from it are ignored.
                                    RxPermissionUtils.getCameraPermission(this@RefundReportActivity).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ granted ->
                                        if (granted) {
                                            startActivityForResult(IntentUtils.getPickImgFromCameraIntent(pickFromCameraName, context), PICK_IMG_REQUEST_CAREMA)
                                        } else
                                            mToastUtil.showShortToast("请在您的手机权限管理中允许\"" + resources.getString(R.string.app_name) + "\"访问相机设备权限")
                                    }
                                    ) { throwable -> }
                                } else if (i == 1) {
                                    // take(1) uses only the first permission result. A null result
                                    // is treated like a granted one.
                                    RxPermissionUtils.getSDCardPermission(this@RefundReportActivity).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe({ permission ->
                                        if (permission != null && !permission.granted) {
                                            mToastUtil.showShortToast("请在您的手机权限管理中开启\"" + resources.getString(R.string.app_name) + "\"读取存储设备权限")
                                        } else {
                                            // Limits the picker to the free slots; for example,
                                            // with one photo already attached, the album allows 2
                                            // more.
                                            AndroidImagePicker.getInstance().setSelectLimit(3 - images.size)
                                            AndroidImagePicker.getInstance().pickMulti(this@RefundReportActivity, false, object : AndroidImagePicker.OnImagePickCompleteListener {
                                                override fun onImagePickComplete(list: List<ImageItem>?) {
                                                    if (list == null) return
                                                    // Each non-empty path fills the first free slot in
                                                    // the order image1, image2, image3. Items beyond the
                                                    // free slots are dropped silently.
                                                    for (item in list) {
                                                        if (!TextUtils.isEmpty(item.path)) {
                                                            if (!images.containsKey(findViewById(R.id.image1))) {
                                                                images[findViewById(R.id.image1)] = item.path
                                                            } else if (!images.containsKey(findViewById(R.id.image2))) {
                                                                images[findViewById(R.id.image2)] = item.path
                                                            } else if (!images.containsKey(findViewById(R.id.image3))) {
                                                                images[findViewById(R.id.image3)] = item.path
                                                            }
                                                        }
                                                    }
                                                    onImageSelect()

                                                }
                                            })
                                        }
                                    }
                                    ) { throwable ->
                                        val message = ApiException(throwable).message
                                        message?.let { mToastUtil.showShortToast(it) }
                                    }
                                }
                            }
                        }).build().show()
                    }
                }){ throwable ->

                }


        // Submit handler. An empty number is refused. With no order loaded yet, the typed number
        // is looked up. With a reason and photos, the photos are uploaded first. Reason 32 posts
        // without photos. Anything else gets a prompt.
        findViewById<TextView>(R.id.tv_report).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<ClearEditText>(R.id.clearEditText).text.toString().length == 0) {
                    showShortToast("请输入订单号！")
                    return
                } else if (order == null) {
                    // Opened without an order: the typed number is looked up, as a scanned code is.
                    viewModel.refundOrderDtl("", findViewById<ClearEditText>(R.id.clearEditText).text.toString())
                    return
                } else if (!images.isEmpty() && (findViewById<TextView>(R.id.chooseReason).tag != null && findViewById<TextView>(R.id.chooseReason).tag != 32)) {//非白纸 过滤掉其他条件 直接申报
                    if (!checkWhitePaper()) {
                        return
                    } else {
                        var selectCount: Boolean? = true
                        // At least one file must be ticked, and every ticked file needs a positive
                        // page count. For example, ticked files with counts 3 and 0 stop the
                        // submit with an error.
                        val selectList = order!!.file_list.filter { refundFile -> refundFile.checked } as ArrayList<RefundFile>
                        if (selectList.isEmpty()) {
                            showError("请选择出错文件")
                            return
                        } else
                            for (file in order!!.file_list) {
                                if (file.checked && file.refund_paper_number <= 0) {
                                    selectCount = false
                                }
                            }
                        if (!selectCount!!) {
                            showError("请输入文件中打印出错的纸张数")
                            return
                        }
                        // Must be set before report() starts the uploads, because their callbacks
                        // count down from this value.
                        imageNumber = images.size
                        // Only starts the uploads; uploadReasons runs later, from the callback of
                        // the last upload to finish.
                        report()
                        MobclickAgent.onEvent(mContext, "refund_confirm")
                        return
                    }
                } else if (findViewById<TextView>(R.id.chooseReason).tag != null && findViewById<TextView>(R.id.chooseReason).tag == 32) {//白纸 过滤掉图片

                    // Can reject the request here: if any ticked file has printed pages, reason 32
                    // is cleared and a toast names those files.
                    if (!checkWhitePaper()) {
                        return
                    } else {
                        var selectCount = true
                        val selectList = order!!.file_list.filter { refundFile -> refundFile.checked } as ArrayList<RefundFile>
                        if (selectList.isEmpty()) {
                            showError("请选择出错文件")
                            return
                        } else
                            for (file in order!!.file_list) {
                                if (file.checked && file.refund_paper_number <= 0) {
                                    selectCount = false
                                }
                            }

                        if (!selectCount) {
                            showError("请输入文件中打印出错的纸张数")
                            return
                        }
                        // Skips the photo upload and posts the request straight away.
                        MobclickAgent.onEvent(mContext, "refund_confirm")
                        uploadReasons()
                        return
                    }

                }
                // Reached when no reason is chosen, or when a reason other than 32 is chosen but
                // no photo is attached.
                if (findViewById<TextView>(R.id.chooseReason).tag == null) {
                    showShortToast("请选择退款原因")
                    return

                } else showShortToast("请上传图片")

            }

        })


        findViewById<ImageView>(R.id.info_order).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // dip2px of 0 is 0, so the popup lines up with the icon's left edge and is raised
                // 20 pixels.
                showWarnInfo(v!!, -dpUtils.dip2px(this@RefundReportActivity, 0f), -20)

            }

        })
        // Reasons are fetched once, here. Until they arrive, taps on chooseReason do nothing.
        getPaiedReasonInfoList()
        findViewById<TextView>(R.id.chooseReason).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!list.isEmpty())
                    showRefundReason()
            }

        })

    }

    private fun setOrder() {
        // Type code 1 is labelled as a cloud print order; every other code is labelled as a
        // USB-drive print order.
        val typeText = if (order!!.order_type_code == 1) {
            "云打印订单"
        } else {
            "U盘打印订单"
        }
        findViewById<TextView>(R.id.order_text).text = getString(R.string.order_number, typeText, "")
        // Fills in the order number, moves the cursor to its end and disables the field, so the
        // number cannot be changed once an order is loaded.
        findViewById<ClearEditText>(R.id.clearEditText).setText(order!!.order_number)
        findViewById<ClearEditText>(R.id.clearEditText).setSelection(findViewById<ClearEditText>(R.id.clearEditText).text.toString().length)
        findViewById<ClearEditText>(R.id.clearEditText).isEnabled = false
        // The summary is HTML-formatted, with the file count and the discounted price.
        findViewById<TextView>(R.id.order_total).text = Html.fromHtml(getString(R.string.order_total_des, order!!.file_list.size, order!!.price_after_discount.toString()))
        findViewById<RecyclerView>(R.id.list_file).layoutManager = LinearLayoutManager(this)
        // Rows edit the RefundFile objects in order.file_list directly, and the submit checks and
        // uploadReasons read those same objects.
        findViewById<RecyclerView>(R.id.list_file).adapter = BaseRecyclerAdapter(this, order!!.file_list, R.layout.refund_file_item, object : ItemHandleCallBack<RefundFile> {
            override fun handle(holder: BaseRecyclerViewHolder, item: RefundFile, position: Int) {
                val file = holder!!.getView<TextView>(R.id.file_name)

                file.text = item!!.filename
                var drawable: Drawable? = null
                // Extension checks run on the lower-cased name and none overlap. A name with no
                // known extension gets no icon, and the ID-card flag replaces any extension icon.
                val name = item.filename.toLowerCase()
                if (name.endsWith("doc") || name.endsWith("docx")) {
                    drawable = context.resources.getDrawable(R.mipmap.ic_word)
                }
                if (name.endsWith("pdf")) {
                    drawable = context.resources.getDrawable(R.mipmap.ic_pdf)
                }
                if (name.endsWith("xls") || name.endsWith("xlsx")) {
                    drawable = context.resources.getDrawable(R.mipmap.ic_excel)
                }
                if (name.endsWith("ppt") || name.endsWith("pptx")) {
                    drawable = context.resources.getDrawable(R.mipmap.ic_ppt)

                }
                if (name.endsWith("jpeg") || name.endsWith("jpg") || name.endsWith("png")) {
                    drawable = context.resources.getDrawable(R.mipmap.ic_photo)
                }
                if (item.file_flag_code == Article.CREATOR.idcard) {
                    drawable = context.resources.getDrawable(R.mipmap.ic_idcard)
                    // setCompoundDrawables draws nothing without bounds, so each icon is given a
                    // 22dp square.
                    drawable!!.setBounds(0, 0, dpUtils.dip2px(context, 22f), dpUtils.dip2px(context, 22f))
                } else {
                    if (drawable != null) {
                        drawable!!.setBounds(0, 0, dpUtils.dip2px(context, 22f), dpUtils.dip2px(context, 22f))
                    }
                }
                file.setCompoundDrawables(drawable, null, null, null)
                if (item.checked) {
                    holder.setImageResource(R.id.check_status, R.mipmap.ic_checked)
                } else {
                    holder.setImageResource(R.id.check_status, R.mipmap.ic_unchecked)
                }
                val intputPages = holder.getView<ClearEditText>(R.id.refund_intput_pages)
                (intputPages.getTag(R.id.refund_intput_pages) as? TextWatcher)?.let { intputPages.removeTextChangedListener(it) }
                // A count of zero or less shows as an empty field.
                intputPages.setText(if (item.refund_paper_number > 0) item.refund_paper_number.toString() else "")
                intputPages.setTextColor(ColorUtil.getColor(this@RefundReportActivity, R.color.light_black_3))
                val watcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        holder.getView<ClearEditText>(R.id.refund_intput_pages).setTextColor(ColorUtil.getColor(this@RefundReportActivity, R.color.light_black_3))
                        val pageLength = s.toString().length
                        val pages = s.toString().toIntOrNull()
                        // Only a whole number up to total_papers is stored, and it also ticks the
                        // file. For example, with total_papers 10, "4" sets the count to 4; "12"
                        // or "abc" shows input_pages_larger in red and keeps the old count. "0" is
                        // stored as 0, which the submit then rejects. Clearing the field leaves
                        // the count as it was.
                        if (pageLength > 0 && pages != null && pages <= item.total_papers) {
                            item!!.refund_paper_number = pages
                            item.checked = true
                            holder!!.setImageResource(R.id.check_status, R.mipmap.ic_checked)
                        } else if (pageLength > 0) {
                            showError(getString(R.string.input_pages_larger))
                            holder.getView<ClearEditText>(R.id.refund_intput_pages).setTextColor(ColorUtil.getColor(this@RefundReportActivity, R.color.red))

                        }


                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                }
                intputPages.addTextChangedListener(watcher)
                // Keeps the watcher under the view's own id as tag key, so the next binding can
                // find and remove it.
                intputPages.setTag(R.id.refund_intput_pages, watcher)
                // Toggling the tick leaves refund_paper_number as it is.
                holder.getView<ImageView>(R.id.check_status).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        item!!.checked = !item.checked
                        if (item.checked) {
                            holder!!.setImageResource(R.id.check_status, R.mipmap.ic_checked)
                        } else {
                            holder!!.setImageResource(R.id.check_status, R.mipmap.ic_unchecked)
                        }
                    }


                })
            }

        })
    }

    /**
     * Builds a fresh popup each call. Because it is focusable and touchable outside, a tap outside
     * or on its content closes it.
     */
    private fun showWarnInfo(v: View, xoff: Int, yoff: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.popuwindow_order_tips, null)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isFocusable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.Animation_Popup_scale
        popupWindow.isOutsideTouchable = true
        view.setOnClickListener { popupWindow.dismiss() }
        popupWindow.contentView = view
        popupWindow.showAsDropDown(v, xoff, yoff)

    }

    /**
     * For a map of size n, refreshes the first n slots in the order image1, image2, image3. Each
     * slot loads its mapped path with Glide and becomes visible. Tapping a preview removes its
     * entry, clears the image and hides the view.
     */
    fun onImageSelect() {
        for (i in 0 until images.size) {


            if (i == 0) {
                Glide.with(this).load(images[findViewById<ImageView>(R.id.image1)]).into(findViewById<ImageView>(R.id.image1))
                findViewById<ImageView>(R.id.image1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image1).setOnClickListener {
                    images.remove(findViewById<ImageView>(R.id.image1))
                    findViewById<ImageView>(R.id.image1).setImageDrawable(null)
                    findViewById<ImageView>(R.id.image1).visibility = View.GONE
                }
            }
            if (i == 1) {
                Glide.with(this).load(images[findViewById<ImageView>(R.id.image2)]).into(findViewById<ImageView>(R.id.image2))
                findViewById<ImageView>(R.id.image2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image2).setOnClickListener {
                    images.remove(findViewById<ImageView>(R.id.image2))
                    findViewById<ImageView>(R.id.image2).setImageDrawable(null)
                    findViewById<ImageView>(R.id.image2).visibility = View.GONE
                }
            }
            if (i == 2) {
                Glide.with(this).load(images[findViewById<ImageView>(R.id.image3)]).into(findViewById<ImageView>(R.id.image3))
                findViewById<ImageView>(R.id.image3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image3).setOnClickListener {
                    images.remove(findViewById<ImageView>(R.id.image3))
                    findViewById<ImageView>(R.id.image3).setImageDrawable(null)
                    findViewById<ImageView>(R.id.image3).visibility = View.GONE
                }
            }


        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful camera result with request code 103 counts. The photo takes the first
        // free slot; if all three are taken, nothing is added.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMG_REQUEST_CAREMA) {
            if (!images.containsKey(findViewById<ImageView>(R.id.image1))) {
                images.put(findViewById<ImageView>(R.id.image1), Constants.temp_img_path + pickFromCameraName)
                onImageSelect()
                return
            } else if (!images.containsKey(findViewById<ImageView>(R.id.image2))) {
                images.put(findViewById<ImageView>(R.id.image2), Constants.temp_img_path + pickFromCameraName)
                onImageSelect()
                return
            } else if (!images.containsKey(findViewById<ImageView>(R.id.image3))) {
                images.put(findViewById<ImageView>(R.id.image3), Constants.temp_img_path + pickFromCameraName)
                onImageSelect()
                return

            }

        }
    }

    /**
     * Fetches the reasons off the main thread and handles the result on it. HttpRespFunc maps the
     * response to a list, and errors are shown as a toast.
     */
    private fun getPaiedReasonInfoList() {
        retrofit.create(ApiService::class.java).getPaiedRefundReasonsInfo()
                .map(HttpRespFunc<List<RefundPaiedReason>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<RefundPaiedReason>>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        closeProgressDialog()
                        showShortToast(ApiException(e!!).message)
                    }

                    override fun onNext(resultlist: List<RefundPaiedReason>?) {
                        // addAll appends, so a second call would duplicate every entry.
                        list.addAll(resultlist!!)
                    }

                    override fun onStart() {
                    }


                })


    }

    /**
     * Sets isSelected on each reason to whether its id equals i.
     */
    private fun changeSelect(i: Int) {
        for (item in list) {
            item.isSelected = item.refund_reason_id == i

        }

    }

    /**
     * Passes the reason names in list order to ActionSheet through the "items" argument. The
     * tapped position then indexes back into list to get the id.
     */
    private fun showRefundReason() {
        val instance = ActionSheet.getInstance()
        val bundle = Bundle()
        val string_list = ArrayList<String>()
        for (item in list) {
            string_list.add(item.refund_reason_name)
        }
        bundle.putStringArrayList("items", string_list)
        instance.arguments = bundle
        instance.setListener(object : ActionSheet.OnItemClickListener {
            override fun onItemClick(position: Int, item: String?) {
                // The tag holds the chosen reason id. The submit handler compares it with 32, and
                // uploadReasons parses it back from its string form.
                findViewById<TextView>(R.id.chooseReason).tag = list[position].refund_reason_id
                findViewById<TextView>(R.id.chooseReason).text = item
                // Runs at once so that choosing reason 32 for files that already printed pages is
                // undone right away.
                checkWhitePaper()

            }

        })
        instance.show(supportFragmentManager, "action_sheet")
    }

    /**
     * Adds up printed_pages across ticked files. Under reason 32, a nonzero sum resets the reason
     * and lists the printed files. For example, ticked a.pdf (3 pages) and b.doc (0 pages) build
     * "a.pdf,", and substring drops the trailing comma. Any other reason, or a sum of 0, returns
     * true.
     */
    private fun checkWhitePaper(): Boolean {
        var printed_number = 0
        var printed_file_content = ""
        if (order?.file_list != null) {
            val iter = order?.file_list?.iterator()
            while (iter!!.hasNext()) {
                val item = iter.next()
                if (item.checked) {
                    printed_number += item.printed_pages
                    if (item.printed_pages > 0)
                        printed_file_content += item.filename + ","

                }
            }
        }
        if (findViewById<TextView>(R.id.chooseReason).tag == 32 && printed_number != 0) {
            findViewById<TextView>(R.id.chooseReason).tag = null
            findViewById<TextView>(R.id.chooseReason).text = getString(R.string.please_refund_choose_reson)
            showLongToast(getString(R.string.printed_outpage, printed_file_content.substring(0, printed_file_content.length - 1)))
            return false
        } else
            return true
    }

    /**
     * Copies the field's number into the order, opens the progress dialog and clears earlier
     * paths, then starts one upload per photo. The uploads run together and finish in any order.
     */
    private fun report() {
        if (findViewById<ClearEditText>(R.id.clearEditText).text.toString().length == 0) {
            showShortToast("请输入订单号！")
        }
        order!!.order_number = findViewById<ClearEditText>(R.id.clearEditText).text.toString()
        showProgressDialog("正在上传......", true)
        path_list.clear()
        for (item in images.entries) {
            upload(item.value)
        }
    }

    /**
     * Builds the refund body: the reason id from the tag, the order number, the photo paths joined
     * with commas (["p1","p2"] becomes "p1,p2") and one RefundItem for each ticked file with a
     * nonzero count.
     */
    private fun uploadReasons() {
        val bean = RefundBean()
        bean.refund_reason_id = findViewById<TextView>(R.id.chooseReason).tag.toString().toInt()
        bean.order_number = order!!.order_number
        val stringBuffer = StringBuffer()
        val iterator = path_list.iterator()
        while (iterator.hasNext()) {
            stringBuffer.append(iterator.next())
            if (iterator.hasNext())
                stringBuffer.append(",")
        }
        for (item in order!!.file_list) {

            if (item.checked && item.refund_paper_number != 0) {
                bean.file_list.add(RefundItem(item.order_detail_id, item.refund_paper_number))
            }
        }
        bean.img_oss_path = stringBuffer.toString()
        // The body comes from CommonUtil.getRequstBody. The call runs on the io scheduler and its
        // result is handled on the main thread.
        retrofit.create(ApiService::class.java).postPaiedRefundReasonsInfo(CommonUtil.getRequstBody(bean, RefundBean::class.java))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<BaseResp<Any>>() {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {
                closeProgressDialog()
                showShortToast(ApiException(e).message)
            }

            override fun onNext(result: BaseResp<Any>) {
                closeProgressDialog()

                showShortToast(result.message)
                // The message is shown either way. A result of 1 opens MainNewActivity with to_pay
                // set to 3 and closes this screen; any other value records a failure event.
                if (result.result == 1) {
                    val intent = Intent(this@RefundReportActivity, MainNewActivity::class.java)
                    intent.putExtra("to_pay", 3)
                    startActivity(intent)
                    finishAfterTransition()

                } else {
                    MobclickAgent.onEvent(mContext, "refund_confirm_failed")
                }

            }

            override fun onStart() {
            }

        })

    }

    /**
     * Builds the LocalFile: the type is the text after the last dot ("x.jpg" gives "jpg"; with no
     * dot, lastIndexOf -1 plus 1 gives 0, so the whole name is used), plus the name and MD5. If
     * the MD5 read throws IOException, the trace is printed, those fields stay unset and the
     * upload still goes ahead.
     */
    private fun upload(it: String) {
        val item = LocalFile()
        item.file_path = it
        val file = File(it)
        try {
            val index = file.getName().lastIndexOf(".") + 1
            val fileType = file.getName().substring(index, file.getName().length)
            val fileMd5 = MD5Util.getFileMD5String(file)
            item.file_md5 = fileMd5
            item.file_type = fileType
            item.file_name = File(it).name

        } catch (e: IOException) {
            e.printStackTrace()
        }

        val selectFileModel = SelectFileModel(null, null)

        // Uploads with the refund_image type. The callbacks run on the main thread, so the counter
        // and path_list are only changed there.
        selectFileModel.uploadFileToOss(item, RxOssUploader.UploadType.refund_image, applicationContext, retrofit).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<FileItem2>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
                // A failed upload also counts down and adds no path. If it was the last one
                // outstanding, the dialog closes.
                imageNumber--
                if (imageNumber == 0)
                    closeProgressDialog()
                Log.d("RefundReport", "上传失败:" + e?.message)
            }

            override fun onNext(t: FileItem2?) {
                // A successful upload adds its OSS address. For example, with two photos the first
                // success leaves 1, and the second leaves 0, which posts the reasons.
                imageNumber--
                path_list.add(t!!.getOssServerAddress())

                if (imageNumber == 0) {
                    uploadReasons()
                }
                Log.d("RefundReport", "上传成功")
            }

            override fun onStart() {
            }
        })


    }

    override fun getLayoutResouceId(): Int {

        return R.layout.activity_refund_report
    }

    companion object {
        /**
         * Request code for the camera intent; onActivityResult matches on it.
         */
        const val PICK_IMG_REQUEST_CAREMA = 103
    }
}
