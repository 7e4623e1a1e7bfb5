/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the app's calls
 * compile and run, and no ad is ever fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
