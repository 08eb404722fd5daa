package com.torrorel.ethiochef.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Category model filled by Gson. The name holds "English/Amharic/Oromo"; type is 0 for a main
 * category and 1 for a sub category.
 */
public class Category implements Serializable {
    @SerializedName("id")
    int id;
    @SerializedName("name")
    String name;
    @SerializedName("description")
    String description;
    @SerializedName("image")
    String image;
    int type;
    boolean ad = false;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAd() {
        return ad;
    }

    /**
     * Builds the item used as an ad slot in the category list.
     */
    public static Category adcategory() {
        Category category = new Category();
        category.ad = true;
        return category;
    }
}
