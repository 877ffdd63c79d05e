// Stand-in for the AMap search SDK (not served): one cloud-table row and its custom fields.
package com.amap.api.services.cloud;

import java.util.HashMap;

public class CloudItem {
    private final HashMap<String, String> customfield = new HashMap<>();

    public HashMap<String, String> getCustomfield() {
        return customfield;
    }
}
