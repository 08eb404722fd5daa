/*
 * Loads food lists from the recipe server with Retrofit and keeps several of them in memory. Every
 * list request goes through fetchDataFromServer, which enqueues the call, hands the result or an
 * error string to a FoodList callback and indexes each returned food by id in allfoodmap. The
 * public methods wrap that callback so the list is also cached by purpose: latest, main or sub
 * category, or menu time. Most methods first turn the current locale into the numeric language
 * code the endpoints expect. getFood alone bypasses fetchDataFromServer, since its endpoint
 * returns a single Food.
 */
package com.torrorel.ethiochef.Provders;

import android.content.Context;
import android.util.Log;

import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.MyApp;
import com.torrorel.ethiochef.MyCatch;
import com.torrorel.ethiochef.api.Foodapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FoodProvider {
    /**
     * Single shared instance made by getFoodProvider; creation is synchronized, so concurrent
     * first calls still build only one.
     */
    public static FoodProvider foodProvider;
    public List<Food> videos = new ArrayList<>();
    /**
     * Every food returned by any list request, keyed by id; a later response with the same id
     * replaces the earlier entry.
     */
    HashMap<Integer, Food> allfoodmap = new HashMap<>();
    List<Food> latest = new ArrayList<>();
    /**
     * Lists fetched per main category id by FoodCategory, stored even when the fetch failed and
     * the list is null.
     */
    HashMap<Integer, List<Food>> main = new HashMap<>();
    HashMap<Integer, List<Food>> sub = new HashMap<>();
    /**
     * Menu-time lists keyed by the menu time code; only successful results are stored.
     */
    HashMap<Integer, List<Food>> menutime = new HashMap<>();

    private Context context;
    private final Foodapi foodapi;
    MyCatch myCatch;


    private FoodProvider(Context context) {
        this.context = context;
        // One Retrofit client and one Foodapi proxy are built here and reused for every request
        // this instance makes.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://food-service.example/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        foodapi = retrofit.create(Foodapi.class);
        myCatch = new MyCatch(context);
    }

    public static synchronized FoodProvider getFoodProvider(Context context) {
        if (foodProvider == null) {
            foodProvider = new FoodProvider(context);
        }
        return foodProvider;
    }


    public void FirstLoad(Load load) {
        int lan = 0;
        // Locale to language code: "en" gives 1, "om" gives 3, anything else gives 0; the other
        // request methods repeat the same mapping.
        switch (MyApp.getMyApp().getCurrentLocal(context)) {
            case "en":
                lan = 1;
                break;
            case "om":
                lan = 3;
                break;
            default:
                lan = 0;
        }
        // Copied into an effectively final variable so the anonymous callback can read it.
        int finalLan = lan;
        // Always requests the first eight items, i.e. path api/latest/0/8/<code>.
        Call<List<Food>> call = foodapi.getFoods(0, 8, lan);
        fetchDataFromServer(new FoodList() {
            @Override
            public void Foods(List<Food> list, String error) {
                // latest is replaced on every reply, so a failure with no fallback leaves it empty
                // rather than holding older data.
                latest = new ArrayList<>();
                if (list != null) {
                    latest.addAll(list);
                    load.Finished(null);
                } else if (!myCatch.foods(0, 8, 0, finalLan).isEmpty()) {
                    // Reached when the request failed but myCatch holds a non-empty list for the
                    // same range and language; that list replaces the null, so the load counts as
                    // successful.
                    list = myCatch.foods(0, 8, 0, finalLan);
                    latest.addAll(list);
                    load.Finished(null);
                }
                // The list is still null only when both the server and the myCatch fallback gave
                // nothing, and then the error string is reported once.
                if (list == null) {
                    load.Finished(error);
                }
            }
        }, call);
    }

    public List<Food> getLatest() {
        return latest;
    }

    public void setLatest(List<Food> latest) {
        this.latest = latest;
    }

    public void LatestFood(FoodList foodList, int index, int count) {
        int lan = 0;
        switch (MyApp.getMyApp().getCurrentLocal(context)) {
            case "en":
                lan = 1;
                break;
            case "om":
                lan = 3;
                break;
            default:
                lan = 0;
        }
        // Example: index 16 and count 8 under the "en" locale request api/latest/16/8/1.
        Call<List<Food>> call = foodapi.getFoods(index, count, lan);
        fetchDataFromServer(new FoodList() {
            @Override
            public void Foods(List<Food> list, String error) {
                // A failed page empties latest instead of keeping the previous one, while the
                // caller still receives the original null and error.
                setLatest(list == null ? new ArrayList<>() : list);
                if (foodList != null) {
                    foodList.Foods(list, error);
                }
            }
        }, call);

    }

    public void videos(FoodList foodList) {
        // The held list is served only when non-empty; otherwise the fetched result goes straight
        // to the caller without being stored in videos here.
        if (videos != null && videos.size() > 0) {
            foodList.Foods(videos, null);
        } else {
            Call<List<Food>> call = foodapi.getVideos();
            fetchDataFromServer(new FoodList() {
                @Override
                public void Foods(List<Food> _list, String error) {
                    foodList.Foods(_list, error);
                }
            }, call);
        }
    }


    public void fetchDataFromServer(FoodList foodList, Call<List<Food>> call) {
        call.enqueue(new Callback<List<Food>>() {
            @Override
            public void onResponse(Call<List<Food>> call, Response<List<Food>> response) {
                if (response.body() != null) {
                    List<Food> list = response.body();
                    // The listener runs before the foods are added to allfoodmap, so code inside
                    // it that reads the map does not yet see this batch.
                    if (foodList != null) {
                        foodList.Foods(list, null);
                    }
                    for (Food f : list) {
                        allfoodmap.put(f.getId(), f);
                    }
                    Log.i("Food", list.size() + "  foods" + foodapi.toString() + response.errorBody());
                } else if (foodList != null) {
                    // With no body, for example a 404 status, the listener gets "Server error
                    // 404"; a null listener gets nothing.
                    foodList.Foods(null, "Server error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Food>> call, Throwable t) {
                // Unlike onResponse, this path calls the listener without a null check, so
                // foodList must be non-null whenever the call can fail.
                foodList.Foods(null, "Network error please try again " + t.getLocalizedMessage());
            }
        });
    }


    public void FoodCategory(int mainorsub, int id, FoodList foodList) {
        Log.i("FoodCat", "from server ");
        int lan = 0;
        switch (MyApp.getMyApp().getCurrentLocal(context)) {
            case "en":
                lan = 1;
                break;
            case "om":
                lan = 3;
                break;
            default:
                lan = 0;
        }
        Call<List<Food>> call = foodapi.getCatFoods(mainorsub, id, lan);

        fetchDataFromServer(new FoodList() {
            @Override
            public void Foods(List<Food> _list, String error) {
                // Zero stores into main and any other value stores into sub, matching the which
                // segment sent to api/foodcat.
                if (mainorsub == 0) {
                    main.put(id, _list);
                } else {
                    sub.put(id, _list);
                }
                // The caller receives the same list and error after caching; on failure that is
                // null with an error string.
                foodList.Foods(_list, error);
            }
        }, call);
    }


    public void foodmenutime(int menuTimeCode, FoodList foodList, int index, int count) {
        int lan = 0;
        switch (MyApp.getMyApp().getCurrentLocal(context)) {
            case "en":
                lan = 1;
                break;
            case "om":
                lan = 3;
                break;
            default:
                lan = 0;
        }
        Call<List<Food>> call = foodapi.getMenuFoods(menuTimeCode, index, count, lan);

        fetchDataFromServer(new FoodList() {
            @Override
            public void Foods(List<Food> _list, String error) {
                if (_list != null) {
                    menutime.put(menuTimeCode, _list);
                }
                foodList.Foods(_list, error);
            }
        }, call);
    }


    public void foodsearch(FoodList foodList, String search) {
        Call<List<Food>> call = foodapi.foodSearch(search);

        fetchDataFromServer(new FoodList() {
            @Override
            public void Foods(List<Food> _list, String error) {
                foodList.Foods(_list, error);
            }
        }, call);
    }


    public void getFood(FoodList foodList, int id) {
        Call<Food> call = foodapi.getfood(id);
        call.enqueue(new Callback<Food>() {
            @Override
            public void onResponse(Call<Food> call, Response<Food> response) {
                if (response.body() == null) {
                    foodList.Foods(null, "Server error " + response.code());
                    return;
                }
                // Wraps the single result in a one-element list so it fits the FoodList callback.
                List<Food> food = new ArrayList<>();
                food.add(response.body());
                foodList.Foods(food, null);
            }

            @Override
            public void onFailure(Call<Food> call, Throwable t) {
                // The failure reply passes the raw exception message without the "Network error"
                // prefix the list requests add.
                foodList.Foods(null, t.getMessage());
            }
        });
    }


    public interface FoodList {
        void Foods(List<Food> Foods, String error);
    }

    public interface Load {
        void Finished(String erro);
    }
}
