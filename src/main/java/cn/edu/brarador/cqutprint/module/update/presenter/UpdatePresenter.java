/*
 * Drives the update flow for one view. checkVersion passes itself to UpdateUtil as the listener,
 * and the success callback stores the remote UpdateInfo and compares version codes. download later
 * reuses that stored info: it reuses a saved package whose MD5 matches, or asks for storage
 * permission before starting. The finish callback checks the MD5 again before telling the view.
 */
package cn.edu.brarador.cqutprint.module.update.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.UpdateInfo;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.base.RxPermissionUtils;
import cn.edu.brarador.cqutprint.module.update.UpdateContract;
import cn.edu.brarador.cqutprint.utils.DownloadUtil;
import cn.edu.brarador.cqutprint.utils.MD5Util;
import cn.edu.brarador.cqutprint.utils.UpdateUtil;

import java.io.File;
import java.io.IOException;

import retrofit2.Retrofit;

import rx.android.schedulers.AndroidSchedulers;

public class UpdatePresenter implements UpdateContract.IUpdatePresenter, DownloadUtil.DownLoadListener {
    private UpdateContract.IUpdateView updateView;
    /**
     * Set only by a successful version check, so download does nothing until a check has
     * succeeded.
     */
    private UpdateInfo updateInfo;
    /**
     * Path of the package being downloaded, kept so the finish callback can hash the same file.
     */
    private String apkFile;

    public UpdatePresenter(UpdateContract.IUpdateView updateView) {
        this.updateView = updateView;
    }

    @Override
    public void checkVersion(Retrofit retrofit) {
        UpdateUtil.checkVersion(retrofit,this);
    }

    @Override
    public int getLocalVersionCode() {
        // Without a view the local code is 0, so any positive remote code counts as newer.
        if (updateView!=null){
            return CommonUtil.getVersionCode(updateView.getContext());
        }
        return 0;
    }

    @Override
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    @Override
    public void onGetVersionInfoSuccess(UpdateInfo updateInfo) {
        this.updateInfo  = updateInfo;
        Log.i("version","current="+getLocalVersionCode()+ " app="+updateInfo.getVersion_code());
        // Only a strictly higher remote code is an update; equal codes report no new version.
        if (getLocalVersionCode() < updateInfo.getVersion_code()){
            updateView.hasNewVersion();
        }else{
            updateView.hasNoNewVersion();
        }
    }

    @Override
    public void onGetVersionInfoFaild(String error) {
        updateView.onGetVersionFailed(error);
    }

    @Override
    public void onGetVersionInfoError(String error) {
        updateView.onGetVersionFailed(error);
    }

    @Override
    public void onDownLoadStart() {
        updateView.onDownLoadStart();
    }

    @Override
    public void download(String saveDir) {
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.getApk_url())){
            return;
        }
        // The parts are joined directly, so saveDir needs its trailing separator: "/sdcard/app/"
        // with version 12 gives "/sdcard/app/12.apk".
        String filename = saveDir+updateInfo.getVersion_code()+".apk";
        apkFile = filename;
        File file = new File(filename);
        // A saved file is reused only when its MD5 matches the expected one, ignoring case; a read
        // error leaves md5 null and leads to a fresh download.
        if (file.exists()){
            String md5 = null;
            try {
                md5 = MD5Util.getFileMD5String(file);
            } catch (IOException e) {
            }
            if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(updateInfo.getNew_md5())
                    &&md5.equalsIgnoreCase(updateInfo.getNew_md5())){
                onDownLoadFinish();
                return;
            }
        }
        Activity activity = null;
        // The permission request needs an Activity; if the view is neither an Activity nor an
        // attached Fragment, no download starts and the view gets no callback.
        if (updateView instanceof Activity) {
            activity = (Activity) updateView;
        } else if (updateView instanceof Fragment) {
            activity = ((Fragment) updateView).getActivity();
        }
        if (activity != null) {
            String appName = activity.getResources().getString(R.string.app_name);
            RxPermissionUtils.getSDCardPermission(activity)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(granted -> {
                        // A null result counts as granted, and take(1) keeps only the first
                        // answer; a denial or error asks the user to enable storage permission for
                        // the app.
                        if (granted == null || granted.granted)
                            //在点击下载按钮之后是否允许创建文件夹和写入文件
                        {
                            CommonUtil.makeDir();
                            UpdateUtil.startDownLoad(updateInfo.getApk_url(),filename,this);
                        }else{
                            updateView.onDownLoadFaild("请在您的手机权限管理中开启\"" + appName + "\"读取存储设备权限");
                        }
                    }, throwable -> {
                        updateView.onDownLoadFaild("请在您的手机权限管理中开启\"" + appName + "\"读取存储设备权限");
                    });
        }
    }

    @Override
    public void onProgressUpdate(int progress) {
        updateView.onProgressUpdate(progress);
    }

    @Override
    public void onDownLoadFinish() {
        // The check runs only when an expected MD5 is known; without one, any finished file is
        // reported as done.
        if (updateInfo != null && apkFile != null && !TextUtils.isEmpty(updateInfo.getNew_md5())) {
            File file = new File(apkFile);
            String md5 = null;
            try {
                md5 = MD5Util.getFileMD5String(file);
            } catch (IOException e) {
                Log.w("version", "failed to read md5 of " + apkFile, e);
            }
            // A mismatch or unreadable hash deletes the file, so the next download cannot reuse
            // it.
            if (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(updateInfo.getNew_md5())) {
                file.delete();
                onDownLoadFaild();
                return;
            }
        }
        updateView.onDownloadFinish();
    }

    @Override
    public void onDownLoadFaild() {
        // Download failures reach the view through its version-failure callback, with a message
        // that the package download failed.
        updateView.onGetVersionFailed("下载新版本安装包失败~");
    }
}
