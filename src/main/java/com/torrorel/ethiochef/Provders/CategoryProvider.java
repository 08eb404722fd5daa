/*
 * Fetches the recipe category tree over HTTP once, keeps it in memory, and answers lookups of
 * single categories from it. getCategoryProvider hands out one shared instance. getallCategory
 * either returns the held AllCategory at once or requests it, storing the body on success, and
 * reports through CategoryList with either data or an error string. getCategory picks the main or
 * sub list by its which flag, searches it with category and tags the hit with setType; if nothing
 * is held yet it loads through getallCategory first. Results always come back through callbacks,
 * never as return values.
 */
package com.torrorel.ethiochef.Provders;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torrorel.ethiochef.Model.AllCategory;
import com.torrorel.ethiochef.Model.Category;
import com.torrorel.ethiochef.MyCatch;
import com.torrorel.ethiochef.api.Categoryapi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CategoryProvider {
    /**
     * Shared instance, created on the first getCategoryProvider call and kept for the process, so
     * the context passed on later calls is ignored.
     */
    public static CategoryProvider categoryProvider;
    /**
     * Null until the first response with a non-null body; after that, every getallCategory call
     * answers from it without a request.
     */
    AllCategory allCategory;
    MyCatch myCatch;
    Context context;

    public CategoryProvider(Context context) {
        this.context=context;
        myCatch=new MyCatch(context);
    }

    public static CategoryProvider getCategoryProvider(Context context) {
        if(categoryProvider==null){
            categoryProvider=new CategoryProvider(context);
        }
        return categoryProvider;
    }

    public void getallCategory(CategoryList list) {
        // Until a body has been stored, each call starts its own request, so two calls made before
        // the first reply both go to the network.
        if (allCategory == null) {
            // Lenient parsing lets Gson accept JSON that strict mode would reject.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://food-service.example/")
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            Categoryapi categoryapi = retrofit.create(Categoryapi.class);
            Call<AllCategory> call = categoryapi.getCats();
            call.enqueue(new Callback<AllCategory>() {
                @Override
                public void onResponse(Call<AllCategory> call, Response<AllCategory> response) {
                    if (response.body() != null) {
                        allCategory=response.body();
                        list.AllCategory(allCategory,null);
                    } else {
                        // A response without a body, such as a non-2xx status, yields a null list
                        // and "Server error " plus the status code, e.g. "Server error 500".
                        list.AllCategory(null, "Server error " + response.code());
                    }
                    Log.i("CatF","Error "+response.errorBody());
                }

                @Override
                public void onFailure(Call<AllCategory> call, Throwable t) {
                    Log.i("CatF", t.getMessage() + " onFailure: "+t.getLocalizedMessage());
                    list.AllCategory(null, "Network error please try again " + t.getLocalizedMessage());
                }
            });
        } else {
            list.AllCategory(allCategory,null);
        }
    }

    public void getCategory(int which, int id, SingleCategory category) {
        if(allCategory!=null){
            List<Category> list ;
            // Zero selects main categories; any other value, not only 1, selects subcategories.
            if (which==0){
                list=allCategory.getMaincat();
            }else {
                list=allCategory.getSubcat();
            }
            Category found= category(list,id);
            if(found!=null){
                // The hit is tagged with the flag so a caller can tell which list it came from; a
                // miss passes null without tagging.
                found.setType(which);
            }
            category.categorey(found);
        }else {
            getallCategory(new CategoryList() {
                @Override
                public void AllCategory(AllCategory list, String error) {
                    if(list!=null){
                        List<Category> lists ;
                        if (which==0){
                            lists=list.getMaincat();
                        }else {
                            lists=list.getSubcat();
                        }
                        Category found= category(lists,id);
                        if(found!=null){
                            found.setType(which);
                        }
                        category.categorey(found);
                    }else {
                        // A failed load reaches the caller only as a null category; the error text
                        // is dropped here.
                        category.categorey(null);
                    }
                }
            });
        }
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null when none matches or
     * the list is empty; a null list throws NullPointerException.
     */
    public Category category(List<Category> list, int id){
        for (Category category:list){
            if(category.getId()==id){
                return category;
            }
        }
        return null;
    }

    public interface CategoryList {
        void AllCategory(AllCategory list,String erro);
    }
    public interface SingleCategory {
        void categorey(Category category);
    }
}
