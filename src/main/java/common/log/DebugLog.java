package common.log;

import android.util.Log;

/** Debug log lines: a builder started with a text, and a tagged log entry. */
public class DebugLog {
    public static String TAG = "DebugLog";

    public static StringBuilder line(String text) {
        return new StringBuilder(text);
    }

    public static void concat(String text, Object value) {
        Log.d(TAG, text + " " + value);
    }
}
