/*
 * Draws a countdown dial inside a RelativeLayout: a gradient arc, a gradient tick band with one
 * tick per second, and either the remaining seconds or, once the count ends, an optional circular
 * continue-waiting button with two hint lines. The constructor fixes every size from the screen
 * width and density, and initView turns those sizes into radii, rectangles, paints and shaders.
 * onDraw only reads that state plus mProgress and mMaxSecond. Callers drive the count with
 * updateProgress, finishCountProgress, reStartCount and setMaxSecondAndReStart, which call
 * invalidate when they change state. After the count ends, a tap inside the button square reaches
 * onClick, which forwards to the ContinueWaitingClick listener.
 */
package com.mm.android.adddevicemodule.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mm.android.lc.adddevicemodule.R;

/**
 * The view is its own OnClickListener, so the click that super.onTouchEvent produces after the
 * filtering in onTouchEvent ends in startConfig.
 */
public class RingView extends RelativeLayout implements View.OnClickListener
{

    private static final String TAG = "RingView";
    private float mRingWidth;

    private float mSmallRingWidth;

    /**
     * Stroke width of the middle tick band, set equal to mSpace, so the band is as thick as the
     * gap above it.
     */
    private float mRoundWidth;

    //大刻度的线宽
    private float mLongScaleWidth;

    //小刻度的线宽
    private float mShortScaleWidth;

    //大刻度的位置
    private RectF mLongScaleRectF;

    //小刻度的位置
    private RectF mShortScalRectF;

    private float textSize;

    private int roundBackgroundColor;

    /**
     * Side of the square drawing area in pixels, two thirds of the screen width; every radius and
     * both shader centres come from it, not from the measured view size.
     */
    private int circleWidth;

    private int circleCenter;//画布中点

    private int mRingRadius;//外环半径

    private int mRoundRadius;//中间刻度圆环半径

    private int mRoundIndexDeepColor = 0xff267e99;//未完成刻度线颜色

    private int mRoundIndexLightColor = 0xffffffff;//已完成刻度线颜色

    //大刻度的间隔
    private int mLongScaleSpace = 10;

    /**
     * Recomputed as (216 - 2 * 5) / mMaxSecond; for 45 seconds that is 206 / 45 ≈ 4.58 degrees,
     * and the fraction is kept because mSweepAngle is a float.
     */
    private float singlPoint=9;//每一秒刻度之间的角度

    private float lineWidth=0.5f;//刻度线所占角度

    /**
     * Elapsed seconds; the count counts as finished only when this equals mMaxSecond exactly.
     */
    private int mProgress = 0;

    /**
     * Degrees left empty at each end of the arc, before the first tick and after the last.
     */
    private int mSpaceAngle = 5;

    //倒计时剩余最大时间
    private int mMaxSecond = 60;

    //圆环与刻度圆环间距
    private int mSpace = 20;

    //圆环起始角度
    private float mStartAngle =-198;

    //圆环扫过角度
    private float mSweepAngle = 216;

    private RectF mRingRectF;

    private RectF mRoundRectF;

    private Paint paint;

    /**
     * 14dp in pixels; it is the small text size, a quarter of the digit size, and the half-side of
     * the button square.
     */
    private int WaitRoundOffset;

    private int textColor;

    private Paint mPaintText;//文字画笔

    private String mDownText;//倒计时后的提示文字1

    private String mUpText;//倒计时后的提示文字2

    //倒计时文字及继续等待按钮的线性渐变
    private LinearGradient mLinearGradient;

    //刷新渐变点的颜色渐变亮色
    private int mTextGradientLightColor = 0xff5ee5d3;

    //刷新渐变点的颜色渐变暗色
    private int mTextGradientDeepColor = 0xff57cef2;

    //继续等待按钮的区域
    private RectF mWaitRoundRectF;

    //圆环渐变亮色
    private int mRoundGradientLightColor = 0xff5ce5d5;

    //圆环渐变暗色
    private int mRoundGradientDeepColor = 0xff4bc3eb;

    /**
     * Light, deep, light, so the sweep gradient joins itself without a seam.
     */
    private int[] mSweepColors;

    private int[] mLinearColors;

    /**
     * When false, the finished state draws nothing in the centre; both restart paths reset it to
     * false.
     */
    private boolean mIsShowCenterErrorTip = false;

    private ContinueWaitingClick mContinueWaitingClick;

    public void setContinueWaitingClickListener(ContinueWaitingClick l)
    {
        this.mContinueWaitingClick = l;
    }
    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //让RelativeLayout执行onDraw
        setWillNotDraw(false);

        WaitRoundOffset = getDpValue(14);

        // Replaces the field default of 60; because 45 % 10 != 0, a long tick is drawn every 5
        // seconds.
        mMaxSecond=45;
        mLongScaleSpace= mMaxSecond % 10 == 0 ? 10 : 5;

        mSpace = getDpValue(8);

        circleWidth= getContext().getResources().getDisplayMetrics().widthPixels * 2/3;

        roundBackgroundColor = 0xffdddddd;

        textColor = 0xff999999;

        // getDpValue returns an int, so *2/3 is integer division: at density 3, 6 px becomes 4.
        mRingWidth = getDpValue(2)*2/3; //外环圆线宽度

        mSmallRingWidth = getDpValue(1); //中心小环线宽度

        mRoundWidth = mSpace; //中间刻度圆环宽度

        // Tick widths are in pixels, not dp: at density 3 the band is 24, a long tick 19 and a
        // short tick 8.5.
        mLongScaleWidth=mRoundWidth-5;//大刻度线宽

        mShortScaleWidth=(mLongScaleWidth/2)-1;//单位小刻度线宽

        textSize = getDpValue(8);

        mSweepColors = new int[] {mRoundGradientLightColor, mRoundGradientDeepColor, mRoundGradientLightColor};

        mLinearColors = new int[] {mTextGradientDeepColor, mTextGradientLightColor};
        // Must run after every size above is set, since all geometry and shaders are derived from
        // them.
        initView();

        // Registering the listener also makes the view clickable, which super.onTouchEvent needs
        // before it reports a click.
        setOnClickListener(this);
    }

    //倒计时结束
    private boolean isFinishCount(int progress)
    {
        return mMaxSecond == progress;

    }

    private int getDpValue (int value)
    {
        // Truncates toward zero, so 14dp at density 2.625 gives 36.75 and then 36.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    //圆环扫描渐变
    private void initSweepGradient()
    {
        // SweepGradient starts at 3 o'clock; rotating by -90 moves the light join to 12 o'clock,
        // so the arcs are lightest at the top and darker toward their lower ends.
        mSweepGradient= new SweepGradient(circleWidth / 2, circleWidth / 2, mSweepColors, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(-90, circleWidth / 2, circleWidth / 2);
        mSweepGradient.setLocalMatrix(matrix);
    }

    private SweepGradient mSweepGradient;

    private void initLinearGradient()
    {
        // Vertical deep-to-light span around the centre; CLAMP keeps the deep colour above it,
        // where the upper part of the countdown digits sits.
        mLinearGradient = new LinearGradient(circleCenter, circleCenter - WaitRoundOffset - mRingWidth, circleCenter, circleCenter + WaitRoundOffset
                + mRingWidth,
                 mLinearColors, null, Shader.TileMode.CLAMP);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        //外环大圆
        paint.setStrokeWidth(mRingWidth);
        paint.setShader(mSweepGradient);
        // Starting at -198 and sweeping 216 ends at 18 degrees, so the arc is symmetric about the
        // top with its gap at the bottom.
        canvas.drawArc(mRingRectF, mStartAngle, mSweepAngle, false, paint);
        paint.setShader(null);
        //中环
        paint.setStrokeWidth(mRoundWidth);
        paint.setShader(mSweepGradient);
        canvas.drawArc(mRoundRectF, mStartAngle, mSweepAngle, false, paint);
        paint.setShader(null);

        //刻度线
        float singleStartAngle = mStartAngle + mSpaceAngle;

        // Draws mMaxSecond + 1 ticks; ticks up to and including mProgress are white and later ones
        // deep.
        for (int i = 0; i <= mMaxSecond; i++)
        {
            if (i > mProgress)
                paint.setColor(mRoundIndexDeepColor);
            else
                paint.setColor(mRoundIndexLightColor);

            // Tick 0 and every multiple of mLongScaleSpace are long, e.g. 0, 5, 10 … 45 for 45
            // seconds.
            if (i % mLongScaleSpace != 0
                    && i != 0)
            {
                paint.setStrokeWidth(mShortScaleWidth);
                // Each tick is a 0.5-degree arc ending at its angle; short ticks use their own
                // radius so they sit toward the inside of the band.
                canvas.drawArc(mShortScalRectF, singleStartAngle - lineWidth, lineWidth, false, paint);
            } else
            {
                paint.setStrokeWidth(mLongScaleWidth);
                canvas.drawArc(mLongScaleRectF, singleStartAngle - lineWidth, lineWidth, false, paint);
            }
            singleStartAngle += singlPoint;
        }

        //动画等待文字初始化
        Paint textWaitPaint = new Paint();
        textWaitPaint.setTextSize(WaitRoundOffset);
        textWaitPaint.setTextAlign(Paint.Align.CENTER);
        textWaitPaint.setColor(Color.TRANSPARENT);

        String configText = getResources().getString(R.string.add_please_wait_for_config);
        canvas.drawText(configText, circleCenter, circleCenter + mRoundRadius / 2, textWaitPaint);
        textWaitPaint.setShader(null);

        if (isFinishCount(mProgress))
        {
            if (!mIsShowCenterErrorTip)
            {
                return;
            }
            // The hint width, measured at the small text size, serves as a vertical offset for the
            // outline circle and both hint lines.
            float wordWidth = WaitRoundOffset;
            float hintWordWidth = textWaitPaint.measureText(getResources().getString(R.string.add_continue_config));
            paint.setStrokeWidth(mSmallRingWidth);
            paint.setShader(mLinearGradient);
            canvas.drawCircle(circleCenter, circleCenter - wordWidth - hintWordWidth / 4, (wordWidth + mSmallRingWidth) * 2, paint);
            paint.setShader(null);
            paint.setStrokeWidth(wordWidth * 2);
            paint.setShader(mLinearGradient);
            // With the STROKE style, a stroke width equal to the square's side covers radius 0 to
            // 2 * WaitRoundOffset, painting a gradient disc centred 1.5 * WaitRoundOffset above
            // circleCenter.
            canvas.drawArc(mWaitRoundRectF, 360, 360, true, paint);
            paint.setShader(null);
            textWaitPaint.setColor(0xffffffff);
            textWaitPaint.setTextAlign(Paint.Align.CENTER);
            textWaitPaint.setTextSize(wordWidth);
            textWaitPaint.setAntiAlias(true);
            // Both strings are drawn as stored, so setCenterErrorTipText has to be called before
            // the tip is shown.
            canvas.drawText(mUpText, circleCenter, circleCenter -  hintWordWidth* 3 / 4, textWaitPaint);
            canvas.drawText(mDownText, circleCenter, circleCenter - hintWordWidth / 4, textWaitPaint);
        }
        else
        {
           float timeTextSize = WaitRoundOffset * 4;

            textWaitPaint.setColor(textColor);
            textWaitPaint.setStrokeWidth(10f);
            textWaitPaint.setTextAlign(Paint.Align.CENTER);
            textWaitPaint.setTextSize(timeTextSize);
            textWaitPaint.setAntiAlias(true);

            int remaining = mMaxSecond - mProgress;
            // Pads to two digits, e.g. 45 - 38 = 7 shows as 07; progress stays below mMaxSecond
            // here, so the display runs from mMaxSecond down to 01.
            String remainingText = remaining < 10 ? "0" + remaining : remaining +"";

            float textWidth = textWaitPaint.measureText(remainingText);
            textWaitPaint.setShader(mLinearGradient);
            canvas.drawText(remainingText, circleCenter, circleCenter, textWaitPaint);
            //设置剩余秒数字体
            textWaitPaint.setTextSize(WaitRoundOffset);
            textWaitPaint.setTextAlign(Paint.Align.LEFT);
            // Left-aligned at the right edge of the centred number and on the same baseline, so
            // the smaller unit follows the digits.
            canvas.drawText("秒", circleCenter + textWidth / 2, circleCenter, textWaitPaint);
            textWaitPaint.setShader(null);
        }
    }

    private void initView()
    {
        circleCenter = circleWidth / 2;
        //刷新每个点之间的间距角度
        singlPoint = (mSweepAngle - mSpaceAngle * 2) / mMaxSecond;
        // Pulled in by half the stroke so the outer arc stays inside circleWidth.
        mRingRadius = (int) (circleCenter - (mRingWidth / 2f));
        // The band's outer edge sits mSpace inside the outer arc's inner edge.
        mRoundRadius = (int) (circleCenter - mSpace - mRingWidth - (mRoundWidth / 2f));
        int mLongScaleRadius=mRoundRadius-1;//大刻度位置半径
        // Puts a short tick's inner edge 2 px outside the band's inner edge.
        int mShortScaleRadius=(int) ((mRoundRadius-(mRoundWidth/2f)+(mShortScaleWidth/2f)+2));

        //圆环渐变
        initSweepGradient();
        //线性渐变
        initLinearGradient();

        mPaintText =new Paint();
        mPaintText.setColor(textColor);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(textSize);
        mPaintText.setAntiAlias(true);

        paint = new Paint();

        paint.setColor(roundBackgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mRingWidth);
        paint.setAntiAlias(true);

        mRingRectF= new RectF(circleCenter - mRingRadius, circleCenter - mRingRadius, circleCenter + mRingRadius, circleCenter + mRingRadius);

        mRoundRectF= new RectF(circleCenter - mRoundRadius, circleCenter - mRoundRadius, circleCenter + mRoundRadius, circleCenter + mRoundRadius);

        mLongScaleRectF= new RectF(circleCenter - mLongScaleRadius, circleCenter - mLongScaleRadius, circleCenter + mLongScaleRadius, circleCenter +
                mLongScaleRadius);

        mShortScalRectF= new RectF(circleCenter - mShortScaleRadius, circleCenter - mShortScaleRadius, circleCenter + mShortScaleRadius, circleCenter
                + mShortScaleRadius);

        // A square of side 2 * WaitRoundOffset centred 1.5 * WaitRoundOffset above circleCenter;
        // it anchors the button disc and is the only touch region that can click.
        mWaitRoundRectF = new RectF(circleCenter - WaitRoundOffset, circleCenter - 2 * WaitRoundOffset - WaitRoundOffset / 2, circleCenter
                        + WaitRoundOffset,
                circleCenter - WaitRoundOffset / 2);
    }

    public int getCircleWidth()
    {
        return circleWidth;
    }

    /**
     * 设置结束时间并开始计时
     */
    public void setMaxSecondAndReStart(int maxSecond)
    {
        // initView is not rerun, because only the tick spacing and long interval depend on
        // mMaxSecond; 60 gives about 3.43 degrees and a long tick every 10.
        this.mMaxSecond = maxSecond;
        //刷新每个点之间的间距角度
        singlPoint = (mSweepAngle - mSpaceAngle * 2) / mMaxSecond;
        mLongScaleSpace= mMaxSecond % 10 == 0 ? 10 : 5;
        mProgress = 0;
        showCenterErrorTipText(false);
        invalidate();
    }

    /**
     * 传入时间更新界面
     */
    public void updateProgress(int progress)
    {
        // No clamping is applied; exactly mMaxSecond triggers stopConfig.
        mProgress = progress;
        if (isFinishCount(progress))
        {
            stopConfig();
        }
        invalidate();
    }

    /**
     * 递增刷新
     */
    public void updateProgress()
    {
        // Steps by one until mMaxSecond and then stays there, calling stopConfig on each later
        // call.
        if (isFinishCount(mProgress))
        {
            stopConfig();
        }
        else
        {
            mProgress++;
        }
        invalidate();
    }

    /**
     * 结束计时
     */
    public void finishCountProgress()
    {
        mProgress = mMaxSecond;
        invalidate();
    }

    public boolean isFinishCount()
    {
        return mProgress == mMaxSecond;
    }

    public void startConfig(){
        if (mContinueWaitingClick != null)
        {
            mContinueWaitingClick.continueWait();
        }
    }

    public void stopConfig(){
        //TODO 停止配置
    }

    public void reStartCount()
    {
        // Does nothing while counting; a finished count goes back to 0 with the tip hidden.
        if (isFinishCount(mProgress))
        {
            showCenterErrorTipText(false);
            mProgress = 0;
            invalidate();
        }
    }

    public void setCenterErrorTipText(String upText, String downText)
    {
        mUpText = upText;
        mDownText = downText;
    }

    public void showCenterErrorTipText(boolean isShow)
    {
        // Does not invalidate, so the change shows at the next redraw.
        mIsShowCenterErrorTip = isShow;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Before the end, or without a listener, every touch is consumed and no click can happen.
        if(!isFinishCount(mProgress))
        {
            return true;
        }
        if (mContinueWaitingClick == null)
        {
            return true;
        }
        // A DOWN or UP outside the square is consumed here, so a click needs both press and
        // release inside it; MOVE goes to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (!mWaitRoundRectF.contains(event.getX(), event.getY()) )
            {
                return true;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (!mWaitRoundRectF.contains(event.getX(), event.getY()))
            {
                return true;
            }
        }

        return super.onTouchEvent(event);
    }
    @Override
    public void onClick(View v)
    {
        // The tip flag is not checked here, so a tap in the square after the end calls the
        // listener even when the tip is hidden.
        startConfig();
    }

    public interface ContinueWaitingClick
    {
        void continueWait();
    }

}
