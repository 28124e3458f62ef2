package com.bradavik.detection.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A 3x3 grid of dots on which a pattern is drawn with one finger. The view is divided into 3x3
 * equal cells and dot i sits at the centre of cell (i % 3, i / 3). A dot is selected, once and in
 * the order passed, when the finger's path comes within a third of a cell of its centre. When the
 * finger lifts, the listener gets the number of selected dots; the pattern stays shown until the
 * next touch or clearPattern.
 */
public class LockPatternView extends View {

    /**
     * Called when the finger lifts, with the number of dots selected by that stroke.
     */
    public interface OnDrawListener {
        void OnDrawn(int selectedDotCount);
    }

    private static final int GRID_SIZE = 3;
    private static final int DOT_COUNT = GRID_SIZE * GRID_SIZE;

    /**
     * Selected dot indexes, in the order they were passed.
     */
    private final ArrayList<Integer> mSelectedDots = Lists.newArrayList();
    private Paint mDotPaint;
    private Paint mSelectedDotPaint;
    private Paint mLinePaint;
    private OnDrawListener mOnDrawListener;
    private boolean mFingerDown = false;
    private float mFingerX;
    private float mFingerY;

    public LockPatternView(Context context) {
        super(context);
        init();
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final float density = getResources().getDisplayMetrics().density;

        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(Color.LTGRAY);

        mSelectedDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedDotPaint.setStyle(Paint.Style.FILL);
        mSelectedDotPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setColor(Color.argb(0xB0, 0x33, 0xB5, 0xE5));
    }

    /**
     * A null listener stops the calls.
     */
    public void setOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    /**
     * Removes the selected dots and the drawn path.
     */
    public void clearPattern() {
        mSelectedDots.clear();
        mFingerDown = false;
        invalidate();
    }

    private float getCellWidth() {
        return getWidth() / (float) GRID_SIZE;
    }

    private float getCellHeight() {
        return getHeight() / (float) GRID_SIZE;
    }

    private float getDotX(int dot) {
        return getCellWidth() * (dot % GRID_SIZE + 0.5f);
    }

    private float getDotY(int dot) {
        return getCellHeight() * (dot / GRID_SIZE + 0.5f);
    }

    private float getHitRadius() {
        return Math.min(getCellWidth(), getCellHeight()) / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every stroke starts a new pattern.
                mSelectedDots.clear();
                mFingerDown = true;
                mFingerX = event.getX();
                mFingerY = event.getY();
                selectDotsAlong(mFingerX, mFingerY, mFingerX, mFingerY);
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveFingerTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveFingerTo(event.getX(), event.getY());
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
                moveFingerTo(event.getX(), event.getY());
                mFingerDown = false;
                invalidate();
                if (mOnDrawListener != null) {
                    mOnDrawListener.OnDrawn(mSelectedDots.size());
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // The stroke was taken away, so nothing is reported.
                mFingerDown = false;
                invalidate();
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveFingerTo(float x, float y) {
        selectDotsAlong(mFingerX, mFingerY, x, y);
        mFingerX = x;
        mFingerY = y;
    }

    /**
     * Selects every dot not yet selected whose centre lies within the hit radius of the segment
     * from (x0, y0) to (x1, y1), in the order the segment reaches them.
     */
    private void selectDotsAlong(float x0, float y0, float x1, float y1) {
        final float dx = x1 - x0;
        final float dy = y1 - y0;
        final float lengthSquared = dx * dx + dy * dy;
        final float radius = getHitRadius();
        // Position along the segment (0 to 1) of each dot passed, or -1.
        final float[] passedAt = new float[DOT_COUNT];

        for (int dot = 0; dot < DOT_COUNT; dot++) {
            passedAt[dot] = -1;
            if (mSelectedDots.contains(dot)) {
                continue;
            }
            final float cx = getDotX(dot);
            final float cy = getDotY(dot);
            float t = (lengthSquared == 0) ? 0 : ((cx - x0) * dx + (cy - y0) * dy) / lengthSquared;
            t = Math.max(0f, Math.min(1f, t));
            final float ox = x0 + t * dx - cx;
            final float oy = y0 + t * dy - cy;
            if (ox * ox + oy * oy <= radius * radius) {
                passedAt[dot] = t;
            }
        }

        while (true) {
            int next = -1;
            for (int dot = 0; dot < DOT_COUNT; dot++) {
                if (passedAt[dot] >= 0 && (next == -1 || passedAt[dot] < passedAt[next])) {
                    next = dot;
                }
            }
            if (next == -1) {
                break;
            }
            mSelectedDots.add(next);
            passedAt[next] = -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lines between the selected dots, then on to the finger while it is down.
        for (int i = 1; i < mSelectedDots.size(); i++) {
            final int from = mSelectedDots.get(i - 1);
            final int to = mSelectedDots.get(i);
            canvas.drawLine(getDotX(from), getDotY(from), getDotX(to), getDotY(to), mLinePaint);
        }
        if (mFingerDown && !mSelectedDots.isEmpty()) {
            final int last = mSelectedDots.get(mSelectedDots.size() - 1);
            canvas.drawLine(getDotX(last), getDotY(last), mFingerX, mFingerY, mLinePaint);
        }

        final float dotRadius = Math.min(getCellWidth(), getCellHeight()) / 10f;
        for (int dot = 0; dot < DOT_COUNT; dot++) {
            if (mSelectedDots.contains(dot)) {
                canvas.drawCircle(getDotX(dot), getDotY(dot), dotRadius * 1.6f, mSelectedDotPaint);
            } else {
                canvas.drawCircle(getDotX(dot), getDotY(dot), dotRadius, mDotPaint);
            }
        }
    }
}
