package cn.edu.brarador.cqutprint.api.domain.smalldevice;

import java.util.List;

/**
 * What a small terminal reads from the user's USB stick: the read state (u_info) and the tree of
 * directories and files (f_info).
 */
public class USBStickFiles {
    private UInfoBean u_info;
    private List<FInfoBean> f_info;

    public UInfoBean getU_info() {
        return u_info;
    }

    public void setU_info(UInfoBean u_info) {
        this.u_info = u_info;
    }

    public List<FInfoBean> getF_info() {
        return f_info;
    }

    public void setF_info(List<FInfoBean> f_info) {
        this.f_info = f_info;
    }

    /**
     * status_code 1 means the stick has been read.
     */
    public static class UInfoBean {
        private int status_code;

        public int getStatus_code() {
            return status_code;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }
    }

    /**
     * A directory (type contains "dir": dir_name and its file_list) or a file (file_name,
     * file_type, abs_path). checked is the user's pick for upload.
     */
    public static class FInfoBean {
        private String type;
        private String dir_name;
        private List<FInfoBean> file_list;
        private String file_name;
        private String file_type;
        private String abs_path;
        private boolean checked;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDir_name() {
            return dir_name;
        }

        public void setDir_name(String dir_name) {
            this.dir_name = dir_name;
        }

        public List<FInfoBean> getFile_list() {
            return file_list;
        }

        public void setFile_list(List<FInfoBean> file_list) {
            this.file_list = file_list;
        }

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public String getFile_type() {
            return file_type;
        }

        public void setFile_type(String file_type) {
            this.file_type = file_type;
        }

        public String getAbs_path() {
            return abs_path;
        }

        public void setAbs_path(String abs_path) {
            this.abs_path = abs_path;
        }

        public boolean getChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
