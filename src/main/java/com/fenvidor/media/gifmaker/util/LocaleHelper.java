package com.fenvidor.media.gifmaker.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Reads and applies the app's display language.
 */
public class LocaleHelper {

    public static Locale getLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    public static String getLanguage(Context context) {
        return getLocale(context.getResources().getConfiguration()).getLanguage();
    }

    /**
     * Makes lang the default locale and applies it to the context's resources.
     */
    public static void setLocale(Context context, String lang) {
        Locale.setDefault(new Locale(lang));
        setLanguage(context, lang);
    }

    /**
     * Applies lang to the context's resources.
     */
    public static void setLanguage(Context context, String lang) {
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(new Locale(lang));
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }

    /**
     * Returns a context on base whose resources use lang.
     */
    public static Context applyLocale(Context base, String lang) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(lang));
        return base.createConfigurationContext(configuration);
    }
}
