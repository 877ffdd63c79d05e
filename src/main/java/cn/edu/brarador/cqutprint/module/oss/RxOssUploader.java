/*
 * Uploads one local file to Alibaba Cloud OSS as an RxJava Observable and turns the upload result
 * into a FileItem2 or an ApiException. Callers configure the instance with setLocalFile,
 * setUploadType and put, then subscribe to uploadAsObservable. That method first fetches temporary
 * credentials from the API service and builds an OSS client from them, or reuses one it built
 * before. It then sends a put-object request whose server callback URL depends on the upload type.
 * The credential step copies the endpoint, bucket, directory and callback URLs into static fields
 * of Constants, which the upload step reads back. Each started OSS task is kept in a list so
 * cancleUploadTasks can stop the ones still running.
 */
package cn.edu.brarador.cqutprint.module.oss;

import android.content.Context;
import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.CropOssBack;
import cn.edu.brarador.cqutprint.api.domain.FileItem2;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.api.domain.oss.Credentials;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.base.Constants;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 基于RxJava的 OSS文件上传工具类
 */
public class RxOssUploader {

    /**
     * Supplied through put and required before subscribing, because the upload step writes the
     * generated object key into it and reads the local path and key back from it. If it is null
     * when the upload step runs, that step throws.
     */
    OssManager.UploadVars uploadVars;
    /**
     * Both maps come from the caller through put and are changed in place: the upload step adds
     * the callback URL and object-key entries to them before attaching them to the request.
     * Neither may be null when the upload step runs.
     */
    private HashMap<String, String> callbackVars, callbackParam;

    /**
     * 上传错误信息
     */
    String errorMsg = "";
    /**
     * Holds every asynchronous put task started by this instance, including finished ones. Entries
     * are never removed, so cancleUploadTasks walks the whole history and skips completed tasks.
     */
    private List<OSSAsyncTask> tasks = new ArrayList<>();

    /**
     * Selects the callback URL, the error message and the way the server's callback body is
     * parsed, as chosen in uploadAsObservable. There are twelve constants; paper_doc has no branch
     * of its own, so its callback URL stays empty and its result is parsed as a generic
     * result/code body.
     */
    public static enum UploadType {
        idCard,
        file,
        image,
        headportrait,
        error_image,//错误图片反馈
        share_file,//分享文件上传
        refund_image,//上传退款图片
        crop_image,
        crop_image_online,
        registration,
        registration_online,
        paper_doc,
    }


    /**
     * Defaults to file, so an uploader that never calls setUploadType posts to the print-order
     * callback URL.
     */
    UploadType uploadType = UploadType.file;

    /**
     * Fluent setter. The file's path, MD5 and type feed the object key, and its name is copied
     * into failed FileItem2 results.
     */
    public RxOssUploader setLocalFile(LocalFile localFile) {
        this.localFile = localFile;
        return this;
    }

    /**
     * Starts as an empty LocalFile, so without setLocalFile the object key is built from whatever
     * defaults LocalFile has.
     */
    LocalFile localFile = new LocalFile();


    /**
     * Fluent setter. It must be called before the upload step runs, because the type is read both
     * when the request is built and again when the OSS callback arrives.
     */
    public RxOssUploader setUploadType(UploadType uploadType) {
        this.uploadType = uploadType;
        return this;
    }


    /**
     * Stores the three per-upload inputs and returns this for chaining. It is synchronized on the
     * instance, but uploadAsObservable reads the fields without that lock, so later calls to put
     * replace what a pending upload will see.
     */
    public synchronized RxOssUploader put(OssManager.UploadVars uploadVars, HashMap<String, String> callbackVars, HashMap<String, String> callbackParam) {
        this.uploadVars = uploadVars;
        this.callbackVars = callbackVars;
        this.callbackParam = callbackParam;
        return this;
    }

    /**
     * Built once from the first successful credential response and reused by later subscriptions
     * on this instance, so credentials fetched on later calls are not applied to the client.
     */
    private OSS oss;

    /**
     * 具体上传流程如下：
     * 1.首先是初始化，获取OSS凭证，这里是异步操作，完成后发射一个OSS实例
     * 2.根据上传的类别设置回调地址，然后上传文件
     */
    public Observable<FileItem2> uploadAsObservable(Context context, Retrofit retrofit) {


        //获取认证信息并初始化OSS实例
        return retrofit.create(ApiService.class).getOssAuth()
                .map(new HttpRespFunc<>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(
                        ossbean ->
                                Observable.create(
                                        (Observable.OnSubscribe<OSS>)
                                                subscriber -> {
                                                    // Any exception while reading the credentials or
                                                    // building the client, such as a null credentials
                                                    // object, is reported as a single ApiException
                                                    // meaning permission could not be obtained. The
                                                    // original cause is dropped.
                                                    try {
                                                        // When a client already exists, it is emitted at
                                                        // once and none of the static Constants fields are
                                                        // refreshed. The credential request has still been
                                                        // made, because this code runs inside flatMap after
                                                        // that response arrives.
                                                        if (oss != null) {
                                                            subscriber.onNext(oss);
                                                            return;
                                                        }
                                                        // The credential response carries the token fields
                                                        // and also the endpoint, bucket, upload directory
                                                        // and every callback URL used below.
                                                        Credentials credentials =
                                                                ossbean.getCredentials();
                                                        String accessKeyId =
                                                                credentials.getAccessKeyId();
                                                        String accessKeySecret = credentials.getAccessKeySecret();
                                                        String securityToken = credentials.getSecurityToken();
                                                        String expiration = credentials.getExpiration();
                                                        String end_point = credentials.getEnd_point();
                                                        String bucket = credentials.getBucket();
                                                        String oss_upload_directory = credentials.getOss_upload_directory();

                                                        // These values go into static fields shared by the
                                                        // whole app. The request below reads
                                                        // Constants.bucketName and the callback URLs from
                                                        // them, so they must be assigned before the client
                                                        // is emitted.
                                                        Constants.endpoint = end_point;
                                                        Constants.bucketName = bucket;
                                                        Constants.oss_upload_directory = oss_upload_directory;
                                                        Constants.oss_callback_url_toprintorder = credentials.getOss_callback_url_toprintorder();
                                                        Constants.oss_callback_url_uploadheadportrait = credentials.getOss_callback_url_uploadheadportrait();
                                                        Constants.oss_callback_url_idcard = credentials.getOss_callback_url_idcard();
                                                        Constants.oss_callback_url_picture = credentials.getOss_callback_url_picture();
                                                        Constants.oss_callback_url_sharefile =
                                                                credentials.getOss_callback_url_uploadsharefile();
                                                        Constants.oss_callback_url_crop_image = credentials.getOss_callback_url_crop_image();
                                                        Constants.oss_callback_url_online_crop_image = credentials.getOss_callback_url_online_crop_image();
                                                        Constants.oss_callback_url_online_registration = credentials.getOss_callback_url_online_registration();
                                                        Constants.oss_callback_url_online_registration_online =
                                                                credentials.getOss_callback_url_online_registration_online();

                                                        // The provider returns the same four values captured
                                                        // from this response every time it is asked, so the
                                                        // client keeps using this one token.
                                                        OSSFederationCredentialProvider o =
                                                                new OSSFederationCredentialProvider() {
                                                                    @Override
                                                                    public OSSFederationToken getFederationToken() {
                                                                        return new OSSFederationToken(
                                                                                accessKeyId,
                                                                                accessKeySecret,
                                                                                securityToken,
                                                                                expiration);
                                                                    }
                                                                };

                                                        // Timeouts are in milliseconds: 15 * 1000 = 15000 ms
                                                        // to connect and 30 * 1000 = 30000 ms for socket
                                                        // reads. The client allows five concurrent requests
                                                        // and two retries after a failed attempt.
                                                        ClientConfiguration conf = new ClientConfiguration();
                                                        conf.setConnectionTimeout(15 * 1000); // 连接超时
                                                        conf.setSocketTimeout(30 * 1000); // socket超时
                                                        conf.setMaxConcurrentRequest(5); // 最大并发请求数
                                                        conf.setMaxErrorRetry(2); // 失败后重试次数
                                                        // The client is created here on the Android main
                                                        // thread, because observeOn(mainThread) precedes
                                                        // this flatMap, and it is stored in the field for
                                                        // reuse.
                                                        oss = new OSSClient(context, end_point, o, conf);

                                                        // Emits the client once, which moves the chain on to
                                                        // the upload step.
                                                        subscriber.onNext(oss);
                                                    } catch (Exception e) {
                                                        // The subscriber receives an error, so the upload
                                                        // step never runs.
                                                        subscriber.onError(
                                                                new ApiException("获取权限失败"));
                                                    }
                                                }))
                .flatMap(
                        oss ->
                                Observable.create(
                                        (Observable.OnSubscribe<FileItem2>)
                                                subscriber -> {
                                                    // The object key is derived from the local file's
                                                    // path, MD5 and type. error_image keys come from a
                                                    // separate generator, and every other type uses the
                                                    // same one.
                                                    String objKey;
                                                    if (uploadType != UploadType.error_image) {
                                                        objKey = CommonUtil.generateOssObjectKey(localFile.getFile_path(),
                                                                localFile.getFile_md5(), localFile.getFile_type());
                                                    } else {//错误信息调用
                                                        objKey = CommonUtil
                                                                .generateErrorImageOssObjectKey(localFile.getFile_path(), localFile.getFile_md5(),
                                                                        localFile.getFile_type
                                                                                        ());
                                                    }
                                                    // The generated key is written into the caller's
                                                    // UploadVars before the request is built, because
                                                    // the request reads the key back from it. The refund
                                                    // and crop results also return it as the server
                                                    // address.
                                                    uploadVars.setObjkey(objKey);
                                                    // The bucket comes from the static Constants field
                                                    // set during the credential step, or from an earlier
                                                    // run if the client was reused.
                                                    PutObjectRequest putObjectRequest =
                                                            new PutObjectRequest(
                                                                    Constants.bucketName,
                                                                    uploadVars.getObjkey(),
                                                                    uploadVars.getLocalPath());
                                                    // Chosen by separate if-statements rather than
                                                    // else-if. Each type matches at most one of them, so
                                                    // a type with no branch, such as paper_doc, keeps
                                                    // the empty URL.
                                                    String callbackUrl = "";
                                                    // Only file, image, idCard and headportrait set
                                                    // their own error message, plus error_image. Every
                                                    // other type leaves errorMsg as it was: an empty
                                                    // string on the first upload, or the message from an
                                                    // earlier upload on this instance.
                                                    if (uploadType == UploadType.file) {
                                                        callbackUrl =
                                                                Constants.oss_callback_url_toprintorder;
                                                        errorMsg = "文件上传失败";
                                                    }
                                                    if (uploadType == UploadType.image) {
                                                        callbackUrl =
                                                                Constants.oss_callback_url_picture;
                                                        errorMsg = "图片上传失败";
                                                    }
                                                    if (uploadType == UploadType.idCard) {
                                                        callbackUrl = Constants.oss_callback_url_idcard;
                                                        errorMsg = "身份证上传失败";
                                                    }

                                                    if (uploadType == UploadType.headportrait) {
                                                        callbackUrl =
                                                                Constants.oss_callback_url_uploadheadportrait;
                                                        errorMsg = "头像上传失败";
                                                    }

                                                    // The error-image URL is read from Constants, but
                                                    // the credential step above does not assign it, so
                                                    // its value depends on code that is not shown here.
                                                    if (uploadType == UploadType.error_image) {
                                                        callbackUrl =
                                                                Constants.oss_callback_url_error_image;
                                                        errorMsg = "图片上传失败";
                                                    }
                                                    // refund_image uploads set an empty callback URL,
                                                    // and their success handling below builds the result
                                                    // locally without reading any callback body.
                                                    if (uploadType == UploadType.refund_image) {
                                                        callbackUrl = "";
                                                    }
                                                    if (uploadType == UploadType.share_file) {
                                                        callbackUrl = Constants.oss_callback_url_sharefile;

                                                    }
                                                    if (uploadType == UploadType.crop_image) {
                                                        callbackUrl = Constants.oss_callback_url_crop_image;
                                                    }
                                                    if (uploadType == UploadType.crop_image_online) {
                                                        callbackUrl = Constants.oss_callback_url_online_crop_image;
                                                    }
                                                    if (uploadType == UploadType.registration) {
                                                        callbackUrl = Constants.oss_callback_url_online_registration;
                                                    }
                                                    if (uploadType == UploadType.registration_online) {
                                                        callbackUrl = Constants.oss_callback_url_online_registration_online;
                                                    }
                                                    // For an object key k, callbackParam gains
                                                    // callbackUrl, origin_ossaddress=k and
                                                    // oss_address=k, and callbackVars gains
                                                    // x:origin_ossaddress=k and x:oss_address=k. Any
                                                    // entries the caller already put in the maps are
                                                    // kept alongside these.
                                                    callbackParam.put("callbackUrl", callbackUrl);
                                                    callbackParam.put("origin_ossaddress", objKey);
                                                    callbackVars.put("x:origin_ossaddress", objKey);
                                                    callbackParam.put("oss_address", objKey);
                                                    callbackVars.put("x:oss_address", objKey);
                                                    // Both maps are attached after all the entries above
                                                    // are added, so the request carries the completed
                                                    // callback settings.
                                                    putObjectRequest.setCallbackParam(callbackParam);
                                                    putObjectRequest.setCallbackVars(callbackVars);

                                                    // Every upload is sent with the generic binary
                                                    // content type, whatever the real file type is.
                                                    ObjectMetadata objectMetadata = new ObjectMetadata();
                                                    objectMetadata.setContentType("application/octet-stream");
                                                    putObjectRequest.setMetadata(objectMetadata);
                                                    // Progress is only logged under the upload tag as
                                                    // bytes sent and total bytes. Nothing is emitted to
                                                    // the subscriber until the upload finishes.
                                                    putObjectRequest.setProgressCallback(
                                                            (request, currentSize, totalSize) ->
                                                                    Log.i(
                                                                            "upload",
                                                                            "setProgressCallback putObjectRequest"
                                                                                    + currentSize
                                                                                    + "  l1="
                                                                                    + totalSize));
                                                    // The task is started at once and its handle is
                                                    // recorded so it can be cancelled later. The
                                                    // callbacks below are the only path by which this
                                                    // inner Observable emits.
                                                    tasks.add(oss.asyncPutObject(
                                                            putObjectRequest,
                                                            new OSSCompletedCallback<
                                                                    PutObjectRequest,
                                                                    PutObjectResult>() {
                                                                // Handles a completed HTTP exchange. A status of 203
                                                                // becomes an error with errorMsg, 200 is parsed
                                                                // according to the upload type, and any other status
                                                                // becomes an ApiException carrying that status in
                                                                // its code field.
                                                                @Override
                                                                public void onSuccess(
                                                                        PutObjectRequest request,
                                                                        PutObjectResult result) {
                                                                    // Reads the HTTP status from the OSS result. The
                                                                    // three branches below depend only on this number.
                                                                    int statusCode =
                                                                            result.getStatusCode();
                                                                    if (statusCode == 203) {
                                                                        if (subscriber != null) {
                                                                            subscriber.onError(new ApiException(errorMsg));
                                                                        }
                                                                    } else if (statusCode == 200) {
                                                                        // Head-portrait uploads emit a null item on success,
                                                                        // so subscribers for that type must not dereference
                                                                        // the value.
                                                                        if (uploadType ==
                                                                                UploadType.headportrait) {
                                                                            subscriber.onNext(null);
                                                                        } else if (uploadType ==
                                                                                UploadType.refund_image) { //不需要服务器请求
                                                                            FileItem2 fileItem2 =
                                                                                    new FileItem2();
                                                                            fileItem2.setOssServerAddress(
                                                                                    uploadVars.getObjkey());
                                                                            subscriber.onNext(
                                                                                    fileItem2);
                                                                        } else if (uploadType == UploadType.crop_image
                                                                                || uploadType ==
                                                                                UploadType
                                                                                        .crop_image_online
                                                                                || uploadType ==
                                                                                UploadType
                                                                                        .registration
                                                                                || uploadType ==
                                                                                UploadType
                                                                                        .registration_online) {
                                                                            // 解析服务器回调返回的结果
                                                                            FileItem2 fileItem2 =
                                                                                    new FileItem2();
                                                                            // The four crop and registration types expect a JSON
                                                                            // callback body shaped like CropOssBack. If that
                                                                            // body is not valid JSON, Gson throws here and
                                                                            // nothing is emitted from this callback.
                                                                            CropOssBack cropOssBack = new Gson().fromJson
                                                                                    (result
                                                                                                    .getServerCallbackReturnBody(),
                                                                                            CropOssBack.class);
                                                                            // An empty callback body makes Gson return null, and
                                                                            // a body without the nested object leaves getBody()
                                                                            // null. Either case becomes a file-upload error and
                                                                            // stops before the getters below are called.
                                                                            if (cropOssBack == null || cropOssBack.getBody() == null) {
                                                                                subscriber.onError(new ApiException("文件上传失败"));
                                                                                return;
                                                                            }
                                                                            // The file id, OSS path and origin address come from
                                                                            // the server's reply. The server address is the key
                                                                            // this client generated.
                                                                            fileItem2.setFile_id(cropOssBack.getBody().getFile_id());
                                                                            fileItem2.setOssPath(cropOssBack.getBody().getOss_path());
                                                                            fileItem2.setOssOriginAdress(cropOssBack.getBody()
                                                                                    .getOrigin_ossaddress());
                                                                            // Uses the key stored in uploadVars, which holds the
                                                                            // last key written by this instance.
                                                                            fileItem2.setOssServerAddress(uploadVars.getObjkey());
                                                                            subscriber.onNext(fileItem2);
                                                                        } else { // 其余情况的返回解析
                                                                            // Every other type, including file, image, idCard,
                                                                            // error_image, share_file and paper_doc, expects a
                                                                            // JSON body with an integer "result" and, when that
                                                                            // is not SUCCESS, an integer "code". A missing key
                                                                            // or bad JSON lands in the catch below.
                                                                            try {
                                                                                JSONObject jsonObject = new JSONObject(result
                                                                                        .getServerCallbackReturnBody());
                                                                                // On success only the uploadSuccess flag is set; no
                                                                                // file details are copied from the body into the
                                                                                // item.
                                                                                if (ApiConstants.SUCCESS
                                                                                        == jsonObject.getInt("result")) {
                                                                                    FileItem2 fileItem2 = new FileItem2();
                                                                                    fileItem2.setUploadSuccess(true);
                                                                                    if (subscriber !=
                                                                                            null) {
                                                                                        subscriber.onNext(fileItem2);
                                                                                    }
                                                                                } else {
                                                                                    // For any type except idCard, the get_page_failed
                                                                                    // code is reported as a normal item with
                                                                                    // uploadSuccess false, so the chain keeps going. The
                                                                                    // item's message suggests the document may be
                                                                                    // encrypted or damaged.
                                                                                    if (jsonObject.getInt("code")
                                                                                            == ApiConstants.get_page_failed
                                                                                            && uploadType !=
                                                                                            UploadType.idCard) {

                                                                                        // The item carries the local file name so the UI can
                                                                                        // say which document failed.
                                                                                        FileItem2 fileItem2 =
                                                                                                new FileItem2();
                                                                                        fileItem2.setFilename(localFile
                                                                                                .getFile_name());
                                                                                        fileItem2
                                                                                                .setErr_msg(",请检查您的文档是否已加密或已损坏");
                                                                                        fileItem2
                                                                                                .setUploadSuccess(false);
                                                                                        subscriber
                                                                                                .onNext(fileItem2);
                                                                                    } else if (jsonObject
                                                                                            .getInt("code")
                                                                                            == ApiConstants
                                                                                            .idcard_failed
                                                                                            && uploadType ==
                                                                                            UploadType.idCard) {
                                                                                        // For idCard uploads, the idcard_failed code becomes
                                                                                        // an error carrying the server's own "message" text.
                                                                                        // If that key is missing, getString throws
                                                                                        // JSONException, which is caught below.
                                                                                        subscriber
                                                                                                .onError(new ApiException(jsonObject
                                                                                                        .getString("message")));
                                                                                    } else {
                                                                                        // Any other combination of code and type becomes an
                                                                                        // error with the type's errorMsg, which may be empty
                                                                                        // or stale for types that never set it.
                                                                                        subscriber.onError(new
                                                                                                ApiException(
                                                                                                errorMsg));
                                                                                    }
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                // JSON problems are reported as a generic
                                                                                // file-upload failure, not with errorMsg.
                                                                                if (subscriber != null) {
                                                                                    subscriber.onError(new ApiException("文件上传失败"));
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        // Example: a status of 500 produces an ApiException
                                                                        // whose message is errorMsg and whose code is 500.
                                                                        if (subscriber != null) {
                                                                            ApiException apiException = new ApiException(errorMsg);
                                                                            apiException.code = statusCode;
                                                                            subscriber.onError(apiException);
                                                                        }
                                                                    }
                                                                }

                                                                // The outcome depends on which exceptions are
                                                                // present. With only a client exception, an error is
                                                                // sent with its message. With both, the status
                                                                // decides: a status other than 203 sends that error,
                                                                // while 203 sends a failed item. With only a service
                                                                // exception, a failed item is sent. With neither,
                                                                // nothing is emitted.
                                                                @Override
                                                                public void onFailure(
                                                                        PutObjectRequest request,
                                                                        ClientException
                                                                                clientExcepion,
                                                                        ServiceException
                                                                                serviceException) {
                                                                    // Client exceptions are local failures such as
                                                                    // network errors or cancellation. Their message is
                                                                    // passed through unchanged as the ApiException text.
                                                                    if (clientExcepion != null) {
                                                                        if (subscriber != null) {
                                                                            // With no service exception, the client exception is
                                                                            // the only failure, so it is reported as an error.
                                                                            if (serviceException == null) {

                                                                                subscriber.onError(new ApiException(clientExcepion.getMessage()));

                                                                            } else {
                                                                                // With both exceptions present, a status of 203 is
                                                                                // held back here so that the block below reports it
                                                                                // as a failed item instead of an error.
                                                                                if (serviceException
                                                                                        .getStatusCode() != 203) {
                                                                                    subscriber
                                                                                            .onError(new ApiException(clientExcepion.getMessage()));
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                    // This runs only when the branch above did not report
                                                                    // an error. A
                                                                    // service exception is turned into a failed item
                                                                    // carrying the HTTP status, with the OSS error code
                                                                    // in timeOutMsg.
                                                                    if (serviceException != null && (clientExcepion == null
                                                                            || serviceException.getStatusCode() == 203)) {
                                                                        // Besides the HTTP status and OSS error code noted
                                                                        // above, the failed item repeats the
                                                                        // encrypted-or-damaged hint and the local file name,
                                                                        // the same shape the get_page_failed path produces.
                                                                        FileItem2 fileItem2 = new FileItem2();
                                                                        fileItem2.setFilename(localFile.getFile_name());
                                                                        fileItem2.setErr_msg(",请检查您的文档是否已加密或已损坏");
                                                                        fileItem2.setUploadSuccess(false);
                                                                        // Example: a service exception with status 403 and
                                                                        // no client exception yields an item with code 403
                                                                        // and uploadSuccess false.
                                                                        fileItem2.setCode(serviceException.getStatusCode());
                                                                        fileItem2.setTimeOutMsg(serviceException.getErrorCode());
                                                                        subscriber.onNext(fileItem2);
                                                                    }
                                                                }
                                                            }));
                                                }));
    }

    /**
     * Cancels every recorded task that has not completed. A cancelled task typically reports
     * through onFailure with a client exception, which sends an error to its subscriber. The list
     * is not cleared, and the method can be called at any time, including before any upload.
     */
    public void cancleUploadTasks() {
        // The tasks list is initialised at construction, so the null check only guards a later
        // reassignment. An empty list skips the loop.
        if (tasks != null && tasks.size() > 0) {
            for (OSSAsyncTask task : tasks) {
                // Completed tasks are skipped, because the list keeps every task ever started by
                // this instance.
                if (!task.isCompleted()) {
                    task.cancel();
                }
            }
        }
    }
}
