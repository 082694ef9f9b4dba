/*
 * A WebView that records the press and release positions in its own local coordinates. It reads
 * them in dispatchTouchEvent, before the page or any child handles the event, then dispatches as
 * normal. The getters return 0 until a touch arrives.
 */
package com.tortelix.ad.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchWebView extends WebView {
    private float down_x, down_y;
    private float up_x, up_y;

    public TouchWebView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getX and getY are relative to this view, not the screen as in TouchRelativeLayout.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            down_x = event.getX();
            down_y = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            up_x = event.getX();
            up_y = event.getY();
        }

        return super.dispatchTouchEvent(event);
    }

    public float getDown_x() {
        return down_x;
    }

    public float getDown_y() {
        return down_y;
    }

    public float getUp_x() {
        return up_x;
    }

    public float getUp_y() {
        return up_y;
    }
}
