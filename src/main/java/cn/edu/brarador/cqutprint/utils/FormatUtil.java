/*
 * Static formatting helpers: a 万 short form for integer strings, a two-decimal float formatter and
 * a check for unsigned decimal strings.
 */
package cn.edu.brarador.cqutprint.utils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtil {

    public static DecimalFormat df = new DecimalFormat("#####.#");
    public static DecimalFormat df1 = new DecimalFormat("#####");
    public static DecimalFormat df2 = new DecimalFormat("#####.####");

    public static String NumFormat(String num) {

        int n = 0;

        try{
            n = Integer.valueOf(num);
        }catch(Exception e){
            // Input that is not a plain int, including null or an empty string, returns an empty
            // string.
            return "";
        }

        // "25000" gives 2.5 and returns "2.5万". For "12345", df rounds 1.2345 to one decimal and
        // returns "1.2万". Values below 10000 come back as plain digits.
        if(n/10000 >= 1)
            return df.format(n/10000f) + "万";

        if(n/1000000 > 1)
            return df1.format(n/1000000f) + "百万";

        if(n/10000000 > 1)
            return df1.format(n/10000000f) + "千万";

        return n + "";
    }

    public static String decimalFormat2(float a){
        df2.setMaximumFractionDigits(2);
        return df2.format(a);
    }

    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]+");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

}
