// Stand-in for the China Merchants Bank pay SDK (not served): the payment entry point.
package cmbapi;

import android.content.Intent;

public interface CMBApi {
    boolean isCMBAppInstalled();

    void sendReq(CMBRequest request);

    void handleIntent(Intent intent, CMBEventHandler handler);
}
