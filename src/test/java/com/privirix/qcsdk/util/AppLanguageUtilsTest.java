/*
 * Checks how AppLanguageUtils turns the device locale and a stored choice, kept under
 * qc_tw_language_change in the default preferences, into language keys, lowercase tags and
 * Locales. Tests set Locale.getDefault through at, and restore puts back the device locale
 * afterwards. It also covers applying a language to the app's resources, both directly and through
 * QCSDKMethod.
 */
package com.privirix.qcsdk.util;

import static com.privirix.qcsdk.util.AppLanguageUtils.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import com.LandeRex.sakuraDemo.QCSDKMethod;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLanguageUtilsTest {
    private final Locale device = Locale.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        Locale.setDefault(device);
    }

    private static void at(String tag) {
        Locale.setDefault(Locale.forLanguageTag(tag));
    }

    private void store(String key) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("qc_tw_language_change", key).commit();
    }

    private String stored() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("qc_tw_language_change", null);
    }

    private Locale appLocale() {
        return app.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void deviceLocalePicksLanguageKey() {
        // Each row holds a device tag, the expected key and the expected lowercase tag. For
        // example, zh-SG maps to zh_TW, and en-GB maps to en and en-us, while en-AU keeps en_AU.
        String[][] rows = {{"zh-CN", "zh_CN", "zh-cn"}, {"zh-SG", "zh_TW", "zh-tw"}, {"ja-JP", "ja", "ja-jp"},
                {"th-TH", "th", "th-th"}, {"en-AU", "en_AU", "en-au"}, {"en-GB", "en", "en-us"}, {"ko-KR", "ko", "ko-kr"}};
        for (String[] row : rows) {
            at(row[0]);
            assertEquals(row[0], row[1], getLanguageKeyByLocale());
            assertEquals(row[0], row[1], getAppLanguage(app));
            assertEquals(row[0], row[2], getCurAppLanguage());
            assertTrue(row[0], isSupportLocaleLanguage());
        }
        // An unknown key falls back to traditional Chinese under zh-HK, while a null key under
        // en-AU returns the device locale.
        at("zh-HK");
        assertEquals(Locale.TRADITIONAL_CHINESE, getLocaleByLanguage("xx"));
        at("en-AU");
        assertEquals(Locale.forLanguageTag("en-AU"), getLocaleByLanguage(null));
    }

    @Test
    public void normalEditionDefaultsAndUnknownKeys() {
        // Under ru-RU the list has 13 keys without en_AU, the locale is unsupported, and every
        // default falls back to English.
        at("ru-RU");
        assertEquals(13, getAllLanguages().size());
        assertFalse(getAllLanguages().containsKey("en_AU"));
        assertFalse(isSupportLocaleLanguage());
        assertEquals("en", getLanguageKeyByLocale());
        assertEquals("en", getAppLanguage(app));
        assertEquals("en-us", getCurAppLanguage());
        assertEquals("en", getSDKDefaultLanguage());
        assertEquals(Locale.ENGLISH, getDefaultLocale());
        assertEquals(Locale.ENGLISH, getLocaleByLanguage("xx"));
        assertEquals(Locale.JAPAN, getLocaleByLanguage("ja"));
        assertEquals("en", getSupportLanguage("en_AU"));
        assertEquals("ko", getSupportLanguage("ko"));
        // A stored key that is not known is ignored.
        store("xx");
        assertEquals("en-us", getCurAppLanguage());
    }

    @Test
    public void storedChoiceWinsOverDeviceLocale() {
        at("ja-JP");
        // A stored choice decides the app language, but getLanguageKeyByLocale still reads only
        // the device locale.
        store("zh_TW");
        assertEquals("zh_TW", getAppLanguage(app));
        assertEquals("zh-tw", getCurAppLanguage());
        assertEquals("ja", getLanguageKeyByLocale());
    }

    @Test
    public void attachBaseContextAppliesOnlyAStoredChoice() {
        // With nothing stored, the same context is returned. Once ko is stored, the returned
        // context carries Korean.
        assertSame(app, attachBaseContext(app, "ko"));
        store("ko");
        Context attached = attachBaseContext(app, "ko");
        assertEquals(Locale.KOREAN, attached.getResources().getConfiguration().getLocales().get(0));
        changeAppLanguage(app, "de");
        assertEquals(Locale.GERMAN, appLocale());
    }

    @Test
    public void qcsdkMethodChangesAppLanguage() {
        QCSDKMethod sdk = QCSDKMethod.getInstance();
        // Index 0 stores zh_CN and index 1 stores zh_TW, and each applies its Locale to the app's
        // resources. changeLanguage takes a key directly.
        sdk.setLanguage(0);
        assertEquals("zh_CN", stored());
        assertEquals(Locale.SIMPLIFIED_CHINESE, appLocale());
        sdk.setLanguage(1);
        assertEquals("zh_TW", stored());
        assertEquals(Locale.TRADITIONAL_CHINESE, appLocale());
        sdk.changeLanguage("ja");
        assertEquals("ja", stored());
        assertEquals(Locale.JAPAN, appLocale());
        assertEquals("ja-jp", getCurAppLanguage());
    }
}
