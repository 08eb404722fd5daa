/*
 * Keeps a subscription flag and a phone number in private SharedPreferences and asks a remote
 * service through Retrofit whether the saved number is subscribed. initSubscription sends the
 * saved number, or "0" if none was saved, and passes the response string to SubsUtils for
 * dispatch. It does not write the flag itself; setSubscription is separate. subRunning blocks
 * overlapping requests until a response or failure clears it.
 */
package com.torrorel.ethiochef.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torrorel.ethiochef.api.SubscriptionApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Subscription {
    private Context context;
    /**
     * getSubscription builds this from the first context it receives and ignores contexts passed
     * on later calls.
     */
    public static Subscription subscription;
    /**
     * Set before the request is enqueued and cleared in every callback branch.
     */
    boolean subRunning = false;

    public Subscription(Context context) {


        this.context = context;
    }


    public static synchronized Subscription getSubscription(Context context) {
        if (subscription == null) {
            subscription = new Subscription(context);
        }
        return subscription;
    }

    public boolean isSubscribed() {
        return sharedPreferences().getBoolean("subscribed", false);
    }

    public void setSubscription(boolean val) {
        sharedPreferences().edit().putBoolean("subscribed", val).apply();
    }


    /**
     * The preferences file is named after this class.
     */
    private SharedPreferences sharedPreferences() {
        return context.getSharedPreferences(Subscription.class.getName(), Context.MODE_PRIVATE);

    }

    public void savePhoneNumber(String number) {
        sharedPreferences().edit().putString("phone", number).apply();
    }

    private String getPhoneNumber() {
        return sharedPreferences().getString("phone", "0");
    }

    public void initSubscription() {

        if (subRunning == false) {
            subRunning = true;
            // A new Retrofit client is built on each request, with Gson converting the response.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10:8181/service/application/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            retrofit.create(SubscriptionApi.class).isSubscribed(getPhoneNumber()).enqueue(new Callback <String>() {
                @Override
                public void onResponse(Call <String> call, Response <String> response) {
                    if (response.isSuccessful()) {
                        // A null body is logged but not forwarded to SubsUtils.
                        if (response.body() != null) {
                            Log.d("sub-loader", getPhoneNumber() + "- stat: " + response.body());
                            subRunning = false;

                            SubsUtils.getInstance().onSubscriptionChange(response.body());
                        }else{
                            Log.d("sub-loader", "stat: null" );
                            subRunning = false;
                        }

                    } else {
                        // A non-successful HTTP status is logged without being forwarded to
                        // SubsUtils.
                        Log.d("sub-loader", "stat: error");
                        subRunning = false;
                        response.code();
                    }

                }

                @Override
                public void onFailure(Call <String> call, Throwable t) {
                    // Network errors and exceptions clear the flag so a later call can try again.
                    subRunning = false;
                    Log.d("sub-loader", "stat: error "+t.getMessage());
                }
            });

        }


    }
}
