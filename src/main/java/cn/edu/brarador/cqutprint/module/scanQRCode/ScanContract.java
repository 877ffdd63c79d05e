/*
 * Declares the interfaces that tie the scan-to-print screens to their presenters and models. Every
 * model method takes a listener as a parameter; the six micro-machine listeners each pair a
 * success method with a failure method, and the decode and extractor callbacks add a separate
 * error method. ChoiceMicroOrderListener is the hook MicroOrderExpandListAdapter calls when an
 * order is chosen or a file preview is tapped.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode;

import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintDetailList;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintorSupportBean;
import cn.edu.brarador.cqutprint.api.domain.micro.OrderPrintListInfo;
import cn.edu.brarador.cqutprint.api.domain.micro.TaskStatusInfo;
import cn.edu.brarador.cqutprint.base.BasePresenter;
import cn.edu.brarador.cqutprint.module.pay.PayFactory;

import retrofit2.Retrofit;

public class ScanContract {

    public interface IScanPresenter extends BasePresenter {
        public interface OnDecodeFinish {
            void onDecodeSuccess(String result);

            void onDecodeFailed(String message);

            void onDecodeError(String message);
        }

        /**
         * Returns a boolean and also takes a callback with success, failure and error methods for
         * the outcome.
         */
        boolean decodeQRCode(String result, ScanContract.IScanPresenter.OnDecodeFinish onDecodeFinish);

        /**
         * Unlike the matching ISubmitPayModel methods, these take no listener parameter.
         */
        void confirmPay(String token, int pay, Retrofit retrofit);
        void extractor(String path, Retrofit retrofit);
    }

    public interface ISubmitPayModel {
        public interface OnExtractorListener {
            /**
             * A successful extraction is delivered as a String named fileStream; the error case
             * carries no message, unlike the failure case.
             */
            void extractorSuccess(String fileStream);
            void extractorFail(String msg);
            void extractorError();
        }

        void confirmPay(String token, int pay, Retrofit retrofit, PayFactory.OnIntegralPayFinishListener onIntegralPayFinishListener);
        void extractor(String path, ISubmitPayModel.OnExtractorListener onExtractorListener, Retrofit retrofit);
    }

    /**
     * Declares no methods beyond BasePresenter.
     */
    public interface ISubmitPayPresenter extends BasePresenter {

    }

    /**
     * The adapter calls choiceMicroOrderItem when an order's radio button becomes checked,
     * previewImage for jpeg, jpg or png files, and previewFile with an Article for other files.
     */
    public interface ChoiceMicroOrderListener {
        void choiceMicroOrderItem(OrderPrintListInfo orderInfo);
        void previewImage(String downloadUrl);
        void previewFile(Article article);
    }

    /**
     * Model for a micro printing machine; each operation reports to its own nested listener type
     * with one success and one failure method.
     */
    public interface InterfaceMicroMachineModel {
        public interface GetMicroMachineInfoListener {
            void getMicroMachineInfoSuccess(MicroMachineInfo microMachineInfo);
            void getMicroMachineInfoFailed(String msg);
        }

        public interface GetPrintListInfoListener {
            void getMicroMachinePrintListSuccess(MicroPrintListInfo microPrintListInfo);
            void getMicroMachinePrintListFailed(String msg);
        }

        public interface GetCurrentPrintListDataListener {
            void getCurrentPrintListDataSuccess(MicroPrintDetailList microPrintListInfo);
            void getCurrentPrintListDataFailed(String msg);
        }

        public interface GetOrdersInfoListener {
            void getOrdersInfoDataSuccess(OrderItem orderItem);
            void getOrdersInfoDataFailed(String msg);
        }

        public interface PutOrdersIntoPrintQueueListener {
            void putOrdersIntoPrintQueueSuccess(TaskStatusInfo taskStatusInfo);
            void putOrdersIntoPrintQueueFailed(String msg);
        }

        public interface GetMachineSupportOrderListener {
            void getMachineSupportDataSuccess(MicroPrintorSupportBean microPrintorSupportBean);
            void getMachineSupportDataFailed(String msg);
        }


        void getMicroMachineInfo(String deviceName, ScanContract.InterfaceMicroMachineModel.GetMicroMachineInfoListener getMicroMachineInfoListener);
        void getMicroMachinePrintList(String deviceName,ScanContract.InterfaceMicroMachineModel.GetPrintListInfoListener getPrintListInfoListener);
        void getCurrentMicroMachinePrintListData(int type, int page, ScanContract.InterfaceMicroMachineModel.GetCurrentPrintListDataListener getPrintListDataListener);
        void getOrdersInfoByOrderID(String machine_id, String token, ScanContract.InterfaceMicroMachineModel.GetOrdersInfoListener getOrdersInfoListener);
        /**
         * The orders to queue are passed as one String, not a list.
         */
        void putOrdersIntoPrintQueue(String machine_id, String orders, ScanContract.InterfaceMicroMachineModel.PutOrdersIntoPrintQueueListener putOrdersIntoPrintQueueListener);
        /**
         * Type and the include-file flag are plain ints, so their allowed values are not fixed by
         * this signature.
         */
        void getMachineSupportMicroPrint(String machine_id, int type, int isIncludeFile, ScanContract.InterfaceMicroMachineModel.GetMachineSupportOrderListener getOrderListener);
    }



}
