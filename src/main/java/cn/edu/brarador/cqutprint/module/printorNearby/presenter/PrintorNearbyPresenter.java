/*
 * Receives the nearby-printer list from the model and turns each machine into a local "MARK_POINT"
 * broadcast that receivers elsewhere in the app can pick up. getPrintorList hands the request to
 * the model with this presenter as the callback, so results come back through the three
 * OnGetPrintorFinish methods.
 */
package cn.edu.brarador.cqutprint.module.printorNearby.presenter;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.MachineInfo;
import cn.edu.brarador.cqutprint.module.printorNearby.PrintrorNearbyActivity;
import cn.edu.brarador.cqutprint.module.printorNearby.model.PrintorNearbyModle;

import java.util.List;

public class PrintorNearbyPresenter implements PrintorNearbyModle.OnGetPrintorFinish {
    PrintrorNearbyActivity printrorNearbyActivity;
    PrintorNearbyModle printorNearbyModle;

    public PrintorNearbyPresenter(PrintrorNearbyActivity printrorNearbyActivity, ApiService apiService) {
        this.printrorNearbyActivity = printrorNearbyActivity;
        printorNearbyModle = new PrintorNearbyModle(apiService);
    }


    @Override
    public void onGetPrintorSuccess(List<MachineInfo> machineInfoList) {
        for (int i = 0; i < machineInfoList.size(); i++) {
            MachineInfo machineInfo = machineInfoList.get(i);
            // Shifts the coordinates by fixed offsets on the MachineInfo object itself, so passing
            // the same list through here again would shift it twice.
            machineInfo.setLatitude(machineInfo.getLatitude() - 0.006F);
            machineInfo.setLongitude(machineInfo.getLongitude() - 0.0065F);
            Intent intent = new Intent("MARK_POINT");
            // Marks the middle entry as the centre: with 5 machines 5 / 2 = 2, so the third one
            // carries the extra; an empty list sends nothing at all.
            if (i == machineInfoList.size() / 2) {
                intent.putExtra("center", true);
            }
            intent.putExtra("machineinfo", machineInfo);
            LocalBroadcastManager.getInstance(this.printrorNearbyActivity.getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onGetPrintorFaid(String msg) {

    }

    @Override
    public void onGetPrintorError(String msg) {
        Log.d("lzs", "error:" + msg);
    }

    public void getPrintorList(int num_id) {
        printorNearbyModle.getPrintor(num_id, this);
    }
}
