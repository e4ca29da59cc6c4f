// Stand-in for Firebase's FirebaseApp: the named apps of this process, each holding its own in-memory backends.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();
    // The Application the apps belong to; a new one means a new process, which starts with no apps.
    private static Context processContext;

    private final String name;
    private final Context context;
    private final FirebaseOptions options;
    private final Map<Class<?>, Object> services = new HashMap<>();

    private FirebaseApp(Context context, String name, FirebaseOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    private static void attach(Context context) {
        Context app = ActivityThread.currentApplication();
        if (app == null && context != null)
            app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != null && app != processContext) {
            // Dropping every app when the Application changes is stub behaviour; the library keeps
            // its apps for the life of the process.
            apps.clear();
            processContext = app;
        }
    }

    /** Makes the default app on first use from the google-services string resources, as Firebase's init provider does. */
    public static synchronized List<FirebaseApp> getApps(Context context) {
        attach(context);
        if (!apps.containsKey(DEFAULT_APP_NAME) && processContext != null) {
            String appId = resource("google_app_id");
            if (appId != null) {
                FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApplicationId(appId)
                    .setApiKey(resource("google_api_key"))
                    .setProjectId(resource("project_id"))
                    .setDatabaseUrl(resource("firebase_database_url"))
                    .setStorageBucket(resource("google_storage_bucket"))
                    .setGcmSenderId(resource("gcm_defaultSenderId"))
                    .build();
                apps.put(DEFAULT_APP_NAME, new FirebaseApp(processContext, DEFAULT_APP_NAME, options));
            }
        }
        return new ArrayList<>(apps.values());
    }

    private static String resource(String key) {
        int id = processContext.getResources().getIdentifier(key, "string", processContext.getPackageName());
        return id == 0 ? null : processContext.getString(id);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        getApps(context);
        // Names are compared as given here, whereas the library trims the name first, so " a" and
        // "a" would clash there.
        if (apps.containsKey(name))
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        FirebaseApp app = new FirebaseApp(processContext, name, options);
        apps.put(name, app);
        return app;
    }

    public static synchronized FirebaseApp getInstance(String name) {
        attach(null);
        FirebaseApp app = apps.get(name);
        if (app == null)
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        // The library's getInstance() throws when no default app was made at startup; this stub
        // makes it from resources on demand.
        getApps(null);
        return getInstance(DEFAULT_APP_NAME);
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /** This app's one instance of a service (its backend), made on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> type, Function<FirebaseApp, T> maker) {
        return (T) services.computeIfAbsent(type, k -> maker.apply(this));
    }

    /** Whether the app's context has an active, connected network. */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
