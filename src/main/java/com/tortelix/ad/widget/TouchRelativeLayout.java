/*
 * A RelativeLayout that records the screen-absolute coordinates of the latest press and release,
 * then leaves handling to RelativeLayout. Touches that a child consumes never reach this
 * onTouchEvent and are not recorded. The getters return the last values, or 0 before any touch.
 */
package com.tortelix.ad.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout{
    private float downRawX, downRawY;
    private float upRawX, upRawY;

    public TouchRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The unmasked action matches only the first finger's down and the last finger's up. Extra
        // pointers have different codes and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的坐标
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // 记录抬起时的坐标
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                break;
        }
        return super.onTouchEvent(event);
    }

    public float getDown_x() {
        return downRawX;
    }

    public float getDown_y() {
        return downRawY;
    }

    public float getUp_x() {
        return upRawX;
    }

    public float getUp_y() {
        return upRawY;
    }
}
