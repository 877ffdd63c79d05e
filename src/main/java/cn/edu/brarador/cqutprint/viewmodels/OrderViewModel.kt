/*
 * Loads the pending print list, deletes entries, estimates prices for checked articles, and
 * fetches school activities and order-share data, posting each result to its own LiveData. Each
 * request subscribes on a new thread. Only countMoney also observes on the main thread, so the
 * other callbacks run off it and rely on postValue. Four of the five calls post null on failure,
 * so observers must accept null. countMoney reads the list that getToPrintList_2 delivered, writes
 * prices into those same Article objects, and reposts the list.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.FilePrices
import cn.edu.brarador.cqutprint.api.domain.activity.SchoolActivityDetail
import cn.edu.brarador.cqutprint.api.domain.ktdomain.DeleteResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.OrderSuccessShare
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.api.domain.requestBean.ToPrintListFileBean
import cn.edu.brarador.cqutprint.base.CommonUtil

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OrderViewModel(application: Application) : BaseViewModel(application) {
    /**
     * getToPrintList_2 fills this, and a failed load sets it to null. countMoney reads it, edits
     * its articles in place and posts it again.
     */
    val toPrintList: MutableLiveData<List<Article>> = MutableLiveData()
    val deleteState: MutableLiveData<BaseResp<DeleteResponse>> = MutableLiveData()
    val activity: MutableLiveData<List<SchoolActivityDetail>> = MutableLiveData()
    val countPrice: MutableLiveData<FilePrices> = MutableLiveData()
    val order_success_share:MutableLiveData<OrderSuccessShare> = MutableLiveData()

    //获取待打印列表
    fun getToPrintList_2() {
        // Each Article list is passed through HttpRespFunc before it reaches the subscriber.
        repository.getToPrintList()
                .map(HttpRespFunc<List<Article>>())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<List<Article>>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                        // A failed load replaces the old list with null, so a later countMoney
                        // call would throw at its !! read.
                        toPrintList.postValue(null)
                    }

                    override fun onNext(t: List<Article>?) {
                        toPrintList.postValue(t)
                    }
                })
    }

    //删除
    fun deletePrintList(position: Int, fileIDs: String, pre_queue_detail_ids: String) {
        // Only pre_queue_detail_ids goes into the body, copied verbatim between the quotes of the
        // pre_queue_detail_id field.
        val json = "{\"request_data_type\":\"DELETE\",\"pre_queue_detail_id\":\"$pre_queue_detail_ids\"}"
        val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        repository.deleteToPrintList(requestBody)
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<BaseResp<DeleteResponse>>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        deleteState.postValue(null)
                    }

                    override fun onNext(t: BaseResp<DeleteResponse>?) {
                        // The response body is replaced by a DeleteResponse holding the caller's
                        // fileIDs, so observers learn which files went from the argument, not from
                        // the server.
                        t?.body = DeleteResponse(fileIDs)
                        deleteState.postValue(t)
                    }

                })
    }

    //计算预估价
    fun countMoney(school_id: Int, coupon_id: Int) {
        // The request holds checked articles only, and the same coupon_id fills both promotion_id
        // and coupon_code_id.
        val files = ArrayList<ToPrintListFileBean.PrintFileBean>()
        val estimate = ToPrintListFileBean()
        estimate.school_id = school_id
        estimate.promotion_id = coupon_id
        estimate.coupon_code_id = coupon_id
        // Calling this before toPrintList holds a list throws NullPointerException here.
        toPrintList.value!!.forEach { it ->
            if (it.checked) {
                // This is reassigned for each checked article, so the request carries the service
                // type of the last checked one.
                estimate.print_service_type_code = it.print_service_type_code
                val file = estimate.PrintFileBean()
                file.copies = it.copies
                file.iscolorful = it.iscolorful
                file.isduplexpage = it.isduplexpage
                file.paper_type = it.paper_type
                file.scope = it.scope
                file.total_page = it.total_pages
                file.print_service_type_code = it.print_service_type_code
                file.file_id = it.file_id
                file.colorful_scope = it.colorful_scope
                file.scaling_rules = it.scaling_rules
                val filename = it.filename
                // The extension is the text after the last dot. With no dot, lastIndexOf returns
                // -1 and the whole name is used, so "report" gives "report".
                var file_type = try {
                    //取文件扩展名
                    filename.substring(filename.lastIndexOf(".") + 1, filename.length)
                } catch (e: Exception) {
                    ""
                }
                // Flag code 1 forces "pdf" whatever the name says. Otherwise the extension is
                // lowercased, so "a.DOCX" becomes "docx".
                if (it.file_flag_code == 1) {
                    file.file_type = "pdf"
                } else {
                    file.file_type = file_type.toLowerCase();
                }
                // ID-card articles get print_type 2 and all others get 1.
                if (it.file_flag_code == Article.idcard) {
                    file.print_type = 2;
                } else {
                    file.print_type = 1;
                }
                files.add(file)
            }
        }
        // If nothing is checked, no request is sent and countPrice keeps its previous value.
        if (files.size == 0) {
            return
        }
        estimate.files = files
        repository.countMoney(CommonUtil.getRequstBody(estimate, ToPrintListFileBean::class.java))
                .map(HttpRespFunc<FilePrices>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<FilePrices>() {
                    override fun onCompleted() {
                    }

                    // A failed estimate changes neither toPrintList nor countPrice.
                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(t: FilePrices?) {
                        // Prices are matched to checked articles by file_id, so the order of the
                        // response and a checked flag changed before it arrives do not matter. A
                        // checked article with no price keeps its old figures.
                        var files_price = t!!.files
                        toPrintList.value!!.forEach {
                            if (it.checked) {
                                for (price in files_price) {
                                    if (price.file_id == it.file_id) {
                                        it.payment_amount = price.payment_amount
                                        it.file_message = price.file_message
                                    }
                                }
                            }
                        }
                        // notifyDataSetChanged
                        toPrintList.postValue(toPrintList.value)
                        // countPrice receives the whole response, including the per-file prices
                        // already copied into the list.
                        countPrice.postValue(t)
                    }
                })
    }

    //获取设置的活动信息，传入学校的id
    fun activityDetailBySchoolID(school_id: Int) {
        // Here subscribeOn comes before map, and the whole chain still runs on the new thread.
        repository.getActivityDetailBySchoolID(school_id)
                .subscribeOn(Schedulers.newThread())
                .map(HttpRespFunc<List<SchoolActivityDetail>>())
                .subscribe(object : Subscriber<List<SchoolActivityDetail>>() {
                    override fun onError(e: Throwable) {
                        activity.postValue(null)
                    }

                    override fun onNext(t: List<SchoolActivityDetail>?) {
                        activity.postValue(t)
                    }

                    override fun onCompleted() {
                    }

                })
    }

    fun order_success_share(order_id:Long)
    {
        // The order id is sent with ApiConstants.front_chanel, and a failure posts null to
        // order_success_share.
        repository.orderSuccessShare(order_id, ApiConstants.front_chanel)
                .map(HttpRespFunc<OrderSuccessShare>())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<OrderSuccessShare>() {
                    override fun onError(e: Throwable?) {
                        order_success_share.postValue(null)
                    }

                    override fun onNext(t: OrderSuccessShare?) {
                        order_success_share.postValue(t)
                    }

                    override fun onCompleted() {
                    }

                })
    }
}
