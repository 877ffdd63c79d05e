package cn.net.dratelix.pdu;

/**
 * Framework settings.
 */
public class Config {
    /**
     * Package that holds the units: unit "user_wallet" is the class
     * unitPackage + ".user_wallet.User_wallet".
     */
    public static String unitPackage = "cn.net.eldatia.zjt.units";

    /**
     * Java system property that points every request at another server, e.g.
     * "http://127.0.0.1:8080". Scheme, host and port of each address are replaced by it; path and
     * query stay. Without it the addresses are used as they are.
     */
    public static final String SERVER_PROPERTY = "cqutprint.server";
}
