/*
 * Declares the Retrofit endpoints for food data. Each is a GET whose arguments fill path segments,
 * and every list endpoint decodes its JSON as a list of Food.
 */
package com.torrorel.ethiochef.api;

import com.torrorel.ethiochef.Model.Food;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface Foodapi {
    @GET("api/latest/{index}/{count}/{lan}")
    Call<List<Food>> getFoods(@Path("index") int index, @Path("count") int count,@Path("lan")int lan);

    @GET("api/videos")
    Call<List<Food>> getVideos();

    @GET("api/getfood/{id}")
    Call<Food> getfood(@Path("id") int id);

     @GET("api/foodcat/{which}/{id}/{lan}")
    Call<List<Food>> getCatFoods(@Path("which")int which, @Path("id")int id, @Path("lan")int lan);

    /**
     * Retrofit URL-encodes the query as a path segment, so a space is sent as %20.
     */
    @GET("api/foodsearch/{query}")
    Call<List<Food>> foodSearch(@Path(value = "query")String query);

    @GET("api/foodmenutime/{which}/{index}/{count}/{lan}")
    Call<List<Food>> getMenuFoods(@Path("which") int which,@Path("index") int index, @Path("count") int count,@Path("lan") int lan);

    @GET("api/getNotificationByLanguage/{lang}")
    Call<List<Food>> getNotifications(@Path("lang") int lang);
}
