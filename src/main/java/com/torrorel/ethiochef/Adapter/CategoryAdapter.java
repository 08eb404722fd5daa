/*
 * Binds a list of Category items to a RecyclerView, mixing category cards with banner-ad rows
 * according to each item's isAd flag. getItemViewType maps ads to 0 and categories to 1,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only category rows
 * with a localized name, a description and a remote image. Tapping a card opens CategoryDetail
 * with the Category as an extra and a shared-element transition on its image.
 */
package com.torrorel.ethiochef.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torrorel.ethiochef.CategoryDetail;
import com.torrorel.ethiochef.Model.Category;
import com.torrorel.ethiochef.MyApp;
import com.torrorel.ethiochef.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types and the row count are read from this list on every call, so changes to it need a
     * matching notify call to keep the RecyclerView in step.
     */
    List<Category> categoryList;
    Activity activity;
    /**
     * Swaps the list reference without notifying the adapter, so the rows on screen stay stale
     * until the caller notifies.
     */
    public void setCategoryList(List<Category> list){
        categoryList=list;
    }
    public CategoryAdapter(List<Category> categories, Activity activity){
        categoryList=categories;
        this.activity=activity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;


        // Type 1 is a category card; any other type, which is 0 for isAd items, gets the ad
        // layout.
        if(viewType==1){
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item,parent,false);
            return new Categoryholder(view);
        }
        else {
            view=LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_view_layout,parent,false);
            return new AdHolder(view);
        }
    }

    // Names are stored as "english/amharic/oromo"
    private String prepareTrans(String category){
        // Picks the slash-separated part for the app's current locale: "am" takes index 1, "om"
        // index 2, and "en" or any other locale index 0. For example "Bread/X/Y" under "om" gives
        // "Y", while a name with fewer parts than the chosen index throws
        // ArrayIndexOutOfBoundsException.
        String lang=MyApp.getMyApp().getCurrentLocal(activity.getBaseContext());
        String[] languages=category.split("/");

        if(lang.equals("am"))return languages[1];

        else if(lang.equals("en"))return languages[0];

        else if (lang.equals("om"))return languages[2];

        return languages[0];

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows need no binding because AdHolder requests its ad when it is constructed.
        if(getItemViewType(position)==1){
            Categoryholder holder1 =(Categoryholder) holder;
            Category category=categoryList.get(position);
            holder1.catdesc.setText(category.getDescription());
            holder1.catname.setText(prepareTrans(category.getName()));
            Glide.with(holder1.catimage).
                    load("https://recipes.example/storage/app/public/"+category.getImage()).placeholder(R.drawable.chef).into(holder1.catimage);
            holder1.cat.setOnClickListener(view -> {
                Context context=view.getContext();

                // Transition names and scene transitions need Lollipop, so on older devices a tap
                // does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair[] pair=new Pair[1];
                    ActivityOptionsCompat optionsCompat;
                    // The image view and its transition name form the single shared element that
                    // the animation carries into the next activity.
                    pair[0]=new Pair<View,String>(holder1.catimage,holder1.catimage.getTransitionName());
                    optionsCompat=ActivityOptionsCompat.makeSceneTransitionAnimation(activity,pair);

                    Intent intent=new Intent(context, CategoryDetail.class);
                    intent.putExtra("Category",category);
                    context.startActivity(intent,optionsCompat.toBundle());

                }


            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        return categoryList.get(position).isAd()?0:1;
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public class Categoryholder extends RecyclerView.ViewHolder{
        ImageView catimage;
        CardView cat;
        TextView catname;
        TextView catdesc;

        public Categoryholder(View itemView) {
            super(itemView);

            cat=itemView.findViewById(R.id.cat);
            catimage=itemView.findViewById(R.id.catimage);
            catname=itemView.findViewById(R.id.catname);
            catdesc=itemView.findViewById(R.id.catdesc);
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder{
        public AdHolder(View itemView) {
            super(itemView);

            // Each ad holder requests an ad once, at creation, so a recycled ad row keeps the ad
            // it already has.
            AdView view=itemView.findViewById(R.id.adView);
            AdRequest ad=new AdRequest.Builder().build();
            view.loadAd(ad);

        }

    }
}
