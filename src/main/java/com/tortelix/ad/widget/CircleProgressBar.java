/*
 * A countdown ring view. It draws a grey circle and a colored arc that grows as the progress
 * property animates from 100 down to 0, with the remaining whole seconds in the center.
 * setCountdownTime starts an ObjectAnimator that drives setProgress by property name. It also
 * posts a static Runnable that lowers a static seconds counter each second while counting is true.
 * The counter and the counting and posted flags are static, so every instance shares one
 * countdown, and pause, resume and removeCountdownTask all act on that shared state. Measuring
 * asks for at least the ring's diameter, and onLayout centers the ring in the view.
 */
package com.tortelix.ad.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tortelix.ad.util.Logger;
import com.tortelix.jhsdk.utils.ScreenUtils;

public class CircleProgressBar extends View {

    /**
     * Used only to set the textVisible boolean through setProgressTextVisibility.
     */
    public enum Visibility {
        Visible, Invisible
    }

    /**
     * This must stay positive: setMax ignores other values, which keeps the division in onDraw
     * nonzero.
     */
    private int max = 100;
    /**
     * setProgress drops any value outside 0..max.
     */
    private float progress = 0;

    private final int defaultTextColor = Color.rgb(66, 145, 241);

    private final int defaultReachedBarColor = Color.rgb(66, 145, 241);

    private boolean textVisible = true;

    /**
     * Field initializers run after the View constructor, so getResources already works here.
     */
    private final float defaultTextSize = sp2px(12);

    private float radius;//圆的半径
    private int strokeWidth;

    private int reachedBarColor = defaultReachedBarColor;


    private int textColor = defaultTextColor;


    private float textSize = defaultTextSize;


    private OnProgressBarListener listener;

    private int centerX, centerY;
    private RectF progressRect;

    /**
     * Handler() binds to the Looper of the thread that first initializes this class, and every
     * instance posts to it.
     */
    private static Handler handler = new Handler();  //handler机制更新数据
    private static int countdownSeconds; //剩余的倒计时秒数
    /**
     * True while the shared countdown should tick. It is cleared by pausing and by the end of the
     * animation.
     */
    private static boolean counting;
    /**
     * This guards against posting countdownTask twice, which would count down two seconds every
     * second.
     */
    private static boolean callbackPosted;
    private ObjectAnimator animator;
    //定时器
    private static Runnable countdownTask = new Runnable() {

        @Override
        public void run() {

            // It re-posts every second. While paused it keeps re-posting without changing the
            // count, and it stops re-posting once the count reaches exactly 0.
            if (counting) {
                countdownSeconds--;
            }
            if (countdownSeconds == 0) {
                handler.removeCallbacks(this);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Builds the three paints from the current strokeWidth, colors and textSize. It runs in the
     * constructor after those fields are set, and again after restoring state, because the paints
     * hold copies of those values.
     */
    private void initPaints() {
        // 绘制进度画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(reachedBarColor);
        // 绘制底框画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.GRAY);

        //绘制文本画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint textPaint;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius is fixed at 12dp and the stroke at 2dp. initPaints must come after these
        // lines so the stroke width reaches the paints.
        radius = ScreenUtils.dpToPx(context, 12);
        strokeWidth = ScreenUtils.dpToPx(context, 2);
        setMax(100);
        initPaints();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return (int) textSize;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // For example, a 36px radius and a 6px stroke give (36+6)*2 = 84, unless textSize is
        // larger.
        return Math.max((int) textSize, (int) (radius + strokeWidth) * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec, true);
        int height = measureDimension(heightMeasureSpec, false);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY uses the given size. Otherwise the result starts from the suggested minimum plus
     * padding. Under AT_MOST the width takes the larger of that and the limit, so it fills the
     * space given, while the height takes the smaller and never exceeds the limit. For example, a
     * minimum of 84 plus 0 padding under AT_MOST 500 gives width 500 and height 84.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int result;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop()
                + getPaddingBottom();

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            result += padding;

            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //初始化透明布局框
        int x = getMeasuredWidth();
        int y = getMeasuredHeight();
        //圆心坐标
        centerX = x / 2;
        // The center ignores padding. progressRect bounds the arc and must exist before the first
        // draw.
        centerY = y / 2;
        //初始化布局
        progressRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    private String text;

    private float textWidth;
    private float textX;
    private float textY;


    @Override
    protected void onDraw(Canvas canvas) {
        // draw unreached bar
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        // 此处progress为剩余时间，所以用360-annular
        float annular = 360 - progress / max * 360;
        // With max 100, progress 75 gives 360 - 0.75*360 = 90 degrees, a quarter arc going
        // clockwise from 12 o'clock. The arc fills as progress falls toward 0.
        canvas.drawArc(progressRect, -90, annular, false, progressPaint);
        // 绘制倒计时文本

        if (textVisible) {
            // The text shows the shared seconds counter, not progress, so the number and the arc
            // come from separate sources.
            text = String.valueOf(countdownSeconds);
            textWidth = textPaint.measureText(text);
            textX = centerX - (textWidth / 2);
            // Ascent is negative, so subtracting half of descent plus ascent puts the baseline
            // below the center and centers the text vertically.
            textY = (int) (getHeight() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f);
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    public int getTextColor() {
        return textColor;
    }


    public float getProgressTextSize() {
        return textSize;
    }

    public int getReachedBarColor() {
        return reachedBarColor;
    }

    public int getMax() {
        return max;
    }

    public void setProgressTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
        invalidate();
    }

    public void setProgressTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
        invalidate();
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Only style, max and text visibility are saved. Progress and the countdown are not, so
     * restoring does not resume a countdown.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putInt("text_color", getTextColor());
        bundle.putFloat("text_size", getProgressTextSize());
        bundle.putInt("reached_bar_color", getReachedBarColor());
        bundle.putInt("max", getMax());
        bundle.putBoolean("text_visibility", getProgressTextVisibility());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.textColor = bundle.getInt("text_color");
            this.textSize = bundle.getFloat("text_size");
            this.reachedBarColor = bundle.getInt("reached_bar_color");
            // The paints are rebuilt because they still hold the old color and size.
            initPaints();
            this.setMax(bundle.getInt("max"));
            this.setProgressTextVisibility(bundle.getBoolean("text_visibility") ? Visibility.Visible : Visibility.Invisible);
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Keep
    public void setProgress(float progress) {
        if (progress <= getMax() && progress >= 0) {
            this.progress = progress;
            invalidate();
        }
    }

    public float sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return spValue * fontScale;
    }

    /**
     * Set progress text visibility.
     */
    public void setProgressTextVisibility(Visibility visibility) {
        textVisible = visibility == Visibility.Visible;
        invalidate();
    }

    public boolean getProgressTextVisibility() {
        return textVisible;
    }

    /**
     * 设置动画倒计时时间
     *
     * @param countdownTime 要倒计时的时间s
     */
    public void setCountdownTime(int countdownTime) {

        // Every instance shares this counter, so starting one countdown changes the number that
        // all of them draw.
        CircleProgressBar.countdownSeconds = countdownTime;

        // The values 100 to 0 do not depend on max. With a smaller max, setProgress drops the
        // frames above it.
        animator = ObjectAnimator.ofFloat(this, "progress", 100, 0);
        // A countdownTime of 5 gives a 5000 ms linear run, one second for each tick of the
        // counter.
        animator.setDuration(countdownTime * 1000);         //设置播放时长
        animator.setRepeatCount(0);          //动画重复播放次数 = 重复次数+1
        animator.setInterpolator(new LinearInterpolator());         //设置插值器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The start callback and the lines after start() both try to post the task;
                // callbackPosted lets only the first one through.
                counting = true;
                if (!callbackPosted) {
                    callbackPosted = handler.post(countdownTask);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ending removes the tick task, so the shared counter stops wherever it is.
                if (callbackPosted) {
                    handler.removeCallbacks(countdownTask);
                    callbackPosted = false;
                }
                Logger.debug(CircleProgressBar.class.getName(), "================onAnimationStart==");
                counting = false;

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        counting = true;
        if (!callbackPosted) {
            callbackPosted = handler.post(countdownTask);
        }
    }

    /**
     * 暂停动画
     */
    public void pauseAnimation() {

        // Before KitKat there is no pause, so the animation is cancelled instead. cancel also
        // triggers onAnimationEnd, which removes the tick task.
        if (animator != null && animator.isRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animator.pause();
            } else {
                animator.cancel();
            }
            counting = false;
        }
    }

    /**
     * 恢复动画
     */
    public void resumeAnimation() {
        if (animator != null) {
            counting = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animator.resume();
            } else {
                animator.setTarget(this);
                // This restarts from the current progress down to 0 over the remaining seconds.
                // For example, progress 40 with 4 s left runs 40 to 0 in 4000 ms, and the start
                // callback posts the ticks again.
                animator.setFloatValues(progress, 0f);
                animator.setDuration(countdownSeconds * 1000);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
            }
        }
    }


    /**
     * 是否正在倒计时
     *
     * @return true 倒计时中， false 已暂停或已结束
     */
    public boolean isCounting() {
        // This is shared by all instances, so it reports the common countdown.
        return counting;
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {

        this.listener = listener;
    }

    public interface OnProgressBarListener {

    }

    /**
     * 移除倒计时任务
     */
    public void removeCountdownTask() {
        // Both are static and set once the class is initialized. Removing the task stops the ticks
        // for every instance.
        if (handler != null && countdownTask != null) {
            handler.removeCallbacks(countdownTask);
            callbackPosted = false;
        }
    }
}
