/*
 * Wraps a DateSeekBar and a time label into one Android view that React Native can host. The bar
 * works in seconds offset from mStartDate, which is local midnight today unless setStartDate is
 * called, while the JS side uses epoch seconds. setProgress and setClipRects therefore subtract
 * the start, and getCurTime adds it back. Gesture callbacks from the bar update the stored
 * position or scale and report the resulting epoch time through DispatchEventManager.
 * mIsSeekbarTouching blocks incoming progress updates from a touch start until a drag or zoom
 * ends.
 */
package com.talberel.dateseek;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.talberel.dateseek.view.DateSeekBar;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RCTDateSeekBar extends RelativeLayout {



    private TextView tvTime;
    private DateSeekBar dateSeekBar;

    private float mCurScale = 1.0f;
    /**
     * Seconds from mStartDate to the current position. It may be negative, and getCurTime treats a
     * negative value as zero.
     */
    private float mCurPostion = 0f;
    private boolean mIsSeekbarTouching = false;
    /**
     * Becomes true after the first non-empty setClipRects call and then stays true, so the
     * automatic zoom from clips happens once per view.
     */
    private boolean isInitScale = false;
    private DispatchEventManager mDispatchEventManager;

    /**
     * A separate copy of the Date given to the bar, used for every epoch conversion.
     */
    private Date mStartDate;

    public RCTDateSeekBar(Context context) {
        super(context);
        init(context);
    }

    public RCTDateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RCTDateSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets local midnight of today through the deprecated Date setters and resets zoom to 1.0. It
     * runs from init, so mStartDate is non-null before any conversion.
     */
    public void initDateSeekBar() {
        Date date = new Date(System.currentTimeMillis());
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        dateSeekBar.setStartDate(date);
        mStartDate = (Date)date.clone();
        setScale(1.0f);
    }

    /**
     * Example: with a start of 1000 s and a position of 3600.7, this returns 4600. Any position at
     * or below zero returns the start itself.
     */
    public int getCurTime(){

        return (int) (mStartDate.getTime()/1000L
                + (mCurPostion <= 0?0:(int)mCurPostion));

    }



    private void init(Context context){
        mDispatchEventManager = DispatchEventManager.getInstance();
        View view=LayoutInflater.from(context).inflate(R.layout.play_back_ver_control_timeline_layout,this);

        tvTime= view.findViewById(R.id.play_back_ver_control_time);
        dateSeekBar= view.findViewById(R.id.play_back_time_date_ver_seekbar);

        // The listener is attached before initDateSeekBar, so the bar reports to this view from
        // its first setup call onward.
        dateSeekBar.setOnSeekBarChangeListener(mOnDateSeekBarChangeListener);
        initDateSeekBar();
    }

    public void setDateTextColor(@ColorInt int dateTextColor) {
        dateSeekBar.setDateTextColor(dateTextColor);
    }

    public void setDateTextSize(float size) {
        // The size is truncated to whole units before it reaches the bar.
        dateSeekBar.setDateTextSize((int)size);
    }

    public void setTimeTextColor(@ColorInt int timeTextColor) {
        tvTime.setTextColor(timeTextColor);
        // This also recolors the bar's date text, so whichever of this and setDateTextColor is
        // called last wins.
        dateSeekBar.setDateTextColor(timeTextColor);
    }

    public void setTimeTextSize(float size) {
        tvTime.setTextSize(size);
        dateSeekBar.setDateTextSize((int)size);
    }

    public void setScaleTextColor(@ColorInt int scaleTextColor) {
        dateSeekBar.setScaleTextColrt(scaleTextColor);
    }

    public void setScaleTextSize(float size) {
        dateSeekBar.setScaleTextSize((int)size);
    }

    public void setFillBgColor(@ColorInt int fillBgColor) {
        dateSeekBar.setFillBgColor(fillBgColor);
    }

    public void setBackGroundColor(@ColorInt int backGroundColor) {
        dateSeekBar.setBackGroundColor(backGroundColor);
    }

    public void setBackGroundMarginColor(@ColorInt int backGroundMarginColor) {
        dateSeekBar.setBackGroundMarginColor(backGroundMarginColor);
    }

    public void setFillGroundMarginColor(@ColorInt int fillGroundMarginColor) {
        dateSeekBar.setFillGroundMarginColor(fillGroundMarginColor);
    }

    public void setFillColor(@ColorInt int fillColor) {
        dateSeekBar.setFillColor(fillColor);
    }

    DateSeekBar.OnDateSeekBarChangeListener mOnDateSeekBarChangeListener = new DateSeekBar.OnDateSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(DateSeekBar seekBar, float position, float offset, int flag) {
            mIsSeekbarTouching = true;
        }

        @Override
        public void onStopTrackingTouch(DateSeekBar seekBar, final long curSeconds, int flag) {
            // curSeconds is stored as the offset from mStartDate, so getCurTime turns it back into
            // epoch seconds.
            mCurPostion = curSeconds;
            Log.e("30847onStopTracking:", ""+curSeconds);
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Epoch seconds, as actioning and pinchDidEnd send. The touching flag clears
                    // only after the event is sent.
                    mDispatchEventManager.sendTouchEvent(RCTDateSeekBar.this,"panDidEnd", getCurTime());
                    mIsSeekbarTouching = false;
                }
            });
        }

        @Override
        public void onProgressChanged(DateSeekBar seekBar, float position, float offset, int flag) {
        }

        @Override
        public void onChangeTime(DateSeekBar seekBar, String time, float position, int flag) {
            Log.e("30847onChangeTime:", ""+position);
            // setProgress is ignored while touching, so the dragged position is stored here.
            mCurPostion = position;
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDispatchEventManager.sendTouchEvent(RCTDateSeekBar.this,"actioning",getCurTime());
                }
            });
        }

        @Override
        public void onStopZoom(DateSeekBar seekBar, final float scale, int flag) {
            Log.e("30847onStopZoom:", ""+scale);
            mCurScale = scale;
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDispatchEventManager.sendTouchEvent(RCTDateSeekBar.this,"pinchDidEnd",
                            getCurTime());
                    mIsSeekbarTouching = false;
                }
            });
        }
    };

    /**
     * Null or empty input installs a single zero-length clip at offset 0 and resets the scale to
     * 1.0, without changing isInitScale.
     */
    public void setClipRects(ReadableArray clipRecs) {
        if (clipRecs == null || clipRecs.size() == 0) {
            List<DateSeekBar.ClipRect> clips = new ArrayList<DateSeekBar.ClipRect>();
            clips.add(new DateSeekBar.ClipRect(0,0));
            dateSeekBar.setClipRects(clips);
            setScale(1.0f);
            return;
        }

        List<DateSeekBar.ClipRect> clips = new ArrayList<DateSeekBar.ClipRect>();
        for (int i = 0;i < clipRecs.size();i++) {
            // Clip bounds arrive as epoch seconds under startTime and endTime and are stored as
            // offsets from mStartDate.
            clips.add(new DateSeekBar.ClipRect(clipRecs.getMap(i).getInt("startTime") - mStartDate.getTime()/1000L,
                    clipRecs.getMap(i).getInt("endTime") - mStartDate.getTime()/1000L));
        }

        dateSeekBar.setClipRects(clips);

        // zoom so the span covered by the clips fills the bar, only on the first call
        float newScale = 86400f/(clips.get(clips.size()-1).end - clips.get(0).start);

        // The span runs from the first clip's start to the last clip's end, so the clips are
        // expected in time order. For example, a 7200 s span gives 12, a 60 s span gives 1440 and
        // is clamped to 480, and a span longer than a day is raised to 1.0. A zero span divides to
        // infinity and also ends at 480.
        if (newScale < 1.0f) {
            newScale = 1.0f;
        }
        if (newScale > 480.0f) {
            newScale = 480.0f;
        }
        if (!isInitScale) {
            // With ten or more clips the bar stays at full-day scale instead.
            if (clips.size() < 10) {
                setScale(newScale);
            }
            else {
                setScale(1.0f);
            }
            isInitScale = true;
        }
    }

    public void setProgress(int curTime) {
        // Example: a start of 1000 s and a curTime of 4600 place the bar at offset 3600.
        if (!mIsSeekbarTouching) {
            mCurPostion = curTime - (int) (mStartDate.getTime() / 1000L);
            dateSeekBar.setProgress(mCurPostion);
        }
    }

    public void setStartDate(int startTime) {
        // Epoch seconds become milliseconds in long arithmetic. The stored position and clip
        // offsets are not recomputed against the new start.
        Date date = new Date((long)startTime * 1000L);
        dateSeekBar.setStartDate(date);
        mStartDate = (Date)date.clone();
    }

    /**
     * Gives the same local-midnight start as initDateSeekBar but leaves the scale unchanged.
     */
    public void setStartDate() {
        Date startDtae = new Date(System.currentTimeMillis());
        startDtae.setHours(0);
        startDtae.setMinutes(0);
        startDtae.setSeconds(0);
        dateSeekBar.setStartDate(startDtae);
        mStartDate = (Date)startDtae.clone();
    }

    public void setEndDate(int endTime) {
        Date date = new Date((long)endTime * 1000L);
        dateSeekBar.setEndDate(date);
    }

    public void setScale(float scale) {
        dateSeekBar.setScale(scale);
    }

    public void autoZoom() {
        dateSeekBar.autoZoom();
    }

    public void setEndDate() {
        Date endDate = new Date(System.currentTimeMillis());
        // Date rolls hour 24 over to midnight at the start of the next day, so the end falls at
        // the close of today.
        endDate.setHours(24);
        endDate.setMinutes(0);
        endDate.setSeconds(0);
        dateSeekBar.setEndDate(endDate);
    }

    /**
     * Full screen hides both the label and the bar's date text and passes orientation 0 to the
     * bar; otherwise it shows them and passes 1.
     */
    public void setOrientation(boolean isFullScreen) {
        if(isFullScreen){
            tvTime.setVisibility(GONE);
            dateSeekBar.hideDateTime(true);
            dateSeekBar.setOrientation(0);
        }else{
            tvTime.setVisibility(VISIBLE);
            dateSeekBar.hideDateTime(false);
            dateSeekBar.setOrientation(1);
        }
    }
}
