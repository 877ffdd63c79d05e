/*
 * Declares both sides of the app-update screen. The view side reports version-check, download and
 * install states. The presenter side fetches version info through Retrofit and downloads the
 * package.
 */
package cn.edu.brarador.cqutprint.module.update;

import android.content.Context;

import cn.edu.brarador.cqutprint.api.domain.UpdateInfo;
import cn.edu.brarador.cqutprint.utils.UpdateUtil;

import retrofit2.Retrofit;

public class UpdateContract {
    public interface IUpdateView{
        Context getContext();
        void hasNewVersion();
        void hasNoNewVersion();
        void onDownLoadStart();
        void onDownLoadFaild(String errorReason);
        void onProgressUpdate(int progress);
        void onDownloadFinish();
        void installApk(String path);
        void onGetVersionFailed(String failedReason);
        void showUpdateDialog(String tips,String newUpdateInfo,boolean ForceUpdate);
    }

    /**
     * Extends the version-info listener, so the presenter itself receives the result of a check.
     */
    public interface IUpdatePresenter extends UpdateUtil.OnGetVersionInfoListener {
        int getLocalVersionCode();
        void checkVersion(Retrofit retrofit);
        void download(String saveDir);
        UpdateInfo getUpdateInfo();
    }
}
