/*
 * Asks the server for a combined image of two images and returns it as an OssInfo. Both strings go
 * into MosaicParams, which CommonUtil turns into the request body. The reply passes through
 * HttpRespFunc. The call runs on the io scheduler and delivers results on the main thread.
 */
package cn.edu.brarador.cqutprint.module.identityCardPrint.model

import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.OssInfo
import cn.edu.brarador.cqutprint.api.domain.ktdomain.MosaicParams
import cn.edu.brarador.cqutprint.base.CommonUtil

import retrofit2.Retrofit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MosaicModel(val retrofit: Retrofit) {
    fun mosaicPic(img1:String, img2:String):Observable<OssInfo>{
        var params = MosaicParams()
        params.img1 = img1
        params.img2 = img2
        var spRequestBody = CommonUtil.getRequstBody(params, MosaicParams::class.java)
        // A new ApiService is created from the shared Retrofit on every call.
        var observable =  retrofit.create(ApiService::class.java!!).getMosaicPic(spRequestBody)
                .map(HttpRespFunc<OssInfo>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        return observable
    }
}
