/*
 * Shows the saved recipes in a two-column grid, reading them as a JSON map from this fragment's
 * shared preferences file. onCreateView asks integerFoodHashMap for the map and copies its values
 * in the map's iteration order. It inserts an ad entry after every fourth recipe and hands the
 * result to a FoodAdapter. When there is no map, the grid stays empty.
 */
package com.torrorel.ethiochef.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrorel.ethiochef.Adapter.FoodAdapter;
import com.torrorel.ethiochef.Model.Food;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavedRecipe extends Fragment {


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setHasFixedSize(true);
       FoodAdapter foodAdapter  = new FoodAdapter(new ArrayList<>(),getActivity());
       GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(foodAdapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 take one of the two columns; any other type takes the whole
                // row.
                return foodAdapter.getItemViewType(position) == 1 ? 1 : 2;
            }
        });
        if (integerFoodHashMap() != null) {
            List<Food> list = new ArrayList<>();
            List<Food> foods = new ArrayList<>(integerFoodHashMap().values());
            // an ad entry follows every fourth saved recipe
            for (int i = 0; i < foods.size(); ) {
                list.add(foods.get(i));
                // i is incremented before the test, so it counts the recipes added so far; with 9
                // recipes, ads follow the 4th and the 8th, which gives 11 entries.
                boolean span = ++i > 3 && i % 4 == 0;
                Log.i("Span", "Foods: " + span);
                if (span) {
                    list.add(Food.getAdFood());
                }
            }
            foodAdapter.addLists(list);
        }
        linearLayout.addView(recyclerView);
        return linearLayout;
    }

    public HashMap<Integer, Food> integerFoodHashMap() {
        // The preferences file is named after this class and the map is stored under the key
        // "Saved"; Gson turns it back into Integer keys and Food values.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SavedRecipe.class.getName(), Context.MODE_PRIVATE);
        String foodjson = sharedPreferences.getString("Saved", "");
        Gson gson = new Gson();
        return gson.fromJson(foodjson, new TypeToken<HashMap<Integer, Food>>(){}.getType());
    }
}
