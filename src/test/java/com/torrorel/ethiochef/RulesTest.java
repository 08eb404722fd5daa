/*
 * Checks the rules the screens depend on. These cover MyCatch's paged, language-filtered food
 * cache, FoodAdapter's duplicate skipping and ad view type, CategoryDetail's meal-time codes and
 * icons, and HomeFragment's hour-to-meal mapping. They also cover how the providers report errors
 * and how SubsUtils passes subscription answers on. The meal-time test changes the default time
 * zone through MainScreenTest.hour, so restoreZone puts the saved zone back after each test.
 */
package com.torrorel.ethiochef;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorel.ethiochef.Adapter.FoodAdapter;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.Provders.CategoryProvider;
import com.torrorel.ethiochef.Provders.FoodProvider;
import com.torrorel.ethiochef.ui.home.HomeFragment;
import com.torrorel.ethiochef.utils.SubsUtils;
import com.torrorel.ethiochef.utils.SubscriptionListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import standin.Backend;

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static Food food(int id, int language) {
        Food food = new Food();
        food.setId(id);
        food.setLanguage(language);
        return food;
    }

    private static String ids(List<Food> foods) {
        List<Integer> ids = new ArrayList<>();
        // Ads appear as -1, so one string shows both food ids and ad slots.
        for (Food food : foods) ids.add(food.isAd() ? -1 : food.getId());
        return ids.toString();
    }

    @Test
    public void cachedFoodsArePagedThenFilteredByLanguage() {
        MyCatch cache = new MyCatch(RuntimeEnvironment.getApplication());
        // An empty cache returns an empty list.
        assertEquals("[]", ids(cache.foods(0, 8, 0, 1)));
        // Odd ids get language 1 and even ids get language 0.
        for (int id = 1; id <= 6; id++) cache.SaveFood(food(id, id % 2));
        // The page is cut before the language filter: four cached foods yield only the two in
        // language 1, not a full page of four.
        assertEquals("[1, 3]", ids(cache.foods(0, 4, 0, 1)));
        assertEquals("[2, 4]", ids(cache.foods(0, 4, 0, 0)));
        assertEquals("[3, 5]", ids(cache.foods(3, 10, 0, 1)));
        assertEquals("[]", ids(cache.foods(6, 4, 0, 1)));
    }

    @Test
    public void adapterSkipsFoodsItAlreadyShows() {
        FoodAdapter adapter = new FoodAdapter(new ArrayList<>(), null);
        List<String> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        adapter.addLists(Arrays.asList(food(1, 1), food(2, 1), Food.getAdFood()));
        // The second batch repeats food 2, so only food 3 and the ad are inserted, starting at
        // position 3; ads are not treated as duplicates.
        adapter.addLists(Arrays.asList(food(2, 1), food(3, 1), Food.getAdFood()));
        assertEquals(5, adapter.getItemCount());
        assertEquals("[0+3, 3+2]", inserted.toString());
        // Ad rows use view type 0.
        assertEquals(0, adapter.getItemViewType(2));
        adapter.removeAll();
        adapter.addLists(Arrays.asList(food(1, 1), food(4, 1)));
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void mealTimeCodesIconsAndTheHoursMealTime() {
        // app_name is not a meal time and checks the fallback.
        int[] times = {R.string.breakfast, R.string.lunch, R.string.supertime, R.string.dinner, R.string.app_name};
        int[][] expected = {
                {0, R.drawable.ic_breakfast, R.drawable.breakfast},
                {1, R.drawable.ic_lunch, R.drawable.lunch},
                {2, R.drawable.ic_super, R.drawable.supertime},
                {3, R.drawable.ic_dinner, R.drawable.dinner},
                {-1, -1, -1}};
        for (int i = 0; i < times.length; i++) {
            // Unknown meal times give -1 for the code and for both icons.
            assertEquals(expected[i][0], CategoryDetail.menutimecode(times[i]));
            assertEquals(expected[i][1], CategoryDetail.menutimeicon(times[i]));
            assertEquals(expected[i][2], CategoryDetail.menutimebigicon(times[i]));
        }
        // Local hour and expected meal time at each boundary: breakfast 0 to 11, lunch 12 to 15,
        // supertime 16 to 20, dinner 21 to 23.
        int[][] hours = {{0, R.string.breakfast}, {11, R.string.breakfast}, {12, R.string.lunch},
                {15, R.string.lunch}, {16, R.string.supertime}, {20, R.string.supertime}, {21, R.string.dinner}, {23, R.string.dinner}};
        for (int[] hour : hours) {
            // Local time becomes half past the hour, so each boundary hour itself is tested.
            MainScreenTest.hour(hour[0]);
            assertEquals(hour[1], new HomeFragment().getCurrentMenuTime());
        }
    }

    @Test
    public void providersHandNetworkAndServerErrorsOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two rounds: first the backend is offline, then it is online but answers 500.
        for (boolean offline : new boolean[]{true, false}) {
            Backend.start().setOnline(!offline);
            Backend.start().setStatus(offline ? 200 : 500);
            List<String> failed = new ArrayList<>();
            FoodProvider foods = FoodProvider.getFoodProvider(context);
            // Each callback records its name only when it got no data and an error; anything else
            // records ?, which spoils the expected list.
            foods.videos((list, error) -> failed.add(list == null && error != null ? "videos" : "?"));
            foods.foodmenutime(1, (list, error) -> failed.add(list == null && error != null ? "menutime" : "?"), 0, 8);
            foods.foodsearch((list, error) -> failed.add(list == null && error != null ? "search" : "?"), "wat");
            foods.getFood((list, error) -> failed.add(list == null && error != null ? "food" : "?"), 1);
            CategoryProvider categories = CategoryProvider.getCategoryProvider(context);
            categories.getallCategory((all, error) -> failed.add(all == null && error != null ? "categories" : "?"));
            // getCategory's callback receives only the result, which must be null.
            categories.getCategory(1, 11, category -> failed.add(category == null ? "category" : "?"));
            Host.idleUntil(() -> failed.size() == 6);
            // Callbacks arrive in any order, so the names are sorted before comparing.
            Collections.sort(failed);
            assertEquals("[categories, category, food, menutime, search, videos]", failed.toString());
        }
    }

    @Test
    public void subscriptionAnswersReachTheListener() {
        StringBuilder calls = new StringBuilder();
        SubsUtils.getInstance().setSubscribitionListner(null);
        // With no listener set, an answer must be ignored without failing.
        SubsUtils.getInstance().onSubscriptionChange("1");
        SubsUtils.getInstance().setSubscribitionListner(new SubscriptionListener() {
            @Override
            public void subscribed() {
                calls.append("subscribed ");
            }

            @Override
            public void unSubscribed() {
                calls.append("unSubscribed ");
            }
        });
        for (String answer : new String[]{"1", "0", "2", ""}) SubsUtils.getInstance().onSubscriptionChange(answer);
        // Only 1 reaches subscribed and 0 reaches unSubscribed; the other two answers call
        // neither.
        assertEquals("subscribed unSubscribed ", calls.toString());
    }
}
