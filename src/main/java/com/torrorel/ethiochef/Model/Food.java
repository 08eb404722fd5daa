/*
 * Recipe record that Gson fills from JSON using the names in the annotations, and writes back out
 * when the saved-recipe map is stored. It is Serializable so a whole Food can go into an Intent
 * extra. Two fields have no annotation: ad marks the placeholder built by getAdFood, and saved
 * follows the save toggle.
 */
package com.torrorel.ethiochef.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Food  implements Serializable {
    @SerializedName("food_name")
    String food_name;
    /**
     * Key of the saved-recipe map; two foods with the same id overwrite each other there.
     */
    @SerializedName("id")
    int id;
    @SerializedName("food_ingredient")
    String food_ingredient;
    @SerializedName("food_step")
    String food_step;
    /**
     * A relative path; the adapters prefix it with a storage URL.
     */
    @SerializedName("food_image")
    String food_image;
    /**
     * Passed to the YouTube player as the id of the video to cue.
     */
    @SerializedName("food_video")
    String food_video;
    @SerializedName("food_description")
    String food_description;
    @SerializedName("category_id")
    int category_id;
    @SerializedName("subcategory_id")
    int subcategory_id;
    @SerializedName("language")
    int language;
    @SerializedName("breakfast")
    int breakfast;
    @SerializedName("lunch")
    int lunch;
    /**
     * Mapped from the JSON name super, which cannot be a Java identifier.
     */
    @SerializedName("super")
    int supertime;
    @SerializedName("dinner")
    int dinner;
    /**
     * Without an annotation Gson uses the field name, so ad and saved are read and written as
     * well.
     */
    boolean ad=false;
    /**
     * Set by the save toggle before the map is written, so a saved copy read back from JSON
     * carries true.
     */
    boolean saved;

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }


    public String getFood_name() {
        return food_name;
    }

    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFood_ingredient() {
        return food_ingredient;
    }

    public void setFood_ingredient(String food_ingredient) {
        this.food_ingredient = food_ingredient;
    }

    public String getFood_step() {
        return food_step;
    }

    public void setFood_step(String food_step) {
        this.food_step = food_step;
    }

    public String getFood_image() {
        return food_image;
    }

    public void setFood_image(String food_image) {
        this.food_image = food_image;
    }

    public String getFood_video() {
        return food_video;
    }

    public void setFood_video(String food_video) {
        this.food_video = food_video;
    }

    public String getFood_description() {
        return food_description;
    }

    public void setFood_description(String food_description) {
        this.food_description = food_description;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getSubcategory_id() {
        return subcategory_id;
    }

    public void setSubcategory_id(int subcategory_id) {
        this.subcategory_id = subcategory_id;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(int breakfast) {
        this.breakfast = breakfast;
    }

    public int getLunch() {
        return lunch;
    }

    public void setLunch(int lunch) {
        this.lunch = lunch;
    }

    public int getSupertime() {
        return supertime;
    }

    public void setSupertime(int supertime) {
        this.supertime = supertime;
    }

    public int getDinner() {
        return dinner;
    }

    public void setDinner(int dinner) {
        this.dinner = dinner;
    }

    /**
     * Returns a Food whose only set field is ad; its strings stay null and its numbers 0, so its
     * id is 0.
     */
    public static Food getAdFood(){
        Food food=new Food();
        food.setAd(true);
        return food;

    }

    @Override
    public String toString() {
        // Lists every field except ad, for logging.
        return "Food{" +
                "food_name='" + food_name + '\'' +
                ", id=" + id +
                ", food_ingredient='" + food_ingredient + '\'' +
                ", food_step='" + food_step + '\'' +
                ", food_image='" + food_image + '\'' +
                ", food_video='" + food_video + '\'' +
                ", food_description='" + food_description + '\'' +
                ", category_id=" + category_id +
                ", subcategory_id=" + subcategory_id +
                ", language=" + language +
                ", breakfast=" + breakfast +
                ", lunch=" + lunch +
                ", supertime=" + supertime +
                ", dinner=" + dinner +
                ", saved=" + saved +
                '}';
    }
}
