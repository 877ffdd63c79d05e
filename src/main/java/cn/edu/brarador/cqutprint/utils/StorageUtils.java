package cn.edu.brarador.cqutprint.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /**
     * Root paths of the removable storages (SD cards) the system gives this app a files directory
     * on, e.g. "/storage/1A2B-3C4D". The primary shared storage is not listed.
     */
    public static String[] getExtSdCardPathsForActivity(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.lastIndexOf("/Android/data");
            if (index > 0) {
                paths.add(path.substring(0, index));
            }
        }
        return paths.toArray(new String[0]);
    }
}
