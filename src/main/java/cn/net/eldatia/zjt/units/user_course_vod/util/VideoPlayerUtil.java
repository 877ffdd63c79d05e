package cn.net.eldatia.zjt.units.user_course_vod.util;

import java.io.File;

/**
 * 描述： 视频播放相关辅助类 </BR>
 */
public class VideoPlayerUtil {
    /**
     * 删除指定的本地文件
     * @param filePath
     * @return 删除成功与否
     */
    public boolean deleteFile(String filePath){
        File file = new File(filePath);
        // A missing path returns false, the same as a failed delete.
        if (file.exists()){
            return file.delete();
        }
        return false;
    }
}
