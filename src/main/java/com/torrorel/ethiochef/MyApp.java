package com.torrorel.ethiochef;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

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
        return sharedPreferences(context).getString("Language", "en");
    }

    public void SetLangauage(Context context, String language) {
        sharedPreferences(context).edit().putString("Language", language).apply();
    }

    private SharedPreferences sharedPreferences(Context context) {
        return context.getSharedPreferences(MyApp.class.getName(), Context.MODE_PRIVATE);
    }
}
