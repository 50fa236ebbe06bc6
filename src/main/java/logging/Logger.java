/*
 * Thin wrapper over Log.d with a fixed tag; tag() builds a new instance on every call.
 */
package logging;

import android.util.Log;

/** Debug log under one tag: Logger.tag("X").log("msg"). */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
