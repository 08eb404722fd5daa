/*
 * Shows a list of recipes in a RecyclerView, each row with an image, a name, a save toggle and an
 * embedded YouTube player cued to the recipe's video. Saved recipes live as one JSON map from id
 * to Food in shared preferences: binding reads the map to pick the icon, and the toggle rewrites
 * it. Tapping a row's card opens FoodDetial with the Food, using a shared-element transition where
 * the platform supports it. Each holder's player view observes the host lifecycle from its
 * creation until its row detaches, when it is released.
 */
package com.torrorel.ethiochef.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrorel.ethiochef.FoodDetial;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.R;
import com.torrorel.ethiochef.ui.SavedRecipe;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class FoodVideosAdapter extends RecyclerView.Adapter<FoodVideosAdapter.Videosholder> {
    /**
     * Held by reference, not copied; addAll changes this same list, so the caller's list changes
     * with it.
     */
    List<Food> foods;
    /**
     * Host whose shared preferences hold the saved recipes, and the source of the scene
     * transition.
     */
    Activity activity;
    /**
     * Each holder's player view is added to this lifecycle as an observer, so it receives the
     * host's lifecycle events.
     */
    Lifecycle lifecycle;
    private String currentVideoId;

    public FoodVideosAdapter(List<Food> foods, Activity activity, Lifecycle lifecycle) {
        this.foods = foods;
        this.activity = activity;
        this.lifecycle = lifecycle;

    }

    @NonNull
    @Override
    public Videosholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; inflating against parent
        // still applies its layout params.
        return new Videosholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.food_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Videosholder holder, int position) {
        // Captured by the listeners below, so each click and cue acts on the food bound here.
        Food food = foods.get(position);

        // The stored image value is a relative path appended to a fixed storage URL; the chef
        // drawable shows until it loads.
        Glide.with(holder.food_image)
                .load("https://cookbook.example/storage/app/public/"+food.getFood_image()).placeholder(R.drawable.chef)
                .into(holder.food_image);
        holder.name.setText(food.getFood_name());
        // Reads and parses the whole saved map from preferences on every bind; a row shows as
        // saved when its id is a key there.
        holder.saved.setImageResource(integerFoodHashMap().containsKey(food.getId()) ? R.drawable.ic_saved : R.drawable.ic_unsaved);
        holder.saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored entry and redraws this row's icon.
                SaveUnSave(food, holder.saved);
            }
        });
        // A bind's listener takes the place of the last bind's. When the player is ready, the video
        // is cued at 0 seconds without starting playback.
        if (holder.listener != null) holder.playerView.removeYouTubePlayerListener(holder.listener);
        holder.listener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                youTubePlayer.cueVideo(food.getFood_video(), 0);

                super.onReady(youTubePlayer);
            }
        };
        holder.playerView.addYouTubePlayerListener(holder.listener);
        holder.food_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context=v.getContext();
                // Shared-element transitions need API 21; below it the detail screen opens with
                // the default animation.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    Pair<View,String> p1=Pair.create(holder.food_image,holder.food_image.getTransitionName());
                    Pair<View,String> p2=Pair.create(holder.playerView,holder.playerView.getTransitionName());
                    // Each view is paired with its transition name so the detail screen can match
                    // its views carrying the same names.
                    ActivityOptionsCompat options=ActivityOptionsCompat.makeSceneTransitionAnimation(activity,p2,p1);
                    Intent intent=new Intent(context,FoodDetial.class);
                    // Food is Serializable, so the whole object goes into the extra under the key
                    // Food.
                    intent.putExtra("Food",food);
                    context.startActivity(intent,options.toBundle());
                }else {
                    Intent intent=new Intent(context,FoodDetial.class);
                    intent.putExtra("Food",food);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    /**
     * A holder is never recycled, so once its row leaves the list its player is let go.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull Videosholder holder) {
        lifecycle.removeObserver(holder.playerView);
        holder.playerView.release();
    }

    /**
     * Replaces the contents in place; no change notification is sent here, so the caller must tell
     * the adapter to redraw.
     */
    public void addAll(List<Food> foods) {
        this.foods.clear();
        this.foods.addAll(foods);
    }

    /**
     * Flips a recipe between saved and unsaved: if its id is a key the entry is removed, otherwise
     * the food is stored under it, and its saved flag is set to match. The icon is redrawn from
     * that flag, then the whole map is written back as JSON, replacing the previous value. apply()
     * updates the in-memory preferences at once, so the next integerFoodHashMap call already sees
     * the change.
     */
    public void SaveUnSave(Food food, ImageButton imageButton) {
        HashMap<Integer, Food> foodHashMap = integerFoodHashMap();
        if (foodHashMap == null) foodHashMap = new HashMap<>();
        if (foodHashMap.containsKey(food.getId())) {
            foodHashMap.remove(food.getId());
            food.setSaved(false);
        } else {
            foodHashMap.put(food.getId(), food);
            food.setSaved(true);
        }

        imageButton.setImageResource(food.isSaved() ? R.drawable.ic_saved : R.drawable.ic_unsaved);
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SavedRecipe.class.getName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Gson writes the Integer keys as JSON strings, e.g. a map of 7 to a food becomes
        // {"7":{...}}; reading with the typed token turns them back into Integers.
        String json = gson.toJson(foodHashMap);
        sharedPreferences.edit().putString("Saved", json).apply();
    }

    /**
     * Returns the saved recipes keyed by id, read fresh from preferences on each call. When
     * nothing is stored yet, parsing yields null and an empty map is returned instead, so callers
     * always get a map.
     */
    public HashMap<Integer, Food> integerFoodHashMap() {

        SharedPreferences sharedPreferences = activity.getSharedPreferences(SavedRecipe.class.getName(), Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("Saved", "");
        Gson gson = new Gson();
        // The anonymous subclass keeps the generic type, so Gson builds Integer keys and Food
        // values rather than a raw map.
        Type type = new TypeToken<HashMap<Integer, Food>>() {
        }.getType();
        HashMap<Integer, Food> foodHashMap = gson.fromJson(json, type);
        if (foodHashMap == null) return new HashMap<>();
        return foodHashMap;

    }

    /**
     * An inner, non-static class, so its constructor can reach the adapter's lifecycle.
     */
    public class Videosholder extends RecyclerView.ViewHolder {
        YouTubePlayer player;
        YouTubePlayerView playerView;
        AbstractYouTubePlayerListener listener;
        TextView name;
        ImageButton saved;
        CircleImageView food_image;
        CardView food_card;

        public Videosholder(@NonNull View itemView) {
            super(itemView);

            playerView = itemView.findViewById(R.id.youtube_player_view);
            // Ties the player to the host lifecycle until the row leaves the list.
            lifecycle.addObserver(playerView);
            saved = itemView.findViewById(R.id.save);
            name = itemView.findViewById(R.id.food_name);
            food_image = itemView.findViewById(R.id.food_image);
            food_card = itemView.findViewById(R.id.food_card);
            // Keeps this holder out of RecyclerView's recycled pool, which matches releasing its
            // player in onViewDetachedFromWindow.
            setIsRecyclable(false);
        }

        /**
         * Stores the id on the adapter, where all holders share it, and cues it at 0 seconds only
         * when this holder has a player; otherwise nothing is cued.
         */
        void cue(String videoId) {
            currentVideoId = videoId;

            if (player == null)
                return;


            player.cueVideo(videoId, 0);
        }
    }
}
