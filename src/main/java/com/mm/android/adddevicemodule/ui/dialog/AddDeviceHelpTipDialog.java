/*
 * Shows a help tip with a device-reset picture and caption taken from the fragment arguments
 * "reset_picurl" and "reset_caption". When either is missing or empty it falls back to a bundled
 * drawable or string. onCreate records the screen width, which onCreateView uses to set a minimum
 * width before initData fills the views. A non-empty picture URL is loaded through the shared
 * ImageLoader with the options from getOptions.
 */
package com.mm.android.adddevicemodule.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talberel.base.BaseDialogFragment;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AddDeviceHelpTipDialog extends BaseDialogFragment {
    private String mDeviceModelResetPic;
    private String mDeviceModelResetCaption;

    /**
     * Read in onCreate, before onCreateView needs it for the minimum width.
     */
    private int mScreenWidth;

    private ImageView mImgIV;
    private TextView mTipTV;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        setStyle(STYLE_NORMAL, R.style.checks_dialog_dim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_add_device_help_tip, container, false);
        // Keeps the dialog at least three quarters of the screen wide, for example 3*1080/4 = 810
        // px on a 1080 px wide display.
        rootView.setMinimumWidth(3*mScreenWidth/4);
        mImgIV = (ImageView)rootView.findViewById(R.id.iv_img);
        mTipTV = (TextView)rootView.findViewById(R.id.tv_tip);
        initData();
        return rootView;
    }

    private void initData() {
        // A missing key leaves the field null, and TextUtils.isEmpty below treats null and ""
        // alike, so either case falls back to the defaults.
        if (getArguments() != null) {
            if (getArguments().containsKey("reset_picurl")) {
                mDeviceModelResetPic = getArguments().getString("reset_picurl");
            }
            if (getArguments().containsKey("reset_caption")) {
                mDeviceModelResetCaption = getArguments().getString("reset_caption");
            }
        }

        if(TextUtils.isEmpty(mDeviceModelResetPic)){
            mImgIV.setImageResource(R.drawable.adddevice_step1_commondevice);
        }else {
            // The URL is loaded asynchronously. The options also show the default drawable if the
            // load fails.
            ImageLoader.getInstance().displayImage(mDeviceModelResetPic, mImgIV, getOptions());
        }
        if (TextUtils.isEmpty(mDeviceModelResetCaption)) {
            mTipTV.setText(R.string.add_step1_tip_dialog4unknowdevice);
        } else {
            mTipTV.setText(mDeviceModelResetCaption);
        }
    }

    private DisplayImageOptions getOptions() {
        // Uses the same default drawable for an empty URI and a failed load. Caches in memory and
        // on disk, honours EXIF orientation and stretches the image to the view's exact bounds.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.adddevice_step1_commondevice)
                .showImageOnFail(R.drawable.adddevice_step1_commondevice)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateDialog has built the dialog, so getDialog() here returns the dialog
        // configured there.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
