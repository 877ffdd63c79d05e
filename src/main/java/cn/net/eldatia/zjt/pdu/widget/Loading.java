/*
 * Keeps one non-cancelable ProgressDialog per instance and a list of keyed requests, so
 * overlapping start calls share the dialog. start appends a request and shows the dialog with its
 * text if it is not already showing. finish removes the first request with a matching key and
 * shows the oldest remaining request's text. When no requests remain, finish cancels the dialog.
 */
package cn.net.eldatia.zjt.pdu.widget;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载中
 */
public class Loading {

    //进度条集合，显示第一个的文字
    private List<ProgressBean> progressBeanList = new ArrayList<>();

    /**
     * 弹窗
     */

    private ProgressDialog progressDialog;


    public Loading(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void start() {
        start("", "");
    }

    /**
     * 展示进度条
     *
     * @param key
     * @param text
     */
    public void start(String key, String text) {
        //添加到进度条集合中
        ProgressBean progressBean = new ProgressBean();
        progressBean.key = key;
        progressBean.text = text;
        progressBeanList.add(progressBean);
        // While the dialog is already showing, a new request's text is not displayed until the
        // earlier requests finish.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(text);
            progressDialog.show();
        }

    }

    /**
     * 是否已经显示
     *
     * @return
     */
    public boolean isShow() {

        return progressDialog.isShowing();
    }


    public void finish() {
        finish("");
    }

    /**
     * 关闭进度条
     *
     * @param key
     */
    public void finish(String key) {
        // With no pending requests, finish does nothing, even if the dialog is showing.
        if (progressBeanList.size() > 0) {
            for (int i = 0; i < progressBeanList.size(); i++) {
                ProgressBean progressBean = progressBeanList.get(i);
                String key1 = progressBean.key;
                // Example: start("a","A") then start("b","B"); finish("a") shows B and finish("b")
                // cancels the dialog. The no-argument start and finish pair up through the key "".
                if (key.equals(key1)) {
                    //找到
                    progressBeanList.remove(i--);
                    break;
                }
            }
            if (progressBeanList.size() > 0) {
                progressDialog.setMessage(progressBeanList.get(0).text);
            }
            // An unmatched key leaves the list unchanged, so the dialog stays open.
            if (progressBeanList.size() == 0){
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        }
    }

    /**
     * 进度条 key -text
     */
    private class ProgressBean {
        public String key;
        public String text;
    }
}
