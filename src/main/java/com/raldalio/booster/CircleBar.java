/*
 * Draws a rotary dial from up to six drawables and lets the user turn it by dragging inside its
 * inner circle. onMeasure derives the radius, center and drawing boxes. onDraw moves the canvas
 * origin to the center, then paints the normal ring, the active ring clipped to the swept region,
 * the background and a rotated indicator. onTouchEvent turns each finger position into a sweep
 * from startAngle, clamps it and reports it to the listener as a 0..1 fraction of maxSweepAngle.
 * setProgressValue does the reverse from code. Nothing is drawn until the resource setters supply
 * drawables.
 */
package com.raldalio.booster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Class CircleBar
 * Custom view for the bar circle
 */
public class CircleBar extends View {

    /**
     * Half the smaller measured side, set in onMeasure. It stays 0 until the first measure, which
     * leaves every rect empty, so onDraw skips all drawables.
     */
    private int ringRadius = 0;

    /**
     * The view's center, half the measured size. Touch math measures from this point.
     */
    private float centerX = 0.0F;
    private float centerY = 0.0F;

    /**
     * Ring bounds centered on the origin, because onDraw translates the canvas to the view's
     * center; rectForPath is the same box as floats for Path.addArc.
     */
    private Rect rectRing = new Rect();
    private RectF rectForPath = new RectF();
    /**
     * Bounds of the background and indicator drawables, inset by margin on every side.
     */
    private Rect rectBackground = new Rect();

    /**
     * Inset in pixels. ringRadius - margin is also the touch limit: a press must start inside it,
     * and a move beyond it ends the drag.
     */
    private int margin = 10;
    /**
     * True from a press inside the inner circle until release or leaving it; onDraw adds the
     * pressed drawables only while it is set.
     */
    private boolean isDragging = false;

    private Path path = new Path();

    private Drawable ivRingNormal = null;
    private Drawable ivRingActive = null;
    private Drawable ivBackground = null;
    private Drawable ivPressedBackground = null;
    private Drawable ivSelectedNormal = null;
    private Drawable ivSelectedPressed = null;
    private OnCircleBarRotatingListener circleBarRotatingListener = null;

    /**
     * Canvas degrees run clockwise from the positive x axis, since y grows downward, so 130 is
     * lower left. With a 290 sweep the arc ends at 420, that is 60, lower right, leaving a
     * 70-degree gap at the bottom.
     */
    private int startAngle = 130;
    private int maxSweepAngle = 290;

    /**
     * Current sweep from startAngle, kept within 0..maxSweepAngle. lastAngle is the last sweep
     * accepted during a drag or set by setProgressValue, and is used to reject jumps.
     */
    private float angle = 290.0F;
    private float lastAngle = 290.0F;
    /**
     * Raw sweep from the latest move, before clamping. When a move falls on an axis line, no
     * quadrant branch matches and the previous value is reused.
     */
    public float curAngle = 0.0F;

    /**
     * Quadrant guards read by onTouchEvent and cleared on release: while isPositionOne is set only
     * the lower-left case can update curAngle, and while isPositionTwo is set only the upper-right
     * case can.
     */
    private boolean isPositionOne = false;
    private boolean isPositionTwo = false;

    public CircleBar(Context context) {
        this(context, null);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forces software drawing from API 14 on, where hardware acceleration can be active;
        // onDraw clips with Canvas.clipPath, which hardware-accelerated canvases lacked before API
        // 18.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

    }


    /**
     * Straight-line distance from the view center in view coordinates, used for the start, keep
     * and leave tests of a drag.
     */
    private float getDistanceFromCenter(float x, float y) {
        return (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
    }

    /**
     * Point on the ring at the given canvas angle, relative to the center. For example, 130
     * degrees with ringRadius 100 gives about (-64.3, 76.6), which is lower left.
     */
    private PointF getPointF(double canvasAngle) {
        double radians = Math.toRadians(canvasAngle);
        return new PointF((float) (ringRadius * Math.cos(radians)), (float) (Math.sin(radians) * ringRadius));
    }

    /**
     * Angle in 0..90 degrees between the horizontal through the center and the line to the point,
     * from asin(|dy| / distance); the caller picks the quadrant. For example, 50 right and 50 up
     * gives 45. At the exact center the distance is 0, but onTouchEvent never calls it there,
     * since each branch needs x and y to differ from the center.
     */
    private float getDegrees(float x, float y) {
        float sine = Math.abs(y - centerY) / getDistanceFromCenter(x, y);
        return (float) Math.toDegrees(Math.asin(sine));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // From here (0, 0) is the view center, which is why all rects and path points are built
        // around the origin.
        canvas.translate(centerX, centerY);

        // Layers paint in this order: normal ring, active ring, background, indicator, then the
        // pressed layers on top.
        if (ivRingNormal != null && !rectRing.isEmpty()) {
            canvas.save();

            ivRingNormal.setBounds(rectRing);
            ivRingNormal.draw(canvas);

            canvas.restore();
        }

        if (ivRingActive != null && !rectRing.isEmpty()) {
            ivRingActive.setBounds(rectRing);
            canvas.save();

            // The clip is the arc from startAngle over angle degrees plus a triangle from the
            // center to both arc ends, so only the swept part of the active ring covers the normal
            // ring. With progress 0.5 the sweep is 145 and the arc ends at 275, just left of
            // straight up.
            path.reset();
            path.addArc(rectForPath, startAngle, angle);
            path.moveTo(0.0F, 0.0F);
            PointF pStart = getPointF(startAngle);
            path.lineTo(pStart.x, pStart.y);
            PointF pEnd = getPointF(startAngle + angle);
            path.lineTo(pEnd.x, pEnd.y);
            path.close();
            canvas.clipPath(path);

            ivRingActive.setBounds(rectRing);
            ivRingActive.draw(canvas);

            canvas.restore();
        }

        if (ivBackground != null && !rectBackground.isEmpty()) {
            canvas.save();

            ivBackground.setBounds(rectBackground);
            ivBackground.draw(canvas);

            canvas.restore();
        }

        if (ivSelectedNormal != null && !rectBackground.isEmpty()) {
            canvas.save();

            ivSelectedNormal.setBounds(rectBackground);
            // Turns the indicator about the center one degree per degree of sweep, offset by -8,
            // so at sweep 0 it is drawn rotated -8 degrees from its artwork.
            canvas.rotate(angle - 8.0F);
            ivSelectedNormal.draw(canvas);

            canvas.restore();
        }

        if (isDragging) {
            if (ivPressedBackground != null && !rectBackground.isEmpty()) {
                canvas.save();

                ivPressedBackground.setBounds(rectBackground);
                ivPressedBackground.draw(canvas);

                canvas.restore();
            }

            if (ivSelectedPressed != null && !rectBackground.isEmpty()) {
                canvas.save();

                ivSelectedPressed.setBounds(rectBackground);
                canvas.rotate(angle - 8.0F);
                ivSelectedPressed.draw(canvas);

                canvas.restore();
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for both EXACTLY and AT_MOST, so wrap_content takes
        // all the space offered.
        int desiredWidth = getSuggestedMinimumWidth();
        int desiredHeight = getSuggestedMinimumHeight();

        int w = getDefaultSize(desiredWidth, widthMeasureSpec);
        int h = getDefaultSize(desiredHeight, heightMeasureSpec);

        // The dial uses the smaller side so it fits both ways. For example, 600x800 gives
        // ringRadius 300, center (300, 400) and a background rect of (-290, -290, 290, 290).
        int size = Math.min(w, h);
        setMeasuredDimension(w, h);

        ringRadius = size / 2;
        // Integer division happens before widening to float, so an odd width of 601 puts centerX
        // at 300.
        centerX = w / 2;
        centerY = h / 2;

        rectRing.set(-ringRadius, -ringRadius, ringRadius, ringRadius);
        rectForPath.set(rectRing);
        rectBackground.set(-ringRadius + margin, -ringRadius + margin, ringRadius - margin, ringRadius - margin);

    }

    /**
     * Always returns true, even when the press misses the inner circle, so the view keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            // A press only starts a drag inside the inner circle.
            case MotionEvent.ACTION_DOWN:
                if (getDistanceFromCenter(x, y) < ringRadius - margin) {
                    isDragging = true;
                }
                break;
            // Release clears the drag and guard flags and redraws so the pressed layers disappear.
            case MotionEvent.ACTION_UP:
                isPositionOne = false;
                isPositionTwo = false;
                isDragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Moving past the inner circle ends the drag for the rest of this gesture,
                    // since the outer check needs isDragging; a point exactly on the limit changes
                    // nothing.
                    if (getDistanceFromCenter(x, y) > ringRadius - margin) {
                        isDragging = false;
                    } else if (getDistanceFromCenter(x, y) < ringRadius - margin) {
                        isDragging = true;
                        // Each quadrant turns the touch into a canvas angle, then subtracts
                        // startAngle. With start 130: upper left at 45 degrees gives 180 + 45 -
                        // 130 = 95; lower left at 10 below gives 40; lower right at 30 below gives
                        // 360 + 30 - 130 = 260, the lower-right case adding 360 so the sweep runs
                        // past 360 instead of wrapping to 0.
                        if ((x > centerX) && (y < centerY) && !isPositionOne) {
                            curAngle = 360 - startAngle - this.getDegrees(x, y);
                        } else if ((x < centerX) && (y < centerY) && !isPositionOne && !isPositionTwo) {
                            curAngle = 180 - startAngle + this.getDegrees(x, y);
                        } else if ((x > centerX) && (y > centerY) && !isPositionOne && !isPositionTwo) {
                            curAngle = 360 - startAngle + this.getDegrees(x, y);
                        } else if ((x < centerX) && (y > centerY) && !isPositionTwo) {
                            curAngle = 180 - startAngle - this.getDegrees(x, y);
                        }

                        angle = curAngle;
                        if (angle > (float) maxSweepAngle) {
                            angle = (float) maxSweepAngle;
                        }

                        if (angle < 0.0F) {
                            angle = 0.0F;
                        }

                        // Rejects jumps over 60 degrees, such as crossing the bottom gap. From
                        // lastAngle 10, a lower-right touch at 70 below gives 300, clamped to 290,
                        // and the difference of 280 keeps angle at 10.
                        if (Math.abs(angle - lastAngle) > 60.0F) {
                            angle = lastAngle;
                        }

                        lastAngle = angle;

                        // Reports the sweep as a fraction of maxSweepAngle, e.g. 145 / 290 = 0.5,
                        // on every accepted move even when the value did not change, including a
                        // rejected jump.
                        if (circleBarRotatingListener != null) {
                            circleBarRotatingListener.selected(angle / (float) maxSweepAngle);
                        }

                        invalidate();
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Changes only the limit: the current angle keeps its degrees, so the fraction shown and
     * reported shifts. Call it before setProgressValue, which converts with the limit in force at
     * that time.
     */
    public void setMaxSweepAngle(int angle) {
        maxSweepAngle = angle;
        invalidate();
    }

    /**
     * Canvas degrees where the sweep starts; both the drawn arc and the touch mapping measure from
     * it.
     */
    public void setStartAngle(int angle) {
        startAngle = angle;
        invalidate();
    }

    /**
     * Each drawable setter replaces one layer and redraws; a layer left null is skipped by onDraw.
     */
    public void setProgressRingNormalResId(int resId) {
        this.ivRingNormal = getResources().getDrawable(resId);
        invalidate();
    }

    public void setProgressRingActiveResId(int resId) {
        this.ivRingActive = getResources().getDrawable(resId);
        invalidate();
    }

    public void setProgressBackgroundResId(int resId) {
        this.ivBackground = getResources().getDrawable(resId);
        invalidate();
    }

    public void setSelectedNormalIndResId(int resId) {
        this.ivSelectedNormal = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * Clamps to 0..1 and converts to degrees, so 0.5 with a 290 limit gives 145. lastAngle moves
     * too, so the next drag's 60-degree jump check compares with this value. The listener is not
     * called.
     */
    public void setProgressValue(float value) {
        if (value > 1.0F) {
            value = 1.0F;
        }

        if (value < 0.0F) {
            value = 0.0F;
        }

        this.angle = (float) maxSweepAngle * value;
        this.lastAngle = this.angle;
        invalidate();
    }

    /**
     * Passing null stops the callbacks, since onTouchEvent checks for it before each call.
     */
    public void setOnCircleBarRotatingListener(OnCircleBarRotatingListener obj) {
        this.circleBarRotatingListener = obj;
    }

    public void setSelectedPressedIndResId(int resId) {
        this.ivSelectedPressed = getResources().getDrawable(resId);
        invalidate();
    }
}
