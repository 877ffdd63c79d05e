// Stand-in for the AMap search SDK (not served): one row looked up by id.
package com.amap.api.services.cloud;

public class CloudItemDetail extends CloudItem {
}
