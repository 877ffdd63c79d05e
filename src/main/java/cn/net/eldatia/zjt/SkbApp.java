package cn.net.eldatia.zjt;

import android.content.Context;
import android.content.ContextWrapper;

import cn.net.eldatia.zjt.pdu.utils.Style;

/**
 * The module's application context and its style. {@link #init} ties it to the hosting app; the
 * module runs inside another app, so this is no Application of its own.
 */
public class SkbApp extends ContextWrapper {
    private static SkbApp instance;

    /**
     * Colours, font sizes and icons from the data pool (c.style, p.user.setting).
     */
    public static Style style;

    private SkbApp() {
        super(null);
    }

    public static synchronized SkbApp getInstance() {
        if (instance == null) {
            instance = new SkbApp();
        }
        return instance;
    }

    /**
     * @return the hosting app's context, once {@link #init} has run
     */
    public static Context getAppContext() {
        return getInstance();
    }

    /**
     * Takes the hosting app's application context. Only the first call counts.
     */
    public synchronized void init(Context context) {
        if (getBaseContext() == null) {
            Context app = context.getApplicationContext();
            attachBaseContext(app != null ? app : context);
        }
        if (style == null) {
            style = Style.getInstance();
        }
    }
}
