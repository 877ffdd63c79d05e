/*
 * Drives the to-be-printed file list screen. It draws each queued file in a recycler adapter,
 * refuses to check a file of another print service type while any file is checked, and recounts
 * prices and coupons whenever the selection or a file changes. Model calls report back through the
 * listener interfaces this class implements, and each callback updates the view or starts the next
 * request. An order goes through addOrder, then a printer-support check, then model.addOrder, and
 * onAddOrderSuccess hands the order id to the pay path chosen by paymethod. Pay results that
 * arrive from outside the app come over the Bus, so the presenter registers before such an order
 * and unregisters once a result arrives.
 */
package cn.edu.brarador.cqutprint.module.print.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cmbapi.CMBApiFactory
import cmbapi.CMBRequest
import cmbapi.CMBResponse

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiContentManager
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.FilePrices
import cn.edu.brarador.cqutprint.api.domain.IntegralOrder
import cn.edu.brarador.cqutprint.api.domain.NewPrintPriceBean
import cn.edu.brarador.cqutprint.api.domain.OrderItem
import cn.edu.brarador.cqutprint.api.domain.PrintorSupportBean
import cn.edu.brarador.cqutprint.api.domain.activity.SchoolActivityDetail
import cn.edu.brarador.cqutprint.api.domain.ktdomain.AbcTokenID
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.pay.PayFactory
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract
import cn.edu.brarador.cqutprint.module.print.model.ForPrintListModle
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog2
import cn.edu.brarador.cqutprint.utils.dpUtils
import cn.edu.brarador.cqutprint.wxapi.WXPayEntryActivity

import com.example.caller.BankABCCaller
import com.google.gson.Gson
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Acts as its own listener for the model requests and payments it starts, so most callbacks below
 * are entered from the model or pay code rather than from the view.
 */
class ForPrintListPresenter(context: BaseActivity, internal var view: ForPrintListConstract.IForPrintListView, private var apiService: ApiService) : ForPrintListConstract.IForPrintListPresenter, ForPrintListConstract.OnGetToPrintListListener, ForPrintListConstract.OnCountMoneyListener, ForPrintListConstract.OnAddOrderListener, PayFactory.OnIntegralPayFinishListener, ForPrintListConstract.OnDeletePrintList, ForPrintListConstract.OnUpdateToprintListListener, ForPrintListConstract.OnGetPrintPriceListListener, ForPrintListConstract.OnGetPrintorSupportlistener, ForPrintListConstract.OnGetActivityListener, ForPrintListConstract.OnGetCouponListener, PayFactory.OnAliPayFinishListener, PayFactory.OnWeiXinAddOrderFinishListener {
    /**
     * Counts order-status answers in checkOrderPay. The Bus receivers reset it to 0 before polling
     * starts.
     */
    internal var checkTimes = 0

    /**
     * Asks the model for the machine's micro print list and passes a success straight to the view.
     * An error is dropped.
     */
    override fun getMicroToPrintList(machine_name: String) {
        model.getMicroToPrintList(machine_name, object : ForPrintListConstract.IForPrintListModle.getMicroToPrintListListener {
            override fun getMicroToPrintListListenerSuccess(microPrintListInfo: MicroPrintListInfo) {
                view.setMicroToPrintList(microPrintListInfo)
            }

            override fun getMicroToPrintListListenerError(error: String) {

            }

        })
    }


    /**
     * Holds the article and coupon lists that the adapter, pricing and pay paths read. It is built
     * from the same apiService the payments use.
     */
    internal var model: ForPrintListModle = ForPrintListModle(apiService)
    internal var mcontext: BaseActivity = context
    /**
     * Set in onCountMoneySuccess and read by onGetCouponSuccess. It is true only when
     * total_shouldpay equals the previous count.
     */
    private var flag: Boolean = false//标识是否更新优惠券金额

    /**
     * Every selection and payment step reads the checked flags through this list.
     */
    override fun getModelListData(): ArrayList<Article> = model.articleList

    private var mHeaderAndFooterWrapper: BaseRecyclerAdapter? = null

    /**
     * These hold the last total_shouldpay and promotion_total_shouldpay from onCountMoneySuccess.
     * Their difference is the discount passed to setCoupons, for example 12.5 and 10.0 give 2.5.
     */
    private var moneyShouldPay: Float = 0f
    private var moneyRealPay: Float = 0f


    /**
     * WeiXin API client, used only by onWeiXinPaySuccess to send the pay request.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(context.applicationContext, null)


    /**
     * Pay choice saved by addOrder and read in onAddOrderSuccess once the order exists.
     */
    private var paymethod: Int = 0

    /**
     * Builds the adapter over model.articleList and keeps it in mHeaderAndFooterWrapper. Later
     * callbacks such as onGetToPrintListSuccess dereference it with !!, so this must run before
     * any list callback.
     */
    override fun initAdapter(apiContentManager: ApiContentManager, context: Context, itemRes: Int): BaseRecyclerAdapter {


        var isShareble = false
        for (menu in apiContentManager.systemCofig.functionItems) {
            if (menu.name_key.equals("SHARETOBEPRINTEDLIST")) {
                //具有分享功能
                isShareble = true
                break
            }
        }
        // The bind callback fills each row: icon and settings text by extension, price, page
        // count, the preview or delete action, and the check toggle.
        mHeaderAndFooterWrapper = BaseRecyclerAdapter(context, model.articleList, itemRes, object : ItemHandleCallBack<Article> {
            override fun handle(holder: BaseRecyclerViewHolder, item: Article, position: Int) {
                val tvFileName = holder.getView<TextView>(R.id.tv_file_name)
                tvFileName.text = item.filename
                var drawable: Drawable? = null
                val extention = item.extention
                val extenLower = extention.toLowerCase()
                var paperType = item.paper_type
                // "4x6" is shown as photo paper.
                if (paperType == "4x6") {
                    paperType = "6寸相纸"
                }
                var tvPrintSetting = ""
                // Settings text is paper/colour/sides/copies. iscolorful 0 reads 黑白, 1 reads 彩色
                // and any other value 混合; isduplexpage 0 reads 单面 and anything else 双面. For
                // example, a colour single-sided 2-copy docx on A4 shows A4/彩色/单面/2份.
                when (extenLower) {
                    "doc", "docx" -> {
                        drawable = context.resources.getDrawable(R.mipmap.ic_word)
                        tvPrintSetting = paperType + "/" + (if (item.iscolorful == 0) "黑白" else if (item.iscolorful == 1) "彩色" else "混合") + "/" + (if (item.isduplexpage == 0) "单面" else "双面") + "/" + item.copies + "份"
                    }
                    "ppt", "pptx" -> {
                        drawable = context.resources.getDrawable(R.mipmap.ic_ppt)
                        // Only a scaling_rules value found in Constants.pptRules gets its matching
                        // pptRulesName. An empty value shows 不缩印, and a non-empty value not in the
                        // list leaves the last segment empty.
                        val index = Constants.pptRules.indexOf(item.scaling_rules)
                        if (index >= 0) {
                            tvPrintSetting = Constants.pptRulesName[index]
                        }
                        tvPrintSetting = paperType + "/" + (if (item.iscolorful == 0) "黑白" else if (item.iscolorful == 1) "彩色" else "混合") + "/" + (if (item.isduplexpage == 0) "单面" else "双面") + "/" + item.copies + "份" + "/" + (if (TextUtils.isEmpty(item.scaling_rules)) "不缩印" else tvPrintSetting)
                    }
                    "xls", "xlsx" -> {
                        drawable = context.resources.getDrawable(R.mipmap.ic_excel)
                        tvPrintSetting = paperType + "/" + (if (item.iscolorful == 0) "黑白" else if (item.iscolorful == 1) "彩色" else "混合") + "/" + (if (item.isduplexpage == 0) "单面" else "双面") + "/" + item.copies + "份"
                    }
                    "jpg", "png", "jpeg" -> {
                        drawable = context.resources.getDrawable(R.mipmap.ic_photo)
                        // Image rows carry no sides segment.
                        tvPrintSetting = paperType + "/" + (if (item.iscolorful == 0) "黑白" else if (item.iscolorful == 1) "彩色" else "混合") + "/" + item.copies + "份"
                    }
                    "pdf" -> {
                        drawable = context.resources.getDrawable(R.mipmap.ic_pdf)
                        tvPrintSetting = paperType + "/" + (if (item.iscolorful == 0) "黑白" else if (item.iscolorful == 1) "彩色" else "混合") + "/" + (if (item.isduplexpage == 0) "单面" else "双面") + "/" + item.copies + "份"
                    }
                }
                // A file whose extension is not listed above gets no icon unless it is an ID-card
                // file.
                if (item.file_flag_code == Article.idcard) {
                    // An ID-card file gets this icon even when its extension already chose another
                    // one.
                    drawable = context.resources.getDrawable(R.mipmap.ic_idcard)
                    drawable!!.setBounds(0, 0, dpUtils.dip2px(context, 22f), dpUtils.dip2px(context, 22f))
                } else {
                    // Icons are sized 22 dp square; setCompoundDrawables draws a drawable only
                    // inside bounds already set on it.
                    drawable?.setBounds(0, 0, dpUtils.dip2px(context, 22f), dpUtils.dip2px(context, 22f))
                }
                tvFileName.setCompoundDrawables(drawable, null, null, null)
                holder.setText(R.id.tv_price, "¥" + CommonUtil.moneyFormat(item.payment_amount))
                holder.setText(R.id.tv_print_setting, tvPrintSetting)
                // Opens print settings for this row's article.
                holder.getView<View>(R.id.tv_print_setting_more).setOnClickListener { v -> view.gotoPrintSettingActivity(item) }
                holder.setText(R.id.tv_print_pages, "共" + item.file_totalpage + "张")
                // isEditable is set for all rows at once by enableDelete. In edit mode the preview
                // button becomes a second delete button with the same confirm dialog.
                if (item.isEditable) {
                    holder.setImageResource(R.id.iv_preview, R.mipmap.ic_delete_order)
                    holder.getView<View>(R.id.iv_preview).setOnClickListener {
                        val alertDialog = MyAlertDialog2.newInstance()
                        val bundle = Bundle()
                        bundle.putString("cancle", "取消")
                        bundle.putString("confirm", "确定")
                        bundle.putString("title", "温馨提示")
                        bundle.putString("content", "是否删除该文件?")
                        bundle.putBoolean("center", true)
                        alertDialog.setArguments(bundle)
                        alertDialog.setNegtiveClickListener(View.OnClickListener { alertDialog.dismiss() })
                        alertDialog.setPositiveClickListener(View.OnClickListener {
                            //删除指定文件
                            model.deletePrintList(holder.adapterPosition, item.pre_queue_detail_id.toString() + "", this@ForPrintListPresenter, "")
                            alertDialog.dismiss()
                        })
                        alertDialog.show(view.fragmentManagerOne, "uploadDialog")
                    }
                } else {
                    holder.setImageResource(R.id.iv_preview, R.mipmap.ic_print_list_preview)
                    holder.getView<View>(R.id.iv_preview).setOnClickListener {
                        // Images preview their watermark_ossaddress; other files go to previewFile
                        // with the whole item.
                        if (extenLower == "jpeg" || extenLower == "jpg" || extenLower == "png") {
                            view.previewImage(item.watermark_ossaddress)
                        } else {
                            view.previewFile(item)
                        }
                    }
                }
                holder.getView<View>(R.id.iv_delete).setOnClickListener {
                    val alertDialog = MyAlertDialog2.newInstance()
                    val bundle = Bundle()
                    bundle.putString("cancle", "取消")
                    bundle.putString("confirm", "确定")
                    bundle.putString("title", "温馨提示")
                    bundle.putString("content", "是否删除该文件?")
                    bundle.putBoolean("center", true)
                    alertDialog.setArguments(bundle)
                    alertDialog.setNegtiveClickListener(View.OnClickListener { alertDialog.dismiss() })
                    alertDialog.setPositiveClickListener(View.OnClickListener {
                        //删除指定文件
                        model.deletePrintList(holder.adapterPosition, item.pre_queue_detail_id.toString() + "", this@ForPrintListPresenter, "")
                        alertDialog.dismiss()
                    })
                    alertDialog.show(view.fragmentManagerOne, "uploadDialog")
                }
                if (item.checked) {
                    holder.setImageResource(R.id.check_status, R.mipmap.ic_checked)
                } else {
                    holder.setImageResource(R.id.check_status, R.mipmap.ic_unchecked)
                }
                // A file whose print_service_type_code differs from print_service_id cannot be
                // checked while any file is checked. Otherwise the check flips, a newly checked
                // file sets print_service_id, and prices are recounted.
                holder.getView<View>(R.id.check_status).setOnClickListener(View.OnClickListener { v ->
                    if (item.print_service_type_code != print_service_id) {//校验是否为同一类型打印机
                        val list = getModelListData()
                        var isFlag = false
                        for (article in list) {
                            if (article.checked == true) {
                                isFlag = true
                                break
                            }
                        }
                        if (isFlag) {
                            view.showError(context.getString(R.string.print_type_not_unique))
                            return@OnClickListener // 返回直接结束该函数响应事件
                        }
                    }
                    item.checked = !item.checked
                    if (item.checked) {
                        (v as ImageView).setImageResource(R.mipmap.ic_checked)
                        // Unchecking leaves print_service_id at the last checked type.
                        print_service_id = item.print_service_type_code
                    } else {
                        (v as ImageView).setImageResource(R.mipmap.ic_unchecked)
                    }
                    // The recount runs on every toggle, so totals and coupons follow the
                    // selection.
                    countMoney(view.schoolid, view.promotion_id)
                })
            }

        })
        return mHeaderAndFooterWrapper!!
    }

    /**
     * Fetches the school's activities; a success only logs and a failure is dropped.
     */
    override fun getActivityDetailBySchoolID(school_id: Int) {
        model.getActivityDetailBySchoolID(school_id, this)
    }

    override fun onGetActivitySuccess(schoolActivityDetailList: List<SchoolActivityDetail>) {
        Log.d("ForPrintListPresenter", "获取学校活动成功")
    }

    override fun onGetActivityFailed(msg: String) {

    }

    /**
     * Validates the checked files and gathers their printer function codes, then asks
     * getPrintorSupport whether the school's printers support them. The order itself is placed
     * later, in onSuccess(PrintorSupportBean).
     */
    override fun addOrder(paymethod: Int) {
        this.paymethod = paymethod
        val articleList = model.articleList
        var errorMsg: String? = ""
        var flag = 0
        var iscolorful = ""
        var paperType = ""
        var isduplexpage = ""
        val config = HashSet<String>()
        for (i in articleList.indices) {
            if (articleList[i].checked) {
                // Only the first checked file with a non-empty file_message is reported, and any
                // such message stops the order.
                if (flag == 0 && !TextUtils.isEmpty(articleList[i].file_message)) {
                    errorMsg = articleList[i].file_message
                    flag = 1
                }
                // Codes go into a set, so files with the same settings add each code once.
                // iscolorful 0 adds "6", 1 adds "7" and other values add none; isduplexpage adds
                // "4" for 0 and "5" otherwise.
                if (articleList[i].iscolorful == 0) {
                    iscolorful = "6"
                    config.add(iscolorful)
                } else if (articleList[i].iscolorful == 1) {
                    iscolorful = "7"
                    config.add(iscolorful)
                }
                // paper_type is mapped through Constants.printFunctionIDs, and a mapped value of 0
                // adds no paper code.
                val pagesize = Constants.printFunctionIDs[articleList[i].paper_type]!!
                paperType = pagesize.toString()
                if (pagesize != 0) {
                    config.add("" + paperType)
                }
                if (articleList[i].isduplexpage == 0) {
                    isduplexpage = "4"
                    config.add(isduplexpage)
                } else {
                    isduplexpage = "5"
                    config.add(isduplexpage)
                }
            }
        }
        if (flag != 0) {
            view.showError(errorMsg)
        } else {
            var result = ""
            // Joins the codes with commas and drops the last one, for example {"6","4"} gives
            // "6,4" or "4,6", since HashSet order is unspecified. With nothing checked the result
            // stays empty.
            for (s in config) {
                result += s + ","
            }
            try {
                if (result.length > 0) {
                    result = result.substring(0, result.lastIndexOf(","))
                    Log.d("ForPrintListPresenter", "printer_function_name:" + result)
                }
            } catch (e: Exception) {

            }

            Log.i("machine_info", "schoolid=" + view.schoolid + " printer_function_name=" + result)
            val printer_function_name = result

            getPrintorSupport(view.schoolid, printer_function_name)
        }
    }


    /**
     * Stores the new id in orderid, which the pay paths, the polling and getOrderid all read, then
     * branches on the paymethod saved by addOrder.
     */
    override fun onAddOrderSuccess(orderId: OrderId) {
        orderid = orderId.order_id.toLong()
        Log.d("ForPrintListPresenter", "下订单成功")
        when (paymethod) {
            // The WeiXin result returns over the Bus as a WXPayFinishEvent, so the presenter
            // registers before ordering.
            2 -> {
                Bus.getDefault().register(this)
                PayFactory.getInstance().weiXinPay.order(apiService, orderid, this)
            }
            // An exception while starting aliPay shows pay_failed. Otherwise the results come back
            // through the onAliPay callbacks.
            1 -> try {
                PayFactory.getInstance().aliPay.pay(mcontext, apiService, orderid, this)
            } catch (e: Exception) {
                view.showError(mcontext.resources.getString(R.string.pay_failed))
            }

            // Method 9 starts no payment here.
            9 -> {
            }
            // Method 11 needs BankABCCaller to report the bank app available. Otherwise
            // abc_not_install is shown and no order is sent.
            11 ->

                //农行一码通（abc）支付
                if (BankABCCaller.isBankABCAvaiable(mcontext)) {
                    // Registering lets onBankAbcPayBack receive BankAbcBackEvent and start polling
                    // the order.
                    Bus.getDefault().register(this)
                    PayFactory.getInstance().bankPay.orderByAbc(apiService, orderid, object : PayFactory.OnBankAddOrderFinishListener {
                        override fun onBankPaySuccess(req: String) {
                            try {
                                // Posts BankAbcCallBack(true) for MainNewActivity, parses the
                                // response as AbcTokenID and launches the bank app with its token
                                // plus this app's package and activity names. A parse or launch
                                // exception shows error_callabc.
                                Bus.getDefault().post(MainNewActivity.BankAbcCallBack(true))
                                Log.i("bankpay_abc", "onBankPaySuccess")
                                val gson = Gson()
                                val id = gson.fromJson(req, AbcTokenID::class.java)
                                Log.i("bankpay_abc", "onBankPaySuccess tokenID received")
                                BankABCCaller.startBankABC(mcontext, "cn.edu.brarador.cqutprint", "cn.edu.brarador.cqutprint.module.home.view.MainNewActivity", "pay", id.token)
                            } catch (e: Exception) {
                                view.showError(mcontext.getString(R.string.error_callabc))
                            }

                        }

                        override fun onBankPayFailed(msg: String) {
                            view.showError(mcontext.getString(R.string.error_abc_pre_pay))
                            Log.i("bankpay_abc", "onBankPayFailed=" + msg)
                        }

                        override fun onBankPayError(msg: String) {
                            view.showError(mcontext.getString(R.string.error_abc_pre_pay))
                            Log.i("bankpay_abc", "onBankPayError=" + msg)
                        }
                    })
                } else {
                    view.showError(mcontext.resources.getString(R.string.abc_not_install))
                }

            // Method 10 creates a CMB API client and hands it to MainNewActivity through
            // BankCallBack. It registers for BankBackEvent before asking the server for the bank
            // order.
            10 -> {
                //招行一网通支付
                val cmbApi = CMBApiFactory.createCMBAPI(mcontext, "YOUR_CMB_APP_ID")
                // Passes null for IS_FROM_WALLET into the view's shared preferences before the
                // bank flow starts.
                view.getmSharedPreferencesUtil().putString("IS_FROM_WALLET", null)
                Bus.getDefault().register(this)
                Bus.getDefault().post(MainNewActivity.BankCallBack(cmbApi))
                PayFactory.getInstance().bankPay.order(apiService, orderid, object : PayFactory.OnBankAddOrderFinishListener {
                    override fun onBankPaySuccess(req: String) {
                        Log.i("bankpay", "onBankPaySuccess" + req)
                        //与一网通进行对接封装请求
                        val request = CMBRequest()
                        // The request jumps into the bank app when it is installed, otherwise it
                        // opens the H5 page with a navigation bar. Either way the server response
                        // req goes in as jsonRequestData.
                        if (cmbApi.isCMBAppInstalled()) {
                            request.CMBJumpAppUrl = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here"
                        } else {
                            request.CMBH5Url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK"
                            request.isShowNavigationBar = true
                        }
                        request.method = "pay"
                        request.requestData = "charset=utf-8&jsonRequestData=$req"
                        cmbApi.sendReq(request)
                    }

                    // Errors and failures from the bank order are only logged.
                    override fun onBankPayError(msg: String) {
                        Log.i("bankpay", "onBankPayError=" + msg)

                    }

                    override fun onBankPayFailed(msg: String) {
                        Log.i("bankpay", "onBankPayFailed=" + msg)
                    }
                })
            }


            else -> PayFactory.getInstance().integralPay.pay(3, orderid, "", this, apiService)
        }
    }


    /**
     * Order failures show the server message as it stands.
     */
    override fun onAddOrderFailed(msg: String) {
        view.showError(msg)
    }

    /**
     * Loads the list; the result arrives in onGetToPrintListSuccess or onGetToPrintListFailed.
     */
    override fun getToPrintList() {
        model.getToPrintList(this)
    }

    /**
     * Replaces the article with the same file_id, redraws the list and recounts prices. An article
     * whose file_id is not in the list is ignored.
     */
    override fun updateFile(article: Article) {
        val list = model.articleList
        val size = list.size
        var pos = -1
        for (i in 0 until size) {
            if (list[i].file_id == article.file_id) {
                pos = i
                break
            }
        }
        if (pos != -1) {
            list[pos] = article
            mHeaderAndFooterWrapper!!.notifyDataSetChanged()
            model.countMoney(view.schoolid, view.promotion_id, view.promotion_ids, this)
        }
    }

    /**
     * After a load, the first article's print_service_type_code becomes print_service_id and every
     * article of that type is checked, so types [3,3,5] check the first two. Menu permissions are
     * then applied and prices counted; an empty list only shows the empty state.
     */
    override fun onGetToPrintListSuccess() {
        mHeaderAndFooterWrapper!!.notifyDataSetChanged()
        if (model.articleList.size == 0) {
            view.isDataEmpty(true)

        } else {
            view.isDataEmpty(false)
            print_service_id = model.articleList.get(0).print_service_type_code
            Log.i("print_service_id", "print_service_id=" + print_service_id + " print_service_type_code=" + model.articleList.get(0).print_service_type_code)
            for (i in model.articleList.indices) {
                if (print_service_id == model.articleList.get(i).print_service_type_code) {
                    model.articleList.get(i).checked = true
                }
            }
            view.menuPermission()
            model.countMoney(view.schoolid, view.promotion_id, view.promotion_ids, this)
        }
    }


    override fun onGetToPrintListFailed(msg: String) {
        Log.d("ForPrintListPresenter", "获取待打印列表失败:$msg")
    }

    /**
     * Delegates with the view's current promotion_ids; results arrive in onCountMoneySuccess or
     * onCountMoneyFailed.
     */
    override fun countMoney(school_id: Int, promotion_id: Int) {
        model.countMoney(school_id, promotion_id, view.promotion_ids, this)
    }

    /**
     * A null result or a null files list shows zero totals. Otherwise the totals go to the view,
     * flag records whether total_shouldpay matches the last count, and coupons are requested for
     * the checked files' service codes.
     */
    override fun onCountMoneySuccess(filePrices: FilePrices?) {
        if (filePrices != null && filePrices.files != null) {
            val totalShouldMoney = filePrices.total_shouldpay
            val totalRealMoney = filePrices.promotion_total_shouldpay
            val totalCount = filePrices.files!!.size
            val totalPage = filePrices.page_count

            view.onCountMoneySuccess(totalShouldMoney, totalRealMoney, totalCount, totalPage)
            if (moneyShouldPay != filePrices.total_shouldpay) {
                moneyShouldPay = filePrices.total_shouldpay
                flag = false
            } else {
                flag = true
            }
            moneyRealPay = filePrices.promotion_total_shouldpay
            // A code repeats for each checked file, so two checked files of type 3 give "3,3".
            // With none checked no coupon request is made.
            var strigid = ""
            for (i in getModelListData().indices) {
                if (getModelListData().get(i).checked == true) {
                    strigid += getModelListData().get(i).print_service_type_code.toString() + ","
                }
            }
            if (strigid != "") {
                getCoupons("2", filePrices.total_shouldpay, view.schoolid, strigid.substring(0, strigid.length - 1))
            }

            if (mHeaderAndFooterWrapper != null) {
                //刷新列表
                mHeaderAndFooterWrapper!!.notifyDataSetChanged()
            }
        } else {
            view.onCountMoneySuccess(0f, 0f, 0, 0)
        }
    }

    /**
     * Shows the server message, or store_not_support when it is empty. It then unchecks every file
     * and zeroes the totals, so no stale price stays on screen.
     */
    override fun onCountMoneyFailed(msg: String) {
        if (msg != "") {
            view.showError(msg)
        } else {
            view.showError(mcontext.getString(R.string.store_not_support))
        }
        val list = getModelListData()
        for (i in list.indices) {
            if (list.get(i).checked == true) {
                list.get(i).checked = false
            }
        }
        mHeaderAndFooterWrapper?.notifyDataSetChanged()
        view.onCountMoneySuccess(0f, 0f, 0, 0)
    }

    /**
     * Handles the integral pay result. It collects the checked files' pre_queue_detail_ids for
     * deletion. For non-image files with can_share 1 and check_share set it also collects their
     * file_ids for the pay-success screen, while every checked file with check_share goes to
     * shareFile regardless of type.
     */
    override fun onPaySuccess(integralOrder: IntegralOrder) {
        Log.d("ForPrintListPresenter", "积分支付成功:" + integralOrder.toString())
        var strigid = ""
        var strid_share = ""
        var strid_print = ""
        val sharelist = ArrayList<Int>()
        val list = getModelListData()
        for (i in list.indices) {
            if (list.get(i).checked!!) {
                if (list.get(i).check_share) {
                    sharelist.add(list.get(i).file_id)
                }
                strigid += list.get(i).pre_queue_detail_id.toString() + ","
                val filetype = list.get(i).filename.toLowerCase()//获取到文件类型
                if (!TextUtils.isEmpty(filetype)) {
                    // Type is judged by the end of the filename, so a name ending in png, jpeg or
                    // jpg counts as an image.
                    if (!(filetype!!.endsWith("png") || filetype.endsWith("jpeg") || filetype.endsWith("jpg"))) {
                        if (list.get(i).can_share == 1) {
                            if (list.get(i).check_share) {
                                strid_share += list.get(i).file_id.toString() + ","
                            }
                        }
                    }
                }
            }
        }
        // Both lists drop their trailing comma, so "11,12," becomes "11,12". If trimming throws,
        // the untrimmed share list is used.
        try {
            if (!TextUtils.isEmpty(strigid)) {
                strigid = strigid.substring(0, strigid.lastIndexOf(","))
            }
            if (!TextUtils.isEmpty(strid_share)) {
                strid_print = strid_share.substring(0, strid_share.lastIndexOf(","))
            }
        } catch (e: Exception) {
            strid_print = strid_share
        }

        // On SUCCESS the files are deleted with position -1, which onDeleteSuccess ignores, and
        // the pay-success screen opens. Otherwise the user goes to switch pay type with the ids,
        // required points and amount.
        if (integralOrder.result == ApiConstants.SUCCESS) {
            model.deletePrintList(-1, strigid, this, "")
            view.gotoPaySuccessActivity(integralOrder.verification_code, integralOrder.total_shouldpay, strid_print)
        } else {
            val needpoints = integralOrder.points
            val needmoney = integralOrder.total_shouldpay
            view.gotoSwitchPayTypeActivity(strigid, "" + needpoints, needmoney, strid_print, orderid)
        }
        if (sharelist.size != 0) {
            model.shareFile(sharelist, apiService)
        }
    }


    /**
     * Integral pay failures and errors both show the message and hide loading.
     */
    override fun onPayFailed(msg: String) {
        view.showError(msg)
        view.hideLoading()
    }

    override fun onPayError(msg: String) {
        view.showError(msg)
        view.hideLoading()
    }

    /**
     * Position -1 marks the bulk delete after integral pay and does nothing more. -2 marks the
     * bulk delete from aliWx and opens pay success with the share ids. Any other value removes
     * that row and recounts if rows remain.
     */
    override fun onDeleteSuccess(msg: String, position: Int, fileIDs: String) {
        if (position == -1) {
            return
        }
        if (position == -2) {
            view.gotoPaySuccessActivity(null, null, fileIDs)
            return
        }
        model.articleList.removeAt(position)
        val list = model.articleList
        if (list.size == 0) {//当List为空是显示页面
            view.isDataEmpty(true)
        } else {//不为空
            view.isDataEmpty(false)
            mHeaderAndFooterWrapper!!.notifyItemRemoved(position)
            model.countMoney(view.schoolid, view.promotion_id, view.promotion_ids, this)
        }
    }

    override fun onDeleteFailed(msg: String) {

    }

    /**
     * Pushes the list state to the server; a success only logs and a failure is dropped.
     */
    override fun updateForPrintList() {
        model.updateToPrintList(this)
    }

    override fun onUpdateToprintListSuccess(msg: String) {
        Log.d("ForPrintListPresenter", "更新待打印列表成功:$msg")
    }

    override fun onUpdateToprintListFailed(msg: String) {

    }

    override fun getPrintPriceList(school_id: Int) {
        model.getPrintPriceList(school_id, this)
    }

    override fun getPrintorSupport(school_id: Int, printer_function_name: String) {
        model.getPrintorSupport(school_id, printer_function_name, this)
    }

    override fun onSuccess(printPriceBeans: ArrayList<NewPrintPriceBean>) {

    }

    /**
     * Sets isEditable on every article and redraws, so each row swaps its preview button for
     * delete or back.
     */
    override fun enableDelete(flag: Boolean) {
        val file = model.articleList
        val size = file.size
        for (i in 0 until size) {
            model.articleList.get(i).isEditable=flag
        }
        mHeaderAndFooterWrapper!!.notifyDataSetChanged()
    }

    /**
     * all_suport 1 places the order for print_service_id with the school, promotions and pre-time
     * data from the view. Otherwise the view lists which machines support the files.
     */
    override fun onSuccess(printorSupportBean: PrintorSupportBean) {
        if (printorSupportBean.all_suport == 1) {
            //支持全部文件
            model.addOrder(print_service_id, 0, view.schoolid, view.promotion_id, view.promotion_ids, null, view.preTimeData, this)
        } else {
            view.gotoPrintTipsActivity(model.articleList, printorSupportBean.machine_list)
        }
    }

    override fun onFailed(msg: String) {
        view.showError(msg)
    }

    /**
     * Asks for coupons; the list arrives in onGetCouponSuccess.
     */
    override fun getCoupons(status: String, pay_money: Float, school_id: Int, plst: String) {
        model.getCoupons(status, pay_money, school_id, plst, this)
    }

    /**
     * When the total is unchanged since the previous count, the discount moneyShouldPay -
     * moneyRealPay is passed with the coupons. Otherwise only the list is passed.
     */
    override fun onGetCouponSuccess(couponList: List<Coupon>) {
        if (flag) {
            view.setCoupons(moneyShouldPay - moneyRealPay, couponList)
        } else {
            view.setCoupons(couponList)//获取优惠券
        }
    }

    override fun onGetCouponFailed(msg: String) {


    }

    override fun getCoupons(): List<Coupon> {
        return model.couponBeanList
    }

    /**
     * Returns 0 until onAddOrderSuccess has stored an order id.
     */
    override fun getOrderid(): Long {
        return orderid
    }

    /**
     * A finished aliPay goes straight to aliWx to clear the paid files.
     */
    override fun onAliPaySuccess(msg: String) {
        aliWx()
    }

    override fun onAliPayFailed(msg: String) {
        view.showError(msg)
        view.hideLoading()
    }

    override fun onAliPayError(msg: String) {
        view.showError(msg)
        view.hideLoading()
    }


    /**
     * Resets time so the next flag-0 Bus event finishes the order once, then sends the pay request
     * through the WeiXin API.
     */
    override fun onWeiXinPaySuccess(req: PayReq) {
        time = 0
        api.sendReq(req)
    }

    override fun onWeiXinPayFailed(msg: String) {
        // Leaves the Bus, and any exception thrown by unregister is ignored.
        try { Bus.getDefault().unregister(this) } catch (e: Exception) { }
        view.showError(msg)
        view.hideLoading()
    }

    override fun onWeiXinPayError(msg: String) {
        try { Bus.getDefault().unregister(this) } catch (e: Exception) { }
        view.showError(msg)
        view.hideLoading()
    }

    /**
     * WeiXin result arrives over the Bus, which onAddOrderSuccess registers before ordering. flag
     * 0 with time 0 finishes the order once. time is set back to 0 only in onWeiXinPaySuccess, so
     * a repeated success event does not delete the list twice. Flags 2 and 3 leave the Bus, and
     * flag 2 also shows pay_failed.
     */
    @BusReceiver
    fun onWXPayFinish(event: WXPayEntryActivity.WXPayFinishEvent) {
        // Loading is hidden for every event, including ones that change nothing else.
        view.hideLoading()
        if (event.flag == 0 && time == 0) {
            aliWx()
            time++
            return
        } else if (event.flag == 3) {
            try { Bus.getDefault().unregister(this) } catch (e: Exception) { }
        } else if (event.flag == 2) {
            try { Bus.getDefault().unregister(this) } catch (e: Exception) { }
            view.showError(mcontext.getResources().getString(R.string.pay_failed))
            return
        }
    }

    /**
     * Finishes a successful non-integral payment. It builds the same id lists as onPaySuccess,
     * deletes the checked files with position -2 so onDeleteSuccess opens pay success with the
     * share ids, and then leaves the Bus.
     */
    fun aliWx() {

        var strigid = ""
        var strid_share = ""
        var strid_print = ""
        val sharelist = ArrayList<Int>()
        val list = getModelListData()
        for (i in list.indices) {

            if (list.get(i).checked!!) {
                if (list.get(i).check_share) {
                    sharelist.add(list.get(i).file_id)
                }
                strigid += list.get(i).pre_queue_detail_id.toString() + ","
                val filetype = list.get(i).filename.toLowerCase()//获取到文件类型

                if (!TextUtils.isEmpty(filetype)) {
                    if (!(filetype!!.endsWith("png") || filetype.endsWith("jpeg") || filetype.endsWith("jpg"))) {

                        if (list.get(i).can_share == 1) {
                            if (list.get(i).check_share) {

                                strid_share += list.get(i).file_id.toString() + ","
                            }
                        }
                    }
                }
            }
        }

        // Exceptions from trimming are ignored here, which leaves strid_print empty.
        try {
            if (!TextUtils.isEmpty(strigid)) {
                strigid = strigid.substring(0, strigid.lastIndexOf(","))
            }
            if (!TextUtils.isEmpty(strid_share)) {
                strid_print = strid_share.substring(0, strid_share.lastIndexOf(","))
            }
        } catch (e: Exception) {
        }

        model.deletePrintList(-2, strigid, this, strid_print)
        try {
            Bus.getDefault().unregister(this)
        } catch (e: Exception) {
        }

    }

    /**
     * Set by onAddOrderSuccess and narrowed to Int for checkOrderPay.
     */
    private var orderid: Long = 0

    /**
     * Runs when the bank app returns. It resets the poll count, leaves the Bus and starts polling
     * the order.
     */
    @BusReceiver
    fun onBankAbcPayBack(event: BankAbcBackEvent) {
        checkTimes = 0
        Bus.getDefault().unregister(this)
        view.showLoading("支付结果查询中...")
        checkOrderPay(orderid.toInt())
    }


    /**
     * Bus event type received by onBankAbcPayBack; its next value is not read here.
     */
    @BusEvent
    class BankAbcBackEvent(val next: Boolean)


    @BusReceiver
    fun onBankPayBack(event: BankBackEvent) {
        checkTimes = 0
        Bus.getDefault().unregister(this)
        view.showLoading("支付结果查询中...")
        checkOrderPay(orderid.toInt())
    }

    /**
     * Polls the order status. Status code 2 hides loading and finishes through aliWx; any other
     * status or a failure retries after 2000 ms while checkTimes is below 5. That allows six
     * queries in total before error_bank_pay shows.
     */
    internal fun checkOrderPay(order_id: Int) {
        model.checkOrderPay(order_id,object:ForPrintListConstract.OncheckOrderPayListener{
            override fun onSuccess( order: OrderItem?) {
                if (order?.order_status_code == 2) {
                    view.hideLoading()
                    aliWx()
                } else {
                    // poll the order status again, at most 5 times, 2 s apart
                    if (checkTimes < 5) {
                        // Handler() binds to the calling thread's Looper, so this callback must
                        // run on a thread that has one.
                        Handler().postDelayed({ checkOrderPay(orderid.toInt()) }, 2000)
                    } else {
                        view.hideLoading()
                        view.showError(mcontext.getString(R.string.error_bank_pay))
                    }
                }
                // The count rises after the retry is scheduled, so the answer seen at 4 still
                // retries and the one seen at 5 gives up.
                checkTimes++
            }

            override fun onFailed(msg: String?) {
                if (checkTimes < 5) {
                    Handler().postDelayed({ checkOrderPay(orderid.toInt()) }, 2000)
                } else {
                    view.hideLoading()
                    view.showError(mcontext.getString(R.string.error_bank_pay))
                }
                checkTimes++
            }

        })
    }




    /**
     * Carries the CMB response to onBankPayBack, which does not read it.
     */
    @BusEvent
    class BankBackEvent(val cmbResponse: CMBResponse)


    /**
     * Seeds the model with an existing file list before any load.
     */
    constructor(context: BaseActivity, view: ForPrintListConstract.IForPrintListView, apiService: ApiService, file_list: List<Article>) : this(context, view, apiService) {
        model.setArticleList(file_list as ArrayList<Article>)
    }

    /**
     * Print service type of the current selection. Loading and checking a file set it, and
     * model.addOrder sends it.
     */
    internal var print_service_id = 0

    /**
     * Counts flag-0 WeiXin events since the last pay request.
     */
    private var time: Int = 0

}
