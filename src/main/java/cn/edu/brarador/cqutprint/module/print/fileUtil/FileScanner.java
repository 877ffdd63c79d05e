package cn.edu.brarador.cqutprint.module.print.fileUtil;

import android.util.Log;

import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.base.Constants;
import cn.edu.brarador.cqutprint.db.DBHelper;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.utils.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Scans a folder and its subfolders for documents (doc, docx, pdf, xls, xlsx, ppt, pptx of at most
 * 30 MB) and caches each new one in the local file table, so FileLoader can list them. The
 * subscriber gets true on the main thread once the scan is done.
 */
public class FileScanner {
    private DbManager dbManager;
    private String scanPath = "";
    private Subscription asyncSubscribeOn;

    public FileScanner init(DbManager dbManager) {
        this.dbManager = dbManager;
        return this;
    }

    public FileScanner setScanPath(String scanPath) {
        this.scanPath = scanPath;
        return this;
    }

    public void subscribe(Subscriber<Boolean> subscriber) {
        // Only the latest scan feeds its subscriber.
        unSubscribe();
        asyncSubscribeOn = Observable.create((Observable.OnSubscribe<Boolean>) s -> {
            List<File> dirs = new ArrayList<>();
            File root = new File(scanPath);
            if (root.isDirectory()) {
                dirs.add(root);
            } else if (root.isFile()) {
                cache(root);
            }
            while (!dirs.isEmpty()) {
                File[] files = dirs.remove(0).listFiles();
                if (files == null) continue;
                for (File f : files) {
                    if (f.isDirectory()) {
                        // the app's own downloads stay out of the index
                        if (!f.getAbsolutePath().contains(Constants.DownloadFilePath)) dirs.add(f);
                    } else if (isDocument(f)) {
                        cache(f);
                    }
                }
            }
            s.onNext(true);
            s.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void unSubscribe() {
        if (asyncSubscribeOn != null && !asyncSubscribeOn.isUnsubscribed())
            asyncSubscribeOn.unsubscribe();
    }

    private static boolean isDocument(File f) {
        String name = f.getName().toLowerCase();
        return (name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".pdf")
                || name.endsWith(".xls") || name.endsWith(".xlsx")
                || name.endsWith(".ppt") || name.endsWith(".pptx"))
                && f.length() <= 31457280L;
    }

    /** Inserts the file unless a row with its MD5 and path is there already. */
    private void cache(File file) {
        try {
            String md5 = MD5Util.getMd5ByFile2(file);
            LocalFile localFile = dbManager.queryByMD5AndPath(md5, file.getPath());
            if (localFile.isExist()) return;
            String name = file.getName();
            localFile.setFile_name(name);
            localFile.setFile_size(file.length());
            localFile.setFile_lastmodify_time(file.lastModified());
            localFile.setFile_type(name.substring(name.lastIndexOf(".") + 1));
            localFile.setFile_md5(md5);
            localFile.setFile_path(file.getPath());
            dbManager.insertLocalFile(DBHelper.class2ContentValues(LocalFile.class, localFile));
        } catch (Exception e) {
            Log.d("scanfile", "error:" + e.getMessage());
        }
    }
}
