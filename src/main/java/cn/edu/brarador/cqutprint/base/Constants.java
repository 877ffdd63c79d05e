package cn.edu.brarador.cqutprint.base;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide constants: the local working directories (all under CommonUtil.getBaseFilePath(), made
 * by CommonUtil.makeDir), the OSS upload settings (filled from the credentials the print service
 * hands out before each upload) and the printer-function codes of the print settings.
 */
public class Constants {
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "liuhai" + File.separator;

    /** Photos taken or picked for upload. */
    public static final String temp_img_path = BASE_PATH + "image" + File.separator;
    /** Documents downloaded from the service. */
    public static final String DownloadFilePath = BASE_PATH + "download" + File.separator;
    /** Files made on the phone before upload (e.g. the joined ID-card image). */
    public static final String TEMP_FILE_PATH = BASE_PATH + "temp" + File.separator;
    /** Scanned pages. */
    public static final String SCAN_TEMP_FILE_PATH = BASE_PATH + "scan" + File.separator;
    /** PDFs made from scanned pages. */
    public static final String SCAN_TEMP_PDF_FILE_PATH = BASE_PATH + "scanpdf" + File.separator;

    // OSS upload settings, replaced from each set of credentials the service returns.
    public static String endpoint = "";
    public static String bucketName = "";
    public static String oss_upload_directory = "";
    public static String paper_check_oss_upload_directory = "";
    public static String oss_callback_url_toprintorder = "";
    public static String oss_callback_url_uploadheadportrait = "";
    public static String oss_callback_url_idcard = "";
    public static String oss_callback_url_picture = "";
    public static String oss_callback_url_sharefile = "";
    public static String oss_callback_url_crop_image = "";
    public static String oss_callback_url_online_crop_image = "";
    public static String oss_callback_url_online_registration = "";
    public static String oss_callback_url_online_registration_online = "";
    /** Error-report images are stored without a service callback. */
    public static String oss_callback_url_error_image = "";
    /** Bucket directory of error-report images; a date directory goes below it. */
    public static final String error_image_dir = "error_image/";

    /**
     * Printer-function codes sent as printer_function_name: 4 single-sided, 5 double-sided, 6
     * black and white, 7 colour, and one code per paper size. Paper type "0" means no size and
     * adds no code.
     */
    public static final Map<String, Integer> printFunctionIDs = new HashMap<>();

    static {
        printFunctionIDs.put("0", 0);
        printFunctionIDs.put("A4", 1);
        printFunctionIDs.put("A3", 2);
        printFunctionIDs.put("A5", 3);
        printFunctionIDs.put("单面", 4);
        printFunctionIDs.put("双面", 5);
        printFunctionIDs.put("黑白", 6);
        printFunctionIDs.put("彩色", 7);
    }

    /**
     * N-up (several pages on one sheet) rules as "rows:columns:orientation", in the order of the
     * twelve choices of the print settings: six landscape, then six portrait. Index 6, one page
     * upright, is the plain print that cancelling a choice falls back to.
     */
    public static final List<String> pptRules = Arrays.asList(
            "1:1:L", "1:2:L", "2:2:L", "2:3:L", "2:4:L", "3:3:L",
            "1:1:P", "2:1:P", "2:2:P", "3:2:P", "4:2:P", "3:3:P");

    /** The names shown for pptRules, index for index. */
    public static final List<String> pptRulesName = Arrays.asList(
            "横向每版1页", "横向每版2页", "横向每版4页", "横向每版6页", "横向每版8页", "横向每版9页",
            "不缩印", "纵向每版2页", "纵向每版4页", "纵向每版6页", "纵向每版8页", "纵向每版9页");
}
