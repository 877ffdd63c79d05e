/*
 * Holds one shared YSFOptions. getUICustomization adds a UICustomization only when it has none, so
 * ysfOptions must be assigned first.
 */
package cn.edu.brarador.cqutprint.utils;

import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.YSFOptions;

public class YSOptionsCache {
    public static YSFOptions ysfOptions;

    public static void getUICustomization() {
        if (ysfOptions.uiCustomization == null) {
            ysfOptions.uiCustomization = new UICustomization();
        }
    }
}
