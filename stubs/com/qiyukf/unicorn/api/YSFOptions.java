// Stand-in for the Qiyu customer-service SDK (not served): chat options.
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public UICustomization uiCustomization;
}
