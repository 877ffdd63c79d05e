/*
 * Connects PreviewActivity to the models that do the work. It starts downloads, favoriting,
 * sharing, reporting, print-list deletion and count requests, implementing their callback
 * interfaces so it can pass itself as the listener. Results become calls on PreviewActivity, and
 * download outcomes are also posted on the default Bus as RxDownloader3 events. The isLike flag is
 * the state shared between calls: preview results and like operations set it, and like() reads it
 * to choose between favoriting and cancelling a favorite.
 */
package cn.edu.brarador.cqutprint.module.preview.presenter;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.AddToPrintListBean;
import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.api.domain.PreQueue;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.requestBean.ArticleOrder;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.home.HomeContract;
import cn.edu.brarador.cqutprint.module.home.model.HomeModel;
import cn.edu.brarador.cqutprint.module.mylibrary.MyLibContract;
import cn.edu.brarador.cqutprint.module.mylibrary.model.MyLibraryModuleImpl;
import cn.edu.brarador.cqutprint.module.oss.RxDownloader3;
import cn.edu.brarador.cqutprint.module.preview.PreviewContact;
import cn.edu.brarador.cqutprint.module.preview.model.PreveiwActivityModel;
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity;
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract;
import cn.edu.brarador.cqutprint.module.print.model.ForPrintListModle;

import com.mcxiaoke.bus.Bus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class PreviewActivityPresenter implements PreviewContact.IPreviewPresenter,
        PreviewContact.IPreviewModel.onLikeFinish,
        PreviewContact.IPreviewModel.OnAddToPrintListListener,
        PreviewContact.IPreviewModel.OnPreviewListener,
        PreviewContact.IPreviewModel.OnReportFileListener,
        MyLibContract.IMyLibraryModule.OnShareFileListener,
        HomeContract.IHomeModel.OnGetPrintCountListener,
        MyLibContract.IMyLibraryModule.OnOperationFileListener,
        ForPrintListConstract.OnDeletePrintList {
    private PreviewActivity previewActivity;
    private PreveiwActivityModel preveiwActivityModel;
    private MyLibraryModuleImpl myLibraryModule;
    /**
     * Records whether the current article is favorited as far as this presenter knows. It starts
     * false and decides which branch like() takes.
     */
    private boolean isLike;
    private ForPrintListModle toPrintListModel;
    private HomeModel mHomeModel;

    /**
     * Builds every model at once. The print-list and home models get an ApiService from the
     * activity's Retrofit, so the activity must already provide one when the presenter is created.
     */
    public PreviewActivityPresenter(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
        preveiwActivityModel = new PreveiwActivityModel();
        myLibraryModule = new MyLibraryModuleImpl();
        toPrintListModel = new ForPrintListModle(previewActivity.getRetrofit().create(ApiService.class));
        mHomeModel = new HomeModel(previewActivity.getRetrofit().create(ApiService.class));
    }

    @Override
    public void start() {
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    @Override
    public void startPreview(Retrofit retrofit, DbManager dbManager, int fileId, int
            watermark, String previewType) {
        preveiwActivityModel.preview(retrofit, dbManager, fileId, watermark, previewType,
                this);
    }

    @Override
    public void startPreviewOss(Retrofit retrofit, DbManager dbManager, Article article) {
        preveiwActivityModel.previewOss(retrofit, dbManager, article, this);
    }

    @Override
    public void onPreviewSuccess(Article article) {
        // The success event carries the downloaded article's paper type and local path to whatever
        // listens on the bus.
        RxDownloader3.DownloadSuccessEvent msg = new RxDownloader3.DownloadSuccessEvent();
        msg.setSuccess(true);
        msg.setPaper(article.getPaper_type());
        msg.setMsg("下载成功");
        msg.setPath(article.getLocal_file_address());
        // The presenter stays registered only while the event is posted and the icon updated, and
        // it is unregistered at the end of this method.
        Bus.getDefault().register(this);
        Bus.getDefault().post(msg);

        // The favorite icon is lit only when the article's status equals the favorited status
        // string and the activity is not in share-or-favorite mode. The else branch resets the
        // icon but leaves isLike unchanged.
        if ("已收藏".equals(article.getFile_status()) && !previewActivity.isShareOrFavorite()) {
            setLike(true);
            previewActivity.setLikeImgResource(true);
        } else {
            previewActivity.setLikeImgResource(false);
        }

        Bus.getDefault().unregister(this);
    }

    @Override
    public void onPreviewFailed(String msg) {
        // A failure is announced as a DownloadFaidEvent, using the same register, post and
        // unregister order as on success.
        Bus.getDefault().register(this);
        RxDownloader3.DownloadFaidEvent deEvent = new RxDownloader3.DownloadFaidEvent();
        deEvent.setMsg("下载失败");
        Bus.getDefault().post(deEvent);

        Bus.getDefault().unregister(this);
    }

    @Override
    public void addToPrintList(Article article, Retrofit retrofit) {
        // A null article sends nothing. Otherwise the single article is wrapped into an INSERT
        // order for the ApiConstants front channel.
        if (article == null) return;
        ArticleOrder order = new ArticleOrder();
        List<Article> list = new ArrayList<Article>();
        list.add(article);
        order.setFront_channel_name(ApiConstants.front_chanel);
        order.setRequest_data_type("INSERT");
        order.setFilelist(list);
        preveiwActivityModel.addToPrintList(order, retrofit.create(ApiService.class), this);
    }

    /**
     * Toggles the favorite. If isLike is false it posts a like, otherwise it cancels the favorite
     * through operationFile with type 2. isLike changes only when the matching success callback
     * arrives.
     */
    public void like(Article article, Retrofit retrofit) {
        if (!isLike) {
            preveiwActivityModel.collection(article.getFile_id(), retrofit, this);
        } else {
            myLibraryModule.operationFile(article, 2, this, retrofit);
        }
    }

    /**
     * PreveiwActivityModel never calls onError, so nothing is done here.
     */
    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onLikeSuccess(String msg) {
        setLike(true);
        previewActivity.showShortToast(msg);
        previewActivity.setLikeImgResource(true);
        // Records a like event with MobclickAgent, using the page's string resource as the event
        // id.
        MobclickAgent.onEvent(previewActivity, previewActivity.getResources().getString(R.string.school_lib_preview_page_like));
    }

    @Override
    public void onLikeFailed(String msg) {
        previewActivity.showShortToast(msg);
    }

    @Override
    public void onAddToPrintListSuccess(AddToPrintListBean addToPrintListBean) {
        // Only the first pre-queue detail id is passed on; a null or empty list sends no callback
        // to the activity at all.
        if (addToPrintListBean.getPre_queue_detail_ids() != null && addToPrintListBean.getPre_queue_detail_ids().size() > 0) {
            previewActivity.onAddToPrintListSuccess(addToPrintListBean.getPre_queue_detail_ids().get(0));
        }
    }

    @Override
    public void onAddToPrintListFailed(String errorMsg) {
        previewActivity.onAddToPrintListFailed(errorMsg);
    }

    @Override
    public void reportFile(int fileId, Retrofit retrofit) {
        preveiwActivityModel.reportFile(fileId, retrofit.create(ApiService.class), this);
    }

    @Override
    public void onReportFileSuccess(String msg) {
        previewActivity.onReportSuccess(msg);
    }


    @Override
    public void onReportFileFailed(String msg) {
        // Report failures are shown through the activity's add-to-print-list failure handler.
        previewActivity.onAddToPrintListFailed(msg);
    }


    /**
     * Shares one file by wrapping its id in a single-element list; coupons returned on success are
     * ignored.
     */
    public void shareFile(Retrofit retrofit, int id) {
        List<Integer> files = new ArrayList<>();
        files.add(id);
        myLibraryModule.shareFile(files, this, retrofit);
    }

    @Override
    public void shareFileSuccess(String message, List<Coupon> coupon) {
        previewActivity.onShareFileSuccess(message);
    }

    @Override
    public void shareFileFail(String message) {
        previewActivity.onShareFileFailed(message);
    }

    @Override
    public void shareFileError(String message) {
        previewActivity.onShareFileFailed(message);
    }

    @Override
    public void cancleShareFile(Article article, Retrofit retrofit) {
        // Type 1 tells operationFile to cancel sharing, and success ends in onCancelShareSuccess.
        myLibraryModule.operationFile(article, 1, this, retrofit);
    }

    @Override
    public void deletePrintList(ApiService api, int id) {
        // The api argument is not used. The deletion goes through the print-list model built in
        // the constructor, with the id converted to a string.
        toPrintListModel.deletePrintList(-1, id + "", this, "");
    }

    @Override
    public void getCount(Retrofit retrofit) {
        // The retrofit argument is not used; the home model built in the constructor performs the
        // request, and getPrintCountError drops any error.
        mHomeModel.getPrintCount(this);
    }

    @Override
    public void getPrintCountSuccess(PreQueue preQue) {
        previewActivity.onGetCountSuccess(preQue.getPre_queue_count());
    }

    @Override
    public void getPrintCountError(String msg) {

    }

    @Override
    public void operationFileSuccess(String msg, Article article, int opratorType) {
        // Type 2 is a cancelled favorite, which clears isLike and the icon, and type 1 is a
        // cancelled share; any other type is ignored.
        if (opratorType == 2) {
            setLike(false);
            previewActivity.showShortToast("取消成功");
            previewActivity.setLikeImgResource(false);
        } else if (opratorType == 1) {
            previewActivity.onCancelShareSuccess();
        }

    }

    /**
     * 批量操作文档成功：2 为取消收藏，1 为取消分享
     */
    @Override
    public void operationFileSuccess(String msg, ArrayList<Article> fileList, int opratorType) {
        if (opratorType == 2) {
            setLike(false);
            previewActivity.showShortToast("取消成功");
            previewActivity.setLikeImgResource(false);
        } else if (opratorType == 1) {
            previewActivity.onCancelShareSuccess();
        }
    }

    /**
     * Left empty, so only operationFileFail shows a message to the user.
     */
    @Override
    public void operationFileError(String msg) {

    }

    @Override
    public void operationFileFail(String msg) {
        previewActivity.showShortToast(msg);
    }

    /**
     * Nothing is released here; each download callback already undoes its own bus registration.
     */
    public void onDestroy() {

    }

    @Override
    public void onDeleteSuccess(String file_id, int type, String msg) {
        previewActivity.onDeleteSuccess();
    }

    @Override
    public void onDeleteFailed(String error) {
        previewActivity.onDeleteFailed(error);
    }


}
