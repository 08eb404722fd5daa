/*
 * Callbacks for the two outcomes of a subscription check.
 */
package com.torrorel.ethiochef.utils;

public interface SubscriptionListener {

    void subscribed();
    void unSubscribed();

}
