// Stand-in for the Umeng link SDK (not served): deep-link callback.
package com.umeng.umlink;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {
    void onLink(String path, HashMap<String, String> queryParams);

    void onInstall(HashMap<String, String> installParams, Uri uri);

    void onError(String error);
}
