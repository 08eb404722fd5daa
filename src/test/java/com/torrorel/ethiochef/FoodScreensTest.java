/*
 * Robolectric tests that open CategoryDetail, FoodDetial and FoodSearch with Intents built from
 * Gson-parsed JSON, in the form the app passes its Category and Food extras. Backend answers
 * arrive on the main looper, so each test waits with Host.idleUntil for a list count or an adapter
 * before it reads toolbar titles, row texts, ad positions, started Intents and toasts. Network
 * failures come from switching Backend offline; Host.retryOnline then turns it back on and taps
 * the Retry snackbar. The language is stored through MyApp before a screen is built.
 */
package com.torrorel.ethiochef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torrorel.ethiochef.Adapter.CategoryAdapter;
import com.torrorel.ethiochef.Model.Category;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.ui.SavedRecipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Backend;

/** CategoryDetail, FoodDetial and FoodSearch. */
@RunWith(RobolectricTestRunner.class)
public class FoodScreensTest {
    /**
     * Recipe used by several tests: id 1 gives the shared image its name "1.jpeg" and the share
     * link its id=1, the lunch and dinner flags give the meal-time row "Lunch, Dinner", and
     * subcategory_id 11 is what the last related row carries on to CategoryDetail.
     */
    private static final String DORO_WAT = "{\"id\":1,\"food_name\":\"Doro Wat\",\"language\":1,\"category_id\":1,"
            + "\"subcategory_id\":11,\"lunch\":1,\"dinner\":1,\"food_image\":\"food.png\","
            + "\"food_ingredient\":\"Chicken, onion\",\"food_step\":\"Cook slowly\",\"food_description\":\"Spicy chicken stew\"}";

    /**
     * Parsing through Gson uses Food's serialized names, so the JSON keys match what the app
     * receives.
     */
    private static Food food(String json) {
        return new Gson().fromJson(json, Food.class);
    }

    /**
     * setup() runs the activity through create, start and resume, so its first request is already
     * sent when this returns.
     */
    private static CategoryDetail category(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetail.class)
                .putExtra("Category", new Gson().fromJson(json, Category.class));
        return Robolectric.buildActivity(CategoryDetail.class, intent).setup().get();
    }

    /**
     * Instead of a Category, the "MenuTime" extra carries a string resource id such as
     * R.string.lunch.
     */
    private static CategoryDetail mealTime(int menuTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetail.class).putExtra("MenuTime", menuTime);
        return Robolectric.buildActivity(CategoryDetail.class, intent).setup().get();
    }

    /**
     * The adapter's count includes the ad slots as well as the foods.
     */
    private static int count(CategoryDetail detail) {
        return ((RecyclerView) detail.findViewById(R.id.food_list)).getAdapter().getItemCount();
    }

    private static String title(android.app.Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void categoryShowsItsFoodsWithAds() {
        // Only the first slash-separated part of the name is expected as the title while the
        // language is English.
        CategoryDetail detail = category("{\"id\":1,\"name\":\"Main dishes/ዋና ምግቦች/Nyaata guddaa\",\"image\":\"category.png\"}");
        // Twelve rows with ads at 4 and 9 means ten foods plus two ad slots.
        Host.idleUntil(() -> count(detail) == 12);
        assertEquals("Main dishes", title(detail));
        assertEquals("[4, 9]", MainScreenTest.adPositions(detail.findViewById(R.id.food_list)).toString());
        // A bottom pull asks for more; this category has nothing more to add, so the count stays
        // at 12 once the frame has passed.
        Host.pull(detail.findViewById(R.id.swipe));
        Host.frame();
        assertEquals(12, count(detail));
    }

    @Test
    public void mealTimeShowsEightMoreOnEachPull() {
        CategoryDetail detail = mealTime(R.string.lunch);
        // Ten rows with ads at positions 4 and 9 is eight foods plus two ads.
        Host.idleUntil(() -> count(detail) == 10);
        assertEquals("Lunch", title(detail));
        Host.pull(detail.findViewById(R.id.swipe));
        // The pull adds one row, and the ad positions stay at 4 and 9, so the new food lands after
        // the last ad: nine foods plus two ads makes 11.
        Host.idleUntil(() -> count(detail) == 11);
        assertEquals("[4, 9]", MainScreenTest.adPositions(detail.findViewById(R.id.food_list)).toString());
    }

    @Test
    public void categoryNamesFollowTheLanguage() {
        String json = "{\"id\":2,\"name\":\"Breakfast/ቁርስ/Ciree\"}";
        // Each row holds the language code, the part of the name expected for it and the row count
        // expected once the foods arrive; the backend answers with two foods in English and one in
        // each other language.
        String[][] expected = {{"en", "Breakfast", "2"}, {"am", "ቁርስ", "1"}, {"om", "Ciree", "1"}};
        for (String[] language : expected) {
            // The language is stored before the screen is built, and the title is read right after
            // setup.
            MyApp.getMyApp().SetLangauage(RuntimeEnvironment.getApplication(), language[0]);
            CategoryDetail detail = category(json);
            assertEquals(language[1], title(detail));
            Host.idleUntil(() -> count(detail) == Integer.parseInt(language[2]));
            // Binding one CategoryAdapter row by hand, with view type 1, checks that the adapter
            // picks the same part of the name as the title.
            CategoryAdapter adapter = new CategoryAdapter(Collections.singletonList(new Gson().fromJson(json, Category.class)), detail);
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(detail), 1);
            adapter.onBindViewHolder(row, 0);
            assertEquals(language[1], ((TextView) row.itemView.findViewById(R.id.catname)).getText().toString());
        }
    }

    @Test
    public void categoryDetailRetriesAfterANetworkError() throws Exception {
        // Runs once for a category and once for a meal time, since both load through the same
        // retry path.
        for (boolean byCategory : new boolean[]{true, false}) {
            // With the backend offline the first request fails; retryOnline waits for the Retry
            // snackbar, turns the backend back on and taps it, after which two rows arrive.
            Backend.start().setOnline(false);
            CategoryDetail detail = byCategory ? category("{\"id\":2,\"name\":\"Breakfast/ቁርስ/Ciree\"}")
                    : mealTime(R.string.breakfast);
            Host.retryOnline(detail);
            Host.idleUntil(() -> count(detail) == 2);
        }
    }

    private static FoodDetial detail(Food food) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodDetial.class).putExtra("Food", food);
        return Robolectric.buildActivity(FoodDetial.class, intent).setup().get();
    }

    @Test
    public void recipeShowsItsPartsAndRelatedFoods() {
        // This food has no food_video, so the image is shown and the player stays hidden.
        FoodDetial detail = detail(food(DORO_WAT));
        assertEquals("Doro Wat", title(detail));
        assertEquals("Cook slowly", ((TextView) detail.findViewById(R.id.steps)).getText().toString());
        assertEquals("Chicken, onion", ((TextView) detail.findViewById(R.id.ingredients)).getText().toString());
        assertEquals("[Lunch, Dinner]", Host.texts(detail.findViewById(R.id.menutime)).toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.food_image).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.youtube_player_view).getVisibility());

        ListView related = detail.findViewById(R.id.relatedlistview);
        Host.idleUntil(() -> related.getAdapter() != null);
        List<Object> names = new ArrayList<>();
        // The first five related entries are food names; the adapter holds six, and the sixth is
        // not a food.
        for (int i = 0; i < 5; i++) names.add(related.getAdapter().getItem(i));
        assertEquals("[Alicha, Key Wat, Gomen, Misir Wat, Tibs]", names.toString());
        assertEquals(6, related.getAdapter().getCount());

        // Tapping a related food opens another recipe with that Food as its extra.
        related.performItemClick(null, 1, 1);
        assertEquals("Key Wat", ((Food) shadowOf(detail).getNextStartedActivity().getSerializableExtra("Food")).getFood_name());
        // The last entry, position 5, opens CategoryDetail with a Category for subcategory 11
        // whose type is 1, the sub-category kind.
        related.performItemClick(null, 5, 5);
        Intent more = Host.nextStarted();
        assertEquals(CategoryDetail.class.getName(), more.getComponent().getClassName());
        Category category = (Category) more.getSerializableExtra("Category");
        assertEquals(11, category.getId());
        assertEquals(1, category.getType());
    }

    @Test
    public void videoFoodShowsThePlayer() {
        // A food_video makes the screen show the player and hide both the image and the toolbar;
        // the breakfast and super flags give the meal-time row, and subcategory 12 has two related
        // entries.
        FoodDetial detail = detail(food("{\"id\":8,\"food_name\":\"Genfo\",\"breakfast\":1,\"super\":1,"
                + "\"subcategory_id\":12,\"food_video\":\"genfoVideo08\",\"food_description\":\"Barley porridge\"}"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.youtube_player_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.food_image).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.toolbar).getVisibility());
        assertEquals("[Breakfast, Super]", Host.texts(detail.findViewById(R.id.menutime)).toString());
        ListView related = detail.findViewById(R.id.relatedlistview);
        Host.idleUntil(() -> related.getAdapter() != null);
        assertEquals(2, related.getAdapter().getCount());
    }

    @Test
    public void saveToggleStoresTheFood() {
        FoodDetial detail = detail(food(DORO_WAT));
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        MenuItem saved = toolbar.getMenu().findItem(R.id.saved);
        detail.onMenuItemClick(saved);
        assertTrue(detail.integerFoodHashMap().containsKey(1));
        assertEquals(R.drawable.ic_saved, shadowOf(saved.getIcon()).getCreatedFromResId());
        assertTrue(Host.prefs(SavedRecipe.class).getString("Saved", "").contains("Doro Wat"));
        detail.onMenuItemClick(saved);
        assertFalse(detail.integerFoodHashMap().containsKey(1));
        assertEquals(R.drawable.ic_unsaved, shadowOf(saved.getIcon()).getCreatedFromResId());
    }

    /**
     * Registers a package with the shadow package manager, so the app's lookup for a share target
     * finds it installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void shareWritesTheImageAndSendsItToTheApp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so that writing the image does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // All-files access, as the user turns it on in the settings page.
        app.getSystemService(android.app.AppOpsManager.class).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // The share target must be present, or Send only shows a toast.
        install("com.whatsapp");
        FoodDetial detail = detail(food(DORO_WAT));
        detail.findViewById(R.id.whatssapp).performClick();
        Intent send = Host.nextStarted();
        // The image is named after the food id, so DORO_WAT gives "1.jpeg" inside mainpath.
        File image = new File(detail.mainpath, "1.jpeg");
        assertTrue(image.length() > 0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The stream is a FileProvider content URI under the app's authority, not a file path.
        assertEquals(Uri.parse("content://com.torrorel.ethiochef.fileprovider/EthioChef/1.jpeg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Masking with the flag checks only the read grant, whatever other flags the Intent has.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The text carries the recipe link with the food id and the current language, here id=1
        // and lan=en.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://recipes.example/fooddetail/?id=1&lan=en"));
    }

    @Test
    public void shareToAMissingAppToastsAndOnlyTelegramFallsBack() {
        FoodDetial detail = detail(food(DORO_WAT));
        // Drains any activity already started during setup, so the later null check sees only what
        // Send starts.
        shadowOf(detail).getNextStartedActivity();
        install("org.thunderdog.challegram");
        String image = new File(detail.mainpath, "1.jpeg").getPath();
        // A package that is not installed gets only the toast and starts nothing.
        detail.Send("com.instagram.android", image);
        assertEquals("Application is not installed ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // For this package name, when it is absent, Send targets the other installed package
        // instead.
        detail.Send("org.telegram.messenger", image);
        assertEquals("org.thunderdog.challegram", shadowOf(detail).getNextStartedActivity().getPackage());
    }

    /**
     * The search field is the action view of the toolbar's search item.
     */
    private static SearchView searchView(FoodSearch search) {
        return (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    private static int results(FoodSearch search) {
        return ((RecyclerView) search.findViewById(R.id.search_result)).getAdapter().getItemCount();
    }

    @Test
    public void searchShowsResultsAsYouType() {
        FoodSearch search = Robolectric.buildActivity(FoodSearch.class).setup().get();
        // The query is in capitals but matches "Wat", so the search ignores case; three foods
        // match.
        searchView(search).setQuery("WAT", false);
        Host.idleUntil(() -> results(search) == 3);
        // The frame lets the rows lay out before their texts are read.
        Host.frame();
        assertEquals("[Key Wat, Misir Wat, Doro Wat]", Host.texts(search.findViewById(R.id.search_result)).toString());

        searchView(search).setQuery("zzz", false);
        Host.idleUntil(() -> results(search) == 0);
        // With no match the list empties and a toast names the query.
        assertEquals("foods not found for zzz", ShadowToast.getTextOfLatestToast());

        ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).collapseActionView();
        // Collapsing the search item closes the whole activity.
        assertTrue(search.isFinishing());
    }

    @Test
    public void blankSearchSendsNothingAndErrorsOfferRetry() throws Exception {
        // Offline, any request that is sent would fail and show Retry.
        Backend.start().setOnline(false);
        FoodSearch search = Robolectric.buildActivity(FoodSearch.class).setup().get();
        searchView(search).setQuery("   ", false);
        // A real second gives a request the time to fail before checking that no Retry appeared,
        // which shows a blank query sends nothing.
        Thread.sleep(1000);
        Host.frame();
        assertNull(Host.find(search.getWindow().getDecorView(), "Retry"));

        // A real query fails offline; once it is retried online it returns two results.
        searchView(search).setQuery("shiro", false);
        Host.retryOnline(search);
        Host.idleUntil(() -> results(search) == 2);
    }
}
