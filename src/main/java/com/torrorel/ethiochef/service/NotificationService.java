/*
 * Runs as a WorkManager job that downloads the foods to announce for the current language and
 * posts one system notification per food. startWork returns a SettableFuture that the network and
 * image callbacks complete later: failure when the request fails or has no body, and success when
 * the list is empty or once every food's notification is posted. Each notification gets a subtext
 * of meal-time labels, the food's image as large icon when Glide loads it, and a tap action. The
 * tap opens the main screen with the food for a logged-in user, or the login screen otherwise. The
 * channel is created in the constructor, so it exists before any notification is posted.
 */
package com.torrorel.ethiochef.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.common.util.concurrent.ListenableFuture;
import com.torrorel.ethiochef.Login;
import com.torrorel.ethiochef.MainActivity;
import com.torrorel.ethiochef.Model.Food;
import com.torrorel.ethiochef.MyApp;
import com.torrorel.ethiochef.R;
import com.torrorel.ethiochef.api.Foodapi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationService extends ListenableWorker {

    /**
     * Serves as the channel id, and on Android O and later every notification is posted to this
     * channel.
     */
    String id = "EthioChef";
    String name = "EthioChef";
    NotificationManager notificationManager;
    Context context;

    public NotificationService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        createNotificationChannle();
    }

    public void createNotificationChannle() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        Log.i("ENoT", "run: not received");
        // The work keeps running until this future is set from an asynchronous callback, so
        // startWork can return right away.
        SettableFuture<Result> future = SettableFuture.create();
        retrieveNotification(future);
        return future;
    }

    public void retrieveNotification(SettableFuture<Result> resultSettableFuture) {
        int lan = 0;
        // Same locale mapping as the providers, "en" to 1, "om" to 3 and anything else to 0; the
        // result also chooses the label language below.
        switch (MyApp.getMyApp().getCurrentLocal(context)) {
            case "en":
                lan = 1;
                break;
            case "om":
                lan = 3;
                break;
            default:
                lan = 0;
        }
        int finalLan = lan;
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://food-service.example/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        Foodapi foodapi = retrofit.create(Foodapi.class);
        Call<List<Food>> call = foodapi.getNotifications(lan);
        call.enqueue(new Callback<List<Food>>() {
            @Override
            public void onResponse(Call<List<Food>> call, Response<List<Food>> response) {
                if (response.body() != null) {
                    Log.i("ENoT", "onResponse: data found");
                    List<Food> list = response.body();
                    pushNotification(list, resultSettableFuture, finalLan);
                } else {
                    Log.i("ENoT", "onResponse: null ");
                    // No body, for example an error status, ends the work as failed;
                    // Result.failure does not ask WorkManager to retry.
                    resultSettableFuture.set(Result.failure());
                }
            }

            @Override
            public void onFailure(Call<List<Food>> call, Throwable t) {
                Log.i("ENoT", "onResponse: Failed ");
                resultSettableFuture.set(Result.failure());
            }
        });

    }

    public void pushNotification(List<Food> list, SettableFuture<Result> resultSettableFuture, int lan) {
        if (list != null && list.size() > 0) {
            // Clears every notification this app currently shows before posting the new set.
            notificationManager.cancelAll();
            // A one-element array lets the anonymous Glide targets increment a shared counter of
            // posted notifications across all foods.
            int[] posted = {0};
            for (int f = 0; f < list.size(); f++) {
                Food food = list.get(f);
                StringBuilder sub = new StringBuilder();
                // Labels are joined in the order breakfast, lunch, super, dinner, and each one
                // after breakfast is prefixed by "| ". Example with lan 1, breakfast 1 and dinner
                // 1: "Breakfast | Dinner "; with only lunch set: "| Lunch ".
                if (food.getBreakfast() == 1) {
                    sub.append(getBreakfastTrans(lan)).append(" ");
                }
                if (food.getLunch() == 1) {
                    sub.append("| ").append(getLunchTrans(lan)).append(" ");
                }
                if (food.getSupertime() == 1) {
                    sub.append("| ").append(getSuperTrans(lan)).append(" ");
                }
                if (food.getDinner() == 1) {
                    sub.append("| ").append(getDinerTrans(lan)).append(" ");
                }

                Notification.Builder builder = new Notification.Builder(context)
                        .setContentTitle(food.getFood_name())
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true)
                        .setSubText(sub.toString())
                        .setContentText(food.getFood_ingredient())
                        .setShowWhen(true);
                Intent intent;
                // The preferences file is named after the Login class; its "User" flag, which
                // defaults to false, decides where a tap leads.
                SharedPreferences preferences = context.getSharedPreferences(Login.class.getName(), Context.MODE_PRIVATE);
                if (preferences.getBoolean("User", false)) {
                    intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // The tapped food travels as an extra so MainActivity can open it directly.
                    intent.putExtra("Food", food);
                } else {
                    intent = new Intent(context, Login.class);
                }

                PendingIntent pendingIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A request code unique to each food keeps each PendingIntent separate; with a
                    // shared code, FLAG_UPDATE_CURRENT would overwrite earlier foods' extras.
                    // FLAG_IMMUTABLE needs API 23, so below that no tap action is set.
                    pendingIntent = PendingIntent.getActivity(context, food.getId() + 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent);
                }
                Log.i("ENoT", "onResponse:  image start " + f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O onward, a notification without a channel id is not shown.
                    builder.setChannelId(id);
                }
                int finalF = f;
                // Loads the image asynchronously, so the loop finishes before the notifications
                // are posted, and they may appear in any order.
                Glide.with(context).asBitmap().load("http://food-service.example/storage/app/public/" + food.getFood_image()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Log.i("ENoT", "onResponse:  image load");
                        builder.setLargeIcon(resource);
                        post();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed image load still posts the notification, only without a large
                        // icon, so the count still reaches the list size.
                        post();
                    }

                    /** Posts this food's notification; the work succeeds once every food is posted. */
                    private void post() {
                        // Tag and id together identify the notification, so a later post for the
                        // same food replaces it instead of adding another.
                        notificationManager.notify(food.getFood_name(), food.getId() + 200, builder.build());

                        // Success waits for the last post, whatever order the images finish in;
                        // with three foods, the future is set on the third post.
                        if (++posted[0] == list.size()) {
                            resultSettableFuture.set(Result.success());
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Uses the loop index rather than the food id for the notification id, and
                        // completes the work when this target belongs to the last food in the
                        // list.
                        notificationManager.notify(food.getFood_name(), finalF + 100, builder.build());

                        if (finalF == list.size() - 1) {
                            resultSettableFuture.set(Result.success());
                        }
                    }

                });
            }
        } else {
            // An empty or null list still counts as success and leaves existing notifications
            // untouched.
            resultSettableFuture.set(Result.success());
        }
    }

    /**
     * Maps the language code to the breakfast label; code 2 and unlisted codes give an empty
     * label.
     */
    private String getBreakfastTrans(int lan) {
        switch (lan) {
            case 0:
                return "ቁርስ";
            case 1:
                return "Breakfast";
            case 2:
                return "";
            case 3:
                return "Ciree";
            default:
                return "";
        }
    }

    /**
     * Same pattern for the super label; code 2 and unlisted codes give an empty label.
     */
    private String getSuperTrans(int lan) {
        switch (lan) {
            case 0:
                return "መክሰስ";
            case 1:
                return "Super";
            case 2:
                return "";
            case 3:
                return "Irbaata";
            default:
                return "";
        }
    }

    /**
     * Lunch label by language code, with the same empty fallback for code 2 and unlisted codes.
     */
    private String getLunchTrans(int lan) {
        switch (lan) {
            case 0:
                return "ምሳ";
            case 1:
                return "Lunch";
            case 2:
                return "";
            case 3:
                return "Laaqana";
            default:
                return "";
        }
    }

    /**
     * Dinner label by language code; here code 2 and unlisted codes share one non-empty fallback.
     */
    private String getDinerTrans(int lan) {
        switch (lan) {
            case 0:
                return "እራት";
            case 1:
                return "Dinner";
            case 2:
                return "Testy";
            case 3:
                return "Dhiyaana";
            default:
                return "Testy";
        }
    }

}
