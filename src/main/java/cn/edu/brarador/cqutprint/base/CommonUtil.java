/*
 * Static helpers shared across the app. They cover JSON request bodies through one Gson instance,
 * page-range parsing for print jobs, phone masking, input format checks, and paths under external
 * storage. They also generate file names and upload object keys, look up the app version and
 * signing fingerprint, and send local broadcasts for ads and media rescans. Most methods stand
 * alone, but the path helpers build on getBaseFilePath and getAdaptExternalPath, and
 * matchPrintScope and checkPage both rely on the total from countPage. makeDir creates the base
 * directory and the Constants directories, including the one getScanCopyPath returns.
 */
package cn.edu.brarador.cqutprint.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.edu.brarador.cqutprint.utils.DateUtil;
import cn.edu.brarador.cqutprint.utils.FormatUtil;

import com.google.gson.Gson;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CommonUtil {
    private static Gson gson =new Gson();
    /**
     * Serializes o as clazz into a body with the utf-8 JSON media type. If the first
     * RequestBody.create call throws, the same JSON is rebuilt through the Kotlin companion
     * overload, which takes the string before the media type.
     */
    public static RequestBody getRequstBody(Object o, Class clazz){
        RequestBody requestBody;
        try{
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8") ,gson.toJson(o,clazz));
        }catch (Exception e){
            String   str  = gson.toJson(o,clazz);
            requestBody =RequestBody.Companion.create(str,MediaType.parse("application/json; charset=utf-8"));
        }
        return  requestBody;
    }
   /**
    * Unlike getRequstBody, this serializes by the object's runtime type.
    */
   public static String getStringToJson(Object o){
        return gson.toJson(o);
   }
    public static void encriptData(String s){}
    public static void decryptData(String s){}
    /**
     * Masks characters 4 to 7: 13812345678 becomes 138****5678. Anything after the eleventh
     * character is kept, and null or shorter input gives an empty string.
     */
    public static String getPhoneNum(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() < 11) {
            return "";
        }
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
    }

    /**
     * The whole string must be numbers without leading zeros joined by commas or hyphens;
     * rangeRegex2 then rejects a chained range such as 1-3-5.
     */
    private static final String rangeRegex1 = "^[1-9][0-9]*([,\\-][1-9][0-9]*)*$";
    private static final String rangeRegex2 = "\\-\\d+\\-";
    /**
     * Format is checked first, then the count. For "1-3,5" with 10 pages, countPage gives 4, which
     * is within 1 to 10, so the result is true. "5-3" yields -1, and "1-5,1-5" with 8 pages counts
     * 10, so both are false.
     */
    public static boolean matchPrintScope(String data,int totalPage) {
        Pattern rangePattern1 = Pattern.compile(rangeRegex1);
        Pattern rangePattern2 = Pattern.compile(rangeRegex2);
        Matcher matcher1 = rangePattern1.matcher(data);
        Matcher matcher2 = rangePattern2.matcher(data);
        boolean isMatched = matcher1.matches() && !matcher2.find();
        if (isMatched) {
            int result = countPage(data,totalPage);
            if (result > 0&&result<=totalPage)
                return true;
        }
        return false;
    }
    /**
     * -1  表示格式错误
     * 统计区间includ
     */
    public static int countPage(String region,int totalPage) {
        // Sums pages per comma piece: a-b adds b-a+1 and a single number adds 1, so overlaps and
        // repeats are counted again. A piece that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        String[] data = region.split(",");
        int length = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == ""){
                length = totalPage;
                break;
            }
            if ((data[i].contains("-")) || (Integer.valueOf(data[i])>totalPage)) {
                if (data[i].contains("-")) {
                    int index = data[i].indexOf("-");
                    String temp1 = data[i].substring(0, index);
                    String temp2 = data[i].substring(index + 1, data[i].length());
                    // a range ending past the last page or running backwards is a format error
                    if (Integer.valueOf(temp2) > totalPage || Integer.valueOf(temp1) > Integer.valueOf(temp2))
                        return -1;
                    length += (Integer.valueOf(temp2) - Integer.valueOf(temp1) + 1);
                } else {
                    if (Integer.valueOf(data[i])>totalPage)
                        return -1;
                    else
                        length++;
                }
            } else {
                length++;
            }
        }
        return length;
    }
    public static String getRunningActivityName(Context context) {
        // Relies on the default Object.toString form: a context printing as a.b.MainActivity@1a2b
        // yields MainActivity.
        String contextString = context.toString();
        return contextString.substring(contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
    }
    public static String  genarateName(String extension){
        // Joins the yyyyMMddHHmmss timestamp, two random digits, a hyphen and the extension with
        // no dot, so extension pdf ends in -pdf.
        long curTime = System.currentTimeMillis();
        Random random = new Random();
        String temp = ""+random.nextInt(10);
        temp += random.nextInt(10);
            return DateUtil.getStringByFormat(curTime,"yyyyMMddHHmmss")+temp+"-"+extension;
    }
    /**
     * @description: 根据android版本获取适配外部存储路径
     */
    private static String getAdaptExternalPath(Context context, String dirName){
        // Above API 28 this uses the app-specific directory; getExternalFilesDir can return null
        // when storage is unavailable. Below that, dirName is placed under the base file path.
        if (Build.VERSION.SDK_INT > 28)
            return context.getExternalFilesDir(dirName).getPath();
        else
            return getBaseFilePath() + dirName;
    }

    public static boolean checkPage(String pageScope,int totalPage,int num) {
        // Caps pages times copies at 100: 10 pages with 10 copies passes, and with 11 copies it
        // fails.
        if (countPage(pageScope,totalPage)*num > 100) {
            return false;
        }
        return true;
    }
    public static String getBaseFilePath() {
        // The legacy paths hang off the liuhai directory at the external storage root, and the
        // path ends in a separator so names can be appended directly.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "liuhai" + File.separator;
    }

    /**
     * @description：获取FileProvider文件路径
     */
    public static String getFileProviderPath(Context context) {
        // Creates the directory when it is missing and returns the path whether or not mkdirs
        // succeeded.
        String path = getAdaptExternalPath(context, "fileprovider");
        File file = new File(path);
        if (!file.exists()) {
            boolean b = file.mkdirs();
        }
        return path;
    }

    /**
     * @description：获取应用缓存路径
     */
    public static String getCachePath(Context context) {
        String path = getAdaptExternalPath(context, "temp");
        File file = new File(path);
        if (!file.exists()) {
            boolean b = file.mkdirs();
        }
        return path;
    }

    public static String getScanCopyPath() {
        return Constants.SCAN_TEMP_FILE_PATH;
    }

    public static String getDownloadPath() {
        return getBaseFilePath() + "download" + File.separator;
    }

    public static String getSystemDownloadPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/Download";

    }

    /**
     * Unlike the rest, this is an instance method. It prefers the app's external cache dir when
     * storage is mounted or built in, and otherwise uses the internal cache dir.
     */
    public String getDiskCacheDir(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
    public static String getUpdateApkPath(){
        // Resolves to liuhai/liuhai under the storage root, since getBaseFilePath already ends in
        // liuhai/.
        return  getBaseFilePath()+"liuhai";
    }
    /**
     * 返回当前程序版本名
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 返回当前程序版本号
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null when the lookup throws, after printing the stack trace.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * Accepts 6 to 20 characters, each a Latin letter, digit, underscore or hyphen.
     */
    private static final String PSWD_PATTERN = "^[a-zA-Z0-9_-]{6,20}$";

    public static boolean checkPswd(String pswd) {
        Pattern p = Pattern.compile(PSWD_PATTERN);
        Matcher m = p.matcher(pswd);
        return m.matches();
    }

    public static boolean isName(String name) {
        // Accepts one or more Latin letters or CJK ideographs from U+4E00 to U+9FA5; spaces, dots
        // and digits fail.
        String rex = "^([A-Za-z]|[\\u4E00-\\u9FA5])+$";
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    public static boolean isPhoneNum(String phoneNum) {
        boolean isFormat = true;
        return isFormat;
    }

    /**
     * Returns the hex SHA-1 of the first signing certificate. Each byte becomes two uppercase
     * digits plus a colon, with 0x0A giving 0A:, so the 20-byte digest yields 60 characters ending
     * in a colon. Either caught exception leads to null.
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            return hexString.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean checkMoney(String money) {
        // Accepts digits with up to two decimals: 12, 12.5 and 12.50 match, while 12.345 and .5 do
        // not.
        Pattern p = Pattern.compile("\\d+(\\.?\\d{1,2})?");
        Matcher m = p.matcher(money);
        return m.matches();
    }

    public static String genarateUploadPath() {
        //将时间戳转换为时间
        String date = DateUtil.getStringByFormat(System.currentTimeMillis(), "yyyy-MM-dd");
        // Builds the daily folder key from the Constants prefix, the formatted date and a trailing
        // slash.
        return Constants.oss_callback_url_toprintorder + date + "/";
    }

    public static String generateOssObjectKey(String path, String key, String suffix) {
        // The object key is the directory prefix, key, a hyphen and whole seconds since the epoch,
        // plus .suffix when suffix is non-empty. Key abc with suffix pdf ends in
        // abc-<seconds>.pdf, so two uploads of one key in the same second get the same name.
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        if (!TextUtils.isEmpty(suffix)) {
            return Constants.oss_upload_directory + key + "-" + timeStamp + "." + suffix;
        } else {
            return Constants.oss_upload_directory + key + "-" + timeStamp;

        }
    }
    public static String generateOssPaperObjectKey(String path, String key, String suffix){
        // Uses the same layout as generateOssObjectKey, under the paper-check directory.
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        if (!TextUtils.isEmpty(suffix)) {
            return Constants.paper_check_oss_upload_directory + key + "-" + timeStamp + "." + suffix;
        } else {
            return Constants.paper_check_oss_upload_directory + key + "-" + timeStamp;
        }
    }

    public static String generateErrorImageOssObjectKey(String path, String key, String suffix){
        String date = DateUtil.getCurrentDate("yyyy-MM-dd");
        // Error images go in a per-day subfolder and always append the suffix, so an empty suffix
        // leaves a trailing dot.
        return Constants.error_image_dir + date + File.separator + key + "." + suffix;
    }
    public static final String getProcessName(final Context context) {
        try {
            int pid = android.os.Process.myPid();
            String processName = null;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Polls every 100 ms until a running process matches this pid with a non-empty name;
            // the break leaves only the inner scan. Any exception, including one from a null
            // process list, returns an empty string.
            while (true) {
                for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                    if (process.pid == pid) {
                        processName = process.processName;
                        break;
                    }
                }
                if (TextUtils.isEmpty(processName)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    return processName;
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String moneyFormat(float value) {
        return FormatUtil.df2.format(value);
    }
    //create some necessary directories.
    public static void makeDir() {
        // Each directory is created only if absent, and an empty .nomedia file, which keeps the
        // media scanner from indexing it, is added only in that same branch. The base directory
        // gets no .nomedia file. All exceptions are swallowed, so a failure silently skips every
        // directory after it.
        try {
            File file = new File(getBaseFilePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(Constants.temp_img_path);
            if (!file.exists()) {
                file.mkdirs();
                File flag = new File(Constants.temp_img_path, ".nomedia");
                if (!flag.exists())
                    flag.createNewFile();
            }

            file = new File(Constants.DownloadFilePath);
            if (!file.exists()) {
                file.mkdirs();
                File flag = new File(Constants.DownloadFilePath, ".nomedia");
                if (!flag.exists())
                    flag.createNewFile();
            }
            file = new File(Constants.TEMP_FILE_PATH);
            if (!file.exists()) {
                file.mkdirs();
                File flag = new File(Constants.TEMP_FILE_PATH, ".nomedia");
                if (!flag.exists())
                    flag.createNewFile();
            }
            file = new File(Constants.SCAN_TEMP_FILE_PATH);
            if (!file.exists()) {
                file.mkdirs();
                File flag = new File(Constants.SCAN_TEMP_FILE_PATH, ".nomedia");
                if (!flag.exists())
                    flag.createNewFile();
            }
            file = new File(Constants.SCAN_TEMP_PDF_FILE_PATH);
            if (!file.exists()) {
                file.mkdirs();
                File flag = new File(Constants.SCAN_TEMP_PDF_FILE_PATH, ".nomedia");
                if (!flag.exists())
                    flag.createNewFile();
            }
        } catch (Exception e) {

        }
    }
    //生成16位的随机字符串（0-9，a-z），第pos位为target
    public static String generateStr(int pos, int target) {
        // With pos 3 and target 7, the result is two random characters, then 7, then thirteen
        // more. A multi-digit target makes the string longer, and a pos outside 1 to 16 leaves
        // every character random.
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            if (i==pos-1) {
                sb.append(target+"");
            }else {
                int number = random.nextInt(base.length());
                sb.append(base.charAt(number));
            }
        }
        return sb.toString();
    }

    public static String generateTempFilePathByTime(String suffix) {
        String timeStamp = System.currentTimeMillis() + "";
        Random rad=new Random();
        // Puts a millisecond timestamp plus a random number from 0 to 9999998 under the scan temp
        // directory, then the suffix after a dot.
        return getScanCopyPath() + timeStamp +rad.nextInt(9999999)+"."+suffix;
    }

    public static void getAdList(Context context,int schoolId,int quantity,int orderId){
        // Broadcasts only inside this process via LocalBroadcastManager; the three ints go into
        // the extras school_id, zone_id and material_num in argument order.
        Intent intent = new Intent();
        intent.setAction("GET_AD_LIST");
        intent.putExtra("school_id",schoolId);
        intent.putExtra("zone_id", quantity);
        intent.putExtra("material_num", orderId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void feedbackAdInfo(Context context,int adId){
        Intent intent = new Intent();
        // The ad id travels in the school_id extra of FEEDBACK_AD_CLICK_INO.
        intent.putExtra("school_id", adId);
        intent.setAction("FEEDBACK_AD_CLICK_INO");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public static void updateSDCard(Context context){
        // From KitKat on, this asks the media scanner to scan the base directory; older releases
        // broadcast ACTION_MEDIA_MOUNTED for the whole storage root to trigger a rescan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(getBaseFilePath())));
            context.sendBroadcast(scanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
}
