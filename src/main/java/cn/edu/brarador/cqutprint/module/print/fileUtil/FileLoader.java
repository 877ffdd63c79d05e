/*
 * Loads the cached local file records from the database off the main thread and hands the result
 * to a subscriber on the main thread. Only records whose path contains the filter text and that
 * still exist on disk are kept, and repeats are dropped. init must supply the DbManager before
 * subscribe runs. Each new subscribe cancels the load still in flight, and unSubscribe cancels it
 * outright.
 */
package cn.edu.brarador.cqutprint.module.print.fileUtil;

import android.text.TextUtils;
import android.util.Log;

import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.db.DbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileLoader {
    private DbManager dbManager;
    /**
     * Reused by every load: it is cleared at the start of each mapping, and the same instance is
     * passed to the subscriber each time.
     */
    private List<LocalFile> list;
    /**
     * Handle of the latest load, so that the next subscribe or unSubscribe can cancel it.
     */
    private Subscription asyncSubscribeOn;
    private String fliterPath;

    public String getFliterPath() {
        return fliterPath;
    }

    public void setFliterPath(String fliterPath) {
        this.fliterPath = fliterPath;
    }

    public FileLoader() {
        // An empty filter path means every cached record passes the path test.
        this.fliterPath = "";
        list = new ArrayList<>();
    }

    public FileLoader init(DbManager dbManager) {
        this.dbManager = dbManager;
        return this;
    }

    public void subscribe(Subscriber<List<LocalFile>> subscriber) {
        Log.e("scanfile", "加载缓存>>>>");
        // Cancels a load still running, so that an older query cannot deliver after a newer one.
        if (asyncSubscribeOn != null && !asyncSubscribeOn.isUnsubscribed())
            asyncSubscribeOn.unsubscribe();

        asyncSubscribeOn = dbManager.getLocalFile()
                .map(localFiles -> {
                    list.clear();
                    Log.e("scanfile", "加载数据库缓存" + localFiles.size() + " fliterPath:" + fliterPath);
                    for (int i = 0; i < localFiles.size(); i++) {
                        // This is a plain substring match, so the filter "Download" keeps both
                        // "/sdcard/Download/a.pdf" and "/sdcard/MyDownloads/b.doc".
                        if (TextUtils.isEmpty(fliterPath) || localFiles.get(i).getFile_path().contains(fliterPath)) {
                            Log.e("scan", "加载数据库缓存localFiles>>>" + localFiles.get(i).getFile_path());
                            if (new File(localFiles.get(i).getFile_path()).exists()) {
                                Log.e("scan", "localFiles.get(i).getFile_path()>"+localFiles.get(i).getFile_path());
                                // skip files already collected with the same md5 and path
                                int j = 0;
                                for (; j < list.size(); j++) {
                                    if (list.get(j).getFile_md5().equalsIgnoreCase(localFiles.get(i).getFile_md5())
                                            && list.get(j).getFile_path().equals(localFiles.get(i).getFile_path())) {
                                        break;
                                    }
                                }
                                // j reaches list.size() only when no earlier entry matched. The
                                // md5 is compared ignoring case, so rows "AB12" and "ab12" with
                                // the same path count as one.
                                if (j == list.size()) {
                                    list.add(localFiles.get(i));
                                }
                            }
                        }
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // the caller's subscriber is fed, not subscribed: cancelling this load must not
                // end it, since the next load reports to the same subscriber
                .subscribe(subscriber::onNext, subscriber::onError);

    }

    /**
     * Cancels only the current load; the filter path and the collected list stay as they are.
     */
    public void unSubscribe() {
        if (asyncSubscribeOn != null && !asyncSubscribeOn.isUnsubscribed())
            asyncSubscribeOn.unsubscribe();
    }

}
