// Stand-in for the JVerification one-click login SDK (not served): login/token result callback.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
