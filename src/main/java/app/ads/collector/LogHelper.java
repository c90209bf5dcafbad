package app.ads.collector;

import android.content.Context;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static debug settings; the log file output switch in AdsConstants gates whether debug logging
 * can be enabled.
 */
public final class LogHelper {
    public static final Locale locale = Locale.US;

    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale);

    public static boolean debugEnabled = false;

    public static Reference<Context> contextRef = null;

    /**
     * Returns early unless file log output is switched on, and holds the Context only weakly so it
     * can still be collected.
     */
    public static void enableDebugLog(Context context) {
        if (!AdsConstants.DEBUG_LOG_FILE_OUTPUT) {
            return;
        }
        contextRef = new WeakReference<>(context);
        debugEnabled = true;
    }

}
