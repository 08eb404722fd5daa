/*
 * Shows a grid of foods for either a menu time or a category, chosen by the launching intent. An
 * int "MenuTime" extra selects paged menu-time loading; otherwise a serialized "Category" extra
 * selects a single category load. Both paths set the toolbar title and header image, then ask
 * FoodProvider for foods through a callback. That callback passes the results to setFoods, which
 * mixes in ad entries before appending them to the shared FoodAdapter. In menu-time mode, pulling
 * up from the bottom moves the index/count paging window forward and fetches the next page, and
 * errors appear in a Snackbar whose Retry repeats the active fetch.
 */
package com.torrorel.ethiochef;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.torrorel.ethiochef.Adapter.FoodAdapter;
import com.torrorel.ethiochef.Model.Category;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.Provders.FoodProvider;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetail extends AppCompatActivity {


    ImageView catimage;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private SwipyRefreshLayout swipyRefreshLayout;
    private Category category;
    private int menuTime;
    Toolbar toolbar;
    /**
     * Paging window for menu-time loading: index is the offset of the next page and count is its
     * size, so pages start at 0, 8, 16 and so on.
     */
    int index = 0, count = 8;


    /**
     * Maps a menu-time string resource id to its small drawable; any other id yields -1.
     */
    public static int menutimeicon(int menu) {
        switch (menu) {
            case R.string.breakfast:
                return R.drawable.ic_breakfast;
            case R.string.lunch:
                return R.drawable.ic_lunch;
            case R.string.dinner:
                return R.drawable.ic_dinner;
            case R.string.supertime:
                return R.drawable.ic_super;
            default:
                return -1;
        }
    }
    public static int menutimebigicon(int menu) {
        switch (menu) {
            case R.string.breakfast:
                return R.drawable.breakfast;
            case R.string.lunch:
                return R.drawable.lunch;
            case R.string.dinner:
                return R.drawable.dinner;
            case R.string.supertime:
                return R.drawable.supertime;
            default:
                return -1;
        }
    }
    /**
     * Turns a menu-time string resource id into the numeric code passed to
     * FoodProvider.foodmenutime. Supertime is 2 and dinner is 3, which differs from the case order
     * of the icon switches above. Unknown ids give -1.
     */
    public static int menutimecode(int menu) {
        switch (menu) {
            case R.string.breakfast:
                return 0	;
            case R.string.lunch:
                return 1	;
            case R.string.supertime:
                return 2	;
            case R.string.dinner:
                return 3;
            default:
                return -1;
        }
    }

    private FoodAdapter foodAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_category);
        catimage = findViewById(R.id.catimage);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.food_list);
        recyclerView.setHasFixedSize(true);
        swipyRefreshLayout = findViewById(R.id.swipe);
        toolbar.setNavigationOnClickListener(s->{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        });

         foodAdapter = new FoodAdapter(new ArrayList<>(),CategoryDetail.this);
        recyclerView.setAdapter(foodAdapter);

        progressBar = findViewById(R.id.progress);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // With two grid columns, view type 1 takes one column, and so does any position
                // while the adapter is empty, so such items sit two to a row. Every other view
                // type spans the full row.
                boolean oneColumn = (foodAdapter.getItemCount() == 0 || foodAdapter.getItemViewType(i) == 1);
                return  oneColumn ? 1 : 2;
            }
        });
        final Intent intent = getIntent();
        // -1 means no menu time. This value fixes the mode for the rest of the activity, since
        // onRefresh and ShowError both check it.
        menuTime = intent.getIntExtra("MenuTime", -1);
        if (menuTime == -1) {
            category = (Category) intent.getSerializableExtra("Category");
        } else {
            CategoryMenuFetch(index, count);
        }

        if (category != null)
            CategoreyFetch();


        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The window moves forward only while the spinner is active: with count 8, index 0
                // becomes 8, so the next call asks for the second page.
                if (swipyRefreshLayout.isRefreshing()) {
                    index = index + count;
                }
                // Category mode has no paging, so a pull there just stops the spinner.
                if (menuTime !=-1)
                CategoryMenuFetch(index, count);
                else
                    swipyRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void ShowError(String err) {
        Snackbar snackbar = Snackbar.make(recyclerView.getRootView(), err, Snackbar.LENGTH_LONG);
        // Retry reuses the current index, so in menu-time mode it asks for the same page again
        // rather than the next one.
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuTime !=-1)
                    CategoryMenuFetch(index, count);
                if (category != null)
                    CategoreyFetch();
            }
        });
        snackbar.show();
    }

    public void CategoryMenuFetch(int index, int count) {
        // menuTime is itself a string resource id, so it can be used directly as the title.
        toolbar.setTitle(menuTime);
        Glide.with(this)
                .load(menutimebigicon(menuTime))
                .placeholder(R.drawable.icon)
                .override(MyUtils.dip2pix(this,80))
                .into(catimage);

        // The index and count parameters shadow the fields. On a non-null list the callback
        // appends through setFoods and clears the spinner; a null list with a non-null error shows
        // the Snackbar.
        FoodProvider.getFoodProvider(getApplicationContext()).foodmenutime(menutimecode(menuTime), new FoodProvider.FoodList() {
                    @Override
                    public void Foods(List<Food> foodList, String error) {
                        if (foodList != null) {
                            setFoods(foodList);
                            swipyRefreshLayout.setRefreshing(false);
                        } else {
                            if (error != null)
                                ShowError(error);
                        }

                    }
                },
                index, count);
    }

    public void setFoods(List<Food> foodList) {
        progressBar.setVisibility(View.GONE);
        List<Food> mfoods = new ArrayList<>();


        // Insert an ad entry after every fourth item of the whole list
        for (int i = 0; i < foodList.size(); i++) {
            mfoods.add(foodList.get(i));
            // Position of this item counted across what the adapter already holds, so ad spacing
            // carries on across pages. Example with an empty adapter and eight foods: i=3 gives 4
            // and i=7 gives 8, so ads follow the fourth and eighth foods.
            int count = i + 1 + foodAdapter.getItemCount();
            boolean adFollows =  (count > 3) && (count % 4 == 0);
            Log.i("Span", "Foods: "+adFollows);
            if (adFollows) {
               mfoods.add(Food.getAdFood());
            }
        }


        foodAdapter.addLists(mfoods);
        // Scrolls to the newest entry so appended pages come into view; a list of one item needs
        // no scroll.
        if (foodAdapter.getItemCount() > 1) {
            recyclerView.smoothScrollToPosition(foodAdapter.getItemCount() - 1);
        }

    }

    /**
     * Names hold slash-separated translations. Locale "en" picks part 0, "am" part 1 and "om" part
     * 2, and any other locale falls back to part 0. Example: "X/Y/Z" under "am" gives "Y". A name
     * with fewer parts than the chosen index throws ArrayIndexOutOfBoundsException.
     */
    private String prepareTrans(String trans) {

        String loc = MyApp.getMyApp().getCurrentLocal(getBaseContext());
        if (loc.equals("am")) {
            return trans.split("/")[1];
        } else if (loc.equals("en")) {
            return trans.split("/")[0];
        } else if (loc.equals("om")) {
            return trans.split("/")[2];
        } else {
            return trans.split("/")[0];
        }
    }

    public void CategoreyFetch() {


        Log.i("FoodCat", category.getName() + " ");

        // The category image is a relative path appended to the media storage base URL.
        Glide.with(this)
                .load("http://recipes-media.example/storage/app/public/" + category.getImage())
                .placeholder(R.drawable.icon)
                .into(catimage);

        toolbar.setTitle(prepareTrans(category.getName()));


        // Category loading is not paged. Each result clears the adapter before setFoods, so a
        // retry replaces the list instead of appending a second copy.
        FoodProvider.getFoodProvider(this).FoodCategory(category.getType(), category.getId(), new FoodProvider.FoodList() {
            @Override
            public void Foods(List<Food> foodList, String error) {
                if (foodList != null) {
                    foodAdapter.removeAll();
                    setFoods(foodList);
                } else {
                    if (error != null)
                        ShowError(error);
                }
            }
        });

    }
}
