/*
 * Contract a screen implements so callers can switch it between empty, error, loading,
 * network-error and success states.
 */
package cn.edu.brarador.cqutprint.base;

import android.content.Context;

public interface BaseView {
    //空数据布局
    void showEmpty();
    //showError
    void showError(String error);
    //显示加载
    void showLoading();
    //隐藏加载
    void hideLoading();
    //显示网络异常布局
    void showNetError();
    //一切正常
    void onSuccess();

    Context getContext();


}
