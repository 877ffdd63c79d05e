/*
 * Contract for the school library screens. One model/presenter pair loads first-level categories,
 * and the other loads third-level categories and paged file lists. Models receive a Retrofit with
 * each call and report through nested listener interfaces, while the presenter methods take the
 * same arguments minus the listener and add adapter access.
 */
package cn.edu.brarador.cqutprint.module.schoollibrary;

import android.view.View;

import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.base.BeanAdapter;
import cn.edu.brarador.cqutprint.module.schoollibrary.view.SchoolAdapter;

import java.util.List;

import retrofit2.Retrofit;

public interface SchoolContract {
    interface ISchoolLibraryModule{

        interface OnGetFirstCodeListener{
            /**
             * type echoes the requested category type, so one listener can tell replies for
             * different types apart; SchoolLibraryModuleImpl calls this list overload.
             */
            void OnGetCategoryCodeSuccess(List<ClassifyInfo> firstClassifyList, int type);
            void OnGetCategoryCodeSuccess(ClassifyInfo recommendFiles, int type);
            void OnGetCategoryCodeFail(String msg);
            void OnGetCategoryCodeError(String msg);
            void OnGetCategoryCodeSort();
        }

        void getFirstCode(int type, OnGetFirstCodeListener listener, Retrofit retrofit);
    }

    interface ISchoolLibraryPresenter{

        SchoolAdapter getSchoolAdapter(View footerView);

        void previewMuPDF(int position);

        void getFirstCode(int type, Retrofit retrofit);

        void getRecomandData(int type, Retrofit retrofit);

        void onDestroy();

    }

    public interface ISecondMenuModule{
        interface OnGetThirdCodeListener{
            void getThirdCodeSuccess(List<ClassifyInfo> classifyInfos);
            void getThirdCodeFail(String msg);
            void getThirdCodeError(String msg);
        }

        interface OnGetFileListListener{
            void getFileListFail(String msg);
            void getFileListError(String msg);
            /**
             * count comes with the page of articles; SecondMenuModuleImpl fills it from
             * Libbean.getCount.
             */
            void getFileListSuccess(List<Article> article, int count);
        }

        void getThirdCode(int conditionType, int firstCode, OnGetThirdCodeListener listener, Retrofit retrofit);

        /**
         * SecondMenuModuleImpl forwards these arguments to ApiService.getFileList in this same
         * order.
         */
        void getThirdFileList(int type, int categoryCode, int pageNo, int pageSize, int sortType, OnGetFileListListener listener, Retrofit retrofit);
    }

    interface ISecondMenuPresenter{

        BeanAdapter getAdapter();

        void getThirdCode(int conditionType, int firstCode, Retrofit retrofit);

        void getThirdFileList(int type, int categoryCode, int pageNo, int pageSize, int sortType, Retrofit retrofit);

    }

}
