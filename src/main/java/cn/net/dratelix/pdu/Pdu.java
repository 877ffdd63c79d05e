package cn.net.dratelix.pdu;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The framework's entry: the one data pool, the one command executor and the server settings.
 * {@link #init} names the client and the server; until then the pool is empty and requests fail.
 */
public class Pdu {

    /**
     * The path-keyed JSON data pool (c.*, p.*, u.*, s.*, l.*).
     */
    public static final DataPool dataPool = new DataPool();

    /**
     * Runs commands (openUnit, back, closeUnit, openWidget, reload, refresh,
     * invokeActivityMethod).
     */
    public static final CommandExecutor commandExecutor = new CommandExecutor();

    private static Context context;
    private static String version = "";
    private static String clientCode = "";
    private static String url;

    /**
     * @param context    any context; its application context is kept
     * @param version    client version sent with each request, e.g. "a_1.0.0.0"
     * @param clientCode the client code the server gave out
     * @param url        the address every {@link cn.net.dratelix.pdu.api.Api} request posts to
     */
    public static synchronized void init(Context context, String version, String clientCode, String url) {
        Pdu.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Pdu.version = version == null ? "" : version;
        Pdu.clientCode = clientCode == null ? "" : clientCode;
        Pdu.url = url;
        String name = "pdu_" + Pdu.clientCode.replaceAll("[^A-Za-z0-9_-]", "_") + ".json";
        dataPool.load(new File(Pdu.context.getFilesDir(), name));
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized String getVersion() {
        return version;
    }

    public static synchronized String getClientCode() {
        return clientCode;
    }

    public static synchronized String getUrl() {
        return url;
    }

    /**
     * Shows an amount of money with two decimals: "12.5" gives "12.50". Text that is no number is
     * returned as it is.
     */
    public static String formatMoney(String money) {
        if (money == null) {
            return "";
        }
        try {
            return new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return money;
        }
    }
}
