/*
 * Declares the interfaces of the file-selection and upload screen. The model loads local file
 * lists from a database for a path and uploads files, either directly, after an MD5 check, or to
 * OSS as an rx Observable. The presenter switches between list sources and a search list, and
 * starts uploads. The view receives upload start, finish, failure and alert callbacks.
 */
package cn.edu.brarador.cqutprint.module.print;

import android.content.Context;
import android.widget.ListView;

import cn.edu.brarador.cqutprint.api.domain.FileItem2;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader;

import java.util.List;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;

public class SelectFileContract {
    public interface ViewOnUpload{
        void onUploadFaid(String s);

        void onUploadFinish(String s);

        void onUploadStart();

        void showAlertDialog();
    }
    public interface ISelectFileModel {

        void loadDataFromDb(OnLoadDataFromDbListener listener,String path);

        void quickUpload(LocalFile mfile, Subscriber subscriber);


        /**
         * The result is delivered as a FileItem2 to the given rx Subscriber instead of a listener;
         * the caller supplies the Context and Retrofit instance.
         */
        void checkMD5AndUpload(LocalFile file, Subscriber<FileItem2> subscriber,Context mCtx,Retrofit mRetrofit);

        /**
         * Returns an Observable of the uploaded FileItem2, with the upload type chosen by the
         * caller.
         */
        Observable<FileItem2> uploadFileToOss(LocalFile mfile, RxOssUploader.UploadType uploadFileType,Context mCtx,Retrofit mRetrofit);

    }
    /**
     * position is the file's index in the list; a progress of 100 or more marks that file done.
     */
    public interface OnUploadFileProgressListener{
        void onProgressUpdate(int progress,int position);
    }
    /**
     * Reports the start of a load, an error with no detail, or the loaded LocalFile list.
     */
    public interface OnLoadDataFromDbListener {
        void onStart();

        void onError();

        void onSuccess(List<LocalFile> datas);
    }
    public interface ISelectFilePresenter {
        void initAdapter();

        void setAdapter(ListView lv);
        void switchOriginList();
        void switchWeixinList();

        void switchQQList();

        void switchSearchList();

        void getCacheData(String path);

        void upload();
        /**
         * Returns a boolean that the caller can check before upload.
         */
        boolean checkListIsSelect();

        void showDirList(String path);

        void search(String s);

        void getPersonalInfo(Retrofit mRetrofit);
    }
}
