/*
 * Ad-service stand-in: the one ad size the app names.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
