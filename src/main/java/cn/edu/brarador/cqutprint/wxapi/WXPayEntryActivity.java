/*
 * A WeChat SDK handle made in onCreate passes each delivered intent, the first and any later one,
 * through handleIntent to onReq or onResp. Only pay responses become a bus event, and both
 * callbacks end by closing the screen.
 */
package cn.edu.brarador.cqutprint.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the outcome of a WeChat Pay request. It posts the outcome as a
 * WXPayFinishEvent to the screens waiting for it and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * flag: 0 paid, 2 cancelled by the user, 3 failed.
     */
    @BusEvent
    public static class WXPayFinishEvent {
        private final int flag;

        public WXPayFinishEvent(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }
    }

    /**
     * Created once in onCreate and reused by onNewIntent for later intents.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // An unhandled intent reaches neither callback, so the screen closes itself here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent instead of the one that started the
        // screen.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses to other commands post nothing but still close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int flag;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                flag = 0;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                flag = 2;
            } else {
                // Every other error code counts as failed.
                flag = 3;
            }
            // Only screens registered with the default Bus receive the flag.
            Bus.getDefault().post(new WXPayFinishEvent(flag));
        }
        finish();
    }
}
