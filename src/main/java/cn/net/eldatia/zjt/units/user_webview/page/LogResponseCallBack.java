/*
 * An ApiCallBack that writes each response URL to the verbose log and ignores errors; the
 * fromCache flag is not used.
 */
package cn.net.eldatia.zjt.units.user_webview.page;

import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.utils.LogUtil;

class LogResponseCallBack implements ApiCallBack {
    @Override
    public void onResponse(String url, boolean fromCache) {
        LogUtil.logVerbose(url);
    }

    @Override
    public void onError(String error) {}
}
