/*
 * Draws a square record button: a ring around a centred rounded square. The shape animates between
 * an idle circle and a smaller, sharper-cornered square while the ring pulses. onMeasure derives
 * every limit from the measured width and seeds the animated values once, and onDraw paints from
 * the current values. expand and collapse run ObjectAnimators that drive corner, rectWidth and
 * strokeWidth through their public setters, and each setter invalidates the view. Below Lollipop,
 * drawing ignores the animated shape values and picks a fixed shape from the expanded flag.
 */
package com.sk.weichat.video;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class XrecButton extends View {
    /**
     * Measured width in pixels. The view is always square, so this is also its height.
     */
    private int size;
    private int halfSize;
    private float maxRectWidth;
    private float minRectWidth;
    private float maxStrokeWidth;
    private float minStrokeWidth;
    private float minCorner;
    private float maxCorner;
    //对边的宽度
    public float corner;
    //圆圈边框的宽度
    private float strokeWidth;
    private float rectWidth;
    private Paint strokePaint;
    private Paint fillPaint;
    //初始化只会执行一次
    private boolean initialized;

    /**
     * Set by expand and cleared by collapse. From Lollipop up it picks the ring alpha; below
     * Lollipop it picks which static shape is drawn.
     */
    private boolean expanded;


    /**
     * A new set replaces this one on every expand or collapse. The initial empty sets only keep
     * the first cancel and isRunning calls away from null.
     */
    private AnimatorSet expandAnimator = new AnimatorSet();
    private AnimatorSet collapseAnimator = new AnimatorSet();

    public XrecButton(Context context) {
        this(context, null);
    }

    public XrecButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XrecButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor(""));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // From Lollipop up, onDraw overwrites this alpha with 128 or 200, so 153 applies only on
        // the older drawing path.
        strokePaint.setAlpha(153);

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor(""));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is read, and the view is measured as size by size. Worked example,
        // size 200: halfSize 100, maxRectWidth 130, minRectWidth 78, minStrokeWidth 20,
        // maxStrokeWidth 36, minCorner 19.5, maxCorner 65.
        size = MeasureSpec.getSize(widthMeasureSpec);
        halfSize = size >> 1;
        //规定指定图形矩形的最大宽度
        maxRectWidth = size * 0.65f;
        //规定指定图形矩形的最小宽度
        minRectWidth = maxRectWidth * 0.6f;
        //规定圆圈边框的最小宽度
        minStrokeWidth = (size - maxRectWidth) * 0.5f - 15;
        //规定圆圈边框的最大宽度(后面要产生动画所以要规定最小宽度！)
        maxStrokeWidth = minStrokeWidth + 16;
        //规定对边宽度(用于实现按钮在转角效果)
        minCorner = maxRectWidth * 0.15f;
        maxCorner = maxRectWidth * 0.5f;

        // The animated values are seeded only on the first measure, so a later re-measure does not
        // reset a running animation. The limits above are still recomputed every time.
        if (!initialized) {
            initialized = true;
            //取得圆圈边框的最小宽度
            strokeWidth = minStrokeWidth;
            //取得指定图形矩形的最大宽度
            rectWidth = maxRectWidth;
            //取得对边宽度
            corner = maxCorner;
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        strokePaint.setStrokeWidth(strokeWidth);
        //因为矩形取中心画所以通过少一半去取得矩形的边框
        float offset = (size - rectWidth) * 0.5f;


        // drawRoundRect with float coordinates needs API 21, so older devices draw only the two
        // static end states.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Half the stroke is subtracted so the ring's outer edge touches the bounds: size 200
            // with stroke 20 gives radius 90.
            canvas.drawCircle(halfSize, halfSize, halfSize - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
            if (expanded) {
                float off = (size - minRectWidth) * 0.5f;
                canvas.drawRect(off, off, off + minRectWidth, off + minRectWidth, fillPaint);
            } else {
                // A circle of radius maxCorner, which is half of maxRectWidth, matches the idle
                // rounded square at full corner radius.
                canvas.drawCircle(halfSize, halfSize, maxCorner, fillPaint);
            }
        } else {
            if (expanded) {
                strokePaint.setAlpha(128);
            } else {
                strokePaint.setAlpha(200);
            }
            canvas.drawCircle(halfSize, halfSize, halfSize - strokePaint.getStrokeWidth() * 0.5f, strokePaint);
            // With the idle values, corner is half of rectWidth (65 of 130 at size 200), so this
            // rounded square is drawn as a circle.
            canvas.drawRoundRect(offset, offset, offset + rectWidth, offset + rectWidth, corner, corner, fillPaint);
        }
    }

    /**
     * 设置展开动画
     */
    public void expand() {
        expanded = true;
        // ObjectAnimator finds setCorner, setRectWidth and setStrokeWidth by reflection from these
        // property names, so renaming those setters breaks the animation.
        ObjectAnimator cornerAnim = ObjectAnimator.ofFloat(this, "corner", maxCorner, minCorner).setDuration(350);
        ObjectAnimator rectAnim = ObjectAnimator.ofFloat(this, "rectWidth", maxRectWidth, minRectWidth).setDuration(350);
        ObjectAnimator strokeAnim = ObjectAnimator.ofFloat(this, "strokeWidth", minStrokeWidth, maxStrokeWidth).setDuration(600);
        //动画一直执行
        strokeAnim.setRepeatMode(ValueAnimator.REVERSE);
        // The ring keeps swinging between the min and max stroke width every 600 ms. The set
        // therefore never finishes on its own; only collapse's cancel stops it.
        strokeAnim.setRepeatCount(ValueAnimator.INFINITE);

        // A half-finished collapse is cancelled first so that two sets never write the same
        // properties at once. Expand then starts from fixed limits, not from the current values.
        collapseAnimator.cancel();
        expandAnimator = new AnimatorSet();
        expandAnimator.playTogether(cornerAnim, rectAnim, strokeAnim);
        expandAnimator.start();
    }

    /**
     * 恢复原来的样式
     */
    public void collapse() {
        expanded = false;
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        // Collapse starts from the current values, so it continues from wherever expand or the
        // pulse left off. All three animations take 350 ms.
        ObjectAnimator cornerAnim = ObjectAnimator.ofFloat(this, "corner", corner, maxCorner).setDuration(350);
        ObjectAnimator rectAnim = ObjectAnimator.ofFloat(this, "rectWidth", rectWidth, maxRectWidth).setDuration(350);
        ObjectAnimator strokeAnim = ObjectAnimator.ofFloat(this, "strokeWidth", strokeWidth, minStrokeWidth).setDuration(350);

        collapseAnimator = new AnimatorSet();
        collapseAnimator.playTogether(strokeAnim, cornerAnim, rectAnim);
        collapseAnimator.start();
    }

    /**
     * Called by the animators on every frame. Each setter stores the value and requests a redraw.
     */
    public void setCorner(float corner) {
        this.corner = corner;
        invalidate();
    }

    public void setRectWidth(float rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

}
