// Stand-in for AndroidImagePicker (com.pizidea.imagepicker, never published): the members this app calls.
package com.pizidea.imagepicker;

import android.content.Context;

public class Util {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
