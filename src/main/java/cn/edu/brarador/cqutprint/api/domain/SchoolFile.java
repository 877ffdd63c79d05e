/*
 * Describes one file with its id, its name, its print, read and collect counts, its total page
 * count and two stored address strings for a homepage picture and a watermark, all through plain
 * getters and setters.
 */
package cn.edu.brarador.cqutprint.api.domain;

public class SchoolFile {

    private int file_id;
    private String filename;
    /**
     * The three counters change only when a caller sets a new value; nothing here increments them.
     */
    private int printtimes;
    private int readtimes;
    private int collecttimes;
    /**
     * total_pages has no range check, so zero or a negative value is stored as given.
     */
    private int total_pages;
    /**
     * Both addresses are raw Strings with no format check, and they stay null until set.
     */
    private String homepage_pic_ossaddress;
    private String watermark_ossaddress;

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getPrinttimes() {
        return printtimes;
    }

    public void setPrinttimes(int printtimes) {
        this.printtimes = printtimes;
    }

    public int getReadtimes() {
        return readtimes;
    }

    public void setReadtimes(int readtimes) {
        this.readtimes = readtimes;
    }

    public int getCollecttimes() {
        return collecttimes;
    }

    public void setCollecttimes(int collecttimes) {
        this.collecttimes = collecttimes;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public String getHomepage_pic_ossaddress() {
        return homepage_pic_ossaddress;
    }

    public void setHomepage_pic_ossaddress(String homepage_pic_ossaddress) {
        this.homepage_pic_ossaddress = homepage_pic_ossaddress;
    }

    public String getWatermark_ossaddress() {
        return watermark_ossaddress;
    }

    public void setWatermark_ossaddress(String watermark_ossaddress) {
        this.watermark_ossaddress = watermark_ossaddress;
    }
}
