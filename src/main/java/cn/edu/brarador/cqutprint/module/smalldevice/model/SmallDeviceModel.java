/*
 * Carries out the small-device requests over Retrofit using RxJava. Each operation follows the
 * same pattern: it builds an ApiService call, maps the response through HttpRespFunc to the typed
 * result, runs the request on the io scheduler and delivers the outcome on the Android main
 * thread. A successful item goes to the listener's success method. A Throwable is wrapped in
 * ApiException, and only its message reaches the listener's error method. The injected Retrofit is
 * the only shared state. microBindUser is the one operation that chains two requests, and the
 * second starts only after the first emits.
 */
package cn.edu.brarador.cqutprint.module.smalldevice.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.Urls;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.MicroBindUserRquest;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallDeviceContactInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.USBStickFiles;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRes;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRquest;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.smalldevice.SmallDeviceContract;

import java.util.List;

import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds no state besides the Retrofit instance; every method builds a fresh ApiService proxy from
 * it with retrofit.create at call time.
 */
public class SmallDeviceModel implements SmallDeviceContract.IModel {
    private Retrofit retrofit;
    /**
     * The Retrofit passed in determines the base configuration and converters for every request
     * made here.
     */
    public SmallDeviceModel(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    @Override
    public void getPhones(String machineName, final getPhoneListener listener) {
        // Unlike the other operations, this one builds the full endpoint address here, from
        // Urls.BASE_URL plus the contact path, and passes it to the ApiService method along with
        // the machine name.
        retrofit.create(ApiService.class)
                .getSmallMachineContactInfo(Urls.BASE_URL + "small/terminal/contact", machineName)
                .map(new HttpRespFunc<SmallDeviceContactInfo>())
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//指定线程的回调
                .subscribe(new Subscriber<SmallDeviceContactInfo>() {
                    // Network, HTTP and mapping failures all end up here, and the listener
                    // receives only the message that ApiException derives from the original
                    // Throwable.
                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = new ApiException(e);
                        listener.getPhoneError(exception.getMessage());
                    }

                    @Override
                    public void onNext(SmallDeviceContactInfo s) {
                        listener.phoneSuccess(s);
                    }

                    // Completion is ignored, so a listener hears only onNext or onError; a stream
                    // that completes without an item produces no callback at all.
                    @Override
                    public void onCompleted() {
                    }
                });
    }

    @Override
    public void getAvailableDevice(String machine_name, final getAvailableLisener listener) {
        // Only the machine name is sent, and the whole returned list is passed to the listener
        // unchanged.
        retrofit.create(ApiService.class)
                .getMachineInfoByName(machine_name)
                .map(new HttpRespFunc<List<SmallMachineInfo>>())
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//指定线程的回调
                .subscribe(new Subscriber<List<SmallMachineInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = new ApiException(e);
                        listener.getAvailableError(exception.getMessage());
                    }

                    @Override
                    public void onNext(List<SmallMachineInfo> s) {
                        listener.getAvailableSuccess(s);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }


    /**
     * Binding takes two requests: microBindBefore is called with the machine name, and the bind
     * request is sent only after that call emits a result. A failure at either step goes to the
     * same microBindUserError, so the caller cannot tell which step failed.
     */
    @Override
    public void microBindUser(String user_id, String machine_name, final microBindUserListener listener) {
        Log.i("small","用户绑定before==user_id="+user_id+"==machine_name="+machine_name);
        // Built once, before the first request, so that the nested callback can send the same user
        // id and machine name without rebuilding them.
        final  MicroBindUserRquest params = new MicroBindUserRquest(user_id,machine_name);
        // This first response is not passed through HttpRespFunc, so whatever object it emits
        // counts as success, and the object itself is never read.
        retrofit.create(ApiService.class)
                .microBindBefore(machine_name)
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//指定线程的回调
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = new ApiException(e);
                        listener.microBindUserError(exception.getMessage());
                    }

                    @Override
                    public void onNext(Object obj) {
                        Log.i("small","用户绑定==user_id="+user_id+"==machine_name="+machine_name);
                        retrofit.create(ApiService.class)
                                .microBindUser(CommonUtil.getRequstBody(params, MicroBindUserRquest.class))
                                .map(new HttpRespFunc<MicroMachineInfo>())
                                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                                .observeOn(AndroidSchedulers.mainThread())//指定线程的回调
                                .subscribe(new Subscriber<MicroMachineInfo>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        ApiException exception = new ApiException(e);
                                        listener.microBindUserError(exception.getMessage());
                                    }

                                    @Override
                                    public void onNext(MicroMachineInfo s) {
                                        // The success callback fires only here, after both
                                        // requests have succeeded.
                                        listener.microBindUserSuccess(s);
                                    }

                                    @Override
                                    public void onCompleted() {
                                    }
                                });

                    }

                    @Override
                    public void onCompleted() {
                    }
                });

    }

    @Override
    public void getUsbFileList(String path, final getUsbFileListListener listener) {
        // The value the presenter supplies is forwarded unchanged as the path argument of the
        // file-list request.
        retrofit.create(ApiService.class)
                .getUsbFileList(path)
                .map(new HttpRespFunc<USBStickFiles>())
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//指定线程的回调
                .subscribe(new Subscriber<USBStickFiles>() {
                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = new ApiException(e);
                        listener.getUsbFileListError(exception.getMessage());
                    }

                    @Override
                    public void onNext(USBStickFiles s) {
                        listener.getUsbFileListSuccess(s);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    @Override
    public void postUSBFile(UsbUploadRquest params, final postUSBFileListener listener) {
        // The upload parameters are sent as a request body converted by CommonUtil.getRequstBody;
        // the server's reply is mapped to UsbUploadRes.
        retrofit.create(ApiService.class)
                .postUseFile(CommonUtil.getRequstBody(params, UsbUploadRquest.class))
                .map(new HttpRespFunc<UsbUploadRes>())
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//指定线程的回调
                .subscribe(new Subscriber<UsbUploadRes>() {
                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = new ApiException(e);
                        listener.postUSBFileError(exception.getMessage());
                    }

                    @Override
                    public void onNext(UsbUploadRes s) {
                        listener.postUSBFileSuccess(s);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    @Override
    public void uploadingCompletion( String fileId, String filename, final uploadingCompletionListener listener) {
        // Both the file id and the file name are sent to the completion request, and its reply
        // uses the same UsbUploadRes type as the upload.
        retrofit.create(ApiService.class)
                .getUsbCompletion(fileId, filename)
                .map(new HttpRespFunc<UsbUploadRes>())
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//指定线程的回调
                .subscribe(new Subscriber<UsbUploadRes>() {
                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = new ApiException(e);
                        listener.uploadingCompletionError(exception.getMessage());
                    }

                    @Override
                    public void onNext(UsbUploadRes s) {
                        listener.uploadingCompletionSuccess(s);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }
}
