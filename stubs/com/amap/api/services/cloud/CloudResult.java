// Stand-in for the AMap search SDK (not served): the rows a cloud search found.
package com.amap.api.services.cloud;

import java.util.ArrayList;

public class CloudResult {
    private final ArrayList<CloudItem> clouds = new ArrayList<>();

    public ArrayList<CloudItem> getClouds() {
        return clouds;
    }
}
