/*
 * Draws one day as a horizontal timeline and turns touches into a cursor position and a zoom
 * level. All positions are seconds from mStartDate. mScale sets how much of the day's 86400
 * seconds fits the width, and offset() derives the window's left edge from the cursor. Setters
 * only change state and invalidate, and onDraw recomputes everything from that state. Touches are
 * handled only when a listener is set, and each change is reported to it in seconds together with
 * the current window.
 */
package com.talberel.dateseek.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A day's timeline: hour marks, the recorded clips as filled spans and a cursor. Scale 1 shows the
 * whole day, scale 480 three minutes; the shown window keeps the cursor in its middle as far as the
 * day allows. Dragging moves the cursor, a pinch changes the scale.
 */
public class DateSeekBar extends View {
    private static final int DAY = 86400;
    /** Seconds between marks, the smallest that leaves room for the labels is used. */
    private static final int[] STEPS = {60, 300, 600, 1800, 3600, 7200, 14400, 21600};

    private Date mStartDate = new Date();
    private Date mEndDate = new Date(mStartDate.getTime() + DAY * 1000L);
    private List<ClipRect> mClips = new ArrayList<ClipRect>();
    private float mProgress;
    private float mScale = 1.0f;
    private boolean mHideDate;
    private int mOrientation = 1;
    private OnDateSeekBarChangeListener mListener;
    /**
     * Drag and pinch state kept between touch events: the last x, plus the finger distance and the
     * scale at the moment the second finger went down.
     */
    private float mLastX, mStartDistance, mStartScale;
    private boolean mZooming;

    private final Paint mBackGroundPaint = paint(Color.WHITE);
    private final Paint mBackGroundMarginPaint = paint(Color.LTGRAY);
    private final Paint mFillBgPaint = paint(0xFFE0E0E0);
    private final Paint mFillPaint = paint(0xFF64B5F6);
    private final Paint mFillMarginPaint = paint(0xFF1976D2);
    private final Paint mScalePaint = paint(Color.DKGRAY);
    private final Paint mDatePaint = paint(Color.BLACK);
    private final Paint mCursorPaint = paint(Color.RED);

    public DateSeekBar(Context context) {
        this(context, null);
    }

    public DateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillMarginPaint.setStyle(Paint.Style.STROKE);
        mScalePaint.setTextAlign(Paint.Align.CENTER);
        mScalePaint.setTextSize(sp(10));
        mDatePaint.setTextSize(sp(12));
        mCursorPaint.setStrokeWidth(sp(2));
    }

    /** A recorded span in seconds from the start date. */
    public static class ClipRect {
        public final long start;
        public final long end;

        public ClipRect(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /** Positions are seconds from the start date; flag is the number of fingers. */
    public interface OnDateSeekBarChangeListener {
        void onStartTrackingTouch(DateSeekBar seekBar, float position, float offset, int flag);

        void onStopTrackingTouch(DateSeekBar seekBar, long curSeconds, int flag);

        void onProgressChanged(DateSeekBar seekBar, float position, float offset, int flag);

        void onChangeTime(DateSeekBar seekBar, String time, float position, int flag);

        void onStopZoom(DateSeekBar seekBar, float scale, int flag);
    }

    public void setOnSeekBarChangeListener(OnDateSeekBarChangeListener listener) {
        mListener = listener;
    }

    /** Also ends the range a day later; setEndDate changes that. */
    public void setStartDate(Date date) {
        mStartDate = date;
        mEndDate = new Date(date.getTime() + DAY * 1000L);
        invalidate();
    }

    public void setEndDate(Date date) {
        mEndDate = date;
    }

    public void setClipRects(List<ClipRect> clips) {
        mClips = clips;
        invalidate();
    }

    /** Seconds from the start date, kept between the start and the end date. */
    public void setProgress(float seconds) {
        // Clamped to the range length in seconds; with the default one-day range, 90000 becomes
        // 86400 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(seconds, (mEndDate.getTime() - mStartDate.getTime()) / 1000L));
        invalidate();
    }

    /** 1 shows the whole day, 480 (the most) shows 180 seconds. */
    public void setScale(float scale) {
        mScale = Math.max(1.0f, Math.min(scale, 480.0f));
        invalidate();
    }

    /** Zooms so the clips, from the first start to the last end, fill the bar. */
    public void autoZoom() {
        if (!mClips.isEmpty()) {
            // Reads only the first clip's start and the last clip's end, so the list must be in
            // time order. Clips covering 08:00 to 14:00 (21600 s) give 86400 / 21600 = scale 4.
            setScale((float) DAY / (mClips.get(mClips.size() - 1).end - mClips.get(0).start));
        }
    }

    public void hideDateTime(boolean hide) {
        mHideDate = hide;
        invalidate();
    }

    /** 0 landscape (full screen, a lower bar over the video), 1 portrait. */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    public void setDateTextColor(int color) {
        mDatePaint.setColor(color);
        invalidate();
    }

    public void setDateTextSize(int size) {
        mDatePaint.setTextSize(sp(size));
        invalidate();
    }

    public void setScaleTextColrt(int color) {
        mScalePaint.setColor(color);
        invalidate();
    }

    public void setScaleTextSize(int size) {
        mScalePaint.setTextSize(sp(size));
        invalidate();
    }

    public void setFillBgColor(int color) {
        mFillBgPaint.setColor(color);
        invalidate();
    }

    public void setBackGroundColor(int color) {
        mBackGroundPaint.setColor(color);
        invalidate();
    }

    public void setBackGroundMarginColor(int color) {
        mBackGroundMarginPaint.setColor(color);
        invalidate();
    }

    public void setFillGroundMarginColor(int color) {
        mFillMarginPaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height asks for 40 sp in landscape and 64 sp in
        // portrait, within what the parent allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) sp(mOrientation == 0 ? 40 : 64), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // perSecond is pixels per second of the window: at width 1080 it is 1080 / 86400 = 0.0125
        // at scale 1, and 6 at scale 480.
        float span = DAY / mScale, offset = offset(), perSecond = w / span;
        float top = h / 3f, bottom = h * 2 / 3f;
        canvas.drawRect(0, 0, w, h, mBackGroundPaint);
        canvas.drawLine(0, 0, w, 0, mBackGroundMarginPaint);
        canvas.drawLine(0, h - 1, w, h - 1, mBackGroundMarginPaint);
        canvas.drawRect(0, top, w, bottom, mFillBgPaint);
        for (ClipRect clip : mClips) {
            float left = (clip.start - offset) * perSecond, right = (clip.end - offset) * perSecond;
            // Skips clips that are empty, reversed, or wholly left or right of the window; clips
            // that are partly visible are drawn and cut off at the view's edges.
            if (right > left && right > 0 && left < w) {
                canvas.drawRect(left, top, right, bottom, mFillPaint);
                canvas.drawRect(left, top, right, bottom, mFillMarginPaint);
            }
        }
        int step = STEPS[STEPS.length - 1];
        for (int s : STEPS) {
            // The first step whose spacing is at least two label widths wins. With 40 px labels at
            // 0.0125 px/s, 3600 s gives 45 px and 7200 s gives 90 px, so the marks are two hours
            // apart.
            if (s * perSecond >= mScalePaint.measureText("00:00") * 2) {
                step = s;
                break;
            }
        }
        // marks fall on round local clock times
        long clock = (mStartDate.getTime() + TimeZone.getDefault().getOffset(mStartDate.getTime())) / 1000L;
        // clock is the start date in local-time seconds, and first is the offset of the first
        // multiple of step at or after the window's left edge. With a start at 00:10 local, offset
        // 0 and step 3600, first is 3000, which is the 01:00 mark.
        long first = (long) Math.ceil((clock + (double) offset) / step) * step - clock;
        for (long t = first; t <= offset + span; t += step) {
            float x = (t - offset) * perSecond;
            canvas.drawLine(x, bottom, x, bottom + h / 12f, mScalePaint);
            canvas.drawText(format("HH:mm", t), x, h - mScalePaint.descent() - 2, mScalePaint);
        }
        if (!mHideDate) {
            // The date shown is the start date, drawn at the top left with its baseline set from
            // the ascent so the text stays inside the view.
            canvas.drawText(format("yyyy-MM-dd", 0), sp(4), -mDatePaint.ascent() + 2, mDatePaint);
        }
        // The cursor uses the same mapping as the clips. It stays in the middle of the window
        // except near the ends of the day, where offset() is clamped.
        float x = (mProgress - offset) * perSecond;
        canvas.drawLine(x, 0, x, h, mCursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view uses default touch handling and neither drags nor zooms.
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mZooming = false;
                mLastX = event.getX();
                mListener.onStartTrackingTouch(this, mProgress, offset(), 1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a zoom until the next ACTION_DOWN, so
                // lifting one finger does not resume dragging.
                mZooming = true;
                mStartDistance = distance(event);
                mStartScale = mScale;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mZooming) {
                    if (event.getPointerCount() > 1 && mStartDistance > 0) {
                        // Scale follows the ratio of finger distances: fingers 200 px apart at
                        // scale 2 that spread to 300 px give scale 3.
                        setScale(mStartScale * distance(event) / mStartDistance);
                    }
                } else {
                    // Pixels are converted to seconds of the window: at width 1080 and scale 1, a
                    // 10 px drag moves the cursor 10 * 86400 / 1080 = 800 seconds, still subject
                    // to the range clamp in setProgress.
                    setProgress(mProgress + (event.getX() - mLastX) * DAY / mScale / getWidth());
                    mLastX = event.getX();
                    mListener.onProgressChanged(this, mProgress, offset(), 1);
                    // The time is the cursor's clock time from the start date, cut to whole
                    // seconds.
                    mListener.onChangeTime(this, format("HH:mm:ss", (long) mProgress), mProgress, 1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mZooming) {
                    mListener.onStopZoom(this, mScale, 2);
                } else {
                    mListener.onStopTrackingTouch(this, (long) mProgress, 1);
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture's events coming to this
        // view.
        return true;
    }

    /** Left edge of the shown window in seconds from the start date. */
    private float offset() {
        float span = DAY / mScale;
        // Centres the window on the cursor and clamps it to the day. At scale 4 the window is
        // 21600 s, so a cursor at 43200 gives 32400, one at 3000 gives 0, and one at 86000 gives
        // 64800.
        return Math.max(0, Math.min(mProgress - span / 2, DAY - span));
    }

    private String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(mStartDate.getTime() + seconds * 1000L));
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    private static Paint paint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }
}
