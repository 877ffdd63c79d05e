// Stand-in for the China Merchants Bank pay SDK (not served): the bank app is never there and no
// bank page can be opened, so a sent request ends cancelled; the cancel reaches the app the next
// time it hands its intent to handleIntent (on resume, new intent or activity result), once.
package cmbapi;

import android.content.Context;
import android.content.Intent;

public class CMBApiFactory {
    /** The payment was not made: the user is back without paying. */
    private static final int CANCELLED = -1;

    public static CMBApi createCMBAPI(Context context, String appId) {
        return new CMBApi() {
            private CMBResponse pending;

            @Override
            public boolean isCMBAppInstalled() {
                return false;
            }

            @Override
            public void sendReq(CMBRequest request) {
                CMBResponse response = new CMBResponse();
                response.respCode = CANCELLED;
                response.respMsg = "cancel";
                pending = response;
            }

            @Override
            public void handleIntent(Intent intent, CMBEventHandler handler) {
                CMBResponse response = pending;
                if (response != null && handler != null) {
                    pending = null;
                    handler.onResp(response);
                }
            }
        };
    }
}
