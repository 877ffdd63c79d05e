// Stand-in for the Umeng share SDK (not served): a share-board entry; no board is shown here.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
