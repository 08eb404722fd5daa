/*
 * Drives MainActivity under Robolectric against Backend and checks its six navigation sections. It
 * covers switching between sections, search, the subscription check and its login redirect, and
 * the daily notification work. It also covers per-section loading, retry after a network error, ad
 * placement and clicks. Most tests sign in with PHONE through Host before building the activity,
 * then use section() to pick a drawer item and read the fragment in the container. Lists load
 * asynchronously, so tests wait with Host.idleUntil on item counts before asserting. hour()
 * changes the JVM default time zone to fix the meal time, and restoreZone puts the saved zone back
 * after each test.
 */
package com.torrorel.ethiochef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;
import com.torrorel.ethiochef.Adapter.FoodAdapter;
import com.torrorel.ethiochef.Model.Category;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.ui.Contact;
import com.torrorel.ethiochef.ui.Developers;
import com.torrorel.ethiochef.ui.FoodVideos;
import com.torrorel.ethiochef.ui.SavedRecipe;
import com.torrorel.ethiochef.ui.category.CategoryFragment;
import com.torrorel.ethiochef.ui.home.HomeFragment;
import com.torrorel.ethiochef.utils.Subscription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.Backend;

/** MainActivity and its six sections. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String PHONE = "251912345678";
    /**
     * Captured when each test instance is created, before any test calls hour(), so restoreZone
     * can undo the change.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // hour() replaces the default zone for the whole JVM; without this, later tests in the
        // same run would see a shifted clock.
        TimeZone.setDefault(zone);
    }

    private static MainActivity main(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // fragments and views exist when the test reads them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment section(MainActivity main, int item) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Runs the drawer item's action as if it were tapped.
        navigation.getMenu().performIdentifierAction(item, 0);
        // The fragment transaction is posted to the main looper; idling runs it so the container
        // holds the new section before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Collects every position whose view type is not 1; the tests treat those as ad slots, e.g.
     * [4, 9] for ten rows with an ad after every fourth food.
     */
    static List<Integer> adPositions(RecyclerView list) {
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (list.getAdapter().getItemViewType(i) != 1) ads.add(i);
        return ads;
    }

    /** Sets the clock's zone so that the local time is half past this hour. */
    static void hour(int hour) {
        // Minutes since midnight in UTC, e.g. 10:00 UTC gives 600.
        int now = java.time.LocalTime.now(java.time.ZoneOffset.UTC).toSecondOfDay() / 60;
        // Offset that turns the current UTC time into half past the wanted hour, wrapped into
        // 0..1439: for hour 13 at 600 it is 810 - 600 = 210 minutes. Aiming at half past leaves
        // thirty minutes of slack on either side before the hour changes.
        int offset = Math.floorMod(hour * 60 + 30 - now, 1440);
        // Offsets above 14 hours become negative, keeping the result between -9:59 and +14:00, the
        // span of real zone offsets; 1300 becomes -140.
        if (offset > 840) offset -= 1440;
        // Builds a custom zone ID such as GMT+03:30 for 210 or GMT-02:20 for -140.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @Test
    public void sectionsSearchSubscriptionAndDailyWork() throws Exception {
        // Signing in before the activity is built lets MainActivity pass its subscription check
        // rather than redirect to Login, as the unsubscribed test shows.
        Host.signIn(PHONE);
        MainActivity main = main(null);
        // Home is the section shown at launch.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertTrue(section(main, R.id.nav_category) instanceof CategoryFragment);
        assertTrue(section(main, R.id.nav_videos) instanceof FoodVideos);
        assertTrue(section(main, R.id.nav_saved) instanceof SavedRecipe);
        assertTrue(section(main, R.id.nav_developers) instanceof Developers);
        assertTrue(section(main, R.id.nav_contact) instanceof Contact);
        // Returning to Home also sets the title back to Home.
        assertTrue(section(main, R.id.nav_home) instanceof HomeFragment);
        assertEquals("Home", main.getTitle().toString());

        shadowOf(main).clickMenuItem(R.id.action_search);
        // The toolbar search action opens FoodSearch.
        assertEquals(FoodSearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The subscription check finishes asynchronously; once it reports subscribed, the activity
        // must still be open and the daily work scheduled.
        Host.idleUntil(() -> Subscription.getSubscription(main).isSubscribed());
        assertFalse(main.isFinishing());
        // The unique work named Notification must exist exactly once and still be waiting in
        // ENQUEUED.
        List<WorkInfo> work = WorkManager.getInstance(main).getWorkInfosForUniqueWork("Notification").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void notificationFoodOpensItsDetail() throws Exception {
        Host.signIn(PHONE);
        Food food = new Food();
        food.setId(7);
        food.setFood_name("Firfir");
        // A Food passed in the Food extra, as a notification tap sends it, makes MainActivity
        // forward that food to FoodDetial on launch.
        MainActivity main = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Food", food));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FoodDetial.class.getName(), detail.getComponent().getClassName());
        assertEquals("Firfir", ((Food) detail.getSerializableExtra("Food")).getFood_name());
    }

    @Test
    public void unsubscribedNumberIsSentToLogin() throws Exception {
        // Sets the User flag and stores a phone number without Host.signIn, so the subscription
        // check ends unsubscribed.
        Host.prefs(Login.class).edit().putBoolean("User", true).apply();
        Subscription.getSubscription(RuntimeEnvironment.getApplication()).savePhoneNumber(PHONE);
        MainActivity main = main(null);
        // An unsubscribed number is sent to Login with result set to true, and the User flag is
        // cleared.
        Intent login = Host.nextStarted();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("result", false));
        assertFalse(Host.prefs(Login.class).getBoolean("User", true));
        assertFalse(Subscription.getSubscription(main).isSubscribed());

        // Login's answer decides the outcome: RESULT_OK keeps MainActivity open and
        // RESULT_CANCELED finishes it.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsLatestFoodsAndTheMealTimeSuggestion() throws Exception {
        Host.signIn(PHONE);
        // Local time becomes 13:30, which the home screen maps to lunch.
        hour(13);
        MainActivity main = main(null);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView latest = main.findViewById(R.id.latestrecyclerview);
        RecyclerView suggestion = main.findViewById(R.id.menutimelist);
        // Waits for both lists: the latest foods reach ten rows and the suggestion list gets its
        // adapter.
        Host.idleUntil(() -> latest.getAdapter().getItemCount() == 10 && suggestion.getAdapter() != null);
        // Ten rows hold eight foods, with ads at positions 4 and 9.
        assertEquals("[4, 9]", adPositions(latest).toString());
        // The meal-time suggestion list and the slider both hold eight items.
        assertEquals(8, suggestion.getAdapter().getItemCount());
        assertEquals(8, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());

        // Pulling to refresh loads the next page: the list grows to fifteen rows and gains a third
        // ad at 12.
        Host.pull(main.findViewById(R.id.swipe));
        Host.idleUntil(() -> latest.getAdapter().getItemCount() == 15);
        assertEquals("[4, 9, 12]", adPositions(latest).toString());

        // Lays out the list so its row views exist before they are searched for text.
        Host.frame();
        assertNotNull(Host.find(latest, "Tegabino"));
        // The More button opens CategoryDetail for the current meal time, which is lunch at 13:30.
        main.findViewById(R.id.more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryDetail.class.getName(), more.getComponent().getClassName());
        assertEquals(R.string.lunch, more.getIntExtra("MenuTime", -1));

        // Once Home is left, its slider stops: at most the tick already queued still runs.
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewpager);
        // A one-element array lets the listener count slider page changes.
        int[] ticks = {0};
        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ticks[0]++;
            }
        });
        section(main, R.id.nav_category);
        // Thirty seconds of looper time would give a running slider many chances to advance, so a
        // count above one means it kept going after Home was left.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertTrue(ticks[0] <= 1);
    }

    @Test
    public void homeRetriesAfterANetworkError() throws Exception {
        Host.signIn(PHONE);
        MainActivity main = main(null);
        RecyclerView latest = main.findViewById(R.id.latestrecyclerview);
        RecyclerView suggestion = main.findViewById(R.id.menutimelist);
        Host.idleUntil(() -> latest.getAdapter().getItemCount() == 10 && suggestion.getAdapter() != null);
        // With the backend offline, the next refresh fails.
        Backend.start().setOnline(false);
        Host.pull(main.findViewById(R.id.swipe));
        // After Host.retryOnline the list must still reach fifteen rows, so the failed refresh
        // must not leave the screen stuck.
        Host.retryOnline(main);
        Host.idleUntil(() -> latest.getAdapter().getItemCount() == 15);
    }

    @Test
    public void categoriesListSearchAndOpen() throws Exception {
        Host.signIn(PHONE);
        MainActivity main = main(null);
        CategoryFragment categories = (CategoryFragment) section(main, R.id.nav_category);
        // The category list is the fourth child of the fragment's root layout.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) categories.getView()).getChildAt(3);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 7);
        // Seven rows: five categories, with ads at 2 and 5.
        assertEquals("[2, 5]", adPositions(list).toString());

        // A search with no match shows a toast and leaves the full list in place.
        categories.Search("zzz");
        assertEquals("No Category Found", ShadowToast.getTextOfLatestToast());
        assertEquals(7, list.getAdapter().getItemCount());
        // The query wat finds exactly one row, the category shown as Wat.
        categories.Search("wat");
        assertEquals(1, list.getAdapter().getItemCount());
        Host.frame();
        Host.click(main, "Wat");
        Intent detail = shadowOf(main).getNextStartedActivity();
        Category category = (Category) detail.getSerializableExtra("Category");
        // The clicked row passes its Category, with id 11 and type 1, to the started activity.
        assertEquals(11, category.getId());
        assertEquals(1, category.getType());

        // The Lunch shortcut starts an activity carrying that meal time.
        Host.click(main, "Lunch");
        assertEquals(R.string.lunch, shadowOf(main).getNextStartedActivity().getIntExtra("MenuTime", -1));

        // A new view of the same fragment lists each category once.
        main.getSupportFragmentManager().beginTransaction().detach(categories).commitNow();
        // Detach and attach rebuild the fragment's view but keep the instance; a search that still
        // yields one row shows the categories were not appended twice.
        main.getSupportFragmentManager().beginTransaction().attach(categories).commitNow();
        categories.Search("wat");
        assertEquals(1, ((RecyclerView) ((android.view.ViewGroup) categories.getView()).getChildAt(3)).getAdapter().getItemCount());
    }

    @Test
    public void categoriesRetryAfterANetworkError() throws Exception {
        Host.signIn(PHONE);
        MainActivity main = main(null);
        // The backend goes offline before the section opens, so its first load fails.
        Backend.start().setOnline(false);
        CategoryFragment categories = (CategoryFragment) section(main, R.id.nav_category);
        Host.retryOnline(main);
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) categories.getView()).getChildAt(3);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void videosSaveToggleAndOpen() throws Exception {
        Host.signIn(PHONE);
        MainActivity main = main(null);
        FoodVideos videos = (FoodVideos) section(main, R.id.nav_videos);
        // The video list is the first child of the fragment's root.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) videos.getView()).getChildAt(0);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        Host.frame();
        // Rows that leave the list let their players go.
        androidx.lifecycle.LifecycleRegistry lifecycle = (androidx.lifecycle.LifecycleRegistry) videos.getLifecycle();
        // Observer count before rebinding; rebinding every row must leave it unchanged, so a
        // replaced row must drop its observer.
        int observers = lifecycle.getObserverCount();
        list.getAdapter().notifyDataSetChanged();
        Host.frame();
        assertEquals(observers, lifecycle.getObserverCount());
        View row = list.getChildAt(0);
        assertEquals("Marqaa", ((android.widget.TextView) row.findViewById(R.id.food_name)).getText().toString());
        // Save toggles: the first click adds Marqaa to the Saved preference and the second removes
        // it.
        row.findViewById(R.id.save).performClick();
        assertTrue(Host.prefs(SavedRecipe.class).getString("Saved", "").contains("Marqaa"));
        row.findViewById(R.id.save).performClick();
        assertFalse(Host.prefs(SavedRecipe.class).getString("Saved", "").contains("Marqaa"));

        // Tapping the card opens the food's detail, carrying the food with id 14.
        row.findViewById(R.id.food_card).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(14, ((Food) detail.getSerializableExtra("Food")).getId());
    }

    @Test
    public void videosRetryAfterANetworkError() throws Exception {
        Host.signIn(PHONE);
        MainActivity main = main(null);
        Backend.start().setOnline(false);
        FoodVideos videos = (FoodVideos) section(main, R.id.nav_videos);
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) videos.getView()).getChildAt(0);
        Host.retryOnline(main);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void savedRecipesWithAnAdAfterEveryFourth() throws Exception {
        Host.signIn(PHONE);
        // Builds a JSON object of nine saved foods keyed by id, e.g. "1":{"id":1,"food_name":"Food
        // 1"}, and stores it under Saved before the activity starts.
        StringBuilder saved = new StringBuilder("{");
        for (int id = 1; id <= 9; id++)
            saved.append(id > 1 ? "," : "").append("\"").append(id).append("\":{\"id\":").append(id)
                    .append(",\"food_name\":\"Food ").append(id).append("\"}");
        Host.prefs(SavedRecipe.class).edit().putString("Saved", saved.append("}").toString()).apply();
        MainActivity main = main(null);
        SavedRecipe recipes = (SavedRecipe) section(main, R.id.nav_saved);
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) recipes.getView()).getChildAt(0);
        // Nine foods plus an ad after every fourth food give eleven rows, with ads at 4 and 9; no
        // wait is needed, because the count is already right when the section opens.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("[4, 9]", adPositions(list).toString());
    }

    @Test
    public void developersPageRetryAndContactMap() throws Exception {
        Host.signIn(PHONE);
        MainActivity main = main(null);
        Developers developers = (Developers) section(main, R.id.nav_developers);
        WebView web = developers.getView().findViewById(R.id.webview);
        // The page starts loading as soon as the section opens.
        assertEquals("https://studio.example/", shadowOf(web).getLastLoadedUrl());
        // Builds a WebResourceRequest with a dynamic proxy: getUrl returns the page address and
        // every other method answers true, so the request reads as one for the main frame.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://studio.example/") : true);
        // Reports a host-lookup failure to the view's client, as a failed page load would.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        View retry = developers.getView().findViewById(R.id.retry);
        // The error reveals the retry view with the text Retry; clicking it reloads once and shows
        // the loading message.
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertNotNull(Host.find(developers.getView(), "Retry"));
        retry.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertNotNull(Host.find(developers.getView(), "Page is loading"));

        Contact contact = (Contact) section(main, R.id.nav_contact);
        // The Contact section holds a Google Maps MapView.
        assertTrue(contact.getView().findViewById(R.id.mapview) instanceof com.google.android.gms.maps.MapView);
    }
}
