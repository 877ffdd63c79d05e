package cn.edu.brarador.cqutprint;

public final class BuildConfig {
    public static final String APPLICATION_ID = "cn.edu.brarador.cqutprint";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final boolean IS_DEBUG = false;
    public static final String FLAVOR = "huawei";
    public static final int VERSION_CODE = 154;
    public static final String VERSION_NAME = "5.4.9";
}
