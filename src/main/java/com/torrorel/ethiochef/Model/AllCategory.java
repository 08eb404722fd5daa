/*
 * Gson target for a response with maincat and subcat arrays of Category; a list stays null when
 * its key is missing.
 */
package com.torrorel.ethiochef.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllCategory {

    @SerializedName("maincat")
    List<Category> maincat;
    @SerializedName("subcat")
    List<Category> subcat;

    public List<Category> getMaincat() {
        return maincat;
    }

    public List<Category> getSubcat() {
        return subcat;
    }
}
