package cn.edu.brarador.cqutprint.module.mylibrary;

import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.libraray.MyLibBean;
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * Groups the my-library view, presenter and model interfaces with their callbacks.
 */
public class MyLibContract {
    /**
     * Loading the library and adding to the print list each report through a start, success and
     * failed callback.
     */
    public interface IMyLibraryView {
        /**
         * 获取我的文件库成功
         */
        void onGetMyLibarySuccess();

        /**
         * 获取我的文件库失败
         */
        void onGetMyLibaryFailed();

        /**
         * 获取我的文件库进行中...
         */
        void onGetMyLibararyStart();

        void onAddToPrintListSuccess();

        void onAddToPrintListFailed();

        void onAddToPrintListStart();
    }

    /**
     * shareFile here takes a single id, while the model's version takes a list. operationFile and
     * operationFiles mirror the model's single and batch forms.
     */
    public interface IMyLibraryPresenter {
        /**
         * 分享文件
         * @param id
         * @param mRetrofit
         */
        void shareFile(int id, Retrofit mRetrofit);

        /**
         * 获取我的文件库
         * @param pageNumber
         * @param newOrUpdateOrRefresh
         * @param type
         * @param mRetrofit
         */
        void getMyLibrary(int pageNumber, int newOrUpdateOrRefresh, int type, Retrofit mRetrofit);

        /**
         * 直接打印文件
         */
        void printFile(List<Article> articles, Retrofit mRetrofit);

        /**
         * 删除文件
         * @param article
         * @param type
         * @param mRetrofit
         */
        void operationFile(Article article, int type, Retrofit mRetrofit);

    /** 删除文件
     * @param articles
     * @param type
     * @param mRetrofit
     */
    void operationFiles(ArrayList<Article> articles, int type, Retrofit mRetrofit);

        /**
         * 获取单价
         * @param mRetrofit
         */
        void getPrintCount(Retrofit mRetrofit);

        BaseRecyclerAdapter getAdapter();
    }

    /**
     * Model calls report through the listener given with each call, using the Retrofit instance
     * the caller supplies.
     */
    public interface IMyLibraryModule {
        /**
         * 分享文件
         * @param ids
         * @param listener
         * @param mRetrofit
         */
        void shareFile(List<Integer> ids, OnShareFileListener listener, Retrofit mRetrofit);

        /**
         * 获取我的文件库
         * @param pageNumber
         * @param newOrUpdateOrRefresh
         * @param type
         * @param listener
         * @param mRetrofit
         */
        void getMyLibrary(int pageNumber, int newOrUpdateOrRefresh, int type, OnGetMyLibraryListListener listener, Retrofit mRetrofit);

        /**
         * 删除/收藏/下载文件
         * @param article
         * @param type
         * @param listener
         * @param mRetrofit
         */
        void operationFile(Article article, int type, OnOperationFileListener listener, Retrofit mRetrofit);

        /**
         * 批量删除文件
         * @param article
         * @param type
         * @param listener
         * @param mRetrofit
         */
        void operationFiles(ArrayList<Article> article, int type, OnOperationFileListener listener, Retrofit mRetrofit);


        /**
         * Every listener here separates Fail from Error, each with its own message, so callers
         * must handle both.
         */
        interface OnGetMyLibraryListListener {
            void getMyLibraryListSuccess(MyLibBean myLibBean);

            void getMyLibraryListFail(String error);

            void getMyLibraryListError(String error);
        }

        interface OnOperationFileListener {
            /**
             * The overloads differ only in taking one Article or an ArrayList; type identifies the
             * operation, as in operationFile.
             */
            void operationFileSuccess(String successMessage, Article article, int type);

            void operationFileSuccess(String successMessage, ArrayList<Article> articles, int type);

            void operationFileFail(String failMessage);

            void operationFileError(String errorMessage);
        }

        interface OnShareFileListener {
            /**
             * Success carries a list of Coupon along with the message.
             */
            void shareFileSuccess(String successMessage, List<Coupon> coupon);

            void shareFileFail(String failMessage);

            void shareFileError(String errorMessage);
        }


    }
}
