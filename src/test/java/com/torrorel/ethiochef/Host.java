package com.torrorel.ethiochef;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waits for the app's network answers on the main looper, and reads what a screen shows. */
public final class Host {
    private Host() {
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets a frame pass, so lists lay out their rows. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A pull from the bottom of a SwipyRefreshLayout, as the user's gesture ends it. */
    public static void pull(SwipyRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(swipe, "mListener")
                .onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
    }

    /** Signs a subscriber in, as Login leaves it. */
    public static void signIn(String phone) throws Exception {
        standin.Backend.start().subscribe(phone);
        prefs(Login.class).edit().putBoolean("User", true).apply();
        com.torrorel.ethiochef.utils.Subscription.getSubscription(RuntimeEnvironment.getApplication()).savePhoneNumber(phone);
    }

    /** The shown view whose text is this, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits for a shown text and clicks it, or the control that holds it. */
    public static void click(android.app.Activity activity, String text) {
        View[] found = new View[1];
        idleUntil(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** Waits for the Retry snackbar of a network error, switches the stand-in back on and taps Retry. */
    public static void retryOnline(android.app.Activity activity) throws Exception {
        idleUntil(() -> find(activity.getWindow().getDecorView(), "Retry") != null);
        standin.Backend.start().setOnline(true);
        click(activity, "Retry");
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A permission request is the system's screen, not the app's.
            if (next[0] != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()))
                next[0] = null;
            return next[0] != null;
        });
        return next[0];
    }

    /** The preferences the app names after a class. */
    public static SharedPreferences prefs(Class<?> owner) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(owner.getName(), Context.MODE_PRIVATE);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
