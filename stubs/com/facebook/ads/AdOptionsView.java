// Stand-in for Facebook Audience Network's AdOptionsView: an empty view where a native ad's
// "ad choices" button would go (the stand-in ads never fill).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
