/*
 * Uploads one LocalFile through OSS, first fetching credentials when the view model has no client
 * yet. With a client in place, ossJustUpload runs directly on the current thread. Otherwise the
 * auth request runs on a new thread, and the upload follows from onNext. Failures of the auth step
 * post null to fileUploader.
 */
package cn.edu.brarador.cqutprint.viewmodels

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.api.domain.oss.OSSbean
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader
import rx.Subscriber
import rx.schedulers.Schedulers

suspend fun uploadFile(
    viewModel: FileUploadViewModel,
    localFile: LocalFile,
    uploadFileType: RxOssUploader.UploadType?
) {
    if (viewModel.oss == null) {
        //oss认证
        viewModel.repository!!.getOssAuth().map(HttpRespFunc()).subscribeOn(Schedulers.newThread())
                .subscribe(object : Subscriber<OSSbean?>() {
                    override fun onCompleted() {
                    }

                    // A request error and a null auth payload end the same way, with fileUploader
                    // set to null.
                    override fun onError(e: Throwable) {
                        viewModel.fileUploader.postValue(null)
                    }

                    override fun onNext(t: OSSbean?) {
                        if (t != null) {
                            viewModel.initOssParams(t)
                            // Runs on the new thread from subscribeOn, after initOssParams has
                            // applied the credentials; if it could not build the client it has
                            // posted null instead.
                            if (viewModel.oss != null) viewModel.ossJustUpload(localFile, uploadFileType)
                        } else {
                            viewModel.fileUploader.postValue(null)
                        }
                    }
                })
    } else {
        viewModel.ossJustUpload(localFile, uploadFileType)
    }
}
