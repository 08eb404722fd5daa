/*
 * Runs NotificationService through WorkManager and checks the notifications it posts from Backend
 * data. It checks their titles, the meal-time subtext in each app language, and whether a tap
 * opens MainActivity or Login depending on the User flag. work() enqueues the worker and waits for
 * a final state, run() sets the language and collects what was posted, and tap() reads the intent
 * behind one notification. The last test shows how a server error, an offline backend and an empty
 * stock end the work.
 */
package com.torrorel.ethiochef;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /** Runs the worker as WorkManager does, until its work ends in this state. */
    private static void work(WorkInfo.State state) {
        Context context = RuntimeEnvironment.getApplication();
        OneTimeWorkRequest request = OneTimeWorkRequest.from(NotificationService.class);
        WorkManager.getInstance(context).enqueue(request);
        // A one-element array lets the polling lambda hand out the last state it read.
        WorkInfo.State[] now = new WorkInfo.State[1];
        Host.idleUntil(() -> {
            try {
                now[0] = WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState();
            } catch (Exception e) {
                // The lambda cannot throw the checked exceptions of Future.get, so they become
                // test failures.
                throw new AssertionError(e);
            }
            // Polling stops once the state is SUCCEEDED, FAILED or CANCELLED.
            return now[0].isFinished();
        });
        assertEquals(state, now[0]);
    }

    /** Runs the worker to success and returns title -> subtext of what it posted. */
    private static Map<String, String> run(String language) {
        Context context = RuntimeEnvironment.getApplication();
        MyApp.getMyApp().SetLangauage(context, language);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so the three counted come only from this run.
        manager.cancelAll();
        work(WorkInfo.State.SUCCEEDED);
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
        // A TreeMap keeps titles sorted, so the expected string does not depend on posting order.
        Map<String, String> posted = new TreeMap<>();
        for (Notification notification : shadowOf(manager).getAllNotifications())
            posted.put(notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        return posted;
    }

    private static Intent tap(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications())
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE)))
                return shadowOf(notification.contentIntent).getSavedIntent();
        // Fails with the missing title when no notification has it.
        throw new AssertionError(title);
    }

    @Test
    public void postsTheNewestFoodsOpeningMainWhenSignedIn() {
        Host.prefs(Login.class).edit().putBoolean("User", true).apply();
        // Atkilt's image is missing from the image store: it is posted without one.
        assertEquals("{Alicha=| Lunch , Atkilt=| Lunch , Tegabino=| Lunch | Dinner }", run("en").toString());
        Intent tap = tap("Tegabino");
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(18, ((Food) tap.getSerializableExtra("Food")).getId());
    }

    @Test
    public void mealTimesInEachLanguageAndLoginWhenSignedOut() {
        // Titles and subtexts follow the language set in run(); with no User flag, a tap leads to
        // Login.
        assertEquals("{Ittoo Lukkuu=| Dhiyaana , Marqaa=Ciree | Irbaata , Shiroo=| Laaqana }", run("om").toString());
        assertEquals("{ሽሮ=| ምሳ , ዶሮ ወጥ=| ምሳ | እራት , ፍርፍር=ቁርስ }", run("am").toString());
        assertEquals(Login.class.getName(), tap("ሽሮ").getComponent().getClassName());
    }

    @Test
    public void workEndsWhenTheServiceFailsOrHasNothingToNotify() throws Exception {
        Backend.start().setStatus(500);
        // A 500 answer and an offline backend both end the work FAILED, while an empty stock still
        // ends it SUCCEEDED.
        work(WorkInfo.State.FAILED);
        Backend.start().setStatus(200);
        Backend.start().setOnline(false);
        work(WorkInfo.State.FAILED);
        Backend.start().setOnline(true);
        Backend.start().setStocked(false);
        work(WorkInfo.State.SUCCEEDED);
    }
}
