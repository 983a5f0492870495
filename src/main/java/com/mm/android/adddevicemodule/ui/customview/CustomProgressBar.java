/*
 * Displays a horizontal progress bar and a counter text that count seconds toward a maximum, 60 by
 * default. setMaxSecondAndReStart sets a new maximum and resets to zero. updateProgress advances
 * by one per call and stops at the maximum, and finishCountProgress jumps straight to it.
 * reStartCount then resets only a finished count. Each change pushes the value to both the bar and
 * the count_format text.
 */
package com.mm.android.adddevicemodule.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.lc.adddevicemodule.R;

public class CustomProgressBar extends RelativeLayout {
    private static final String TAG = "CustomProgressBar";
    private ProgressBar mProgressBar;
    private TextView    mCountTv;
    private TextView    mLoadingTv;

    /**
     * mMax and mProgress mirror the bar's max and progress. The methods that change them also
     * write them to the views.
     */
    private int         mMax = 60;
    private int         mProgress = 0;
    private Context     mContext;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        View  view = LayoutInflater.from(mContext).inflate(R.layout.common_progressbar_layout, this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_horizontal);
        mCountTv = (TextView)view.findViewById(R.id.count_str);
        mLoadingTv = (TextView)view.findViewById(R.id.loading_str);
        mProgressBar.setMax(mMax);
        mProgressBar.setProgress(mProgress);
        mCountTv.setText(mContext.getString(R.string.count_format, mProgress));
    }

    public void setMaxSecondAndReStart(int second) {
        mMax = second;
        mProgress = 0;
        mProgressBar.setMax(mMax);
        mProgressBar.setProgress(mProgress);
        mCountTv.setText(mContext.getString(R.string.count_format, mProgress));
    }

    /**
     * Steps a count held by the caller, not mProgress. The argument is advanced by one unless it
     * equals mMax, then shown and returned for the caller to pass in next time. mProgress is left
     * as is.
     */
    public int updateProgress(int second) {
        if (!isFinishCount(second)) {
            second = second + 1;
        }
        mProgressBar.setProgress(second);
        mCountTv.setText(mContext.getString(R.string.count_format, second));
        return second;
    }

    /**
     * With mMax 60, progress 59 becomes 60, and later calls keep returning 60.
     */
    public int updateProgress() {

        if (!isFinishCount(mProgress)) {
            mProgress = mProgress + 1;
        }
        mProgressBar.setProgress(mProgress);
        mCountTv.setText(mContext.getString(R.string.count_format, mProgress));
        return mProgress;
    }

    public void finishCountProgress() {
        mProgress = mMax;
        mProgressBar.setProgress(mProgress);
        mCountTv.setText(mContext.getString(R.string.count_format, mProgress));
    }


    /**
     * Only exact equality counts as finished. With mMax 60, a value of 61 would still be advanced
     * to 62.
     */
    private boolean isFinishCount(int second) {
        if (mMax == second) {
            return true;
        }
        return false;
    }

    public boolean isFinishCount() {
        if (mProgress == mMax) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing until the count has reached mMax, so a running count is never reset here.
     */
    public void reStartCount() {
        if (isFinishCount(mProgress)) {
            mProgress = 0;
            mProgressBar.setProgress(mProgress);
            mCountTv.setText(mContext.getString(R.string.count_format, mProgress));
        }

    }

    public void setLoadingText(String text) {
        mLoadingTv.setText(text);
    }

    public void setLoadingText(int text) {
        mLoadingTv.setText(text);
    }

}
