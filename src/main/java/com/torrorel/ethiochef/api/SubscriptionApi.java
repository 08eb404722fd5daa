/*
 * Declares a GET that sends a phone number as a query parameter and reads back a String.
 */
package com.torrorel.ethiochef.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SubscriptionApi {
    @GET("api/customer_login.php")
    Call<String> isSubscribed(@Query("phone") String phone);
}
