/*
 * Builds the video directory path on external storage once, when the class loads.
 */
package cn.net.eldatia.zjt;

import android.os.Environment;

public class Config {
    /**
     * 视频文件存放目录
     */
    public static final String videoDirectory = Environment.getExternalStorageDirectory() + "/zjt/video/";
}
