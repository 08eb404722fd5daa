/*
 * Pages through recipe images in a ViewPager, creating one stretched ImageView per page and
 * opening the detail screen for the tapped recipe.
 */
package com.torrorel.ethiochef.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.torrorel.ethiochef.FoodDetial;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
    List<Food> foods = new ArrayList<>();
    ViewPager viewPager;
    Activity activity;

    public ImageAdapter(List<Food> foods, Activity activity) {
        // Replaces the initializer's empty list with the caller's list, by reference.
        this.foods = foods;
        this.activity = activity;
    }


    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The relative image path is appended to a fixed storage URL; the chef drawable shows
        // until the image loads.
        Glide.with(imageView).load("http://cookbook.example/storage/app/public/" + foods.get(position).getFood_image()).placeholder(R.drawable.chef).into(imageView);
        container.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Looked up at tap time by the page's position, so the food comes from the list as
                // it is then.
                Food food = foods.get(position);
                Intent intent = new Intent(context, FoodDetial.class);
                intent.putExtra("Food", food);
                context.startActivity(intent);

            }
        });


        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key passed here is the ImageView from instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }


}
