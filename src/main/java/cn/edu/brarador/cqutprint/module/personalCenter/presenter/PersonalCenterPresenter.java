/*
 * Drives the personal center screen. It loads the user profile and the recharge activity status
 * through PersonalInfoModel, and the print count through HomeModel. It uploads a new avatar to OSS
 * through SelectFileModel. The presenter itself listens for the profile, count and status calls
 * and forwards each success to the fragment. The upload subscription is the only request it holds,
 * so that onDestory can cancel it. After onDestory the info and file models are null, so no
 * further requests may be made through this presenter.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.presenter;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.FileItem2;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.api.domain.PreQueue;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatus;
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo;
import cn.edu.brarador.cqutprint.module.home.HomeContract;
import cn.edu.brarador.cqutprint.module.home.model.HomeModel;
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader;
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalContract;
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalInfoContract;
import cn.edu.brarador.cqutprint.module.personalCenter.model.PersonalInfoModel;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalCenterFragment;
import cn.edu.brarador.cqutprint.module.print.model.SelectFileModel;
import cn.edu.brarador.cqutprint.utils.MD5Util;

import java.io.File;
import java.io.IOException;

import retrofit2.Retrofit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalCenterPresenter implements PersonalContract.IPersonalPresenter,
        PersonalInfoContract.OnGetPersonalInfoListener,
        HomeContract.IHomeModel.OnGetPrintCountListener,
        PersonalInfoContract.OnGetActivityStatusListerner{
    PersonalCenterFragment personalCenterFragment;
    private PersonalInfoModel personalInfoModel;
    private SelectFileModel selectFileModel;
    private HomeModel mHomeModel;
    /**
     * Held so that onDestory can cancel an upload still in progress.
     */
    private Subscription mUploadSubscription;
    public PersonalCenterPresenter(PersonalCenterFragment personalCenterFragment,ApiService apiService) {
        this.personalCenterFragment = personalCenterFragment;
        personalInfoModel = new PersonalInfoModel(personalCenterFragment.getDBManager());
        // Built with null arguments; only uploadFileToOss is used from it here.
        selectFileModel=new SelectFileModel(null,null);
        mHomeModel = new HomeModel(apiService);
    }

    public void getPersonalIndo(Retrofit retrofit) {
        personalInfoModel.getPersonalInfo(retrofit,this);
    }

    public void getActivityStatus(Retrofit retrofit,int activity_id) {
        personalInfoModel.getRechargeActivityStatus(activity_id,retrofit,this);
    }

    @Override
    public void onGetPersonalInfoSuccess(UserInfo userInfo) {
        personalCenterFragment.saveUserInfo(userInfo);
    }

    @Override
    public void onGetPersonalInfoFailed(String message) {

    }

    @Override
    public void onGetPersonalInfoError(String message) {

    }

    public void onDestory() {
        // Unsubscribing stops the upload callbacks from reaching a fragment that is being torn
        // down.
        if (mUploadSubscription != null && !mUploadSubscription.isUnsubscribed()) {
            mUploadSubscription.unsubscribe();
        }
        personalInfoModel = null;
        selectFileModel=null;
    }

    @Override
    public void uploadImage(String path, Retrofit retrofit) {
        String fileMd5 = "";
        String type = "jpg";
        try {
            // The type is the text after the last dot. "/sdcard/a.PNG" gives "PNG", which passes
            // the case-insensitive check. A path with no dot yields the whole path as the type.
            type = path.substring(path.lastIndexOf(".") + 1);

            if (!(type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("png"))) {
                personalCenterFragment.onUploadImgFailed("暂不支持" + type + "格式文件");

                return;
            }
            // The extension check comes first, so unsupported files are refused before they are
            // read. A read failure while hashing ends the upload with a read-failure message.
            fileMd5 = MD5Util.getFileMD5String(path);
        } catch (IOException e) {
            e.printStackTrace();
            personalCenterFragment.onUploadImgFailed("文件读取失败");
            return;
        }


        File file = new File(path);
        LocalFile localFile = new LocalFile();
        localFile.setFile_md5(fileMd5);
        localFile.setFile_path(path);
        localFile.setFile_type(type);
        localFile.setFile_name(file.getName());
        // The start callback fires only after validation passes. The later outcome arrives on the
        // main thread as onUploadImgSuccess or onUploadImgFailed.
        personalCenterFragment.onUploadImgStart();
        mUploadSubscription = selectFileModel.uploadFileToOss(localFile,RxOssUploader.UploadType.headportrait,personalCenterFragment.getContext(),retrofit).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileItem2>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        personalCenterFragment.onUploadImgFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(FileItem2 fileItem2) {
                        personalCenterFragment.onUploadImgSuccess();
                    }
                });
    }

    @Override
    public void getMsgCount(Retrofit retrofit) {
        // The Retrofit argument is not used; the count comes from the HomeModel built with the
        // constructor's ApiService.
        mHomeModel.getPrintCount(this);
    }

    @Override
    public void getPrintCountError(String error) {

    }

    @Override
    public void getPrintCountSuccess(PreQueue preQueue) {
        personalCenterFragment.ongetMsgCountSuccess(preQueue);
    }

    @Override
    public void onGetActivtyStatusSuccess(ActivityStatus activityStatus) {
        // Only the status field of the response reaches the fragment.
        personalCenterFragment.setActivityStatus(activityStatus.getActivity_status());
    }

    @Override
    public void onGetActivtyStatusFailed(String message) {

    }

}
