/*
 * Holds one lazily created, process-wide instance that stores an object key and a download file
 * type (default "pdf") set by chainable setters, and that hands out uploaders. Listeners get
 * success, or the list of files that failed.
 */
package cn.edu.brarador.cqutprint.module.oss;

import java.util.List;

public class OssManager {

    private static OssManager ossManager;

    private String objectkey;

    private String fileType = "pdf";
    private RxOssUploader uploader;

    private OssManager(){

    }

    /**
     * Creation is guarded by the class lock, so concurrent first callers still share one instance;
     * getInstance simply delegates here.
     */
    public static OssManager init(){
        synchronized (OssManager.class){
            if (ossManager == null){
                ossManager = new OssManager();
            }
        }
        return ossManager;
    }
    public static OssManager getInstance(){
        return init();
    }

    /**
     * Builds a new uploader on every call and replaces the stored one.
     */
    public RxOssUploader getUploader(){
        uploader = new RxOssUploader();
        return uploader;
    }

    /**
     * Returns the shared instance so that setters can be chained.
     */
    public OssManager setObjectkey(String objectkey) {
        this.objectkey = objectkey;
        return ossManager;
    }

    public OssManager setDownloadFileType(String type) {
        fileType = type;
        return ossManager;
    }

    public interface UploadListener {
        void onSuccess();

        void onError(List<String> failedFiles);
    }

    /**
     * An inner, non-static class, so each instance is tied to an OssManager; it groups the key,
     * bucket and local path for one upload.
     */
    public class UploadVars {
        private String objkey;
        private String bucketName;
        private String localPath;

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public String getObjkey() {
            return objkey;
        }

        public void setObjkey(String objkey) {
            this.objkey = objkey;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }
    }
}
