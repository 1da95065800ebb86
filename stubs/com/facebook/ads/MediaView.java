// Stand-in for Facebook Audience Network's MediaView: an empty view where a native ad's image or
// video would go (the stand-in ads never fill).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
