/*
 * Hooks that BaseActivity.onCreate calls in order: initData, getLayoutId, initViews, then
 * initListeners.
 */
package cn.net.eldatia.zjt.ui.base;

import android.os.Bundle;
import androidx.annotation.LayoutRes;
import android.view.View;

interface IBaseView {

    void initData(Bundle bundle);

    void initViews(Bundle savedInstanceState, View rootView);

    @LayoutRes
    int getLayoutId();

    void initListeners();

}
