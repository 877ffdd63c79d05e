/*
 * Holds status codes, code-request purpose names, login type and channel names and a few flags as
 * public static fields that other classes read by name. Nothing here computes or checks a value.
 */
package cn.edu.brarador.cqutprint.api.config;

public class ApiConstants {
    public static final int login_failed_code=10003;
    /**
     * Only login_failed_code, sms_type_normal, sms_type_voice and threepart_login_failed_code are
     * final. Every other field is a mutable static shared across the process, so an assignment
     * anywhere changes the value every later reader sees.
     */
    public static int Auth_failed=10002;
    public static int SUCCESS=1;
    public static int POINT_NOT_ENOUGH=50012;
    public static int ORDER_PAYED=50029;
    public static int ORDER_PAY_FAIL=50031;
    public static String loginGetCode="login";
    public static String RegisterGetCode="register";
    public static String Reset_passwordGetCode="reset_password";
    public static int ForgetPwdGetCode=2;
    public static String OrderGetCode="order";
    public static String Exchange_cellphoneGetCode="exchange_cellphone";
    public static boolean remenberstate=true;
    public static String type="LOCAL";
    public static String logintype="local";
    public static String type_qq="QQ";
    public static String type_weixin="WEIXIN";
    public static String front_chanel="ANDROID";
    public static int is_online=1;
    public static String ordertype="云打印订单";
    public static int get_page_failed=40020;
    public static int idcard_failed=40021;
    public static final int sms_type_normal = 1;
    public static final int sms_type_voice = 2;
    public static final int threepart_login_failed_code=100034;

}
