package cn.net.eldatia.zjt.units.user_webview.model;

import cn.net.eldatia.zjt.model.IntroBean;

/**
 * constructParam of the user_webview unit: the page to show ("wv").
 */
public class WebviewBean {
    private IntroBean.WvBean wv;

    public IntroBean.WvBean getWv() {
        return wv;
    }

    public void setWv(IntroBean.WvBean wv) {
        this.wv = wv;
    }
}
