package com.torrorel.ethiochef;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the language the user chose ("en", "am" or "om") in its own
 * preferences.
 */
public class MyApp extends Application {
    private static MyApp myApp;

    public static MyApp getMyApp() {
        return myApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;
    }

    public String getCurrentLocal(Context context) {
        return context.getSharedPreferences(MyApp.class.getName(), Context.MODE_PRIVATE).getString("Language", "en");
    }

    public void SetLangauage(Context context, String language) {
        context.getSharedPreferences(MyApp.class.getName(), Context.MODE_PRIVATE).edit().putString("Language", language).apply();
    }
}
