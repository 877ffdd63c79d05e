// Stand-in for the AMap search SDK (not served): the cloud-table service can't be reached, so each
// search answers, on the main looper, with no rows and an error code.
package com.amap.api.services.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

public class CloudSearch {
    /** The service is not reachable. */
    private static final int CODE_SERVICE_UNAVAILABLE = -1;

    private OnCloudSearchListener listener;

    public interface OnCloudSearchListener {
        void onCloudSearched(CloudResult result, int rCode);

        void onCloudItemDetailSearched(CloudItemDetail detail, int rCode);
    }

    public static class SearchBound {
        public SearchBound(LatLonPoint center, int radiusMeters) {
        }
    }

    public static class Sortingrules {
        public Sortingrules(int rule) {
        }
    }

    public static class Query {
        public Query(String tableId, String keyword, SearchBound bound) throws AMapException {
        }

        public void setSortingrules(Sortingrules rules) {
        }
    }

    public CloudSearch(Context context) {
    }

    public void setOnCloudSearchListener(OnCloudSearchListener listener) {
        this.listener = listener;
    }

    public void searchCloudAsyn(Query query) {
        final OnCloudSearchListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onCloudSearched(new CloudResult(), CODE_SERVICE_UNAVAILABLE);
            }
        });
    }
}
