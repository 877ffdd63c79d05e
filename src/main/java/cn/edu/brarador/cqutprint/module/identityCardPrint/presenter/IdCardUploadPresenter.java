/*
 * Drives the ID card upload screen, holding the front and back images as two LocalFile records. An
 * image picked from the gallery or taken with the camera is either stored as is (old flow) or
 * first copied to a jpg and uploaded to OSS for cropping, and it lands in the record for the side
 * the activity reports as active. Once two images have been loaded, the upload button is enabled.
 * upload merges both images into one file off the main thread, uploads it to OSS and reports
 * success, timeout or failure back to the activity. The activity is held weakly, and ondestroy
 * releases the picker listener, the model and any running upload.
 */
package cn.edu.brarador.cqutprint.module.identityCardPrint.presenter;

import android.text.TextUtils;
import android.util.Log;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.domain.FileItem2;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.api.domain.OssInfo;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.base.Constants;
import cn.edu.brarador.cqutprint.base.RxPermissionUtils;
import cn.edu.brarador.cqutprint.di.application.AppApplication;
import cn.edu.brarador.cqutprint.module.identityCardPrint.IDCardUpoadContract;
import cn.edu.brarador.cqutprint.module.identityCardPrint.model.MosaicModel;
import cn.edu.brarador.cqutprint.module.identityCardPrint.view.IdentityCardUploadActivity;
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader;
import cn.edu.brarador.cqutprint.module.print.model.SelectFileModel;
import cn.edu.brarador.cqutprint.uilib.customCamera.CameraFragment;
import cn.edu.brarador.cqutprint.uilib.customCamera.CustomCameraActivity;
import cn.edu.brarador.cqutprint.utils.BitmapUtils;
import cn.edu.brarador.cqutprint.utils.FileUtil;
import cn.edu.brarador.cqutprint.utils.MD5Util;
import cn.edu.brarador.cqutprint.utils.idCard.IDCardUtil;

import com.mcxiaoke.bus.annotation.BusReceiver;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class IdCardUploadPresenter implements IDCardUpoadContract.ICardUploadPresenter, AndroidImagePicker.OnImagePickCompleteListener {
    private static final int PICK_IMG_REQUEST_CAREMA=102;
    private static final int PICK_IMG_REQUEST_GARARY=101;
    /**
     * Front and back records filled by setFilePath; upload rejects either one while its path is
     * empty, and mosaicPic sends both paths.
     */
    LocalFile posIdCard=new LocalFile();
    LocalFile negIdCard=new LocalFile();
    /**
     * Serves both the crop upload and the final combined upload, and is torn down in ondestroy.
     */
    private SelectFileModel selectFileModel;
    private static final int option=50;
    /**
     * Held weakly so the presenter does not keep the activity alive; methods re-read it with get()
     * when they need it.
     */
    private WeakReference<IdentityCardUploadActivity>viewRef;
    /**
     * Checked in loadPickedImg, where reaching exactly 2 enables the upload button.
     */
    private  int twoSideArr=0;//已经加载的正反面数量
    /**
     * Keeps the upload chain so that ondestroy can unsubscribe from a transfer still in flight.
     */
    private Subscription subscription;

    public IdCardUploadPresenter(IdentityCardUploadActivity activity) {
        this.viewRef=new WeakReference<>(activity);
        // Built with null arguments; only its uploadFileToOss and onDestory methods are used here.
        selectFileModel=new SelectFileModel(null,null);

    }

    public LocalFile getNegIdCard() {
        return negIdCard;
    }

    public LocalFile getPosIdCard() {
        return posIdCard;
    }


    @Override
    public void pickImgFromGallary() {
        IdentityCardUploadActivity activity=viewRef.get();
        if (activity!=null){
            // Registers this presenter as the listener, so the chosen image comes back through
            // onImagePickComplete.
            AndroidImagePicker.getInstance().pickSingle(activity,false,this  );
        }
    }

    @Override
    public void pickImgFromCemara() {
        IdentityCardUploadActivity activity=viewRef.get();
        if (activity!=null){
            // The permission result is observed on the main thread because the branches below
            // touch the activity UI.
            RxPermissionUtils.getCameraPermission(activity)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Boolean isGranted) {
                    if (isGranted){
                        // The captured picture does not return here; it arrives later as a bus
                        // event handled by onTakePictureFinish.
                        activity.startIntent(CustomCameraActivity.class);
                    }else{
                        // On denial, a toast that includes the app name asks the user to allow
                        // camera access.
                        activity.showShortToast("请在您的手机权限管理中开启\"" +
                                activity.getResources().getString(R.string.app_name) + "\"访问相机设备权限");
                    }
                }
            });

        }
    }

    @Override
    public void start() {

    }

    @Override
    public void  loadPickedImg(String imagePath) {
        IdentityCardUploadActivity activity=viewRef.get();
        if (activity!=null){
            activity.showImgSelected(imagePath);
            ++twoSideArr;
            if (twoSideArr==2)activity.setUploadBtnEnable(true);
        }

    }

    /**
     * Receives the camera result from the bus and ignores an event that carries no local file.
     */
    @BusReceiver
    public void onTakePictureFinish(CameraFragment.TakePictrueFinish localFile){
            if (localFile.getLocalFile()==null)
                return;
            final IdentityCardUploadActivity activity=viewRef.get();
            // Old flow: the local path is stored for the active side first, then previewed.
            if (activity.getOldPrintIdCard()){
                setFilePath(activity,localFile.getLocalFile().getFile_path());
                loadPickedImg(localFile.getLocalFile().getFile_path());
            }else{
                // Crop flow: the preview uses the OSS origin address, while the stored path
                // becomes the OSS path of the cropped result.
                getCropImage(localFile.getLocalFile().getFile_path())
                        .subscribe(new Subscriber<FileItem2>() {
                            @Override
                            public void onCompleted() { }
                            @Override
                            public void onError(Throwable e) { }
                            @Override
                            public void onNext(FileItem2 fileItem2) {
                                Log.i("crop",fileItem2.toString());
                                loadPickedImg(fileItem2.getOssOriginAdress());
                                setFilePath(activity,fileItem2.getOssPath());
                            }
                        });
            }
    }


    @Override
    public void upload(Retrofit retrofit) {
        if (TextUtils.isEmpty(posIdCard.getFile_path())){
            Log.d("lzs","isEmpty 1");
            throw new ApiException("请选择身份证正面");
        }
        if (TextUtils.isEmpty(negIdCard.getFile_path())){
            Log.d("lzs","isEmpty 2");
            throw new ApiException("请选择身份证反面");
        }
        IdentityCardUploadActivity activity=viewRef.get();
        if (activity!=null){
            activity.onUploadStart();
            // Runs on a new thread: each side is re-encoded into its own temp jpg, the two are
            // merged by IDCardUtil into one file, and that file's path is emitted.
            subscription = Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                String buff1 = CommonUtil.generateTempFilePathByTime("jpg");
                String buff2 = CommonUtil.generateTempFilePathByTime("jpg");
               if(BitmapUtils.getBitmap(posIdCard.getFile_path(), buff1)){
                   if ( BitmapUtils.getBitmap(negIdCard.getFile_path(),buff2)){
                       // Millisecond time plus the user id gives the merged file a distinct name,
                       // e.g. "IDCard_1234" followed by the id.
                       String desName = "IDCard_" + System.currentTimeMillis() +AppApplication.userid;
                       if ( IDCardUtil.writeIDcard(Constants.TEMP_FILE_PATH,desName,new File(buff1), new File(buff2))){
                           subscriber.onNext(Constants.TEMP_FILE_PATH+desName);
                           // The two temp copies are deleted only after the merge succeeds and the
                           // path has been emitted.
                           FileUtil.deleteFile(buff1);
                           FileUtil.deleteFile(buff2);
                       }else subscriber.onError(new ApiException("处理图片失败~"));
               }else {
                   // In RxJava 1 an exception thrown inside create is passed to the subscriber's
                   // onError, so it reaches onUploadFailed.
                   throw new ApiException("处理失败");
                   }
                   }
                else throw new ApiException("处理失败");
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<String, Observable<FileItem2>>() {
                        @Override
                        public Observable<FileItem2> call(String filePath) {
                            if (TextUtils.isEmpty(filePath))throw new ApiException("上传失败");
                            LocalFile localFile;
                            File file = new File(filePath);
                            String md5 = "";
                            try {
                                // An IOException here only logs, leaving the MD5 empty; the upload
                                // still goes ahead.
                                md5 = MD5Util.getFileMD5String(file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            localFile = new LocalFile();
                            localFile.setFile_name(file.getName());
                            localFile.setFile_path(file.getPath());
                            localFile.setFile_type("");
                            localFile.setFile_size(file.length());
                            localFile.setFile_md5(md5);
                            // Service type code 6 marks this record, where the crop path uses 2.
                            localFile.setPrint_service_type_code(6);
                            return selectFileModel.uploadFileToOss(localFile, RxOssUploader.UploadType.idCard,  activity, retrofit);
                        }
                    }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FileItem2>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Wrapping the throwable in ApiException yields the message passed to the
                    // view.
                    activity.onUploadFailed(new ApiException(e).getMessage());

                }

                @Override
                public void onNext(FileItem2 fileItem2) {
                    // A timeOutMsg equal to "CallbackFailed", ignoring case, is reported as a
                    // timeout; any other value counts as success.
                    if (!TextUtils.isEmpty(fileItem2.getTimeOutMsg())&&fileItem2.getTimeOutMsg().equalsIgnoreCase("CallbackFailed")) {
                        Log.d("lzs", "");
                        activity.onTimeOut();
                    }
                    else activity.onUploadSuccess();
                }
            });
        }
    }
    /**
     * Meant for the activity's teardown: it detaches the picker listener, releases the model and
     * cancels a running upload.
     */
    public void ondestroy(){
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener();
        if (selectFileModel!=null)selectFileModel.onDestory();
        if(subscription!=null)subscription.unsubscribe();
    }

    /**
     * 根据图片的本地地址生成副本并上传到OSS进行裁剪,返回裁剪结果
     * @param imagePath 图片地址
     * @return 裁剪结果
     */

    private Observable<FileItem2> getCropImage(final String imagePath){
           // Makes a jpg copy first; if the copy fails, the user gets a toast and the caller gets
           // an error Observable instead of an upload.
           final LocalFile localFile = getImageLocalFile(imagePath);
            if (localFile == null) {
                IdentityCardUploadActivity view = viewRef.get();
                if (view != null) view.showShortToast("处理图片失败~");
                return Observable.error(new ApiException("处理图片失败~"));
            }
            // Overrides the code 1 that getImageLocalFile sets, marking the record for cropping.
            localFile.setPrint_service_type_code(2);
            IdentityCardUploadActivity activity=viewRef.get();
            // The dialog opened here is closed by the error path in uploadToOSS.
            if (activity!=null)activity.showProgressDialog();
            // Deferred: nothing is uploaded until the returned Observable is subscribed.
            return  Observable.create(new Observable.OnSubscribe<FileItem2>() {
                @Override
                public void call(Subscriber<? super FileItem2> subscriber) {
                    uploadToOSS(localFile, RxOssUploader.UploadType.crop_image, subscriber);
                }
            });
    }

    /**
     * Uploads on the io scheduler, then hands results back on the main thread and forwards each
     * FileItem2 to the outer subscriber.
     */
    private void uploadToOSS(LocalFile file, RxOssUploader.UploadType type, final Subscriber<? super FileItem2> subscriber) {
        final IdentityCardUploadActivity activity=viewRef.get();
        selectFileModel.uploadFileToOss(file, type, activity, activity.getRetrofit() )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileItem2>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors end here as a toast; they are not passed on to the outer
                        // subscriber.
                        activity.closeProgressDialog();
                        Log.d("crop","error msg:"+new ApiException(e).getMessage());
                        activity.showShortToast(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(FileItem2 fileItem2) {
                        // Only onNext is relayed, so the caller of getCropImage sees results but
                        // not completion.
                        subscriber.onNext(fileItem2);
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }
    /***
     *
     * @param imagePath 图片地址
     * @return 创建的副本文件的LocalFile
     */
    private LocalFile getImageLocalFile(String imagePath){
            // Returns null only when re-encoding to the temp jpg fails; an MD5 IOException still
            // returns a record, with an empty MD5.
            String md5 = "";
            String file_type = "";
            String tmpPath = "";
            File file = null;
        try {
            // The recorded type is that of the jpg copy, whatever the extension of the source path.
            file_type = "jpg";
            tmpPath = CommonUtil.generateTempFilePathByTime("jpg");
            // Writes a jpg copy of the source to a time-based temp path; a false result means the
            // copy could not be made.
            if (!BitmapUtils.getBitmap(imagePath, tmpPath)){
                Log.d("lzs","path:"+imagePath+"  tmpPath:"+tmpPath);
                return null;
            }
            md5 = MD5Util.getFileMD5String(tmpPath);
        } catch (IOException e) {
            Log.d("lzs","e:"+e.getMessage());
            e.printStackTrace();
        }
        file = new File(tmpPath);
        LocalFile localFile = new LocalFile();
        localFile.setFile_md5(md5);
        localFile.setFile_path(tmpPath);
        localFile.setFile_type(file_type);
        localFile.setFile_name(file.getName());
        // Code 1 is the default set here; getCropImage replaces it with 2.
        localFile.setPrint_service_type_code(1);
            return  localFile;



    }

    /**
     * 选图完成:旧版流程直接使用原图,否则上传裁剪
     * @param list 选中的图片
     */
    @Override
    public void onImagePickComplete(List<ImageItem> list) {
        // An empty selection is ignored, and only the first item is used because the picker was
        // opened for a single image.
        if(list.size()==0)return;
        String imagePath=list.get(0).path;
        if (TextUtils.isEmpty(imagePath))return;
        IdentityCardUploadActivity activity=viewRef.get();
        // Uses the same old-flow versus crop-flow split as onTakePictureFinish.
        if (activity.getOldPrintIdCard()){
            setFilePath(activity,imagePath);
            loadPickedImg(imagePath);
        }else{
            getCropImage(imagePath)
                    .subscribe(new Subscriber<FileItem2>() {
                    @Override
                    public void onCompleted() { }
                    @Override
                    public void onError(Throwable e) { }
                    @Override
                    public void onNext(FileItem2 fileItem2) {
                        Log.i("crop",fileItem2.toString());
                        loadPickedImg(fileItem2.getOssOriginAdress());
                        setFilePath(activity,fileItem2.getOssPath());
                    }
                });
        }

    }
    /**
     * The side is chosen by activity.isPosOrNeg(): true fills the front record, false fills the
     * back.
     */
    private void setFilePath(IdentityCardUploadActivity activity, String imagePath) {
       // Old flow also records the file name taken from the local path; the crop flow stores only
       // the OSS path.
       if (activity.getOldPrintIdCard()){
           File file=new File(imagePath);
           if (activity!=null)
               if (activity.isPosOrNeg()){
                   posIdCard.setFile_name(file.getName());
                   posIdCard.setFile_path(imagePath);
               }else{
                   negIdCard.setFile_name(file.getName());
                   negIdCard.setFile_path(imagePath);
               }
       }else{
           if (activity!=null)
               if (activity.isPosOrNeg()){
                   posIdCard.setFile_path(imagePath);
               }else{
                   negIdCard.setFile_path(imagePath);
               }
       }

    }


    @Override
    public void mosaicPic(Retrofit retrofit) {
        // Sends both stored paths to MosaicModel and opens the preview with the returned OssInfo.
        new MosaicModel(retrofit).mosaicPic(posIdCard.getFile_path(),negIdCard.getFile_path())
        .subscribe(new Subscriber<OssInfo>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onNext(OssInfo o) {
                viewRef.get().toPreview(o);
            }
        });
    }
}
