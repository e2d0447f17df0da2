/*
 * Adds two things to the library's thread helpers: an application context held in a static field,
 * and access to the Android main thread, which can be renamed or given work.
 */
package at.lineapp.cast.utils.threading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The library's thread helpers plus the Android main thread.
 */
public class ThreadUtils extends at.lineapp.lineapplib.utils.threading.ThreadUtils {

    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static void nameUiThread(Class<?> owner) {
        Looper.getMainLooper().getThread().setName("UI " + owner.getSimpleName());
    }

    public static void runOnUiThread(Runnable runnable) {
        // Posting queues the runnable on the main looper even when it is called from the main
        // thread, so it never runs inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
