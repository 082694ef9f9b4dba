/*
 * Draws a filled bar whose width is the progress percentage of the view's width, in a fixed blue;
 * setProgress stores the value and redraws.
 */
package com.tortelix.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 网页加载进度条：按进度（0-100）绘制一条细线
 */
public class LineProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public LineProgressBar(Context context) {
        super(context);
        paint.setColor(Color.rgb(66, 145, 241));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: width 500 and progress 40 fill 0 to 200 px; the float divide keeps small steps
        // from rounding away.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
