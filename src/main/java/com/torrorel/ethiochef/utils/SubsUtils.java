/*
 * Process-wide singleton that relays subscription status strings to one registered listener. A
 * status of "1" calls subscribed, "0" calls unSubscribed, and any other value is only logged.
 * Subscription.initSubscription feeds server responses in through onSubscriptionChange, and each
 * setSubscribitionListner call replaces the previous listener.
 */
package com.torrorel.ethiochef.utils;

import android.util.Log;

public class SubsUtils {

    private final String TAG = SubsUtils.class.getName();
    private static SubsUtils mInstance;


    /**
     * Creates the instance lazily; the second null check inside the lock keeps two threads from
     * each creating one.
     */
    public static SubsUtils getInstance() {
        if (mInstance == null) {
            synchronized (SubsUtils.class) {
                if (mInstance == null) {
                    mInstance = new SubsUtils();
                }
            }
        }
        return mInstance;
    }

    private SubscriptionListener listener;

    public void setSubscribitionListner(SubscriptionListener listener) {

        this.listener = listener;
        Log.d(TAG, "result listener init");
    }

    /**
     * status must not be null when a listener is set, since equals is called on it; with no
     * listener, the status is dropped and not kept for later.
     */
    public void onSubscriptionChange(String status) {
        if (listener != null) {
            Log.d(TAG, "result listener found");
            if (status.equals("1")) {
                Log.d(TAG, "result listener found -> subscribed");
                listener.subscribed();
            } else if (status.equals("0")) {
                Log.d(TAG, "result listener found -> unSubscribed");
                listener.unSubscribed();
            } else {
                Log.d(TAG, "result listener found -> unKnown");
            }
        } else {
            Log.d(TAG, "result listener dead");
        }

    }
}
