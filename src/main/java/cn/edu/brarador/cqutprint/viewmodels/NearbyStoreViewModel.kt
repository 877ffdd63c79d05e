/*
 * Fetches stores, store details, tiered prices, machines, sign-in data, point totals and product
 * categories, and publishes each result into its own lazily created MutableLiveData for the UI to
 * observe. Each public method builds its request parameters, calls one repository method and maps
 * the response through HttpRespFunc. It then subscribes on a new thread and hands the outcome to
 * LiveData with postValue, which accepts values from background threads. Most methods post null or
 * an empty list on failure, but totalPoints and getCategories post nothing then. getStore and
 * searchStore both write to stores, so whichever request finishes last decides the list observers
 * see.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo
import cn.edu.brarador.cqutprint.api.domain.PointAccount
import cn.edu.brarador.cqutprint.api.domain.SignTimes
import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Machine
import cn.edu.brarador.cqutprint.api.domain.ktdomain.SignInfo
import cn.edu.brarador.cqutprint.api.domain.ktdomain.StepPrice
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Store
import cn.edu.brarador.cqutprint.api.domain.ktdomain.StoreMachine
import cn.edu.brarador.cqutprint.api.domain.requestBean.SignInBody
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo
import cn.edu.brarador.cqutprint.base.CommonUtil

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NearbyStoreViewModel(application: Application) :BaseViewModel(application) {
    /**
     * Shared by getStore and searchStore; an empty list is posted both for a failed request and
     * for a genuinely empty result.
     */
    val stores by lazy { MutableLiveData<List<Store>>() }

    /**
     * Holds the single store found by getStoreInfo, or null when that request fails or returns
     * nothing.
     */
    val store_info by lazy { MutableLiveData<Store>() }

    /**
     * Receives the saveStore response; null means the save request failed.
     */
    val save_action by lazy { MutableLiveData<UpdateUserInfoResponse>() }

    /**
     * Null both on failure and when the server returns an empty price list, so observers only need
     * a null check.
     */
    val storePrice by lazy { MutableLiveData<List<StepPrice>>() }

    // 获取所有机器
    val storeMachines by lazy { MutableLiveData<List<Machine>>() }

    // 获取签到信息
    val signInfo by lazy { MutableLiveData<SignInfo>() }

    // 每日签到结果
    val signTimes by lazy { MutableLiveData<SignTimes>() }

    // 获取账号所有积分
    val totalPoints by lazy { MutableLiveData<PointAccount>() }

    // 获取商品分类
    val category by lazy { MutableLiveData <List<ClassifyInfo>>() }


    /**
     * Every parameter is sent as a string tagged with the front channel name; for example page 2,
     * page_count 10 and distance 500 become "2", "10" and "500".
     */
    fun getStore(longitude: String, latitude: String, page: Int, page_count: Int, distance: Int) {
        val map = mutableMapOf<String,String>()
        map["front_channel_name"] = ApiConstants.front_chanel
        map["longitude"] = longitude
        map["latitude"] = latitude
        map["page"] = page.toString()
        map["page_count"] = page_count.toString()
        map["distance"] = distance.toString()

        // There is no observeOn here, so the callbacks below run on the new thread, and postValue
        // is what moves the value to observers.
        repository.getNearbyStore(map)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object: Subscriber<List<Store>>(){
                    // The error is dropped and an empty list is posted instead of null, so
                    // observers treat a failure like an empty page.
                    override fun onError(e: Throwable) {
                        stores.postValue(mutableListOf())
                    }

                    override fun onCompleted() {
                    }

                    override fun onNext(t: List<Store>) {
                        stores.postValue(t)
                    }

                })
    }

    /**
     * Looks up one store for the given school and position; the outcome goes to store_info.
     */
    fun getStoreInfo (longitude: String, latitude: String, school_id: String) {
        val map = mutableMapOf<String,String>()
        map["front_channel_name"] = ApiConstants.front_chanel
        map["longitude"] = longitude
        map["latitude"] = latitude
        map["school_id"] = school_id
        repository.getStoreInfo(map).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object: Subscriber<Store>() {
                    override fun onCompleted() {
                    }

                    // A null response is posted as it is, which observers see the same way as a
                    // failure.
                    override fun onNext(t: Store?) {
                        store_info.postValue(t)
                    }

                    override fun onError(e: Throwable?) {
                        store_info.postValue(null)
                    }
                })

    }

    fun saveStore(updateUserInfo: UpdateUserInfo) {
         // The request body is built by serialising updateUserInfo with CommonUtil.getRequstBody,
         // and a fixed absolute endpoint is passed to updatePersonalInfo.
         repository.updatePersonalInfo("https://userapi.service.example/user/info/v2", CommonUtil.getRequstBody(updateUserInfo, UpdateUserInfo::class.java))
                 .map(HttpRespFunc())
                 .subscribeOn(Schedulers.newThread())
                 .subscribe(object: Subscriber<UpdateUserInfoResponse>(){
                     override fun onCompleted() {

                     }

                     override fun onError(e: Throwable?) {
                         save_action.postValue(null)
                     }

                     override fun onNext(t: UpdateUserInfoResponse?) {
                         save_action.postValue(t)
                     }

                 })
    }

    fun getStorePrice(school_id: String) {
        // Requests the tiered prices for one school's store.
        repository.getStepPrice(school_id)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<List<StepPrice>>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable?) {
                        storePrice.postValue(null)
                    }

                    override fun onNext(t: List<StepPrice>?) {
                        // Null and empty lists both collapse to null, so an empty price table and
                        // a failed request look alike downstream.
                        if (t == null || t.isEmpty()) storePrice.postValue(null) else storePrice.postValue(t)
                    }

                })
    }

    fun getStoreMachines(school_id: String) {
        repository.getStoreMachines(school_id)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<StoreMachine>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable?) {
                        storeMachines.postValue(null)
                    }

                    override fun onNext(t: StoreMachine?) {
                        // Only machine_list from the StoreMachine wrapper is published; a null
                        // wrapper and an error both post null.
                        if (t != null) storeMachines.postValue(t.machine_list) else storeMachines.postValue(null)
                    }

                })
    }

    fun daliySignIn() {
        val body = SignInBody()
        body.front_channel_name = ApiConstants.front_chanel
        // This is the only call that adds observeOn(AndroidSchedulers.mainThread()), so its
        // callbacks run on the main thread, where postValue still works.
        repository.sign(CommonUtil.getRequstBody(body, SignInBody::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Subscriber<SignTimes>(){
                    override fun onCompleted() {

                    }

                    // Every path posts null: an ApiException with code 10026, any other
                    // ApiException, and any other Throwable, so observers cannot tell these cases
                    // apart.
                    override fun onError(e: Throwable) {
                        if (e is ApiException) {
                            if (e.code == 10026) {
                                signTimes.postValue(null)
                            } else signTimes.postValue(null)
                        } else signTimes.postValue(null)

                    }

                    override fun onNext(res: SignTimes?) {
                        signTimes.postValue(res)

                    }

                })
    }


    /** 查询签到信息 **/
    fun getSignInfo_2() {
        // Only the front channel name is sent; the sign-in info, or null on error, goes to
        // signInfo.
        val front_chanel_name = ApiConstants.front_chanel
        repository.signInfo(front_chanel_name)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object: Subscriber<SignInfo>() {
                    override fun onCompleted() {

                    }

                    override fun onNext(t: SignInfo?) {
                        signInfo.postValue(t)
                    }

                    override fun onError(e: Throwable?) {
                        signInfo.postValue(null)
                    }

                })
    }

    /**
     * Pages a keyword search within one province by pagenumber and pagesize, and writes to the
     * same stores LiveData as getStore, so a later nearby load replaces search results and the
     * reverse.
     */
    fun searchStore(province_id: String, keyword: String, pagenumber: Int, pagesize: Int) {
        val map = mutableMapOf<String,String>()
        map["province_id"] = province_id
        map["keyword"] = keyword
        map["pagenumber"] = pagenumber.toString()
        map["pagesize"] = pagesize.toString()
        map["front_channel_name"] = ApiConstants.front_chanel

        repository.searchStore(map)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<List<Store>>() {
                    override fun onCompleted() {}

                    override fun onNext(t: List<Store>) {
                        stores.postValue(t)
                    }

                    override fun onError(e: Throwable) {
                        stores.postValue(mutableListOf())
                    }

                })
    }

    fun totalPoints() {
        // Inside the subscriber, totalPoints without parentheses refers to the LiveData property,
        // not this method.
        repository.getIntegration()
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object: Subscriber<PointAccount>() {
                    override fun onCompleted() {

                    }

                    // Errors post nothing, so observers keep whatever point total they already
                    // had.
                    override fun onError(e: Throwable?) {

                    }

                    override fun onNext(t: PointAccount?) {
                        // A null response is ignored in the same way as an error.
                        if (t != null) totalPoints.postValue(t)
                    }

                })
    }

    fun getCategories(type: Int) {
        // type is passed unchanged to getClassifyList; as with totalPoints, failures and null
        // lists leave category unchanged.
        repository.getClassifyList(type)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object: Subscriber<List<ClassifyInfo>>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {

                    }

                    override fun onNext(t: List<ClassifyInfo>?) {
                        if (t != null) category.postValue(t)
                    }

                })
    }


}
