/*
 * Describes one uploaded print file and carries it across Android Parcels. It holds print settings
 * (paper type, scope, pages per sheet, duplex, colour scope, copies, scaling), progress (printed
 * and total pages, status, start and end times), download and storage addresses, and a payment
 * amount. Most settings are kept as strings, and nothing here parses them. The only constructor
 * takes a Parcel, so CREATOR is how an instance gets built, and that constructor and writeToParcel
 * must handle all nineteen fields in the same order.
 */
package cn.edu.brarador.cqutprint.api.domain.micro;

import android.os.Parcel;
import android.os.Parcelable;

public class FileList implements Parcelable {
    private String paper_type;
    /**
     * The field and its accessors share this spelling, so renaming the field means renaming
     * getExtention and setExtention as well.
     */
    private String extention;
    private String origin_download_url;
    /**
     * Pages printed so far; nothing here ties it to total_pages or keeps it within that count.
     */
    private int printed_pages;
    private String scope;
    private String pages2page;//一张多页
    private String isduplexpage;//双面打印
    private String printendtime;//打印结束时间
    private String origin_pdf_ossaddress;
    /**
     * Integer status code; this class does not define what its values mean.
     */
    private int printstatus;//文件状态
    private int file_id;//文件id
    private String download_url;
    private String colorful_scope;//彩打范围
    private int copies;//打印数量
    private String scaling_rules;
    private int total_pages;
    /**
     * The amount is kept as a string, so this class does no arithmetic or rounding on it.
     */
    private String payment_amount;
    private String filename;//文件名
    private String printstarttime;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPaper_type() {
        return paper_type;
    }

    public void setPaper_type(String paper_type) {
        this.paper_type = paper_type;
    }

    public String getOrigin_download_url() {
        return origin_download_url;
    }

    public void setOrigin_download_url(String origin_download_url) {
        this.origin_download_url = origin_download_url;
    }

    public int getPrinted_pages() {
        return printed_pages;
    }

    public void setPrinted_pages(int printed_pages) {
        this.printed_pages = printed_pages;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getPages2page() {
        return pages2page;
    }

    public void setPages2page(String pages2page) {
        this.pages2page = pages2page;
    }

    public String getIsduplexpage() {
        return isduplexpage;
    }

    public void setIsduplexpage(String isduplexpage) {
        this.isduplexpage = isduplexpage;
    }

    public String getPrintendtime() {
        return printendtime;
    }

    public void setPrintendtime(String printendtime) {
        this.printendtime = printendtime;
    }

    public String getOrigin_pdf_ossaddress() {
        return origin_pdf_ossaddress;
    }

    public void setOrigin_pdf_ossaddress(String origin_pdf_ossaddress) {
        this.origin_pdf_ossaddress = origin_pdf_ossaddress;
    }

    public int getPrintstatus() {
        return printstatus;
    }

    public void setPrintstatus(int printstatus) {
        this.printstatus = printstatus;
    }

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getColorful_scope() {
        return colorful_scope;
    }

    public void setColorful_scope(String colorful_scope) {
        this.colorful_scope = colorful_scope;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public String getScaling_rules() {
        return scaling_rules;
    }

    public void setScaling_rules(String scaling_rules) {
        this.scaling_rules = scaling_rules;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public String getPayment_amount() {
        return payment_amount;
    }

    public void setPayment_amount(String payment_amount) {
        this.payment_amount = payment_amount;
    }

    public String getPrintstarttime() {
        return printstarttime;
    }

    public void setPrintstarttime(String printstarttime) {
        this.printstarttime = printstarttime;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, an int, five
     * strings, two ints, two strings, an int, a string, an int, then three strings. Moving, adding
     * or skipping one read shifts every later field onto the wrong value.
     */
    protected FileList(Parcel in) {
        this.paper_type = in.readString();
        this.extention = in.readString();
        this.origin_download_url = in.readString();
        this.printed_pages = in.readInt();
        this.scope = in.readString();
        this.pages2page = in.readString();
        this.isduplexpage = in.readString();
        this.printendtime = in.readString();
        this.origin_pdf_ossaddress = in.readString();
        this.printstatus = in.readInt();
        this.file_id = in.readInt();
        this.download_url = in.readString();
        this.colorful_scope = in.readString();
        this.copies = in.readInt();
        this.scaling_rules = in.readString();
        this.total_pages = in.readInt();
        this.payment_amount = in.readString();
        this.filename = in.readString();
        this.printstarttime = in.readString();
    }

    /**
     * Strings go through writeString, which keeps nulls, and ints go through writeInt. Any change
     * to this sequence must be made in the constructor above as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paper_type);
        dest.writeString(this.extention);
        dest.writeString(this.origin_download_url);
        dest.writeInt(this.printed_pages);
        dest.writeString(this.scope);
        dest.writeString(this.pages2page);
        dest.writeString(this.isduplexpage);
        dest.writeString(this.printendtime);
        dest.writeString(this.origin_pdf_ossaddress);
        dest.writeInt(this.printstatus);
        dest.writeInt(this.file_id);
        dest.writeString(this.download_url);
        dest.writeString(this.colorful_scope);
        dest.writeInt(this.copies);
        dest.writeString(this.scaling_rules);
        dest.writeInt(this.total_pages);
        dest.writeString(this.payment_amount);
        dest.writeString(this.filename);
        dest.writeString(this.printstarttime);
    }

    @Override
    public int describeContents() {
        // Zero means the contents include no file descriptors.
        return 0;
    }

    /**
     * The framework calls this to rebuild single instances and to allocate arrays when it
     * unparcels FileList values.
     */
    public static final Parcelable.Creator<FileList> CREATOR = new Parcelable.Creator<FileList>() {
        @Override
        public FileList createFromParcel(Parcel source) {
            return new FileList(source);
        }

        @Override
        public FileList[] newArray(int size) {
            return new FileList[size];
        }
    };
}
