package com.privirix.qcsdk.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The SDK's access to the app: its context, the main thread, toasts and string resources.
 */
public class ActivityUtil {
    private static Application appContext;

    public static void setAppContext(Application application) {
        appContext = application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void showToast(String text, boolean longDuration) {
        runOnUIThread(() -> Toast.makeText(appContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    /**
     * The string in the SDK's app language, found by id, else by its name; the name itself when
     * neither is found.
     */
    public static String getLocalizedString(int resId, String name) {
        Configuration configuration = new Configuration(appContext.getResources().getConfiguration());
        configuration.setLocale(AppLanguageUtils.getLocaleByLanguage(AppLanguageUtils.getAppLanguage(appContext)));
        Context localized = appContext.createConfigurationContext(configuration);
        try {
            return localized.getString(resId);
        } catch (Resources.NotFoundException e) {
            String text = getString(localized, name);
            return text == null ? name : text;
        }
    }

    /**
     * @return the app's string resource of that name, or null when there is none
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static String getString(Context context, String name, String fallback) {
        String text = getString(context, name);
        return text == null ? fallback : text;
    }

    /**
     * @return the server language code of the device's language, "en-us" when there is none
     */
    public static String getServerPreferLang() {
        String language = AppLanguageUtils.mAllUrlLanguages.get(AppLanguageUtils.getLanguageKeyByLocale());
        return language == null ? "en-us" : language;
    }
}
