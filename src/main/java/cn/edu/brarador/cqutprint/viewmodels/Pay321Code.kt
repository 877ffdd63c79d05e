/*
 * Backs refund details, order info, points payment and a paper style preview. Each one sends a
 * request through the inherited repository on a new thread and posts the result to a matching
 * LiveData. Three of the calls map their response through HttpRespFunc and post null on failure.
 * paper_word keeps the raw BaseResp and turns a failure into a BaseResp that carries the error
 * message, so its observer reads one type for both outcomes.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.ktdomain.OrderInfo321Code
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperWordGet
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Point2PayRequest
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PointPayResponse
import cn.edu.brarador.cqutprint.api.domain.requestBean.RefundOrder
import cn.edu.brarador.cqutprint.base.CommonUtil

import rx.Subscriber
import rx.schedulers.Schedulers

class Pay321Code(application: Application): BaseViewModel(application) {
    val refundOrder:MutableLiveData<RefundOrder> = MutableLiveData<RefundOrder>()
    val paper_word:MutableLiveData<BaseResp<*>> = MutableLiveData<BaseResp<*>>()
    val orderInfo:MutableLiveData<OrderInfo321Code> = MutableLiveData<OrderInfo321Code>()
    val points2Pay:MutableLiveData<PointPayResponse> = MutableLiveData<PointPayResponse>()
    fun refundOrderDtl(order_id:String,data:String){
        // The repository receives data first and order_id second, the reverse of this method's
        // parameter order.
        repository.refundOrderDtl(data,order_id)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<RefundOrder>(){
                    override fun onNext(t: RefundOrder?) {
                        this@Pay321Code.refundOrder.postValue(t)
                    }

                    override fun onError(e: Throwable?) {
                        this@Pay321Code.refundOrder.postValue(null)
                    }

                    override fun onCompleted() {
                    }

                })
    }
    fun orderInfo(data:String){
        repository.orderInfo(data)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<OrderInfo321Code>(){
                    override fun onNext(t: OrderInfo321Code?) {
                        this@Pay321Code.orderInfo.postValue(t)
                    }

                    override fun onError(e: Throwable?) {
                        this@Pay321Code.orderInfo.postValue(null)
                    }

                    override fun onCompleted() {
                    }

                })
    }
    //积分购买印子
    fun points2Pay(order_id: Int){
        // Builds the body from order_id and the fixed string "3" in the second field.
        val requstBody= CommonUtil.getRequstBody(Point2PayRequest(order_id, "3"), Point2PayRequest::class.java)
        repository.points2Pay(requstBody)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PointPayResponse>(){
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        points2Pay.postValue(null)
                    }

                    override fun onNext(t: PointPayResponse?) {
                        // Both branches post what arrived, so a null body and a failed request
                        // both reach the observer as null.
                        if(t!=null){
                            points2Pay.postValue(t)
                        }
                        else{
                            points2Pay.postValue(null)
                        }
                    }

                })
    }
    //论文样式预览
    fun paper_word(data: PaperWordGet){
        // data.data is passed as a separate argument, and the whole PaperWordGet object is also
        // serialized as the request body.
        repository.paperWord(data.data, CommonUtil.getRequstBody(data, PaperWordGet::class.java))
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<BaseResp<*>>(){
                    override fun onCompleted() {
                    }

                    override fun onNext(t: BaseResp<*>?) {
                        paper_word.postValue(t)
                    }

                    override fun onError(e: Throwable?) {
                        // A non-null error becomes a BaseResp with result 0 and the exception's
                        // message, so the observer gets the failure text instead of null. Only a
                        // null Throwable posts null.
                        if(e!=null){
                          val resp=BaseResp<String>()
                            resp.setResult(0)
                            resp.setMessage(e.message)
                            paper_word.postValue(resp)
                        }
                        else{
                           paper_word.postValue(null)
                        }

                    }

                })
    }
}
