/*
 * Turns print-shop, queue and print-result requests into LiveData updates for the UI. Each public
 * method makes one repository call and subscribes to it on a new thread from
 * Schedulers.newThread(). It then hands the result to the MutableLiveData field of the same name
 * through postValue, which delivers it to observers on the main thread. Any error is posted as
 * null, so observers must read null as a failed request. Fields ending in _new are fed only by the
 * matching _new methods, and each result replaces what that field held before, so the last
 * response to arrive is the one observers keep.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.ktdomain.DifferenceData
import cn.edu.brarador.cqutprint.api.domain.ktdomain.DifferenceDataNew
import cn.edu.brarador.cqutprint.api.domain.ktdomain.DifferenceResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrintResult
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrintShopStatus
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueData
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueDataNew
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueStatus
import cn.edu.brarador.cqutprint.api.domain.ktdomain.SchoolPrinterInfo
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ShopSchool
import cn.edu.brarador.cqutprint.api.domain.ktdomain.newScanOrderInfo
import cn.edu.brarador.cqutprint.api.domain.libraray.OrderListBean
import cn.edu.brarador.cqutprint.base.CommonUtil

import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Reaches the server only through repository, which comes from BaseViewModel. Each function shares
 * its name with a field, which Kotlin allows: a call with arguments runs the request, while the
 * bare name reads the LiveData.
 */
class PrintShopViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Each field below keeps only the latest posted value, and null in any of them means the
     * matching request failed or its mapped reply was null.
     */
    val print_shop_status = MutableLiveData<PrintShopStatus>()
    val print_shop_list = MutableLiveData<OrderListBean>()
    val queue = MutableLiveData<QueueResponse>()
    val queue_status = MutableLiveData<QueueStatus>()
    val queue_difference = MutableLiveData<DifferenceResponse>()
    val print_result = MutableLiveData<PrintResult>()
    val shop_save_school = MutableLiveData<ShopSchool>()
    val school_printer_type = MutableLiveData<SchoolPrinterInfo>()

    /**
     * These fields are written only by the machine-name and school-based methods, so results from
     * the two sets of calls never overwrite each other.
     */
    val print_shop_list_new = MutableLiveData<newScanOrderInfo>()
    val queue_new = MutableLiveData<QueueResponse>()
    val queue_difference_new = MutableLiveData<DifferenceResponse>()
    val queue_status_new = MutableLiveData<QueueStatus>()
    val print_result_new = MutableLiveData<PrintResult>()

    fun school_printer_type(data: String){
        // The response passes through HttpRespFunc before subscribing, so the subscriber receives
        // the mapped SchoolPrinterInfo, not the raw response.
        this.repository.schoolPrinterType(data).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<SchoolPrinterInfo?>() {
                    override fun onError(e: Throwable) {
                        // The qualified this@PrintShopViewModel is needed because a plain this
                        // inside the anonymous Subscriber would mean the subscriber itself.
                        this@PrintShopViewModel.school_printer_type.postValue(null)
                    }
                    // Nothing to do on completion, because onNext has already posted the value.
                    override fun onCompleted() {}
                    override fun onNext(t: SchoolPrinterInfo?) {this@PrintShopViewModel.school_printer_type.postValue(t)}
                })
    }

    fun print_shop_status(shop_info: String) {
        this.repository.printShopStatus(shop_info).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<PrintShopStatus?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.print_shop_status.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: PrintShopStatus?) {
                        // Stamps the requested shop_info onto the result so observers know which
                        // shop the status belongs to. A null result skips this through ?. and is
                        // posted as null.
                        t?.shop_info = shop_info
                        this@PrintShopViewModel.print_shop_status.postValue(t)
                    }
                })
    }

    fun print_shop_list(pagenumber: Int, pagesize: Int, type: String, status: Int) {
        // All four arguments go to the repository unchanged, and nothing is paged or filtered
        // locally.
        this.repository.printShopList(pagenumber, pagesize, type, status).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<OrderListBean?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.print_shop_list.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: OrderListBean?) {
                        this@PrintShopViewModel.print_shop_list.postValue(t)
                    }
                })
    }

    fun print_shop_list_new(machine_name: String) {
        // Looks orders up by machine_name instead of by page and filters. A failure posts null to
        // print_shop_list_new.
        this.repository.printShopListNew(machine_name).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<newScanOrderInfo?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.print_shop_list_new.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: newScanOrderInfo?) {
                        this@PrintShopViewModel.print_shop_list_new.postValue(t)
                    }
                })
    }

    fun queue(shop_info: String, order_number: String) {
        // CommonUtil.getRequstBody turns the QueueData into the request body. Unlike most calls
        // here, no HttpRespFunc map is applied, so the subscriber gets the repository's
        // QueueResponse as it is.
        this.repository.addQueue(CommonUtil.getRequstBody(QueueData(shop_info,order_number),
                QueueData::class.java))
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<QueueResponse?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.queue.postValue(null)
                    }

                    override fun onCompleted() {}
                    // Posted without further unwrapping, since no mapping step comes before this
                    // subscriber.
                    override fun onNext(t: QueueResponse?) {
                        this@PrintShopViewModel.queue.postValue(t)
                    }
                })
    }

    fun queue_new(machine_name: String, order_number: String) {
        // Works like queue but is keyed by machine_name and posts to queue_new, again without the
        // HttpRespFunc map.
        this.repository.addQueueNew(CommonUtil.getRequstBody(QueueDataNew(machine_name,order_number),
                QueueDataNew::class.java))
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<QueueResponse?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.queue_new.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: QueueResponse?) {
                        this@PrintShopViewModel.queue_new.postValue(t)
                    }
                })
    }

    /**
     * Fetches the queue state for one order number. Each call posts a fresh value that replaces
     * the previous one in queue_status.
     */
    fun queue_status(order_number: String) {
        this.repository.queueStatus(order_number).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<QueueStatus?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.queue_status.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: QueueStatus?) {
                        this@PrintShopViewModel.queue_status.postValue(t)
                    }
                })
    }

    fun queue_status_new(order_number: String) {
        // Counterpart of queue_status that uses queueStatusNew and posts to queue_status_new.
        this.repository.queueStatusNew(order_number).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<QueueStatus?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.queue_status_new.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: QueueStatus?) { this@PrintShopViewModel.queue_status_new.postValue(t) }
                })
    }

    /**
     * 到打印店打印的差异
     */
    fun queue_difference(order_id: Long, shop_info: String) {
        // Sends order_id and shop_info as a DifferenceData body, then maps the reply. The mapped
        // DifferenceResponse, or null on error, lands in queue_difference.
        this.repository.differenceQueue(CommonUtil.getRequstBody(DifferenceData(order_id,shop_info),
                DifferenceData::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<DifferenceResponse?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.queue_difference.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: DifferenceResponse?) {
                        this@PrintShopViewModel.queue_difference.postValue(t)
                    }
                })
    }

    /**
     * 按学校获取打印的差异
     */
    fun queue_difference_new(order_id: Long, school_id: Int) {
        // Sends the same kind of request built from school_id instead of shop_info through
        // DifferenceDataNew, and posts to queue_difference_new.
        this.repository.differenceQueueNew(CommonUtil.getRequstBody(DifferenceDataNew(order_id,school_id),
                DifferenceDataNew::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<DifferenceResponse?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.queue_difference_new.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: DifferenceResponse?) {
                        this@PrintShopViewModel.queue_difference_new.postValue(t)
                    }
                })
    }

    fun print_result(order_number: String) {
        // Both an error and a mapped reply of null end up as null in print_result, so observers
        // cannot tell the two apart.
        this.repository.printResult(order_number).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<PrintResult?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.print_result.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: PrintResult?) {
                        this@PrintShopViewModel.print_result.postValue(t)
                    }
                })
    }

    fun print_result_new(order_number: String) {
        // Counterpart of print_result that uses printResultNew and posts to print_result_new.
        this.repository.printResultNew(order_number).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<PrintResult?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.print_result_new.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: PrintResult?) {
                        this@PrintShopViewModel.print_result_new.postValue(t)
                    }
                })
    }

    fun shop_save_school(shop_info: String) {
        // Fetches the ShopSchool for a shop_info string. As with the other calls, a null posting
        // means either a failed request or a null mapped reply.
        this.repository.shopSaveSchool(shop_info).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<ShopSchool?>() {
                    override fun onError(e: Throwable) {
                        this@PrintShopViewModel.shop_save_school.postValue(null)
                    }

                    override fun onCompleted() {}
                    override fun onNext(t: ShopSchool?) {
                        this@PrintShopViewModel.shop_save_school.postValue(t)
                    }
                })
    }
}
