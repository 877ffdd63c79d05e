// Stand-in for the China Merchants Bank pay SDK (not served): payment result callback.
package cmbapi;

public interface CMBEventHandler {
    void onResp(CMBResponse response);
}
