/*
 * Builds the React Native date seek bar through its view manager at an exact 1000 by 200 pixel
 * layout. Each check redraws the inner bar onto a recording canvas and reads the drawn history:
 * blue filled rects are clips, text events are scale labels and the date, and the last line is the
 * cursor. Commands are sent by name through receiveCommand, touches are synthetic MotionEvents,
 * and events sent to JavaScript are captured as name plus payload. At the default scale a full day
 * of 86400 s spans the 1000 pixels, so 8640 s is 100 px.
 */
package com.talberel.dateseek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.calvolor.MainApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Legacy graphics mode makes the canvas record draw calls instead of rasterising them, and the
 * shadow reads below rely on that record.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RCTDateSeekBarTest {
    /**
     * An epoch time in seconds, used as the zero time and as the base of clip times.
     */
    private static final int T0 = 1700000000;
    private final List<String> events = new ArrayList<>();
    private RCTDateSeekBarManager manager;
    private RCTDateSeekBar view;
    private View bar;

    @Before
    public void setUp() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactInstanceManager rim = app.getReactNativeHost().getReactInstanceManager();
        // Each emitted event is stored as its name followed by the event's string form, for
        // example onRCTTimeShaftView{"cmd":...}.
        rim.addEventListener((tag, name, event) -> events.add(name + event));
        manager = (RCTDateSeekBarManager) rim.getViewManagers().get("RCTDateSeekBar");
        view = manager.createView(new ThemedReactContext(rim.getCurrentReactContext(), app));
        // Clips are found by this fill colour, so clips() depends on it being blue.
        view.setFillColor(Color.BLUE);
        // Measures and lays out the bar at an exact size, so that every pixel expected below
        // follows from a width of 1000.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 200);
        bar = view.findViewById(R.id.play_back_time_date_ver_seekbar);
    }

    /**
     * Looks the command id up by its name in the manager's map, and wraps the single argument in a
     * native array as the bridge would.
     */
    private void send(String command, Object arg) {
        manager.receiveCommand(view, manager.getCommandsMap().get(command),
                Arguments.makeNativeArray(Collections.singletonList(arg)));
    }

    /**
     * Pointer i gets id i and sits at x xs[i], 10 px below the bar's top, so that it lands on the
     * bar. Idling the looper afterwards runs any work the touch posted.
     */
    private void touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = bar.getTop() + 10;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call draws into a fresh bitmap, so the extracted history holds only this one draw.
     */
    private ShadowLegacyCanvas draw() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        return Shadow.extract(canvas);
    }

    /** The drawn blue clip spans, as [left, right] pairs. */
    private List<Integer> clips() {
        ShadowLegacyCanvas canvas = draw();
        List<Integer> spans = new ArrayList<>();
        for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = canvas.getDrawnRect(i);
            if (rect.paint.getColor() == Color.BLUE && rect.paint.getStyle() == android.graphics.Paint.Style.FILL) {
                spans.add(Math.round(rect.left));
                spans.add(Math.round(rect.right));
            }
        }
        return spans;
    }

    private List<String> texts() {
        ShadowLegacyCanvas canvas = draw();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
        return texts;
    }

    private float cursorX() {
        ShadowLegacyCanvas canvas = draw();
        // The cursor is the last line drawn, and its startX is its position.
        return canvas.getDrawnLine(canvas.getLinePaintHistoryCount() - 1).startX;
    }

    private static Map<String, Object> clip(int start, int end) {
        Map<String, Object> clip = new HashMap<>();
        clip.put("startTime", start);
        clip.put("endTime", end);
        return clip;
    }

    /**
     * With no commands sent, the bar starts at today's midnight. The first label is "00:00", the
     * date is the last text drawn in the date colour and size, labels use the scale colour, and
     * the cursor sits at 0.
     */
    @Test
    public void showsTodayFromMidnightWithHourMarksInTheSetColours() {
        view.setDateTextColor(Color.GREEN);
        view.setDateTextSize(20);
        view.setScaleTextColor(Color.MAGENTA);
        ShadowLegacyCanvas canvas = draw();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<String> texts = texts();
        assertEquals("00:00", texts.get(0));
        assertTrue(texts.contains("12:00"));
        ShadowCanvas.TextHistoryEvent date = canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1);
        assertEquals(today, date.text);
        assertEquals(Color.GREEN, date.paint.getColor());
        assertEquals(20f, date.paint.getTextSize(), 0.01f);
        assertEquals(Color.MAGENTA, canvas.getDrawnTextEvent(0).paint.getColor());
        assertEquals(0f, cursorX(), 0.01f);
    }

    @Test
    public void clipsAreDrawnFromTheStartDateAndZoomOnce() {
        send("setZeroTime", T0);
        send("setDataWithArray", Arrays.asList(clip(T0 + 3600, T0 + 5400), clip(T0 + 5400, T0 + 7200)));
        // The clips cover T0+3600 to T0+7200, so the window starts at T0+3600 and 86400/3600 gives
        // scale 24. Each 1800 s clip then spans 500 px.
        send("setCurValue", T0 + 5400);
        // 3600 s fill the bar: scale 24
        assertEquals(Arrays.asList(0, 500, 500, 1000), clips());
        // The scale is not refit: this 180 s clip starts 1800 s into the window (500 px) and ends
        // 180/3.6 = 50 px later.
        send("setDataWithArray", Collections.singletonList(clip(T0 + 5400, T0 + 5580)));
        assertEquals(Arrays.asList(500, 550), clips());
        // With no clips, the cursor at T0+5400 sits at 5400×1000/86400 = 62.5 px, so the day scale
        // from T0 is back.
        send("setDataWithArray", Collections.emptyList());
        assertEquals(Collections.emptyList(), clips());
        assertEquals(0f, cursorX() - 5400 * 1000f / 86400, 0.01f);
    }

    @Test
    public void tenClipsShowTheWholeDay() {
        send("setZeroTime", T0);
        List<Object> ten = new ArrayList<>();
        // Ten half-hour clips, one at the start of each hour, cover 9.5 hours. The first 1800 s
        // clip draws as 1800×1000/86400 ≈ 21 px, so the whole-day scale stays.
        for (int i = 0; i < 10; i++) ten.add(clip(T0 + i * 3600, T0 + i * 3600 + 1800));
        send("setDataWithArray", ten);
        assertEquals(Arrays.asList(0, 21), clips().subList(0, 2));
    }

    @Test
    public void curValueMovesTheCursorUnlessTouched() {
        send("setZeroTime", T0);
        // 8640 s past T0 is 100 px.
        send("setCurValue", T0 + 8640);
        assertEquals(100f, cursorX(), 0.01f);
        // While a finger is down, setCurValue leaves the cursor where it is. Once the finger
        // lifts, the same value moves it to 17280 s, which is 200 px.
        touch(MotionEvent.ACTION_DOWN, 300);
        send("setCurValue", T0 + 17280);
        assertEquals(100f, cursorX(), 0.01f);
        touch(MotionEvent.ACTION_UP, 300);
        send("setCurValue", T0 + 17280);
        assertEquals(200f, cursorX(), 0.01f);
        assertEquals(T0 + 17280, view.getCurTime());
    }

    @Test
    public void zeroTimeSetsTheStartDate() {
        // Setting the zero time also sets the current time to T0, and the drawn date becomes T0's
        // date.
        send("setZeroTime", T0);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(T0 * 1000L));
        assertTrue(texts().contains(date));
        assertEquals(T0, view.getCurTime());
    }

    @Test
    public void rangeFromMinutesKeepsTheZoomBounds() {
        send("setZeroTime", T0);
        send("setDataWithArray", Collections.singletonList(clip(T0, T0 + 180)));
        // 6 minutes is 360 s across the bar, so the 180 s clip draws as half of it: 500 px.
        send("setRangeFromMin", 6);
        assertEquals(Arrays.asList(0, 500), clips());
        // At 1 minute the 180 s clip fills the whole 1000 px.
        send("setRangeFromMin", 1);
        assertEquals(Arrays.asList(0, 1000), clips());
        // 2880 minutes draws as a full day would: 180×1000/86400 ≈ 2 px.
        send("setRangeFromMin", 2880);
        assertEquals(Arrays.asList(0, 2), clips());
        // Command id 4, sent directly with 60, leaves that 2 px drawing in place.
        manager.receiveCommand(view, 4, Arguments.makeNativeArray(Collections.singletonList(60)));
        assertEquals(Arrays.asList(0, 2), clips());
    }

    @Test
    public void dragSendsActioningThenPanDidEndAndPinchKeepsTheScale() {
        int midnight = view.getCurTime();
        // Dragging 100 px to the right adds 8640 s to midnight. The same time goes out while
        // moving ("actioning") and on release ("panDidEnd").
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_MOVE, 600);
        touch(MotionEvent.ACTION_UP, 600);
        // both in epoch seconds, at the dragged position
        assertEquals(Arrays.asList("onRCTTimeShaftView{\"cmd\":\"actioning\",\"dateTime\":" + (midnight + 8640) + "}",
                "onRCTTimeShaftView{\"cmd\":\"panDidEnd\",\"dateTime\":" + (midnight + 8640) + "}"), events);
        events.clear();
        // A single clip of half a day sets scale 2, so 43200 s fill the bar.
        view.setClipRects(Arguments.makeNativeArray(Collections.singletonList(clip(midnight, midnight + 43200))));
        touch(MotionEvent.ACTION_DOWN, 400);
        // The second pointer's index is packed into the action. Moving it from 500 to 600 doubles
        // its distance from the first pointer, from 100 px to 200 px, which doubles the scale.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 500);
        touch(MotionEvent.ACTION_MOVE, 400, 600);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 600);
        touch(MotionEvent.ACTION_UP, 400);
        // A pinch reports only "pinchDidEnd", with the time left by the earlier drag.
        assertEquals(Collections.singletonList("onRCTTimeShaftView{\"cmd\":\"pinchDidEnd\",\"dateTime\":"
                + (midnight + 8640) + "}"), events);
        // the clips' zoom of 2 doubled: a quarter of the day fills the bar
        assertEquals(Arrays.asList(0, 2000), clips());
    }

    @Test
    public void fullScreenHidesTimeAndDate() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Full screen hides the time control and stops the date being drawn, and turning it off
        // brings both back.
        view.setOrientation(true);
        assertEquals(View.GONE, view.findViewById(R.id.play_back_ver_control_time).getVisibility());
        assertFalse(texts().contains(today));
        view.setOrientation(false);
        assertEquals(View.VISIBLE, view.findViewById(R.id.play_back_ver_control_time).getVisibility());
        assertTrue(texts().contains(today));
    }
}
