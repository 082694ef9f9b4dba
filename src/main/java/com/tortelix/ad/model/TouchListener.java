/*
 * Records where a touch starts and ends in the holder's TouchPoint, using view-local coordinates
 * on press and screen coordinates on release. The holder and its touch must be set before the view
 * gets any events.
 */
package com.tortelix.ad.model;

import android.support.annotation.Keep;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    TouchHolder holder;

    @Override
    @Keep
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                holder.touch.downX = motionEvent.getX();
                holder.touch.downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                holder.touch.upRawX = motionEvent.getRawX();
                holder.touch.upRawY = motionEvent.getRawY();
                break;
            default:
                break;

        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
