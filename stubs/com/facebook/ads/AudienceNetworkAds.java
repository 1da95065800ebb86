// Stand-in for Facebook Audience Network's AudienceNetworkAds: an ad service is not rebuilt here;
// there is nothing to set up, so initialize does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
