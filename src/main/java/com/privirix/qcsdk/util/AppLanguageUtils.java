/*
 * Maps SDK language keys such as "zh_CN" or "en_AU" to Android Locales and to the lowercase
 * hyphenated codes the server uses, and applies a chosen key to an app's resources. A flag read
 * through ActivityUtil.getString under "qc_is_tw_special_edition" selects the edition. The values
 * "1", "2" and "3" each get their own language table and device-locale rules, and any other value
 * gets the full table. A language the user has picked is read from the default SharedPreferences
 * under "qc_tw_language_change". When that is empty, a key is derived from Locale.getDefault(),
 * then from the edition default. attachBaseContext applies a key only when such a stored choice
 * exists, resolving it through getLocaleByLanguage.
 */
package com.privirix.qcsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public class AppLanguageUtils {

    // 服务器语言key 是小写，多个单词以 - 连接
    public static HashMap<String, String> mAllUrlLanguages = new HashMap<String, String>(8) {
        {
            put("en", "en-us");
            put("zh_CN", "zh-cn");
            put("zh_TW", "zh-tw");
            put("ja", "ja-jp");
            put("th", "th-th");
            put("id", "id-id");
            put("vi", "vi-vn");
            put("en_AU", "en-au");
            put("de", "de-de");
            put("es", "es-es");
            put("fr", "fr-fr");
            put("it", "it-it");
            put("pt", "pt-pt");
            put("ko", "ko-kr");
        }
    };

    /**
     * Returned by getAllLanguages for any edition flag other than "1", "2" or "3". With no "en_AU"
     * key here, getLocaleByLanguage("en_AU") is not a supported key in this edition, so it falls
     * through to device-locale matching. "es" and "pt" have an empty country.
     */
    private static HashMap<String, Locale> mAllLanguages = new HashMap<String, Locale>(8) {
        {
            put("en", Locale.ENGLISH);
            put("zh_CN", Locale.SIMPLIFIED_CHINESE);
            put("zh_TW", Locale.TRADITIONAL_CHINESE);
            put("ja", Locale.JAPAN);
            put("th", new Locale("th", "TH"));
            put("id", new Locale("id", "ID"));
            put("vi", new Locale("vi", "VN"));
            put("de", Locale.GERMAN);
            put("es", new Locale("es", ""));
            put("fr", Locale.FRENCH);
            put("it", Locale.ITALIAN);
            put("pt", new Locale("pt", ""));
            put("ko", Locale.KOREAN);
        }
    };

    //3 澳洲版
    private static HashMap<String, Locale> mAULanguages = new HashMap<String, Locale>(8) {
        {
            put("en_AU", Locale.ENGLISH);
            put("zh_CN", Locale.SIMPLIFIED_CHINESE);
        }
    };

    //2 中文版SDK，支持英文、简体中文、繁体中文
    private static HashMap<String, Locale> mCHINESELanguages = new HashMap<String, Locale>(8) {
        {
            put("en", Locale.ENGLISH);
            put("zh_CN", Locale.SIMPLIFIED_CHINESE);
            put("zh_TW", Locale.TRADITIONAL_CHINESE);
        }
    };

    //1 左右版
    private static HashMap<String, Locale> mTWLanguages = new HashMap<String, Locale>(8) {
        {
            put("zh_TW", Locale.TRADITIONAL_CHINESE);
        }
    };

    /**
     * Returns the context unchanged unless a choice is stored, so without one the system locale
     * stays in force. The stored value only gates the call, and the language argument is what gets
     * applied. From API 24 a new configuration context is returned. Below that the application
     * resources are updated and the original context is returned. On any exception the stack trace
     * is printed and the original context is returned.
     */
    public static Context attachBaseContext(Context context, String language) {
        final String tw_language_change = PreferenceManager.getDefaultSharedPreferences(context).getString("qc_tw_language_change", "");
        if (!TextUtils.isEmpty(tw_language_change)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context = updateResources(context, language);
                } else {
                    changeAppLanguage(context, language);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context;
    }

    /**
     * Changes the application-level Resources, so the new locale reaches every component sharing
     * them, not only the given context. The given context is used when getApplicationContext
     * returns null. Every exception is swallowed without output.
     */
    public static void changeAppLanguage(Context context, String language) {
        try {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Resources resources = appContext.getResources();
            Configuration configuration = resources.getConfiguration();
            // Unsupported keys do not fail here; they resolve through the device locale and then
            // the edition default.
            Locale newLocale = getLocaleByLanguage(language);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // apply locale
                configuration.fontScale = 1;
                configuration.setLocale(newLocale);
            } else {
                configuration.locale = newLocale;
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the shared static map itself, so a caller that modifies it changes every later
     * lookup. A null or empty flag selects the full table.
     */
    public static HashMap<String, Locale> getAllLanguages() {
        String isTwLanguage = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
        if ("2".equals(isTwLanguage)) { // 2 中文版SDK，支持英文、简体中文、繁体中文
            return mCHINESELanguages;
        } else if ("1".equals(isTwLanguage)) { // 左右版
            return mTWLanguages;
        } else if ("3".equals(isTwLanguage)) {
            // 澳洲版
            return mAULanguages;
        }
        return mAllLanguages;
    }

    /**
     * Returns a table key, not a server code. Edition "1" gets "zh_TW" before preferences are
     * read. A stored choice is returned as is, even if the edition's table lacks it, and only an
     * empty one triggers device-locale matching.
     */
    public static String getAppLanguage(Context context) {
        String isTwLanguage = ActivityUtil.getString(context, "qc_is_tw_special_edition");
        if ("1".equals(isTwLanguage)) { // 左右版
            return "zh_TW";
        }

        try {
            String tw_language_change = PreferenceManager.getDefaultSharedPreferences(context).getString("qc_tw_language_change", "");
            if (TextUtils.isEmpty(tw_language_change)) {
                Locale locale = Locale.getDefault();
                // Language and country come from the device locale, not from key, so the first
                // pass decides the outcome. The exception is the last generic branch. A "continue"
                // only moves to the next key, which sets the same value again, so it ends like a
                // "break". For example, on a ja-JP device every pass sets "ja" and the loop ends
                // with "ja". Under editions "2" and "3" an unmatched locale runs through every key
                // and leaves the value empty.
                for (String key : getAllLanguages().keySet()) {
                    if (getAllLanguages().get(key) == null) {
                        continue;
                    }
                    String language = locale.getLanguage();
                    String country = locale.getCountry();

                    //2 中文版SDK，支持英文、简体中文、繁体中文
                    if ("2".equals(isTwLanguage)) {
                        if (language.equals("zh") && country.equals("CN")) {
                            tw_language_change = "zh_CN";
                            break;
                        } else if (language.equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO") || country.equals("SG") || country.equals("MY"))) {
                            tw_language_change = "zh_TW";
                            break;
                        } else if (language.equals("en")) {
                            tw_language_change = "en";
                            break;
                        }
                    } else if ("3".equals(isTwLanguage)) {// 澳洲版
                        if (language.equals("zh") && country.equals("CN")) {
                            tw_language_change = "zh_CN";
                            break;
                        } else if (language.equals("en")) {
                            tw_language_change = "en_AU";
                            break;
                        }
                    } else {// 正常版
                        if (language.equals("zh") && country.equals("CN")) {
                            tw_language_change = "zh_CN";
                            break;
                        } else if (language.equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO") || country.equals("SG"))) {
                            tw_language_change = "zh_TW";
                            break;
                        } else if (language.equals("ja") && country.equals("JP")) {
                            tw_language_change = "ja";
                            continue;
                        } else if (language.equals("in") && country.equals("ID")) {
                            tw_language_change = "id";
                            continue;
                        } else if (language.equals("th") && country.equals("TH")) {
                            tw_language_change = "th";
                            continue;
                        } else if (language.equals("vi") && country.equals("VN")) {
                            tw_language_change = "vi";
                            continue;
                        } else if (language.equals("en") && country.equals("AU")) {
                            tw_language_change = "en_AU";
                            continue;
                        } else if (language.equals("en")) {
                            tw_language_change = "en";
                            continue;
                        } else if (language.equals("de")) {
                            tw_language_change = "de";
                            continue;
                        } else if (language.equals("es")) {
                            tw_language_change = "es";
                            continue;
                        } else if (language.equals("fr")) {
                            tw_language_change = "fr";
                            continue;
                        } else if (language.equals("it")) {
                            tw_language_change = "it";
                            continue;
                        } else if (language.equals("pt")) {
                            tw_language_change = "pt";
                            continue;
                        } else if (language.equals("ko")) {
                            tw_language_change = "ko";
                            continue;
                        } else if (TextUtils.equals(getAllLanguages().get(key).getLanguage(), locale.getLanguage())) {
                            tw_language_change = locale.getLanguage();
                            break;
                        }
                    }
                }
            }
            // An empty value here means no rule fitted the device locale.
            return TextUtils.isEmpty(tw_language_change) ? getDefaultLanguage() : tw_language_change;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception.
        return getDefaultLanguage();
    }


    /**
     * Returns a server code rather than a table key. Edition "1" returns "zh-tw" before
     * preferences are read.
     */
    public static String getCurAppLanguage() {
        String defaultLanguage = "en-us";
        String isTwLanguage = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");

        // 左右SDK版本
        if ("1".equals(isTwLanguage)) {
            return "zh-tw";
        }

        // 2 中文版SDK，支持英文、简体中文、繁体中文
        if ("2".equals(isTwLanguage)) {
            // The edition fallback is used only for a stored value outside the list below, such as
            // a bare "zh", or after an exception. An empty stored value never reaches it.
            defaultLanguage = "zh-tw";
        }
        // 澳洲版
        else if ("3".equals(isTwLanguage)) {
            defaultLanguage = "en-au";
        }

        try {
            String tw_language_change = PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_tw_language_change", "");
            if (TextUtils.isEmpty(tw_language_change)) {
                // Without a stored choice, the answer comes from ActivityUtil.getServerPreferLang,
                // not from the device locale or defaultLanguage.
                return ActivityUtil.getServerPreferLang();
            } else if ("zh_CN".equals(tw_language_change)) {
                return "zh-cn";
            } else if ("zh_TW".equals(tw_language_change)) {
                return "zh-tw";
            } else if ("ja".equals(tw_language_change)) {
                return "ja-jp";
            } else if ("th".equals(tw_language_change)) {
                return "th-th";
            } else if ("id".equals(tw_language_change)) {
                return "id-id";
            } else if ("vi".equals(tw_language_change)) {
                return "vi-vn";
            } else if ("en_AU".equals(tw_language_change)) {
                return "en-au";
            } else if ("en".equals(tw_language_change)) {
                return "en-us";
            } else if ("de".equals(tw_language_change)) {
                return "de-de";
            } else if ("es".equals(tw_language_change)) {
                return "es-es";
            } else if ("fr".equals(tw_language_change)) {
                return "fr-fr";
            } else if ("it".equals(tw_language_change)) {
                return "it-it";
            } else if ("pt".equals(tw_language_change)) {
                return "pt-pt";
            } else if ("ko".equals(tw_language_change)) {
                return "ko-kr";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultLanguage;
    }


    /**
     * Editions "1" and "2" default to "zh_TW" and edition "3" to "en_AU". Otherwise the
     * "privirix_app_language" resource is used if it is a key of the edition's map. Anything else
     * gives "en".
     */
    private static String getDefaultLanguage() {
        String isTwLanguage = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
        // 左右版
        if ("2".equals(isTwLanguage) || "1".equals(isTwLanguage)) {
            return "zh_TW";
        } else if ("3".equals(isTwLanguage)) {
            return "en_AU";
        }
        // "en" is passed as the default value, and an empty result is still caught below.
        String language = ActivityUtil.getString(ActivityUtil.getAppContext(), "privirix_app_language", "en");
        if (TextUtils.isEmpty(language)) {
            return "en";
        } else {
            // The scan matches exact keys of the edition's table. For example, a resource value
            // "en_AU" under the normal edition is not in mAllLanguages and yields "en".
            for (String key : getAllLanguages().keySet()) {
                if (TextUtils.equals(key, language)) {
                    return language;
                }
            }
            return "en";
        }
    }

    /**
     * Locale of the configured app language, or of the edition's default
     */
    public static Locale getDefaultLocale() {
        String isTwLanguage = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
        // 左右版
        if ("2".equals(isTwLanguage) || "1".equals(isTwLanguage)) {
            // This is the same Locale as the "zh_TW" table entry. Edition "3" gets plain English,
            // which matches its "en_AU" entry.
            return Locale.TRADITIONAL_CHINESE;
        } else if ("3".equals(isTwLanguage)) {
            return Locale.ENGLISH;
        }
        String language = ActivityUtil.getString(ActivityUtil.getAppContext(), "privirix_app_language", "en");
        if (TextUtils.isEmpty(language)) {
            return Locale.ENGLISH;
        } else {
            // The returned Locale always comes from the table, so it is non-null. For example,
            // "ko" under the normal edition gives Locale.KOREAN, and an unknown value gives
            // Locale.ENGLISH.
            for (String key : getAllLanguages().keySet()) {
                if (TextUtils.equals(key, language)) {
                    return getAllLanguages().get(key);
                }
            }
            return Locale.ENGLISH;
        }
    }


    /**
     * Applies the same device-locale rules as getAppLanguage, but reads no stored choice and has
     * no generic language-only branch. An unmatched locale goes straight to getDefaultLanguage.
     * Editions "1" and "2" share rules here, so a zh-CN device under edition "1" yields "zh_CN",
     * though mTWLanguages holds only "zh_TW".
     */
    public static String getLanguageKeyByLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String isTwLanguage = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
        //2 中文版SDK，支持英文、简体中文、繁体中文
        if ("2".equals(isTwLanguage) || "1".equals(isTwLanguage)) {
            if (language.equals("zh") && country.equals("CN")) {
                return "zh_CN";
            } else if (language.equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO") || country.equals("SG") || country.equals("MY"))) {
                return "zh_TW";
            } else if (language.equals("en")) {
                return "en";
            }
        } else if ("3".equals(isTwLanguage)) {// 澳洲版
            if (language.equals("zh") && country.equals("CN")) {
                return "zh_CN";
            } else if (language.equals("en")) {
                return "en_AU";
            }
        } else {
            if (language.equals("zh") && country.equals("CN")) {
                return "zh_CN";
            } else if (language.equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO") || country.equals("SG"))) {
                return "zh_TW";
            } else if (language.equals("ja") && country.equals("JP")) {
                return "ja";
            } else if (language.equals("in") && country.equals("ID")) {
                return "id";
            } else if (language.equals("th") && country.equals("TH")) {
                return "th";
            } else if (language.equals("vi") && country.equals("VN")) {
                return "vi";
            } else if (language.equals("en") && country.equals("AU")) {
                return "en_AU";
            } else if (language.equals("en")) {
                return "en";
            } else if (language.equals("de")) {
                return "de";
            } else if (language.equals("es")) {
                return "es";
            } else if (language.equals("fr")) {
                return "fr";
            } else if (language.equals("it")) {
                return "it";
            } else if (language.equals("pt")) {
                return "pt";
            } else if (language.equals("ko")) {
                return "ko";
            }
        }
        return getDefaultLanguage();
    }


    /**
     * Works in three stages. First, a key in the edition's table maps straight to its Locale.
     * Next, the device locale is matched by the edition's rules, and a rule whose key the table
     * lacks is skipped. Last, the device locale is returned if any table locale shares its
     * language, else getDefaultLocale. The argument matters only in the first stage. For example,
     * under the normal edition with argument "en_AU" and a fr-CA device, "fr" is found and
     * Locale.FRENCH is returned.
     */
    public static Locale getLocaleByLanguage(String language) {
        if (isSupportLanguage(language)) {
            return getAllLanguages().get(language);
        } else {
            Locale locale = Locale.getDefault();

            String localeLanguage = locale.getLanguage();
            String country = locale.getCountry();
            String isTwLanguage = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
            Locale found;
            // 2 中文版SDK，支持英文、简体中文、繁体中文
            if ("2".equals(isTwLanguage) || "1".equals(isTwLanguage)) {
                if (localeLanguage.equals("zh") && country.equals("CN")) {
                    found = getAllLanguages().get("zh_CN");
                    if (found != null) return found;
                } else if (localeLanguage.equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO") || country.equals("SG") || country.equals("MY"))) {
                    found = getAllLanguages().get("zh_TW");
                    if (found != null) return found;
                } else if (localeLanguage.equals("en")) {
                    found = getAllLanguages().get("en");
                    if (found != null) return found;
                }
            } else if ("3".equals(isTwLanguage)) {// 澳洲版
                if (localeLanguage.equals("zh") && country.equals("CN")) {
                    found = getAllLanguages().get("zh_CN");
                    if (found != null) return found;
                } else if (localeLanguage.equals("en")) {
                    // Under edition "3" this finds the "en_AU" entry, which is Locale.ENGLISH.
                    // Under the normal edition the same key is absent from mAllLanguages, so its
                    // branch at the "AU" check falls through to the loop below.
                    found = getAllLanguages().get("en_AU");
                    if (found != null) return found;
                }
            } else {
                if (localeLanguage.equals("zh") && country.equals("CN")) {
                    found = getAllLanguages().get("zh_CN");
                    if (found != null) return found;
                } else if (localeLanguage.equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO") || country.equals("SG"))) {
                    found = getAllLanguages().get("zh_TW");
                    if (found != null) return found;
                } else if (localeLanguage.equals("ja") && country.equals("JP")) {
                    found = getAllLanguages().get("ja");
                    if (found != null) return found;
                } else if (localeLanguage.equals("in") && country.equals("ID")) {
                    found = getAllLanguages().get("id");
                    if (found != null) return found;
                } else if (localeLanguage.equals("th") && country.equals("TH")) {
                    found = getAllLanguages().get("th");
                    if (found != null) return found;
                } else if (localeLanguage.equals("vi") && country.equals("VN")) {
                    found = getAllLanguages().get("vi");
                    if (found != null) return found;
                } else if (localeLanguage.equals("en") && country.equals("AU")) {
                    found = getAllLanguages().get("en_AU");
                    if (found != null) return found;
                } else if (localeLanguage.equals("en")) {
                    found = getAllLanguages().get("en");
                    if (found != null) return found;
                } else if (localeLanguage.equals("de")) {
                    found = getAllLanguages().get("de");
                    if (found != null) return found;
                } else if (localeLanguage.equals("es")) {
                    found = getAllLanguages().get("es");
                    if (found != null) return found;
                } else if (localeLanguage.equals("fr")) {
                    found = getAllLanguages().get("fr");
                    if (found != null) return found;
                } else if (localeLanguage.equals("it")) {
                    found = getAllLanguages().get("it");
                    if (found != null) return found;
                } else if (localeLanguage.equals("pt")) {
                    found = getAllLanguages().get("pt");
                    if (found != null) return found;
                } else if (localeLanguage.equals("ko")) {
                    found = getAllLanguages().get("ko");
                    if (found != null) return found;
                }
            }
            // This stage returns the device Locale, country included, rather than the table entry.
            // For example, an en-AU device under the normal edition finds no "en_AU" entry above,
            // matches Locale.ENGLISH here, and gets en_AU back. A zh-MY device likewise gets
            // zh_MY.
            for (String key : getAllLanguages().keySet()) {
                if (getAllLanguages().get(key) == null) {
                    continue;
                }

                if (TextUtils.equals(getAllLanguages().get(key).getLanguage(), locale.getLanguage())) {
                    return locale;
                }
            }
        }
        return getDefaultLocale();
    }


    /**
     * A null language gives false, since no table holds a null key.
     */
    private static boolean isSupportLanguage(String language) {
        HashMap<String, Locale> languages = getAllLanguages();
        return languages.containsKey(language);
    }

    /**
     * Compares only language codes, so any country passes. For example, a fr-CA device counts
     * under the full table but not under edition "3".
     */
    public static boolean isSupportLocaleLanguage() {
        String language = Locale.getDefault().getLanguage();
        Collection<Locale> locales = getAllLanguages().values();
        for (Locale locale : locales) {
            if (locale != null && TextUtils.equals(language, locale.getLanguage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same edition defaults as getDefaultLanguage, without the "privirix_app_language" resource.
     */
    public static String getSDKDefaultLanguage() {
        String isTwLanguage = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
        // 左右版
        if ("2".equals(isTwLanguage) || "1".equals(isTwLanguage)) {
            return "zh_TW";
        } else if ("3".equals(isTwLanguage)) {
            return "en_AU";
        }
        // Under the normal edition this is always "en", whatever the app language resource holds.
        return "en";
    }

    /**
     * Keeps the key only if the edition's table has it. For example, "en_AU" outside edition "3"
     * is replaced by getDefaultLanguage's result.
     */
    public static String getSupportLanguage(String language) {
        if (isSupportLanguage(language)) {
            return language;
        }
        return getDefaultLanguage();
    }

    /**
     * Reached only from attachBaseContext on API 24 and up, which LocaleList requires. The
     * configuration is read from the application's resources, but the new context is created from
     * the passed context. The result carries the resolved locale with font scale 1.
     */
    private static Context updateResources(Context context, String language) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Locale locale = getLocaleByLanguage(language);
        Resources resources = appContext.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1;
        configuration.setLocale(locale);
        // A one-entry list leaves no secondary locales for resource fallback.
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }
}
