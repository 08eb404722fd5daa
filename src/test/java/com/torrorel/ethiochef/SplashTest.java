package com.torrorel.ethiochef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.Provders.FoodProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void handsOverToLoginWhenNoUserIsSaved() {
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(Login.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesToMainWithTheSavedLanguagesFoods() {
        // The signed-in flag is read from Login's preferences, so it is written there before
        // Splash is built.
        Host.prefs(Login.class).edit().putBoolean("User", true).apply();
        // The language is set before Splash starts, so the loaded foods and the default locale
        // checked below follow "om".
        MyApp.getMyApp().SetLangauage(RuntimeEnvironment.getApplication(), "om");
        Robolectric.buildActivity(Splash.class).setup();
        Intent next = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("om", Locale.getDefault().getLanguage());
        List<String> names = new ArrayList<>();
        for (Food food : FoodProvider.getFoodProvider(RuntimeEnvironment.getApplication()).getLatest())
            names.add(food.getFood_name());
        // This is compared as a string, so both the names and their order must match exactly.
        assertEquals("[Marqaa, Shiroo, Ittoo Lukkuu]", names.toString());
    }

    @Test
    public void offlineFirstLoadWithNothingCachedOffersRetry() throws Exception {
        Backend.start().setOnline(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The test waits until a view with text "Retry" shows, rather than asserting right after
        // setup.
        Host.idleUntil(() -> Host.find(splash.getWindow().getDecorView(), "Retry") != null);
        // Not finishing means Splash has not handed over while offline with an empty cache.
        assertFalse(splash.isFinishing());
        Host.retryOnline(splash);
        assertEquals(Login.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineFirstLoadGoesOnWithTheCachedFoods() throws Exception {
        MyCatch cache = new MyCatch(RuntimeEnvironment.getApplication());
        String[] names = {"Shiro", "Kitfo"};
        for (int id = 0; id < names.length; id++) {
            Food food = new Food();
            food.setId(id);
            food.setLanguage(1);
            food.setFood_name(names[id]);
            cache.SaveFood(food);
        }
        Backend.start().setOnline(false);
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(Login.class.getName(), Host.nextStarted().getComponent().getClassName());
        List<String> latest = new ArrayList<>();
        for (Food food : FoodProvider.getFoodProvider(RuntimeEnvironment.getApplication()).getLatest())
            latest.add(food.getFood_name());
        // Sorting makes the check independent of the order the cache returns.
        Collections.sort(latest);
        assertEquals("[Kitfo, Shiro]", latest.toString());
    }
}
