/*
 * Declares the single Retrofit GET that returns the whole category tree.
 */
package com.torrorel.ethiochef.api;

import com.torrorel.ethiochef.Model.AllCategory;

import retrofit2.Call;
import retrofit2.http.GET;

public  interface Categoryapi {
    @GET("api/cat")
    Call<AllCategory> getCats();

}
