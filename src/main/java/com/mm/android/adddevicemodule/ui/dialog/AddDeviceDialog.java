/*
 * Shows a chooser offering a WLAN or a LAN way to add a device, and reports the choice to other
 * components through the default EventBus as an AddModeEvent carrying a resource id. Picking a
 * mode posts that mode's event, sets mIsGoToConfiguration and dismisses the dialog. onDismiss
 * reads the flag so that only a dismissal without a pick posts the scan-callback event.
 */
package com.mm.android.adddevicemodule.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talberel.base.BaseDialogFragment;
import com.talberel.event.AddModeEvent;
import com.mm.android.lc.adddevicemodule.R;

import org.greenrobot.eventbus.EventBus;

public class AddDeviceDialog extends BaseDialogFragment implements View.OnClickListener{
    private LinearLayout mAddDeviceByWlanLl = null;
    private LinearLayout mAddDeviceByLanLl = null;
    private TextView mViewExit = null;

    /**
     * Set just before dismiss() on a mode pick and read by onDismiss. It is cleared there so a
     * shown-again instance starts false.
     */
    private boolean mIsGoToConfiguration = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.checks_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not resolved against
        // the container.
        View rootView = inflater.inflate(R.layout.dialog_adddevice_choose_wlan_or_lan, null, false);
        initUI(rootView);
        setListeners();
        return rootView;
    }

    private void initUI(View rootView) {
        mAddDeviceByWlanLl = (LinearLayout) rootView.findViewById(R.id.ll_add_device_by_wlan);
        mAddDeviceByLanLl = (LinearLayout) rootView.findViewById(R.id.ll_add_device_by_lan);
        mViewExit = (TextView)rootView.findViewById(R.id.close_img);
    }

    private void setListeners() {
        mAddDeviceByWlanLl.setOnClickListener(this);
        mAddDeviceByLanLl.setOnClickListener(this);
        mViewExit.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initUI reassigns these on the next onCreateView, so clearing them here lets the fragment
        // outlive its view without holding the old hierarchy.
        mAddDeviceByWlanLl = null;
        mAddDeviceByLanLl = null;
        mViewExit = null;
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ll_add_device_by_lan) {
            EventBus.getDefault().post(new AddModeEvent(R.id.add_device_go_to_lan));
            // Must be set before dismiss(), because onDismiss checks it once the dialog closes.
            // Otherwise the scan callback would also fire after a mode pick.
            mIsGoToConfiguration = true;
            dismiss();
        } else if (viewId == R.id.ll_add_device_by_wlan) {
            EventBus.getDefault().post(new AddModeEvent(R.id.add_device_go_to_wlan));
            mIsGoToConfiguration = true;
            dismiss();
        } else if(viewId == R.id.close_img){
            // Any other dismissal, such as back press, also leaves the flag false, so each of
            // these ends with the scan-callback event.
            mIsGoToConfiguration = false;
            dismiss();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closed without choosing a mode: let the scan flow resume
        if (!mIsGoToConfiguration) {
            EventBus.getDefault().post(new AddModeEvent(R.id.add_device_set_scan_call_back));
        }
        mIsGoToConfiguration = false;
    }
}
