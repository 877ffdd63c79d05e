/*
 * Declares the preview screen's contract, made of a model interface, a presenter interface and
 * view callbacks. The model runs the preview download, favoriting, adding to the print list and
 * reporting. Each model operation answers through a nested listener interface. The presenter
 * therefore implements those listeners and hands itself to the model, and the view receives the
 * results through its own callbacks.
 */
package cn.edu.brarador.cqutprint.module.preview;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.AddToPrintListBean;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.requestBean.ArticleOrder;
import cn.edu.brarador.cqutprint.base.BasePresenter;
import cn.edu.brarador.cqutprint.db.DbManager;

import retrofit2.Retrofit;

public class PreviewContact {
    /**
     * Every operation returns nothing. The result arrives later through the listener passed as the
     * last argument, so callers must supply the object that will receive it.
     */
    public interface IPreviewModel {
        void preview(Retrofit retrofit, DbManager dbManager, int fileId, int watermark, String previewType, OnPreviewListener onPreviewListener);

        void previewOss(Retrofit retrofit, DbManager dbManager, Article article, OnPreviewListener onPreviewListener);

        void collection(int fileId, Retrofit retrofit, onLikeFinish onLikeFinish);

        void addToPrintList(ArticleOrder articleOrder, ApiService apiService, OnAddToPrintListListener onAddToPrintListListener);

        void reportFile(int fileId, ApiService apiService, OnReportFileListener onReportFileListener);

        /**
         * Favoriting callback in which onLikeSuccess and onLikeFailed carry a message.
         * PreveiwActivityModel only calls those two methods, never onError.
         */
        interface onLikeFinish {
            void onError(String errorMsg);

            void onLikeSuccess(String msg);

            void onLikeFailed(String msg);
        }

        /**
         * onPreviewSuccess receives the article once a local copy is present; every download
         * problem ends in onPreviewFailed with a message instead.
         */
        interface OnPreviewListener {
            void onPreviewSuccess(Article article);

            void onPreviewFailed(String msg);
        }

        interface OnAddToPrintListListener {
            void onAddToPrintListSuccess(AddToPrintListBean addToPrintListBean);

            void onAddToPrintListFailed(String errorMsg);
        }

        interface OnReportFileListener {
            void onReportFileSuccess(String msg);

            void onReportFileFailed(String msg);
        }
    }

    /**
     * Driven by the view. Most methods take the Retrofit instance for each call and create the
     * ApiService from it; deletePrintList is given an ApiService directly.
     */
    public interface IPreviewPresenter extends BasePresenter {
        void startPreview(Retrofit retrofit, DbManager dbManager, int fileId, int watermark, String previewType);

        void startPreviewOss(Retrofit retrofit, DbManager dbManager, Article article);

        void onLikeSuccess(String msg);

        void onLikeFailed(String msg);

        void addToPrintList(Article article, Retrofit retrofit);

        void reportFile(int fileId, Retrofit retrofit);

        void cancleShareFile(Article article, Retrofit retrofit);

        void deletePrintList(ApiService api, int id);

        void getCount(Retrofit retrofit);


    }

    /**
     * Callbacks the preview screen exposes; the nested interfaces group the results for the print
     * count, cancelled shares and print-list deletion.
     */
    public interface IPreviewView {
        void onShareFileSuccess(String msg);

        void onShareFileFailed(String msg);

        void onReportSuccess(String msg);

        void onReportFailed(String msg);

        interface OnGetCount {
            void onGetCountSuccess(int count);
            void onGetCountFailed(String msg);
        }

        interface OnCancelShare {
            void onCancelShareSuccess();
            void onCancelShareFailed(String msg);
        }

        interface OnDeletePrintList {
            void onDeleteFailed(String error);

            void onDeleteSuccess();
        }
    }
}
