/*
 * Shows a device name as a text label that turns into an edit box when tapped, beside a cover
 * image. A tap copies the label text into the EditText, hides the label and shows the soft
 * keyboard. Pressing Enter copies the text back, restores the label and hides the keyboard. A
 * TextWatcher passes each change through StringHelper.strDeviceNameFilter and trims the result to
 * DEVICE_NAME_MAX_LENGTH, keeping the cursor near where the user typed. Touches on the label are
 * consumed while mIsClickable is false, which setClickable(false) or a null right drawable sets.
 */
package com.mm.android.adddevicemodule.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dhcommonlib.util.StringHelper;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DeviceInfoDisplayView extends LinearLayout implements View.OnClickListener {
    private TextView mCameraNameTv;
    private EditText mNameEt;
    private ImageView mCameraIv;
    /**
     * Gates the label's touch listener. While false, touches are consumed there, so the click
     * never reaches onClick.
     */
    private boolean mIsClickable = true;
    /**
     * Measured with StringHelper.calcultateLength, not with String.length.
     */
    private static final int DEVICE_NAME_MAX_LENGTH = 20;

    /**
     * Inflates the layout and binds the views; the other constructors do the same.
     */
    public DeviceInfoDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.add_device_info_display_view_layout, this);
        initView();
    }


    public void showDeviceCoverImg(String coverUrl, String coverPath) {
    }

    private DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_defaultcover_big) // resource or drawable
                .showImageForEmptyUri(R.drawable.common_defaultcover_big) // resource or drawable
                .showImageOnFail(R.drawable.common_defaultcover_big) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }


    public DeviceInfoDisplayView(Context context) {
        this(context, null);
    }

    public DeviceInfoDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.add_device_info_display_view_layout, this);
        initView();
    }

    /**
     * Only records the flag that the label's touch listener checks; the view's own clickable state
     * is left unchanged.
     */
    @Override
    public void setClickable(boolean isClickable) {
        mIsClickable = isClickable;
    }

    public void setCameraNameTvRightDrawable(Drawable rightDrawable) {
        // A null drawable also disables tapping the label. Passing a drawable again does not
        // re-enable it; only setClickable(true) does.
        if (rightDrawable == null) {
            mIsClickable = false;
        }
        if (mCameraNameTv != null) {
            mCameraNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        }
    }

    private void initView() {
        mCameraNameTv = (TextView) findViewById(R.id.add_device_success_camera_name);
        mNameEt = (EditText) findViewById(R.id.add_device_success_rename);
        mCameraIv = (ImageView) findViewById(R.id.add_device_success_device_cover_img);
        mCameraNameTv.setOnClickListener(this);
        mCameraNameTv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the label's click listener is not
                // triggered.
                if (!mIsClickable) {
                    return true;
                }
                return false;
            }
        });
        mNameEt.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on Enter's key-down, so one press finishes editing once. Returning
                // false still lets the EditText handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    completeEdit();
                }
                return false;
            }
        });
        // Starts with an empty edit box and attaches the TextWatcher.
        setDeviceNameUI("");
    }

    public void setImageBackground(int resId) {
        mCameraIv.setImageResource(resId);
    }

    /**
     * name must be non-null, since its length places the cursor at the end. The watcher is removed
     * before being added again, so it is attached exactly once. If it was already attached, the
     * setText above has already run name through the filter.
     */
    public void setDeviceName(String name) {
        mCameraNameTv.setText(name);
        mNameEt.setText(name);
        mNameEt.setSelection(name.length());
        mNameEt.removeTextChangedListener(mTextWatcher);
        mNameEt.addTextChangedListener(mTextWatcher);
    }

    public EditText getNameEt() {
        return mNameEt;
    }

    public String getNameEtText() {
        return mNameEt.getText().toString();
    }

    private void setDeviceNameUI(String deviceName) {
        mNameEt.setText(deviceName);
        mNameEt.setSelection(deviceName.length());
        mNameEt.removeTextChangedListener(mTextWatcher);
        mNameEt.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_device_success_camera_name) {
            perfromOnClick();
        }
    }

    private void completeEdit() {
        mCameraNameTv.setVisibility(VISIBLE);
        mNameEt.setVisibility(GONE);
        // An empty edit box clears the label as well.
        if (!TextUtils.isEmpty(mNameEt.getText())) {
            mCameraNameTv.setText(mNameEt.getText().toString());
        } else {
            mCameraNameTv.setText("");
        }
        hideSoftInput();
    }

    private void perfromOnClick() {
        mCameraNameTv.setVisibility(GONE);
        mNameEt.setVisibility(VISIBLE);
        // Copies the label text into the edit box with the cursor at the end, before the keyboard
        // is shown.
        setDeviceNameUI(mCameraNameTv.getText().toString());
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first, because showSoftInput acts on the view that holds focus.
        mNameEt.requestFocus();
        inputMethodManager.showSoftInput(mNameEt, 0);
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterNameString(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // strips disallowed characters and trims the name to the maximum length, keeping the cursor in place
    private void filterNameString(CharSequence s) {
        String name = s.toString();
        // The watcher stays detached for the whole method, so the setText calls below don't
        // re-enter filterNameString. It is reattached at the end.
        mNameEt.removeTextChangedListener(mTextWatcher);
        name = StringHelper.strDeviceNameFilter(name);
        // removedCount is how many characters the filter dropped, and the cursor moves back by
        // that many. For example, cursor 6 with 2 characters dropped lands at 4. If the new
        // position falls outside the new text, the cursor is left where it was.
        int removedCount = s.length() - name.length();
        int dest = mNameEt.getSelectionStart();
        if (removedCount > 0) {
            // The text is rewritten only when the filtered name differs from the edit box's
            // current content.
            if (!name.equals(mNameEt.getText().toString())) {
                mNameEt.setText(name);
                int newDest = dest - removedCount;
                if (0 <= newDest && newDest <= name.length()) {
                    mNameEt.setSelection(newDest);
                    dest = newDest;
                }
            }
        }

        // Records whether trimming is needed, so the text is rewritten below only in that case.
        boolean overLimit = false;
        if (StringHelper.calcultateLength(name) > DEVICE_NAME_MAX_LENGTH) {
            overLimit = true;
        }
        // Each pass deletes the character before the cursor and moves the cursor left, so the text
        // typed last goes first. For example, cursor 5 removes index 4, then index 3, and ends at
        // 3. If the cursor is at 0 or past the text, the last character is dropped instead, and
        // the cursor still decrements.
        while (StringHelper.calcultateLength(name) > DEVICE_NAME_MAX_LENGTH && name.length() > 0) {
            if (dest > 0 && dest <= name.length()) {
                name = name.substring(0, dest - 1) + name.substring(dest, name.length());
            } else {
                name = name.substring(0, name.length() - 1);
            }
            dest--;
        }

        if (overLimit) {
            mNameEt.setText(name);
            // The cursor is set only if it ended up within the trimmed text.
            if (dest >= 0 && dest <= name.length()) {
                mNameEt.setSelection(dest);
            }
        }
        mNameEt.addTextChangedListener(mTextWatcher);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNameEt.getWindowToken(), 0);
    }
}
