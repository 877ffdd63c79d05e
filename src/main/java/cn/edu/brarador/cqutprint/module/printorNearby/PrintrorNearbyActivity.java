/*
 * Hosts the nearby-terminal screen: it builds the presenter and fragment, then loads the printer
 * list for the school stored in the system config. The top bar's right button opens school
 * selection, and a bus event carrying a chosen school triggers another load. school_id tracks only
 * schools chosen through events; it starts at 0 and is not set by the config load.
 */
package cn.edu.brarador.cqutprint.module.printorNearby;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.config.SystemConfig;
import cn.edu.brarador.cqutprint.base.BaseActivity;
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListFragment;
import cn.edu.brarador.cqutprint.module.printorNearby.presenter.PrintorNearbyPresenter;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectSchoolActivity;

import com.mcxiaoke.bus.annotation.BusReceiver;

import retrofit2.Retrofit;

/**
 * 附近的终端
 */

public class PrintrorNearbyActivity extends BaseActivity {

    PrintorNearbyFragment printorNearbyFragment;
    PrintorNearbyPresenter printorNearbyPresenter;
    int school_id;

    @Override
    public Context getContext() {
        // Returns the application context, not the activity itself.
        return getApplicationContext();
    }

    public Retrofit getRetrifit() {
        return retrofit;
    }


    @Override
    protected void initView() {
        initTopBar("附近的终端");
        mtopBar.setonLeftBtnClickListener(() -> finish());
        mtopBar.setRightBtnVisible(View.VISIBLE);
        mtopBar.setRightBtnImgResouce(R.mipmap.ic_location);
        mtopBar.setonRightBtnClickListener(() -> {
            startActivity(new Intent(PrintrorNearbyActivity.this, SelectSchoolActivity.class));
        });
        // The presenter gets this activity and an ApiService built from the inherited retrofit
        // instance, and it exists before any load below.
        printorNearbyPresenter = new PrintorNearbyPresenter(PrintrorNearbyActivity.this, retrofit.create(ApiService.class));
        printorNearbyFragment = new PrintorNearbyFragment();
        changeFragment(printorNearbyFragment, true);

        SystemConfig config = apiContentManager.getSystemCofig();
        // With an ID of 0 no request is made and the value is only logged.
        if (config.getPrintSchoolID() != 0) {
            printorNearbyPresenter.getPrintorList(config.getPrintSchoolID());
        } else {
            Log.d("lzs", "school_id:" + config.getPrintSchoolID());
        }
    }

    @BusReceiver
    public void onSelectSchoolEvent(ForPrintListFragment.SelectSchoolEvent selectSchoolEvent) {
        int selectSchoolId = selectSchoolEvent.getSchool_id();
        // Skips IDs of 0 or less and the school last loaded from an event; e.g. with school_id 3,
        // an event with 3 is ignored while one with 5 sets school_id to 5 and reloads.
        if (selectSchoolId > 0 && selectSchoolId != school_id) {
            school_id = selectSchoolId;
            printorNearbyPresenter.getPrintorList(selectSchoolId);
        }
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.activity_printor_nearby;
    }
}
