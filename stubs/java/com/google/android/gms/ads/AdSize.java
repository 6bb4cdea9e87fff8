package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner sizes.
 */
public class AdSize {
    /**
     * Carries no width or height, unlike the SDK's smart banner.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
