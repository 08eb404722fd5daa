package com.torrorel.ethiochef;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric hosts the app. It launches the manifest's launcher activity,
 * runs the main looper until Splash hands over, starts the screen Splash asked for and prints it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(activity(launch), launch).setup();
        Intent next = Host.nextStarted();
        Activity screen = Robolectric.buildActivity(activity(next), next).setup().get();
        System.out.println("Splash handed over to " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen.getWindow().getDecorView()))
            System.out.println("  " + text);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activity(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
