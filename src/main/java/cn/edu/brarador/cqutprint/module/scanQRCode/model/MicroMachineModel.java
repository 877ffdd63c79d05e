/*
 * Wraps the micro print machine endpoints of ApiService for the scan feature: looking up a
 * machine, listing its supported and queued print jobs, paging the current print list, queueing
 * orders and fetching one order. Every method follows the same pattern. It starts an Rx request on
 * the io scheduler, maps the response through HttpRespFunc to the payload type, switches to the
 * Android main thread, and reports to the matching listener. On success the listener gets the
 * payload; on failure it gets the message of an ApiException built from the error. Calls are
 * independent of each other, and the only shared state is the injected ApiService.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.model;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintDetailList;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintorSupportBean;
import cn.edu.brarador.cqutprint.api.domain.micro.TaskStatusInfo;
import cn.edu.brarador.cqutprint.module.scanQRCode.ScanContract;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MicroMachineModel implements ScanContract.InterfaceMicroMachineModel {
    /**
     * Injected once through the constructor and used by every request; the model creates no client
     * of its own.
     */
    private ApiService apiService;




    public MicroMachineModel(ApiService apiService){
        this.apiService = apiService;
    }


    @Override
    public void getMicroMachineInfo(String machine_name, final GetMicroMachineInfoListener listener) {
        // Nothing runs until subscribe is called at the end of the chain, so the method returns at
        // once and the listener is called later on the main thread.
        apiService.microScanPrint(machine_name)
                .map(new HttpRespFunc<MicroMachineInfo>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MicroMachineInfo>() {
                    // Completion needs no action because success is reported in onNext and failure
                    // in onError, so a source that completes without emitting calls neither
                    // listener method.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error ends here, whether it comes from the network or is raised
                        // while mapping the response, and the listener gets only its text, not the
                        // Throwable.
                        listener.getMicroMachineInfoFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(MicroMachineInfo microMachineInfo) {
                        Log.i("xin===",microMachineInfo.toString());
                        listener.getMicroMachineInfoSuccess(microMachineInfo);
                    }
                });
    }

    @Override
    public void getMachineSupportMicroPrint(String machine, int page, int pageSize, final GetMachineSupportOrderListener listener) {
        // The paging values go to the server unchanged; this model neither checks their range nor
        // counts pages.
        apiService.getMicroSupportPrint(machine,page,pageSize)
                .map(new HttpRespFunc<MicroPrintorSupportBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MicroPrintorSupportBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.getMachineSupportDataFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(MicroPrintorSupportBean microPrintorSupportBean) {
                        listener.getMachineSupportDataSuccess(microPrintorSupportBean);

                    }
                });

    }

    @Override
    public void getMicroMachinePrintList(String machine, final GetPrintListInfoListener listener) {
        apiService.getMicroPrintList(machine)
                .map(new HttpRespFunc<MicroPrintListInfo>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MicroPrintListInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.getMicroMachinePrintListFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(MicroPrintListInfo microPrintListInfo) {
                        listener.getMicroMachinePrintListSuccess(microPrintListInfo);
                    }
                });


    }

    @Override
    public void getCurrentMicroMachinePrintListData(int pageNo, int pageSize, final GetCurrentPrintListDataListener listener) {
        // Unlike the other list calls, no machine name is sent; only the page number and size
        // select the data.
        apiService.getPrintListDetail(pageNo,pageSize)
                .map(new HttpRespFunc<MicroPrintDetailList>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MicroPrintDetailList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.getCurrentPrintListDataFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(MicroPrintDetailList microPrintDetailList) {
                        listener.getCurrentPrintListDataSuccess(microPrintDetailList);

                    }
                });

    }

    @Override
    public void putOrdersIntoPrintQueue(String machineName, String orderIDs, final PutOrdersIntoPrintQueueListener listener) {
        // The body is built by hand, and both values go through escapeJson so a quote in them
        // cannot end the string early. For machineName M1 and orderIDs 12 the body is {
        // "machine_name" : "M1",  "order_ids" : "12"}, so order_ids is sent as one JSON string,
        // not an array. A null argument makes escapeJson return null, which string concatenation
        // writes as the text null inside the quotes.
        String json = "{" +
                "  \"machine_name\" : \"" + escapeJson(machineName)+"\"," +
                "  \"order_ids\" : \""+escapeJson(orderIDs)+"\"" +
                "}";
        // The media type sets both the Content-Type header and the UTF-8 encoding OkHttp uses to
        // turn the string into bytes.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        apiService.putOrderIntoMicroPrintList(body)
                .map(new HttpRespFunc<TaskStatusInfo>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskStatusInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.putOrdersIntoPrintQueueFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(TaskStatusInfo taskStatusInfo) {
                        listener.putOrdersIntoPrintQueueSuccess(taskStatusInfo);
                    }
                });

    }

    // Escapes backslashes and quotes so a value stays inside its JSON string literal
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again. With this order a"b becomes a\"b; done the other way round it would
        // become a\\"b and the quote would close the literal.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void getOrdersInfoByOrderID(String orderID, String userID, final GetOrdersInfoListener listener) {
        // orderID must parse as a decimal long. Otherwise Long.valueOf throws
        // NumberFormatException here, before any request starts, so the exception reaches the
        // caller and the listener is never called.
        apiService.getOrderInfoByID(Long.valueOf(orderID),userID)
                .map(new HttpRespFunc<OrderItem>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.getOrdersInfoDataFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(OrderItem orderItem) {
                        listener.getOrdersInfoDataSuccess(orderItem);
                    }
                });

    }
}
