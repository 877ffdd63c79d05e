/*
 * Fetches the functions a printer supports for a given school, print service, service type and
 * file type, and keeps the latest result. The request runs on an IO thread and both outcomes reach
 * the listener on the Android main thread. The no-argument getter returns the cached value, which
 * stays null until a fetch succeeds.
 */
package cn.edu.brarador.cqutprint.module.print.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrintorFunction;
import cn.edu.brarador.cqutprint.module.print.PrintSettingConstact;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 打印设置model层
 */
public class PrintSettingModel implements PrintSettingConstact.IPrintSettingModel {

    private ApiService apiService;
    /**
     * Written only by onNext of the fetch below and read by the no-argument getPrintorFunction.
     */
    PrintorFunction printorFunction;

    public PrintSettingModel(ApiService apiService) {
        this.apiService = apiService;
    }

    @Override
    public PrintorFunction getPrintorFunction() {
        return printorFunction;
    }

    @Override
    public void getPrintorFunction(int school_id, int print_service_id, int print_service_type_code, int file_type, final PrintSettingConstact.OnGetPrintorFuncion listener) {
        apiService.getPrinterfunction(school_id, print_service_id, print_service_type_code, file_type)
                .map(new HttpRespFunc<PrintorFunction>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PrintorFunction>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are wrapped in ApiException and only its message string reaches
                        // the listener.
                        listener.onGetPrintorFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(PrintorFunction printorFunction) {
                        // 缓存最近一次获取的打印机功能
                        PrintSettingModel.this.printorFunction = printorFunction;
                        // The cache is set before the listener runs, so the listener can already
                        // read it through the getter.
                        listener.onGetPrintorSuccess(printorFunction);
                    }
                });
    }
}
