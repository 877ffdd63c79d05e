// Stand-in for the JVerification one-click login SDK (not served): click on a custom auth-page view.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
