/*
 * Static logging helpers. d writes to logcat. store and publicStore append a newline and then the
 * text to log.txt, in the app's files directory or the external storage root; both do nothing
 * until setContext has been called. A write failure is rethrown as RuntimeException.
 */
package me.altedor.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class Logger {
    public static final String TAG = "Logger.d";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Exception e) {
        Log.d(TAG, msg, e);
    }

    private static Context context;

    public static void setContext(Context context) {
        Logger.context = context;
    }

    public static void store(String data) {
        if (context != null) {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(
                    new File(
                            context.getFilesDir(),
                            "log.txt"
                    ), true
            ))) {
                // The newline comes before the text, so each entry starts on its own line and the
                // file does not end with one.
                writer.newLine();
                writer.write(data, 0, data.length());
            } catch (Exception e) {
                throw new RuntimeException();
            }
        }
    }

    /**
     * Returns the callable's result. If it throws, the exception is logged with the callable's
     * class name and an IllegalStateException is thrown in its place.
     */
    public static final Object tryFunc(Callable func) {
        try {
            return func.call();
        } catch (Exception e) {
            Logger.d("Failed on " + func.getClass().getName(), e);
        }

        throw new IllegalStateException();
    }

    /**
     * Logs each element's toString as its own entry; a null element throws NullPointerException.
     */
    public static final void d(List objectsToStringList) {
        Iterator<Object> itt = objectsToStringList.iterator();

        while (itt.hasNext()) {
            d(itt.next().toString());
        }
    }

    public static void publicStore(String data) {
        if (context != null) {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(
                    new File(
                            Environment.getExternalStorageDirectory(),
                            "log.txt"
                    ), true
            ))) {
                writer.newLine();
                writer.write(data, 0, data.length());
            } catch (Exception e) {
                throw new RuntimeException();
            }
        }
    }
}
