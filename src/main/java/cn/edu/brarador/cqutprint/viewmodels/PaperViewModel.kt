/*
 * Exposes the paper-check server calls to the UI, one LiveData field per result. Each public
 * method builds a serialized request body when the call needs one, sends the call through the
 * inherited repository on a fresh background thread, and posts the outcome to its field. No
 * observeOn is applied, so callbacks run on the worker thread, and every result goes out with
 * postValue rather than setValue. A failure posts null instead of throwing, so observers must
 * treat null as the error signal. Two fields are written by two methods each, so an observer of
 * either cannot tell which call produced a value.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.ktdomain.GetWord
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperCheckResult
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperDoc
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperOrderFile
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperOrderId
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperOrderPost
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperPackage
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperParseResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperPayResult
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperPrice
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperShare
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperShareInfo
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperTag
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperTypes
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperUploadParams
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperUploadResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperWordPayResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.returnWordOrderId
import cn.edu.brarador.cqutprint.base.CommonUtil

import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Each method starts an independent request and discards the returned subscription. Calling a
 * method twice runs two requests, which post in whatever order they finish, so the field ends up
 * holding whichever result arrived last.
 */
class PaperViewModel(application: Application): BaseViewModel(application) {
   val paper_store= MutableLiveData<List<PaperDoc>>()
    val paper_packages=MutableLiveData<List<PaperPackage>>()
    /**
     * Written by both paper_order_id and paper_order_file, so the value observed here is whichever
     * of those two orders finished last.
     */
    val paper_order_id=MutableLiveData<PaperOrderId>()
    val paper_types=MutableLiveData<List<PaperTypes>>()
    val paper_upload=MutableLiveData<PaperUploadResponse>()
    val paper_parse=MutableLiveData<PaperParseResponse>()
    val paper_price=MutableLiveData<PaperPrice>()
    /**
     * Shared by paper_word_pay and paper_points_pay, which post the same response type here.
     */
    val paper_word_pay=MutableLiveData<PaperWordPayResponse>()
    val paper_pay_result=MutableLiveData<PaperPayResult>()
    val paper_share=MutableLiveData<PaperShare>()
    val paper_list_result= MutableLiveData<List<PaperCheckResult>>()
    val paper_share_info= MutableLiveData<PaperShareInfo>()
    val paper_get_word= MutableLiveData<GetWord>()
    /**
     * Holds the whole BaseResp rather than a mapped body, because return_package_word skips the
     * HttpRespFunc step.
     */
    val return_package_word= MutableLiveData<BaseResp<*>>()
    val step_current= MutableLiveData<Int>()
    val paper_tag= MutableLiveData<PaperTag>()
    /**
     * Holds the whole BaseResp, because obtain_paper_tag posts the response without passing it
     * through HttpRespFunc.
     */
    val obtain_paper_tag= MutableLiveData<BaseResp<*>>()
    //开始论文检测
    fun paper_tag(){
        // Most calls below repeat this chain: map the response through HttpRespFunc, subscribe on
        // a new thread for each call, post the body from onNext, and post null from onError.
        // onCompleted stays empty because onNext has already delivered the value.
        repository.paperTag()
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PaperTag>(){
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        // The Throwable is dropped and only null is posted, so the reason for a
                        // failure never reaches the observer.
                        paper_tag.postValue(null)
                    }

                    override fun onNext(t: PaperTag?) {
                        paper_tag.postValue(t)
                    }

                })
    }
    fun obtain_paper_tag(){
        // No HttpRespFunc map runs here, so the observer receives the full BaseResp and must read
        // its result and message itself.
        repository.obtainPaperTag(ApiConstants.front_chanel)
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<BaseResp<*>>(){
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        obtain_paper_tag.postValue(null)
                    }

                    override fun onNext(t: BaseResp<*>?) {
                        obtain_paper_tag.postValue(t)
                    }

                })
    }
    //加载论文结果
    fun paper_store(){
        // Takes no arguments, and each successful call replaces the whole list posted before.
        repository.paperStore()
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<List<PaperDoc>>() {
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        paper_store.postValue(null)
                    }

                    override fun onNext(t: List<PaperDoc>?) {
                        paper_store.postValue(t)
                    }

                })
    }
    //论文套卡
    fun paper_packages(){
        // Sends ApiConstants.front_chanel as the channel argument, the same constant that
        // obtain_paper_tag and the order bodies use.
        repository.paperPackages(ApiConstants.front_chanel)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<List<PaperPackage>>() {
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        paper_packages.postValue(null)
                    }

                    override fun onNext(t: List<PaperPackage>?) {
                        paper_packages.postValue(t)
                    }

                })
    }
    //套卡购买
    fun paper_order_id(school_id:Int, discount_package_id:Int){
        // The order body combines school_id, the package id and the channel constant.
        // CommonUtil.getRequstBody turns it into a request body, using the given class for
        // serialization.
        val requstBody=CommonUtil.getRequstBody(PaperOrderPost(school_id,discount_package_id,ApiConstants.front_chanel), PaperOrderPost::class.java)
        repository.paperOrder(requstBody)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PaperOrderId>(){
                    override fun onCompleted() {

                    }

                    override fun onError(t: Throwable?) {
                        paper_order_id.postValue(null)
                    }

                    override fun onNext(t: PaperOrderId?) {
                        paper_order_id.postValue(t)
                    }

                })
    }
    //字数购买的oder_id
    fun paper_order_file(school_id: Int,check_file_id:Int){
        // Uses the same body shape as paper_order_id, but with the checked file's id in place of a
        // package id. The resulting order id lands in the same paper_order_id field.
        val requstBody=CommonUtil.getRequstBody(PaperOrderFile(school_id,check_file_id,ApiConstants.front_chanel), PaperOrderFile::class.java)
        repository.paperOrderFile(requstBody)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PaperOrderId>(){
                    override fun onCompleted() {

                    }

                    override fun onError(t: Throwable?) {
                        paper_order_id.postValue(null)
                    }

                    override fun onNext(t: PaperOrderId?) {
                       paper_order_id.postValue(t)
                    }

                })
    }
    //加载论文都有哪些类型及可以检测哪些类型的论文
    fun paper_types(paper_check_method_id:Int){
        // The method id goes to the repository as a string, so 5 is sent as "5".
        repository.paperTypes(paper_check_method_id.toString())
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<List<PaperTypes>>(){
                    override fun onCompleted() {

                    }

                    override fun onError(t: Throwable?) {
                        paper_types.postValue(null)
                    }

                    override fun onNext(t: List<PaperTypes>?) {
                       paper_types.postValue(t)
                    }

                })
    }
    //上传论文到服务器进行检测（上传oss的返回值）
    fun paper_upload(file_name:String, paper_check_method_id:Int, paper_check_type_id:Int,paper_oss_path:String){
        // All four arguments go into one PaperUploadParams body. paper_oss_path is passed through
        // as a string, and this call sends no file content of its own.
        val requstBody=CommonUtil.getRequstBody(PaperUploadParams(file_name, paper_check_method_id, paper_check_type_id, paper_oss_path), PaperUploadParams::class.java)
        repository.paperUpload(requstBody)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PaperUploadResponse>(){
                    override fun onCompleted() {

                    }

                    override fun onError(t: Throwable?) {
                        paper_upload.postValue(null)
                    }

                    override fun onNext(t: PaperUploadResponse?) {
                        paper_upload.postValue(t)
                    }

                })
    }
    //解析论文（检测结果）
    fun paper_parse(check_file_id:Int){
        // check_file_id goes straight to repository.paperResult, and the parsed outcome is posted
        // to paper_parse.
        repository.paperResult(check_file_id)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<PaperParseResponse>() {
                    override fun onCompleted() {

                    }

                    override fun onError(t: Throwable?) {
                        paper_parse.postValue(null)
                    }

                    override fun onNext(t: PaperParseResponse?) {
                       paper_parse.postValue(t)
                    }

                })
    }
    //论文价格（印子数）
    fun paper_price(check_file_id:Int){
        // Uses the same check_file_id as paper_parse and posts the price for that file to
        // paper_price.
        repository.paperPrice(check_file_id)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PaperPrice>(){
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        paper_price.postValue(null)
                    }

                    override fun onNext(t: PaperPrice?) {
                        paper_price.postValue(t)
                    }

                })
    }
    //论文印子数购买
    fun paper_word_pay(check_order_id:Int){
        // Wraps check_order_id in a PaperOrderId body. The response goes to paper_word_pay, which
        // paper_points_pay also writes.
        val requstBody=CommonUtil.getRequstBody(PaperOrderId(check_order_id, ""), PaperOrderId::class.java)
        repository.paperWordPay(requstBody)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PaperWordPayResponse>(){
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        paper_word_pay.postValue(null)
                    }

                    override fun onNext(t: PaperWordPayResponse?) {
                        paper_word_pay.postValue(t)
                    }

                })
    }
    //印子数购买的结果
    fun paper_pay_result(check_order_id:Int){
        repository.paperPayResult(check_order_id)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<PaperPayResult>() {
                    override fun onCompleted() {

                    }

                    override fun onError(t: Throwable?) {
                        paper_pay_result.postValue(null)
                    }

                    override fun onNext(t: PaperPayResult?) {
                        paper_pay_result.postValue(t)
                    }

                })
    }
    //分享的验证码
    fun paper_share(check_order_id: Int){
        // Keyed by check_order_id, and each call replaces the value held in paper_share.
        repository.paperShare(check_order_id)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<PaperShare>() {
                    override fun onCompleted() {

                    }

                    override fun onError(t: Throwable?) {
                        paper_share.postValue(null)
                    }

                    override fun onNext(t: PaperShare?) {
                        paper_share.postValue(t)
                    }

                })
    }
    //查看检测结果列表
    fun paper_list_result(tag:String){
        // The tag string is sent unchanged. An empty list from the server is posted as it is,
        // which keeps it distinct from the null posted on failure.
        repository.paperListResult(tag)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<List<PaperCheckResult>>(){
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        paper_list_result.postValue(null)
                    }

                    override fun onNext(t: List<PaperCheckResult>?) {
                        paper_list_result.postValue(t)
                    }

                })
    }
    //积分购买印子
    fun paper_points_pay(check_order_id: Int){
        // Sends the same body as paper_word_pay but to repository.paperYuzi. Because both methods
        // post to paper_word_pay, an observer cannot tell which purchase path produced a response.
        val requstBody=CommonUtil.getRequstBody(PaperOrderId(check_order_id, ""), PaperOrderId::class.java)
        repository.paperYuzi(requstBody)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PaperWordPayResponse>(){
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        paper_word_pay.postValue(null)
                    }

                    override fun onNext(t: PaperWordPayResponse?) {
                        paper_word_pay.postValue(t)
                    }

                })
    }
    //获取分享详情
    fun paper_share_info(share_id:Int){
        // Keyed by share_id, and the result goes to paper_share_info.
        repository.paperShareInfo(share_id)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<PaperShareInfo>() {
                    override fun onCompleted() {

                    }

                    override fun onError(t: Throwable?) {
                        paper_share_info.postValue(null)
                    }

                    override fun onNext(t: PaperShareInfo?) {
                        paper_share_info.postValue(t)
                    }

                })
    }
    //验证是否可以获取论文套卡分享的礼品
    fun paper_get_word(share_id: Int){
        // Uses the same share_id as paper_share_info, but its result goes to paper_get_word.
        repository.paperGetWord(share_id)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<GetWord>() {
                    override fun onCompleted() {

                    }

                    override fun onError(t: Throwable?) {
                        paper_get_word.postValue(null)
                    }

                    override fun onNext(t: GetWord?) {
                        paper_get_word.postValue(t)
                    }

                })
    }
    //检测字数退款请求
    fun return_package_word(check_order_id:Int){
        // The refund body carries only check_order_id. The response is posted as a raw BaseResp
        // because the HttpRespFunc step is skipped.
        val requstBody=CommonUtil.getRequstBody(returnWordOrderId(check_order_id), returnWordOrderId::class.java)
        repository.paperWordReturn(requstBody)
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<BaseResp<*>>(){
                    override fun onCompleted() {
                    }

                    override fun onError(t: Throwable?) {
                        return_package_word.postValue(null)
                    }

                    override fun onNext(result: BaseResp<*>) {
                        return_package_word.postValue(result)
                    }

                })
    }

}
