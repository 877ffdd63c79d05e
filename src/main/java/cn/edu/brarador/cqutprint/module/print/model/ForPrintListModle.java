/*
 * Serves the to-print list screen by wrapping ApiService calls in RxJava, with requests made on io
 * or new threads and every result delivered on the main thread to the listener passed in. Server
 * results for articles, activities, coupons, prices and printer support are kept in fields that
 * the getters return. articleList is the shared state: getToPrintList fills it, and countMoney,
 * addOrder and updateToPrintList build their requests only from its checked entries. countMoney
 * also writes the returned prices back into those entries, so the list must be loaded and the
 * checked flags set before those three calls.
 */
package cn.edu.brarador.cqutprint.module.print.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.api.domain.FilePrices;
import cn.edu.brarador.cqutprint.api.domain.NewPrintPriceBean;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.PrintorSupportBean;
import cn.edu.brarador.cqutprint.api.domain.ShareResponse;
import cn.edu.brarador.cqutprint.api.domain.activity.SchoolActivityDetail;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreTimeData;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo;
import cn.edu.brarador.cqutprint.api.domain.pay.OnlineOrder;
import cn.edu.brarador.cqutprint.api.domain.requestBean.FileIdList;
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId;
import cn.edu.brarador.cqutprint.api.domain.requestBean.ToPrintListFileBean;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForPrintListModle implements ForPrintListConstract.IForPrintListModle {
    // 来自服务器的待打印文件列表
    private ArrayList<Article> articleList = new ArrayList<Article>();

    /**
     * Replaces the list object itself. A later getToPrintList then clears and refills the list
     * passed in here, so the caller and this model share it.
     */
    public void setArticleList(ArrayList<Article> articleList) {
        this.articleList = articleList;
    }

    public ForPrintListModle(ApiService apiService) {
        this.apiService = apiService;
    }

    private ApiService apiService;

    @Override
    public ArrayList<Article> getArticleList() {
        return articleList;
    }

    /**
     * Contents are replaced by each successful getActivityDetailBySchoolID.
     */
    private List<SchoolActivityDetail> schoolActivityDetailList = new ArrayList<SchoolActivityDetail>();

    public List<SchoolActivityDetail> getSchoolActivityDetailList() {
        return schoolActivityDetailList;
    }

    /**
     * Stays null until getPrintPriceList succeeds; each success replaces the reference.
     */
    private ArrayList<NewPrintPriceBean> printPriceBeans;

    @Override
    public ArrayList<NewPrintPriceBean> getPrintPriceBean() {
        return printPriceBeans;
    }

    /**
     * Contents are replaced by each successful getCoupons, and the list object is kept.
     */
    private List<Coupon> couponBeanList = new ArrayList<Coupon>();

    @Override
    public List<Coupon> getCouponBeanList() {
        return couponBeanList;
    }

    @Override
    public void getPrintPriceList(int school_id, final ForPrintListConstract.OnGetPrintPriceListListener listener) {
        // The response goes through HttpRespFunc into the price list, and any failure there
        // reaches onError.
        apiService.getPrintPriceList(school_id, ApiConstants.is_online).map(new HttpRespFunc<ArrayList<NewPrintPriceBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<NewPrintPriceBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures reach the listener only as the message that ApiException builds
                        // from the error.
                        listener.onFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<NewPrintPriceBean> printPriceBeans) {
                        // Stored before the listener runs, so getPrintPriceBean already returns
                        // the new list inside onSuccess.
                        ForPrintListModle.this.printPriceBeans = printPriceBeans;
                        listener.onSuccess(printPriceBeans);
                    }
                });
    }

    //从微打印获取文件
    @Override
    public void getMicroToPrintList(String machine_name, getMicroToPrintListListener listener) {
        // The micro print list is not cached; it goes straight to the listener.
        apiService.getMicroPrintList(machine_name).map(new HttpRespFunc<MicroPrintListInfo>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MicroPrintListInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.getMicroToPrintListListenerError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(MicroPrintListInfo microPrintListInfo) {
                        listener.getMicroToPrintListListenerSuccess(microPrintListInfo);
                    }
                });
    }


    @Override
    public void shareFile(List file_ids, ApiService apiService) {
        FileIdList fileids = new FileIdList();
        fileids.setFileid(file_ids);
        // The share source is always 1 for shares made here.
        fileids.setShare_src(1);
        apiService.shareFile(CommonUtil.getRequstBody(fileids, FileIdList.class)).map(new HttpRespFunc<List<ShareResponse>>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ShareResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<ShareResponse> shareResponse) {
                    }
                });
    }

    @Override
    public void getToPrintList(final ForPrintListConstract.OnGetToPrintListListener listener) {
        // Refreshes articleList, which the pricing, ordering and update calls depend on.
        apiService.getToPrintList().map(new HttpRespFunc<List<Article>>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Article>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onGetToPrintListFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(List<Article> articles) {
                        // 往articleList添加ListBean的数据
                        articleList.clear();
                        // Clearing and then adding keeps the same list object, so references from
                        // getArticleList see the new entries. The listener is told only after the
                        // list is filled.
                        articleList.addAll(articles);
                        listener.onGetToPrintListSuccess();
                    }
                });

    }

    @Override
    public void countMoney(int school_id, int promotion_id, String promotion_Ids, final ForPrintListConstract.OnCountMoneyListener listener) {

        ToPrintListFileBean toPrintListFileBean = new ToPrintListFileBean();
        toPrintListFileBean.setSchool_id(school_id);
        toPrintListFileBean.setPromotion_id(promotion_id);
        toPrintListFileBean.setCoupon_code_id(promotion_id);
        // A null promotion_Ids or "0" leaves promotion_ids unset in the request.
        if (promotion_Ids != null && !promotion_Ids.equals("0")) {
            toPrintListFileBean.setPromotion_ids(promotion_Ids);
        }

        List<ToPrintListFileBean.PrintFileBean> files = new ArrayList<>();
        for (Article article : articleList) {
            if (!article.getChecked()) continue;
            // Set on the request for every checked article, so the last checked article's code is
            // the one sent.
            toPrintListFileBean.setPrint_service_type_code(article.getPrint_service_type_code());
            ToPrintListFileBean.PrintFileBean printFileBean = toPrintListFileBean.new PrintFileBean();

            printFileBean.setCopies(article.getCopies());
            printFileBean.setIscolorful(article.getIscolorful());
            printFileBean.setIsduplexpage(article.getIsduplexpage());
            printFileBean.setPaper_type(article.getPaper_type());
            printFileBean.setScope(article.getScope());
            printFileBean.setTotal_page(article.getTotal_pages());
            printFileBean.setPrint_service_type_code(article.getPrint_service_type_code());
            printFileBean.setFile_id(article.getFile_id());
            printFileBean.setColorful_scope(article.getColorful_scope());
            printFileBean.setScaling_rules(article.getScaling_rules());
            String filename = article.getFilename();
            String filetype;
            try {
                // The text after the last dot becomes the type: "report.DOCX" gives "DOCX", which
                // is lowercased later. A name with no dot gives the whole name, since lastIndexOf
                // returns -1. A null name throws and becomes "".
                filetype = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
            } catch (Exception e) {
                filetype = "";
            }
            // A file flag code of 1 sends "pdf" whatever the file name's extension.
            if (article.getFile_flag_code() == 1) {
                printFileBean.setFile_type("pdf");
            } else {
                printFileBean.setFile_type(filetype.toLowerCase());
            }
            // Print type is 2 when the file flag code equals Article.CREATOR.getIdcard() and 1
            // otherwise; addOrder applies the same rule.
            if (article.getFile_flag_code() == Article.CREATOR.getIdcard()) {
                printFileBean.setPrint_type(2);
            } else {
                printFileBean.setPrint_type(1);
            }
            files.add(printFileBean);
        }
        // With nothing checked, no request is sent and the listener gets success with null, so
        // onCountMoneySuccess must accept null.
        if (files.size() == 0) {
            listener.onCountMoneySuccess(null);
            return;
        }
        toPrintListFileBean.setFiles(files);
        apiService.countMoney(CommonUtil.getRequstBody(toPrintListFileBean, ToPrintListFileBean.class)).map(new HttpRespFunc<FilePrices>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FilePrices>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message of a RuntimeException built from a cause is the cause's
                        // toString, so the class name comes before the text.
                        listener.onCountMoneyFailed(new RuntimeException(e).getMessage());
                    }

                    @Override
                    public void onNext(FilePrices filePrices) {
                        // The listener runs before the write-back below, so during
                        // onCountMoneySuccess the articles still hold their old amounts.
                        listener.onCountMoneySuccess(filePrices);

                        // Each checked article takes total pages, payment amount and message from
                        // the price entry with its file_id. An article with no match keeps its old
                        // values, and if several entries match, the last one wins.
                        for (Article atc : articleList) {
                            if (!atc.getChecked()) continue;
                            for (FilePrices.Price price : filePrices.getFiles()) {
                                if (price.getFile_id() == atc.getFile_id()) {
                                    atc.setFile_totalpage(price.getFile_totalpage());
                                    atc.setPayment_amount(price.getPayment_amount());
                                    atc.setFile_message(price.getFile_message());
                                }
                            }
                        }
                    }
                });


    }

    @Override
    public void addOrder(int print_service_id, int bigorder_flag, int school_id,
                         int promotion_id, String promotion_Ids, OnlineOrder.BigOrder bigOrder, PreTimeData preTimeData, final ForPrintListConstract.OnAddOrderListener listener) {
        Log.e("lzs", "addOrder");


        OnlineOrder onlineOrder = new OnlineOrder();

        onlineOrder.setFront_channel_name(ApiConstants.front_chanel);
        onlineOrder.setOrdertype(ApiConstants.ordertype);
        onlineOrder.setPrint_service_id(print_service_id);

        onlineOrder.setSchool_id(school_id);
        onlineOrder.setPromotion_id(promotion_id);
        onlineOrder.setCoupon_code_id(promotion_id);
        onlineOrder.setDestination("");
        // Same rule as in countMoney: null or "0" leaves promotion_ids unset.
        if (promotion_Ids != null && !promotion_Ids.equals("0")) {
            onlineOrder.setPromotion_ids(promotion_Ids);
        }
        // Appointment fields are sent only when preTimeData is given; otherwise they stay unset.
        if (preTimeData != null) {
            onlineOrder.setAppointment_day(preTimeData.getAppointment_day());
            onlineOrder.setAppointment_cellphone(preTimeData.getAppointment_cellphone());
            onlineOrder.setEstimated_time(preTimeData.getEstimated_time().toString());
            onlineOrder.setReward_amount(preTimeData.getReward_amount());
            onlineOrder.setTime_frame_id(preTimeData.getTime_frame_id());
            onlineOrder.setMachine_id(preTimeData.getMachine_id());
        }


        // The flag is always sent, but bigorders is filled only when a BigOrder is given.
        onlineOrder.setBigorder_flag(bigorder_flag);
        if (bigOrder != null) {
            onlineOrder.setBigorders(bigOrder);
        }
        ArrayList<OnlineOrder.OrderFileBean> filelist = new ArrayList<>();
        for (int i = 0; i < articleList.size(); i++) {
            if (articleList.get(i).getChecked()) {
                OnlineOrder.OrderFileBean orderFileBean = onlineOrder.new OrderFileBean();
                Article article = articleList.get(i);
                orderFileBean.setIsduplexpage(article.getIsduplexpage());
                orderFileBean.setScope(article.getScope());
                orderFileBean.setCopies(article.getCopies());
                orderFileBean.setIscolorful(article.getIscolorful());
                orderFileBean.setFile_id(article.getFile_id());
                orderFileBean.setPages2page(article.getPages2page());
                orderFileBean.setColorful_scope(article.getColorful_scope());
                orderFileBean.setScaling_rules(article.getScaling_rules());
                orderFileBean.setPrint_service_id(article.getPrint_service_id());
                // Service type codes 1, 2 and 3 get the print, copy and scan names. Any other code
                // leaves the name unset.
                switch (article.getPrint_service_type_code()) {
                    case 1:
                        orderFileBean.setPrint_service_type_name("打印");
                        break;
                    case 2:
                        orderFileBean.setPrint_service_type_name("复印");
                        break;
                    case 3:
                        orderFileBean.setPrint_service_type_name("扫描");
                        break;
                }
                orderFileBean.setFilename(article.getFilename());
                orderFileBean.setPaper_type(article.getPaper_type());
                if (article.getFile_flag_code() == Article.CREATOR.getIdcard()) {
                    orderFileBean.setPrint_type(2);
                } else {
                    orderFileBean.setPrint_type(1);
                }

                filelist.add(orderFileBean);
            }
        }

        onlineOrder.setFilelist(filelist);

        apiService.addOrder(CommonUtil.getRequstBody(onlineOrder, OnlineOrder.class)).map(new HttpRespFunc<OrderId>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderId>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onAddOrderFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(OrderId orderId) {
                        listener.onAddOrderSuccess(orderId);
                    }
                });

    }

    @Override
    public void deletePrintList(final int position, String preQueueDetailId, final ForPrintListConstract.OnDeletePrintList listener, final String fileIDs) {

        // The JSON is written by hand, with type DELETE and the id in quotes. position and fileIDs
        // are not sent; they are only handed back to the listener on success so the caller can
        // update its own list.
        String deleteData = "{\"request_data_type\":\"DELETE\",\"pre_queue_detail_id\":\"" + preQueueDetailId + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), deleteData);
        // Not mapped through HttpRespFunc, so the raw BaseResp reaches onNext. A result other than
        // SUCCESS is reported as a failure with its message; otherwise a delete success carrying
        // its message, or "" when it is null.
        apiService.deleteToPrintList(body).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException apiException = new ApiException(e);
                        listener.onDeleteFailed(apiException.getMessage());

                    }


                    @Override
                    public void onNext(BaseResp baseResp) {
                        if (baseResp == null) {
                            listener.onDeleteSuccess("", position, fileIDs);
                        } else if (baseResp.getResult() != ApiConstants.SUCCESS) {
                            listener.onDeleteFailed(baseResp.getMessage());
                        } else {
                            listener.onDeleteSuccess(baseResp.getMessage(), position, fileIDs);
                        }

                    }
                });
    }


    @Override
    public void getActivityDetailBySchoolID(int schoolID, final ForPrintListConstract.OnGetActivityListener listener) {
        // On success the server's activity list is copied into schoolActivityDetailList, and then
        // the listener is called.
        apiService.getActivityDetailBySchoolID(schoolID)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new HttpRespFunc<List<SchoolActivityDetail>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<List<SchoolActivityDetail>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The same message goes to the listener and to the log.
                        String errorMsg = new ApiException(e).getMessage();
                        listener.onGetActivityFailed(errorMsg);
                        Log.e("lzs", "获取活动详情失败" + errorMsg);

                    }

                    @Override
                    public void onNext(List<SchoolActivityDetail> schoolActivityDetailList) {
                        ForPrintListModle.this.schoolActivityDetailList.clear();
                        ForPrintListModle.this.schoolActivityDetailList.addAll(schoolActivityDetailList);
                        // The listener gets the response list itself, not the cached copy.
                        listener.onGetActivitySuccess(schoolActivityDetailList);
                    }
                });
    }

    @Override
    public void getCoupons(String status_ids, float originalAmount, int school_id, String scopeIds, final ForPrintListConstract.OnGetCouponListener listener) {
        // Sends the school, front channel, scope ids, original amount and status ids as the coupon
        // query.
        apiService.getCoupons(school_id, ApiConstants.front_chanel, scopeIds, originalAmount, status_ids).map(new HttpRespFunc<List<Coupon>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Coupon>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onGetCouponFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(List<Coupon> coupons) {
                        // The cache is refilled before the listener runs, so getCouponBeanList
                        // matches the list passed to onGetCouponSuccess.
                        ForPrintListModle.this.couponBeanList.clear();
                        ForPrintListModle.this.couponBeanList.addAll(coupons);
                        listener.onGetCouponSuccess(coupons);
                    }
                });
    }

    @Override
    public void updateToPrintList(final ForPrintListConstract.OnUpdateToprintListListener listener) {
        ToPrintListFileBean requestData = new ToPrintListFileBean();
        requestData.setFront_channel_name(ApiConstants.front_chanel);
        requestData.setRequest_data_type("update");
        List<ToPrintListFileBean.PrintFileBean> fileList = new ArrayList<>();
        for (Article article : articleList) {
            if (!article.getChecked()) continue;
            ToPrintListFileBean.PrintFileBean printFileBean = requestData.new PrintFileBean();
            printFileBean.setCopies(article.getCopies());
            printFileBean.setIscolorful(article.getIscolorful());
            printFileBean.setIsduplexpage(article.getIsduplexpage());
            printFileBean.setPaper_type(article.getPaper_type());
            printFileBean.setPre_queue_detail_id(article.getPre_queue_detail_id());
            printFileBean.setScope(article.getScope());
            printFileBean.setFile_id(article.getFile_id());
            printFileBean.setPages2page(article.getPages2page());
            printFileBean.setPrint_service_type_code(article.getPrint_service_type_code());
            // Only this subset of fields is sent, unlike the larger bean that countMoney builds.
            fileList.add(printFileBean);
        }


        // Unlike countMoney, an empty selection is still sent, as an empty file list.
        requestData.setFilelist(fileList);
        apiService.updateToprintList(CommonUtil.getRequstBody(requestData, ToPrintListFileBean.class)).map(new HttpRespFunc<Void>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onUpdateToprintListFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The Void payload holds nothing, so success reports a fixed message.
                        listener.onUpdateToprintListSuccess("更新待打印列表成功");
                    }
                });
    }

    /**
     * Stays null until getPrintorSupport succeeds.
     */
    private PrintorSupportBean printorSupportBean;

    @Override
    public void getPrintorSupport(int school_id, String printer_function_name, final ForPrintListConstract.OnGetPrintorSupportlistener listener) {
        // Asks whether the school's printers support the named function; failures reach the
        // listener through ApiException's message.
        apiService.getSpecialSupport(school_id, printer_function_name).map(new HttpRespFunc<PrintorSupportBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PrintorSupportBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(PrintorSupportBean printorSupportBean) {
                        // Stored before the listener runs, so getPrintorSupportBean returns it.
                        ForPrintListModle.this.printorSupportBean = printorSupportBean;
                        listener.onSuccess(printorSupportBean);

                    }
                });
    }

    @Override
    public PrintorSupportBean getPrintorSupportBean() {
        return printorSupportBean;
    }


    @Override
    public void checkOrderPay(int orderid, final ForPrintListConstract.OncheckOrderPayListener listener) {
        // Queries the order's payment status for this front channel. The OrderItem goes to the
        // listener and is not cached.
        apiService.orderPayStatus(orderid, ApiConstants.front_chanel).map(new HttpRespFunc<OrderItem>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderItem>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(OrderItem orderItem) {
                        listener.onSuccess(orderItem);

                    }
                });
    }
}
