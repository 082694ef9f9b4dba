// STAND-IN: the ad network that fills a banner slot (an ad service, not rebuilt here).
// It shows a plain view naming the slot's union ids, in the size its parent gives it.
package com.union.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class UnionBannerView extends TextView {

    public UnionBannerView(Context context, String unionAppId, String unionSlotId) {
        super(context);
        setText("union " + unionAppId + " / " + unionSlotId);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(25, 118, 210));
    }
}
