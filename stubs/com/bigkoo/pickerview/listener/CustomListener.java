// Stand-in for Android-PickerView 4.x (not served): the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Gets the view inflated from setLayoutRes, to hook up its own buttons. */
public interface CustomListener {
    void customLayout(View v);
}
