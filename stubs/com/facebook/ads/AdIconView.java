// Stand-in for Facebook Audience Network's AdIconView: an empty view where a native ad's icon
// would go (the stand-in ads never fill).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
