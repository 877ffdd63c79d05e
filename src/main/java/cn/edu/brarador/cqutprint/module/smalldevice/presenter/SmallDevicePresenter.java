/*
 * Connects the small-device view to its model: each presenter method calls one model operation
 * with an anonymous listener, and on success it hands the result to the corresponding view method.
 * The model delivers callbacks on the Android main thread, so the presenter calls the view
 * directly without switching threads. The presenter keeps only the view and a model that it builds
 * itself from the Retrofit instance, and it keeps no state between calls.
 */
package cn.edu.brarador.cqutprint.module.smalldevice.presenter;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallDeviceContactInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.USBStickFiles;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRes;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRquest;
import cn.edu.brarador.cqutprint.module.smalldevice.SmallDeviceContract;
import cn.edu.brarador.cqutprint.module.smalldevice.model.SmallDeviceModel;

import java.util.List;

import retrofit2.Retrofit;

public class SmallDevicePresenter implements SmallDeviceContract.IPresenter {

    /**
     * Package-private and held for the presenter's whole life; every success callback writes into
     * it.
     */
    SmallDeviceContract.IView view;
    private SmallDeviceContract.IModel model;

    /**
     * Builds its own SmallDeviceModel from the given Retrofit, so every request issued by this
     * presenter goes through that one Retrofit configuration.
     */
    public SmallDevicePresenter(SmallDeviceContract.IView view, Retrofit retrofit) {
        this.view = view;
        this.model = new SmallDeviceModel(retrofit);
    }

    @Override
    public void getPhoneApi(String machine_name) {
        // The contact info goes to view.setPhones as received, without checks or conversion.
        model.getPhones(machine_name, new SmallDeviceContract.IModel.getPhoneListener() {
            @Override
            public void phoneSuccess(SmallDeviceContactInfo info) {
                view.setPhones(info);
            }

            @Override
            public void getPhoneError(String error) {

            }
        });
    }

    @Override
    public void getAvailableDevicesApi(String machine_name) {
        model.getAvailableDevice(machine_name, new SmallDeviceContract.IModel.getAvailableLisener() {
            @Override
            public void getAvailableSuccess(List<SmallMachineInfo> info) {
                view.setAvailableDevices(info);
            }

            @Override
            public void getAvailableError(String error) {

            }
        });
    }

    @Override
    public void microBindUser(String user_id, String machine_name) {
        Log.i("small",user_id +"==user_id=绑定用户======machine_name="+machine_name);
        // view.bindUserCaollback is reached only after both of the model's binding requests have
        // succeeded.
        model.microBindUser(user_id, machine_name, new SmallDeviceContract.IModel.microBindUserListener() {
            @Override
            public void microBindUserSuccess(MicroMachineInfo info) {
                view.bindUserCaollback(info);
            }

            @Override
            public void microBindUserError(String error) {

            }
        });
    }

    @Override
    public void getUsbFileList(String id) {
        model.getUsbFileList(id, new SmallDeviceContract.IModel.getUsbFileListListener() {
            @Override
            public void getUsbFileListSuccess(USBStickFiles info) {
                view.setUsbFileList(info);
            }

            @Override
            public void getUsbFileListError(String error) {

            }
        });
    }

    @Override
    public void postUSBFile(UsbUploadRquest params) {
        // The request object passes straight through to the model, which turns it into the upload
        // body.
        model.postUSBFile(params, new SmallDeviceContract.IModel.postUSBFileListener() {
            @Override
            public void postUSBFileSuccess(UsbUploadRes res) {
                view.postFileSuccess(res);
            }

            @Override
            public void postUSBFileError(String error) {

            }
        });
    }

    @Override
    public void uploadingCompletion(String fileId, String filename) {
        // Passes fileId and filename unchanged; the result goes to the view method that shares
        // this method's name.
        model.uploadingCompletion(fileId,filename, new SmallDeviceContract.IModel.uploadingCompletionListener() {
            @Override
            public void uploadingCompletionSuccess(UsbUploadRes res) {
                view.uploadingCompletion(res);
            }

            @Override
            public void uploadingCompletionError(String error) {

            }
        });
    }
}
