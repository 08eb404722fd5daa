/*
 * Keeps a local cache of foods and categories in a private SharedPreferences file, storing foods
 * as one JSON map from id to Food under "Foods" and the categories as JSON under "Category". Every
 * reader parses the whole food map again with Gson and filters it in memory to get random picks,
 * menu slots, name matches, category members, videos or a paged list filtered by language.
 * SaveFood rewrites the full map on each call, so the latest save for an id wins.
 */
package com.torrorel.ethiochef;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrorel.ethiochef.Model.AllCategory;
import com.torrorel.ethiochef.Model.Food;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MyCatch {
    public static int LatestFOODREQUERST = 1;
    public static int SearchFOODREQUERST = 2;
    public static int MenuFOODREQUERST = 3;
    public static int CategoryFOODREQUERST = 4;

    Context context;

    public MyCatch(Context context){
        this.context=context;
    }

    /**
     * Returns up to count distinct foods in random order. A missing or empty cache gives an
     * empty list; with 10 cached and count 4, four come back.
     */
    public List<Food> getRandom(int count){
        List<Food> foods=new ArrayList<>();
        HashMap<Integer,Food> integerFoodHashMap=integerFoodHashMap();
        if(integerFoodHashMap==null||integerFoodHashMap.isEmpty())return foods;
        int roof=Math.min(integerFoodHashMap.size(),count);
        foods.addAll(integerFoodHashMap.values());

        Collections.shuffle(foods);
        // subList is a view on the shuffled list, and copying it gives the caller an independent
        // list.
        List<Food> foodList=foods.subList(0,roof);
        return new ArrayList<Food>(foodList);
    }

    public HashMap<Integer,Food> integerFoodHashMap(){
        // When no map has been saved yet, the parse gives null rather than an empty map, which is
        // why each caller checks for null.
        String json = sharedPreferences().getString("Foods", "");
        HashMap<Integer,Food> foodHashMap=new Gson().fromJson(json, new TypeToken<HashMap<Integer,Food>>() {}.getType());

        return foodHashMap;
    }
    public void SaveFood(Food food){
        HashMap<Integer,Food> holderHashMap=integerFoodHashMap();
        if (holderHashMap==null)holderHashMap=new HashMap<>();
        // Read-modify-write of the whole map: every cached food is serialised again, and apply
        // commits in the background.
        holderHashMap.put(food.getId(),food);
        SharedPreferences foods = sharedPreferences();
        Gson gson = new Gson();
        String json = gson.toJson(holderHashMap);
        foods.edit().putString("Foods", json).apply();
    }

    /**
     * A food counts as new until its id appears in the stored map, which includes the case where
     * nothing has been saved.
     */
    public boolean isNew(Food food){
        HashMap<Integer,Food> integerFoodHashMap=integerFoodHashMap();
        if(integerFoodHashMap == null)return true;
        if(integerFoodHashMap.containsKey(food.getId()))return false;
        return true;
    }
    public void SaveCategory(AllCategory allCategory){
        SharedPreferences foods = sharedPreferences();
        Gson gson = new Gson();
        String json = gson.toJson(allCategory);
        foods.edit().putString("Category", json).apply();

    }

    public AllCategory allCategory(){
        String json = sharedPreferences().getString("Category", "");
        AllCategory allCategory=new Gson().fromJson(json, new TypeToken<AllCategory>() {}.getType());
        return allCategory;
    }

    //Menu 0.BreakFast,1.Lunch,2.Super,3.Dinner

    public List<Food> menufoods(int category){
        // Each slot compares its own field to the slot number: breakfast matches a value of 0,
        // lunch 1, supertime 2 and dinner 3. Category 2 therefore keeps foods whose supertime is
        // 2, and any other category number returns an empty list.
        List<Food> foodList=new ArrayList<>();
        HashMap<Integer,Food>  integerFoodHashMap=integerFoodHashMap();
        if(integerFoodHashMap==null)return foodList;
        for(Food food:integerFoodHashMap.values()){
            if(category==0&&food.getBreakfast() == 0){
                foodList.add(food);
            }else if (category==1&&food.getLunch() == 1) {
                foodList.add(food);
                }
            else if (category==2&&food.getSupertime()==2){
                foodList.add(food);
                }
            else if(category==3&&food.getDinner() == 3){
                foodList.add(food);

                }
        }
        return foodList;
    }

    public List<Food> getLocalSearch(String searchtext){
        HashMap<Integer,Food> integerFoodHashMap=integerFoodHashMap();
        List<Food> foodList=new ArrayList<>();
        if(integerFoodHashMap==null) return foodList;
        String value;
        for(Food food: integerFoodHashMap.values()){
            value=food.getFood_name();
            // Case-insensitive substring match on the name, so an empty search text matches every
            // cached food.
            if(value.toLowerCase().contains(searchtext.toLowerCase()))foodList.add(food);

        }
        return foodList;
    }

    public List<Food> categoryFood(int type, int id){
        List<Food>foodList=new ArrayList<>();
        HashMap<Integer,Food> allFood=integerFoodHashMap();
        if(allFood==null)return foodList;
        for(Food food:allFood.values()){
            // With type 0 a food matches on category_id or, failing that, on subcategory_id; any
            // other type matches on subcategory_id only. For id 5 and type 1, a food with category
            // 5 and subcategory 7 is left out.
            if(type==0&&food.getCategory_id() ==id){
                foodList.add(food);
            }else if(food.getSubcategory_id() ==id){
                foodList.add(food);
            }
        }

        return foodList;
    }

    public List<Food> foods(int page,int offSet,int category, int language){
        ArrayList<Food> foodList=new ArrayList<>();
        HashMap<Integer,Food> foodHashMap=integerFoodHashMap();
        if(foodHashMap==null)return foodList;
        List<Food> allFood=new ArrayList<>(foodHashMap.values());
        // Page acts as an item index shifted by one, not as a page number: start is page-1, or 0
        // for page 0, and the window is clamped to the end of the list. With 10 foods, page 8 and
        // offSet 5, start is 7 and length 3, and a page of 10 or more returns empty. The order
        // follows HashMap iteration.
        if(allFood.size()<=page)return new ArrayList<>();
        int start=0;
        if(page==0)start=page;
        else start=page-1;
        int length=offSet;
        if(allFood.size()<start+length){
            length=allFood.size()-start;
        }


        allFood=allFood.subList(start,start+length);
        // Removing through the subList view also shrinks it, and i-- re-checks the element that
        // slides into slot i, so the result can hold fewer than offSet foods.
        for(int i=0;i<allFood.size();i++){

            if(allFood.get(i).getLanguage()!=language){
                allFood.remove(i);
                i--;

            }
        }


        return allFood;
    }

    private SharedPreferences sharedPreferences(){
        return context.getSharedPreferences(MyCatch.class.getName(), Context.MODE_PRIVATE);
    }

    public List<Food> getVideos(){
        List<Food> foodList=new ArrayList<>();
        HashMap<Integer,Food> allfood=integerFoodHashMap();
        if(allfood==null)return foodList;
        for(Food food:allfood.values()){
            if(food.getFood_video() != null)foodList.add(food);
        }
        return foodList;
    }
}
