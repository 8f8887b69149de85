package se.evberen.app.infotracker;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.LruCache;

/**
 * The application: gives code without a context of its own (NetworkHandler) the app's context,
 * and holds the cache that MainActivity uses.
 */
public class InfoApp extends Application {
    private static Context context;

    public final LruCache<String, InfoData> mCache = new LruCache<>(100);

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
