/*
 * Looks up a shared link by its url_key and claims its reward, each through the inherited
 * repository on a new thread. Results are posted to two LiveData fields, with null posted on any
 * error. link_share stamps the key it was called with onto the result, so a later
 * link_share_obtain can reuse it.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.ktdomain.LinkShare
import cn.edu.brarador.cqutprint.api.domain.ktdomain.LinkShareObtain
import cn.edu.brarador.cqutprint.api.domain.ktdomain.LinkShareObtainR
import cn.edu.brarador.cqutprint.base.CommonUtil

import rx.Subscriber
import rx.schedulers.Schedulers

class UniversalLinkViewModel(application:Application):BaseViewModel(application) {

    //通用链接
    val link_share= MutableLiveData<LinkShare?>()
    /**
     * Filled by link_share_obtain with the claim result; null means the request failed.
     */
    val link_share_obtain= MutableLiveData<LinkShareObtainR?>()


    /**
     * Sends school_id, the front channel and url_key as a LinkShareObtain body.
     */
    fun link_share_obtain(school_id:Int,url_key:String){
        repository
                .linkShareCoupon(CommonUtil.getRequstBody(LinkShareObtain(school_id, ApiConstants.front_chanel, url_key), LinkShareObtain::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<LinkShareObtainR?>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        link_share_obtain.postValue(null)
                    }

                    override fun onNext(t: LinkShareObtainR?) {
                        link_share_obtain.postValue(t)
                    }
                })
    }

    /**
     * Looks up the shared link by url_key and posts the LinkShare, or null on error.
     */
    fun link_share(url_key: String){
        repository
                .linkShare(url_key)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<LinkShare?>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        link_share.postValue(null)
                    }

                    override fun onNext(t: LinkShare?) {
                        // The reply is tagged with the key that fetched it, because the lookup
                        // passes the key only as a call argument.
                        t?.url_key=url_key
                        link_share.postValue(t)
                    }
                })
    }
}
