/*
 * Holds an int is_exists and a list of per-file print progress entries of the nested FileDetail
 * type. Fields are public and can also be reached through getters and setters, so both paths read
 * and write the same values.
 */
package cn.edu.brarador.cqutprint.api.domain.micro;

import java.util.List;

public class MicroPrintDetailList {
    public int is_exists;
    public List<FileDetail> print_detail_list;

    /**
     * A non-static inner class, so a new FileDetail needs an existing MicroPrintDetailList,
     * written as outer.new FileDetail(). Each entry holds a file name and id, a status code and
     * name, and the current copies and printed-pages counts.
     */
    public class FileDetail {
        public String file_name;
        public int status;
        public int current_copies;
        public int current_printed_pages;
        public String status_name;
        public int file_id;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getCurrent_printed_pages() {
            return current_printed_pages;
        }

        public void setCurrent_printed_pages(int current_printed_pages) {
            this.current_printed_pages = current_printed_pages;
        }

        public int getFile_id() {
            return file_id;
        }

        public void setFile_id(int file_id) {
            this.file_id = file_id;
        }

        public String getStatus_name() {
            return status_name;
        }

        public void setStatus_name(String status_name) {
            this.status_name = status_name;
        }

        public int getCurrent_copies() {
            return current_copies;
        }

        public void setCurrent_copies(int current_copies) {
            this.current_copies = current_copies;
        }

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }
    }

    /**
     * Returns the public field itself, so a direct write to is_exists shows up here at once.
     */
    public int getIs_exists() {
        return is_exists;
    }

    public void setIs_exists(int is_exists) {
        this.is_exists = is_exists;
    }

    public List<FileDetail> getPrint_detail_list() {
        return print_detail_list;
    }

    public void setPrint_detail_list(List<FileDetail> print_detail_list) {
        this.print_detail_list = print_detail_list;
    }
}
