/*
 * Shows foods in a RecyclerView as fixed-width cards interleaved with banner ads, choosing the row
 * type from each Food's isAd flag. Food rows show the name and a Glide-loaded remote image, and a
 * tap opens FoodDetial with the Food as an extra. addLists appends pages of results, uses an id
 * map to drop foods already shown and then announces only the inserted range. removeAll empties
 * the list but leaves the id map in place.
 */
package com.torrorel.ethiochef.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torrorel.ethiochef.FoodDetial;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class FoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Food> foods;
    /**
     * Holds every id appended through addLists and is never cleared, not even by removeAll or
     * setFoods.
     */
    HashMap<Integer,Food> integerFoodHashMap=new HashMap<>();

    Activity activity;

    public FoodAdapter(List<Food> foodList, Activity activity){
        foods=foodList;
        this.activity=activity;
    }

    /**
     * Replaces the list without notifying the adapter and without resetting the id map.
     */
    public void setFoods(List<Food> foods){
        this.foods = foods;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType==1){
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.food_item,parent,false);
            return new Foodholder(view);
        }
        else {

            // Ad rows are built in code rather than inflated: a standard banner takes its unit id
            // from resources and sends its request right away, so each new ad holder fetches one
            // ad.
            AdView adView = new AdView(parent.getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(activity.getString(R.string.banner_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            view=adView;
            return new AdHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position)==1){
            Foodholder holder1 =(Foodholder) holder;
            Food food=foods.get(position);
            holder1.food_name.setText(food.getFood_name());

            Glide.with(holder1.food_image).
                    load("https://recipes.example/storage/app/public/"+food.getFood_image()).placeholder(R.drawable.chef).into(holder1.food_image);

            holder1.food_card.setOnClickListener(view -> {
                Context context=view.getContext();

                Intent intent=new Intent(context, FoodDetial.class);
                intent.putExtra("Food",food);
                context.startActivity(intent);

            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        return foods.get(position).isAd()?0:1;
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }
    public void removeAll(){
        // Clears the same list object that was handed to the constructor or to setFoods, so the
        // caller's list is emptied too, and then every row is redrawn.
        foods.clear();

        notifyDataSetChanged();
    }



    public void addLists(List<Food> foodList){
        Log.i("Food",foodList.size()+ "size  foods");
        // Inserted rows start at the old size. With 10 shown and an incoming page of 5 in which 2
        // non-ad ids were seen before, added is 3 and rows 10 to 12 are announced.
        int size=foods.size();
        int added = 0;
        for(Food food:foodList){
            // Skip foods already shown; ads are always added
            if(integerFoodHashMap.containsKey(food.getId()) && !food.isAd())continue;
            // Ads are recorded under their id as well, so a later food with the same id as an ad
            // is skipped.
            integerFoodHashMap.put(food.getId(),food);
            added++;
            foods.add(food);
        }

        notifyItemRangeInserted(size,added);
    }
    public class Foodholder extends RecyclerView.ViewHolder{
        ImageView food_image;
        CardView food_card;
        TextView food_name;
        CircleImageView icon;

        public Foodholder(View itemView) {
            super(itemView);


            food_image=itemView.findViewById(R.id.food_image);
            food_card=itemView.findViewById(R.id.food_card);

            DisplayMetrics displayMetrics=new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Each card is 47% of the screen width; on a 1080-pixel screen that is (int)507.6,
            // which is 507 pixels.
            int width=(int)(0.47*displayMetrics.widthPixels);


            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    width,FrameLayout.LayoutParams.WRAP_CONTENT);
            food_card.setLayoutParams(params);

            // FrameLayout.LayoutParams extends MarginLayoutParams, so the cast holds. The margins
            // are raw pixels, 10 on each side, and requestLayout applies them.
            ViewGroup.MarginLayoutParams marginLayoutParams=(ViewGroup.MarginLayoutParams) food_card.getLayoutParams();
            marginLayoutParams.setMargins(10,10,10,10);

            food_card.requestLayout();
            food_name=itemView.findViewById(R.id.food_name);
            icon=itemView.findViewById(R.id.icon);
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder{

        public AdHolder(View itemView) {
            super(itemView);
        }
    }
}
