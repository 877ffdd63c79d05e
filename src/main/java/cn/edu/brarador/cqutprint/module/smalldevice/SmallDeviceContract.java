/*
 * Declares the contract for the small-device screen as three nested interfaces: presenter entry
 * points, view callbacks and model operations. A call goes from the view to an IPresenter method,
 * which calls the IModel operation of the same purpose and passes a listener. The model answers
 * through that listener's success or error method. On success the presenter forwards the result to
 * the matching IView setter. Each of the three interfaces has six operations, and they pair up
 * one-to-one across the layers.
 */
package cn.edu.brarador.cqutprint.module.smalldevice;

import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallDeviceContactInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.USBStickFiles;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRes;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRquest;
import cn.edu.brarador.cqutprint.base.BaseView;

import java.util.List;

public class SmallDeviceContract {

    /**
     * Entry points the view calls; each one starts a single model operation and returns at once,
     * and results arrive later through IView.
     */
    public interface IPresenter {
        //获取指定打印机的手机号
        void getPhoneApi(String machine_name);

        void getAvailableDevicesApi(String machine_name);

        /**
         * Binds the given user to the named machine; the model behind it makes two requests in
         * sequence.
         */
        void microBindUser(String user_id, String machine_name);

        void getUsbFileList(String path);

        void postUSBFile(UsbUploadRquest params);

        void uploadingCompletion(String fileId, String filename);
    }

    /**
     * Receives only successful results, one method per presenter operation;
     * IView.uploadingCompletion and postFileSuccess both take a UsbUploadRes.
     */
    public interface IView extends BaseView{
        //设置手机号码
        void setPhones(SmallDeviceContactInfo info);

        void setAvailableDevices(List<SmallMachineInfo> list);

        void bindUserCaollback(MicroMachineInfo microMachineInfo);

        void setUsbFileList(USBStickFiles usbStickFiles);

        void postFileSuccess(UsbUploadRes res);

        void uploadingCompletion(UsbUploadRes res);

    }

    /**
     * Each operation takes its own listener with one success method and one error method, and the
     * error side carries only a message string.
     */
    public interface IModel {

        interface getPhoneListener {
            void phoneSuccess(SmallDeviceContactInfo info);
            void getPhoneError(String error);
        }
        void getPhones(String machineName, getPhoneListener listener);

        interface getAvailableLisener {
            void getAvailableSuccess(List<SmallMachineInfo> info);
            void getAvailableError(String error);

        }
        void getAvailableDevice(String machine_name, getAvailableLisener listener);


        interface microBindUserListener {
            void microBindUserSuccess(MicroMachineInfo info);
            void microBindUserError(String error);
        }

        void microBindUser(String user_id, String machine_name, microBindUserListener listener);


        interface getUsbFileListListener{
            void getUsbFileListSuccess(USBStickFiles info);
            void getUsbFileListError(String error);
        }

        /**
         * The first parameter is named id here, while the implementation and the presenter pass it
         * on as a path.
         */
        void getUsbFileList(String id, getUsbFileListListener getUsbFileListListener);

        interface postUSBFileListener{
            void postUSBFileSuccess(UsbUploadRes res);
            void postUSBFileError(String error);
        }

        void postUSBFile(UsbUploadRquest params, postUSBFileListener postUSBFileListener);


        interface uploadingCompletionListener{
            void uploadingCompletionSuccess(UsbUploadRes res);
            void uploadingCompletionError(String error);
        }

        void uploadingCompletion( String fileId, String filename, uploadingCompletionListener uploadingCompletionListener);
    }

}
