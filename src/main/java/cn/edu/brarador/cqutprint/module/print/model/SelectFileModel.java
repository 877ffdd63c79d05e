/*
 * Loads the local file list for a path and uploads chosen files, skipping the byte upload when the
 * server already knows a file with the same MD5. checkMD5AndUpload asks the server whether the MD5
 * exists; if so it calls quickUpload, which posts the filename and front channel to the
 * quick-upload endpoint, otherwise it streams the file through uploadFileToOss. Failures caught in
 * these chains arrive as a FileItem2 with uploadSuccess false rather than as onError. quickUpload
 * subscriptions and the file loader are kept so onDestory can cancel them.
 */
package cn.edu.brarador.cqutprint.module.print.model;

import android.content.Context;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.FileItem2;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.base.Constants;
import cn.edu.brarador.cqutprint.di.application.AppApplication;
import cn.edu.brarador.cqutprint.module.oss.OssManager;
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader;
import cn.edu.brarador.cqutprint.module.print.SelectFileContract;
import cn.edu.brarador.cqutprint.module.print.fileUtil.FileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SelectFileModel implements SelectFileContract.ISelectFileModel {
    private ApiService apiService;

    /**
     * Merging with this empty source adds no items, so the merged stream in checkMD5AndUpload
     * carries only the MD5 check result.
     */
    private Observable<LocalFile> obSource = Observable.empty();
    private Observable<FileItem2> quickUpload = Observable.empty();
    private Observable<FileItem2> ossUpload = Observable.empty();

    private FileLoader fileLoader;
    /**
     * Replaced on each loadDataFromDb call and read by loadFileSubscriber, so only the latest
     * caller receives lists.
     */
    private SelectFileContract.OnLoadDataFromDbListener listener;

    /**
     * Collects quickUpload subscriptions so onDestory can cancel those still active.
     */
    private List<Subscription> subscriptionList;

    public SelectFileModel(ApiService apiService, FileLoader fileLoader) {
        this.apiService = apiService;
        this.fileLoader = fileLoader;
        subscriptionList = new ArrayList<>();
    }

    @Override
    public void loadDataFromDb(SelectFileContract.OnLoadDataFromDbListener listener, String path) {
        this.listener = listener;
        fileLoader.setFliterPath(path);
        // Lists come back through the shared loadFileSubscriber, which forwards each one to the
        // listener stored above.
        fileLoader.subscribe(loadFileSubscriber);
    }

    @Override
    public Observable<FileItem2> uploadFileToOss(final LocalFile localFile, RxOssUploader.UploadType uploadType, Context context, Retrofit retrofit) {
        // 上传OSS服务
        OssManager ossManager = OssManager.getInstance();
        // UploadVars is an inner class of OssManager, so it is created through the manager
        // instance.
        OssManager.UploadVars uploadVars = ossManager.new UploadVars();
        uploadVars.setBucketName(Constants.bucketName);
        uploadVars.setLocalPath(localFile.getFile_path());
        // Custom x: parameters sent with the upload; the callbackBody templates below refer to
        // them by the same keys.
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("x:user_id", "" + AppApplication.userid);
                put("x:filename", localFile.getFile_name());
                put("x:print_service_type_code", "" + localFile.getPrint_service_type_code());
                put("x:front_channel_name", ApiConstants.front_chanel);
                put("x:error_declare_id", "" + localFile.getError_declare_id());

                // Photo prints add the picture fields and replace the print_service_type_code put
                // above, since a HashMap keeps only the last value per key; e.g. a file with code
                // 1 is sent with code 4.
                if (localFile.getPhotoPrint()) {
                    put("x:picture_type", 2 + "");
                    put("x:picture_size_code", 0 + "");
                    put("x:is_handle", 0 + "");
                    put("x:print_service_type_code", 4 + "");
                }
            }
        };
        // The photo template takes origin_ossaddress from ${object} and carries the picture
        // fields, while the other template takes it from ${x:origin_ossaddress} and adds
        // error_declare_id and oss_address.
        HashMap<String, String> callbackMap = new HashMap<String, String>() {
            {
                put("callbackBodyType", "application/json");
                if (localFile.getPhotoPrint()) {
                    put("callbackBody", "{\"origin_ossaddress\":${object}," +
                            "\"user_id\":${x:user_id},\"front_channel_name\":${x:front_channel_name}," +
                            "\"filename\":${x:filename},\"picture_type\":${x:picture_type}," +
                            "\"picture_size_code\":${x:picture_size_code},\"is_handle\":${x:is_handle}," +
                            "\"print_service_type_code\":${x:print_service_type_code}" +
                            "}");
                } else {
                    put("callbackBody", "{" + "\"user_id\":${x:user_id}," +
                            "\"filename\":${x:filename}," +
                            "\"origin_ossaddress\":${x:origin_ossaddress}," +
                            "\"front_channel_name\":${x:front_channel_name}," +
                            "\"print_service_type_code\":${x:print_service_type_code}," +
                            "\"error_declare_id\":${x:error_declare_id}," +
                            "\"oss_address\":${x:oss_address}" +
                            "}");
                }
            }
        };
        // Setters chain on the uploader from the OssManager singleton and configure it before
        // uploadAsObservable builds the Observable handed back to the caller.
        return ossManager.getUploader().setLocalFile(localFile).setUploadType(uploadType).put(uploadVars, params, callbackMap).uploadAsObservable(context, retrofit);
    }

    @Override
    public void checkMD5AndUpload(LocalFile file, Subscriber<FileItem2> subscriber, Context context, Retrofit retrofit) {
        // 检查文件是否已上传，已存在则秒传，否则上传到OSS
        obSource.mergeWith(
                apiService.checkMD5(file.getFile_md5(), file.getFile_name()).map(new HttpRespFunc<>())
                        .onErrorResumeNext((Throwable e) ->
                                Observable.create((Subscriber<? super FileItem2> subscriber1) -> {
                                    FileItem2 fileItem2 = new FileItem2();
                                    fileItem2.setMd5(file.getFile_md5());
                                    fileItem2.setUploadSuccess(false);
                                    subscriber1.onNext(fileItem2);
                                })
                        ).map(fileItem -> {
                    // Copies the server's answer onto the LocalFile so flatMap can branch on it.
                    file.setExist(fileItem.isexist());
                    return file;
                }))
                .flatMap(new Func1<LocalFile, Observable<FileItem2>>() {
                    @Override
                    public Observable<FileItem2> call(LocalFile file) {
                        // Known files go to quickUpload, which reports to the same subscriber
                        // itself; Observable.never() keeps this branch from emitting or
                        // completing, so the subscriber gets no second item from here.
                        if (file.isExist()) {
                            quickUpload(file, subscriber);
                            return Observable.never();
                        } else {
                            // Unknown files are uploaded with UploadType.file and their items flow
                            // straight to the subscriber.
                            return uploadFileToOss(file, RxOssUploader.UploadType.file, context, retrofit);
                        }
                    }
                })
                .onErrorResumeNext((Throwable e) ->
                        Observable.create((Subscriber<? super FileItem2> subscriber1) -> {
                            // Any error from the check or upload becomes one item with MD5,
                            // filename and uploadSuccess false, so the subscriber's onError is not
                            // called for it.
                            FileItem2 fileItem2 = new FileItem2();
                            fileItem2.setMd5(file.getFile_md5());
                            fileItem2.setUploadSuccess(false);
                            fileItem2.setFilename(file.getFile_name());
                            subscriber1.onNext(fileItem2);
                        })
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Posts a JSON body to the quick-upload endpoint keyed by the file's MD5 and forwards the
     * resulting FileItem2 to the given subscriber, whether it comes from the server or from the
     * failure fallback.
     */
    @Override
    public void quickUpload(LocalFile file, Subscriber subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                "{" +
                        "\"front_channel_name\" : \"" + ApiConstants.front_chanel + "\"," +
                        "\"filename\":\"" + file.getFile_name().replace("\\", "\\\\").replace("\"", "\\\"") + "\"" +
                        "}");
        Subscription subscription = apiService.quickUpload(file.getFile_md5(), requestBody)
                .map(new HttpRespFunc<FileItem2>())
                .doOnNext(fileItem -> fileItem.setUploadSuccess(true))
                .onErrorResumeNext((Throwable e) ->
                        Observable.create((Subscriber<? super FileItem2> subscriber1) -> {
                            FileItem2 fileItem2 = new FileItem2();
                            fileItem2.setMd5(file.getFile_md5());
                            fileItem2.setFilename(file.getFile_name());
                            fileItem2.setUploadSuccess(false);
                            subscriber1.onNext(fileItem2);
                        })
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileItem2>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(FileItem2 fileItem) {
                        // Only onNext is forwarded; the wrapped subscriber gets no onCompleted or
                        // onError from this chain.
                        subscriber.onNext(fileItem);
                    }
                });
        subscriptionList.add(subscription);
    }

    /**
     * One subscriber shared by every loadDataFromDb call; errors and completion are ignored and
     * each emitted list goes to the current listener.
     */
    private Subscriber<List<LocalFile>> loadFileSubscriber = new Subscriber<List<LocalFile>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(List<LocalFile> localFiles) {
            listener.onSuccess(localFiles);
        }
    };

    /**
     * Stops the file loader first, then cancels each recorded quickUpload subscription that is
     * still active.
     */
    public void onDestory() {
        if (fileLoader != null) fileLoader.unSubscribe();
        for (int i = 0; i < subscriptionList.size(); i++)
            if (subscriptionList != null && subscriptionList.get(i) != null && !subscriptionList.get(i).isUnsubscribed())
                subscriptionList.get(i).unsubscribe();
    }
}
