/*
 * Drives the second step of adding a device over an access point: it shows the device and
 * access-point images, runs a one-second tick that fills a progress bar and a ring up to 60 steps,
 * and arms a 60-second timeout while a business handler waits for replies. Replies pass from the
 * business handler into the UI handler, whose message codes chain add success into repeated online
 * checks and online success into the end step. When the ticks run out, a timeout state lets the
 * user wait again at most three times before a dialog resets the count. The timeout, error and
 * destroy paths call stopConfig, which stops the animation and clears the UI handler; reStartCount
 * reopens it with work() before ticking again. Navigation goes through the parent fragment tagged
 * STEP.
 */
package com.mm.android.adddevicemodule.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talberel.base.BaseDialogFragment.BusinessErrorCode;
import com.talberel.base.BaseFragment;
import com.talberel.base.LCBusinessHandler;
import com.talberel.event.HeaderEvent;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.mm.android.adddevicemodule.ui.customview.RingView;
import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.adddevicemodule.ui.util.AddDeviceUIHandler;
import com.mm.android.adddevicemodule.ui.util.SendBroadcastActionUtil;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * Runnable gives the one-second tick posted on mHandler; ContinueWaitingClick lets the ring view
 * forward its button press to continueWait.
 */
public class AddStep2ForApFragment extends BaseFragment
        implements Runnable, RingView.ContinueWaitingClick {
    private static final String TAG = "AddStep2ForApFragment";
    private TextView mAgainTv;
    private TextView mLoadingStrTv;
    private ProgressBar mProgressBar;
    private ImageView mLoadingIv;
    private TextView mWaitContinueTv;
    private ImageView mAdddeviceIconRouterIv;
    private TextView mBackHomeTv;

    /**
     * Device identifiers read in initData; each stays "" when its argument or the whole bundle is
     * missing.
     */
    private String mDeviceSnCode = "";
    private String mDeviceeUuid = "";
    private String mDeviceApCode = "";
    private String mApType = "";
    /**
     * Number of one-second ticks before the timeout state: the progress bar maximum, the ring's
     * seconds and the value run() compares against.
     */
    private static final int TIME_OUT = 60;
    /**
     * Message codes sent to mHandler; handleUIMessage switches on the last four, and ASYN_TIME_OUT
     * is sent by addDeviceRun.
     */
    private static final int ASYN_TIME_OUT = 39;
    private static final int ADD_DEVICE_SUCCESS = 37;
    private static final int ADD_DEVICE_FAILED = 25;
    private static final int AP_ONLINE_SUCCESS = 33;
    private static final int AP_ONLINE_FAILED = 35;
    /**
     * Milliseconds before addDeviceRun gives up on the current business request; 60000 ms matches
     * the 60 one-second ticks.
     */
    private static final int TIMER_TIMEOUT = 60000;
    private AddDeviceUIHandler mHandler;
    /**
     * Business handler for the current request; each start replaces it, and addDeviceRun and
     * onDestroy cancel and clear it.
     */
    private LCBusinessHandler mAddDeviceParamHandler = null;
    private ImageView mConnectedOrFailedIv;
    private ImageView mAdddeviceIconDeviceTypeIv;
    private String mApLogo;
    private String mDeviceModePic;
    private RingView mRingView;
    private static final int WAIT_TOTAL_COUNT = 3;
    /**
     * Waits left before the reset dialog, mirrored in preferences under WAIT_COUNT when
     * mPreferencesHelper exists. Example: from 3, waits leave 2 and 1 and restart, the third
     * leaves 0 and shows the dialog.
     */
    private int mCountDownLatch = WAIT_TOTAL_COUNT;
    private PreferencesHelper mPreferencesHelper;
    private static final String WAIT_COUNT = "wait_count";
    private LCAlertDialog mLCAlertDialog;
    private static final String STOP_CONFIG_DIALOG = "stop_config_dialog";

    private void initHandler() {
        mHandler = new AddDeviceUIHandler() {
            @Override
            public void handleUIMessage(Message msg) {
                switch (msg.what) {
                    case ADD_DEVICE_SUCCESS:
                        getDeviceInfoCheckIsApOnline();
                        break;
                    case ADD_DEVICE_FAILED:
                        showErrorView();
                        break;
                    case AP_ONLINE_SUCCESS:
                        goToRenameAp();
                        break;
                    case AP_ONLINE_FAILED:
                        getDeviceInfoCheckIsApOnline();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Shows the failed state with the ring hidden and Try again and Back home visible.
     * continueWait recognises this state by the failed text in mLoadingStrTv, so that text and
     * this check must stay in step.
     */
    private void showErrorView() {
        stopConfig();
        mLoadingStrTv.setText(
                getResources().getString(R.string.add_step2_for_ap_connecting_to_tplink_failed));
        mLoadingIv.setBackgroundResource(R.drawable.adddevice_icon_fail);
        mRingView.setVisibility(View.GONE);
        // Splits the tip into two halves for the ring's two lines; a 9-character string gives 4
        // then 5 characters, since length / 2 rounds down.
        String coudown = getString(R.string.add_step2_error_for_ap_tip);
        if (coudown != null) {
            mRingView.setCenterErrorTipText(
                    coudown.substring(0, coudown.length() / 2),
                    coudown.substring(coudown.length() / 2, coudown.length()));
        }
        mRingView.finishCountProgress();
        mAgainTv.setVisibility(View.VISIBLE);
        mBackHomeTv.setVisibility(View.VISIBLE);

        // Only the stop-config dialog is closed here; the wait-reset dialog, shown under another
        // tag, stays up.
        if (mLCAlertDialog != null
                && mLCAlertDialog.isVisible()
                && STOP_CONFIG_DIALOG.equals(mLCAlertDialog.getTag())) {
            mLCAlertDialog.dismissAllowingStateLoss();
            mLCAlertDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments and the handler are set up here, before onCreateView and onViewCreated use
        // them.
        initData();
        initHandler();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDeviceeUuid = bundle.getString("DEVICE_UUID");
            mDeviceeUuid = mDeviceeUuid == null ? "" : mDeviceeUuid;
            mDeviceSnCode = bundle.getString("SNCODE");
            mDeviceSnCode = mDeviceSnCode == null ? "" : mDeviceSnCode;

            mDeviceApCode = bundle.getString("ap_id");
            mDeviceApCode = mDeviceApCode == null ? "" : mDeviceApCode;

            mApType = bundle.getString("TYPE");
            mApType = mApType == null ? "" : mApType;

            mApLogo = bundle.getString("logourl");
            mApLogo = mApLogo == null ? "" : mApLogo;

            mDeviceModePic = bundle.getString("picurl");
            mDeviceModePic = mDeviceModePic == null ? "" : mDeviceModePic;
        }
        // Without an activity mPreferencesHelper stays null, so waitContinue then counts only in
        // the field.
        if (getActivity()==null){
            return;
        }
        mPreferencesHelper = PreferencesHelper.getInstance(getActivity().getApplicationContext());
        // Each new instance writes the full count, so the three waits start over whenever this
        // step is created.
        mPreferencesHelper.set(WAIT_COUNT, mCountDownLatch);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_adddevice_step2_connecting_for_ap, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mAgainTv = view.findViewById(R.id.tv_again);
        mBackHomeTv = view.findViewById(R.id.tv_step2_error_back_home);
        mLoadingStrTv = view.findViewById(R.id.loading_str);
        mWaitContinueTv = view.findViewById(R.id.tv_wait_continue);
        mProgressBar = view.findViewById(R.id.progressBar1);
        mProgressBar.setMax(TIME_OUT);
        mLoadingIv = view.findViewById(R.id.loading_anim);
        mLoadingStrTv = view.findViewById(R.id.loading_str);
        mAdddeviceIconRouterIv = view.findViewById(R.id.iv_adddevice_icon_router);
        mAdddeviceIconDeviceTypeIv = view.findViewById(R.id.iv_adddevice_icon_device_type);
        mConnectedOrFailedIv = view.findViewById(R.id.iv_connected_or_failed);
        mRingView = view.findViewById(R.id.ringview);
        // The ring gets its circle width and two thirds of it as height, e.g. 300 px wide gives
        // 200 px high, centred with a 10 dp top margin.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        mRingView.getCircleWidth(),
                        mRingView.getCircleWidth() * 2 / 3);
        params.topMargin = getDpValue(10);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mRingView.setLayoutParams(params);
        mRingView.setContinueWaitingClickListener(this);
        // Ring and progress bar both count to TIME_OUT, so each tick in run() advances both.
        mRingView.setMaxSecondAndReStart(TIME_OUT);
        mRingView.setVisibility(View.VISIBLE);
        String coudown = getString(R.string.add_step2_error_by_wlan_waiting);
        if (coudown != null) {
            mRingView.setCenterErrorTipText(
                    coudown.substring(0, coudown.length() / 2),
                    coudown.substring(coudown.length() / 2, coudown.length()));
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates, e.g. 10 dp at density 2.75
     * gives 27.5, cast to 27.
     */
    private int getDpValue(int dp) {
        return (int)
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the handler built in onCreate must exist before startConfig and
        // startAddAp post to it, and the views from onCreateView before the tip view is filled.
        super.onViewCreated(view, savedInstanceState);
        setUIStep2(); // ui set step
        initDeviceTipView(); // tiptext and imageview set
        startConfig(); // start progress
        startAddAp();
        setListener();
    }

    private void setListener() {
        mAgainTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gobackToStep1ForAp();
                    }
                });

        mBackHomeTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back home is handled by a subscriber of the EventBus event, which
                        // carries the back-home id and this fragment.
                        HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_back_home);
                        headerEvent.setObject(AddStep2ForApFragment.this);
                        EventBus.getDefault().post(headerEvent);
                    }
                });
        mWaitContinueTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waitContinue();
                    }
                });
    }

    /**
     * Takes the count from preferences when they exist, otherwise from the field, lowers it by one
     * and stores it back.
     */
    private void waitContinue() {
        if (mPreferencesHelper != null) {
            mCountDownLatch = mPreferencesHelper.getInt(WAIT_COUNT);
            mCountDownLatch = mCountDownLatch - 1;
            mPreferencesHelper.set(WAIT_COUNT, mCountDownLatch);
        } else {
            mCountDownLatch = mCountDownLatch - 1;
        }
        // Zero or less shows the dialog, also after it was closed without confirming; any other
        // value starts another 60 s round.
        if (mCountDownLatch <= 0) {
            showAletrDialog();
            return;
        }
        reStartCount();
    }

    private void startAddAp() {
        // The older handler is cancelled only when canRun() returns false; either way the field
        // then holds the new one.
        if (mAddDeviceParamHandler != null && !mAddDeviceParamHandler.canRun()) {
            mAddDeviceParamHandler.cancle();
        }
        mAddDeviceParamHandler =
                new LCBusinessHandler() {
                    @Override
                    public void handleBusiness(Message msg) {
                        // what 1 forwards msg.obj with ADD_DEVICE_SUCCESS; what 2 first removes
                        // the pending timeout, then picks an error path by error code.
                        if (msg.what == 1) {
                            mHandler.obtainMessage(ADD_DEVICE_SUCCESS, msg.obj).sendToTarget();
                        } else if (msg.what == 2) {
                            mHandler.removeCallbacks(addDeviceRun);
                            // These three codes open a separate error fragment with the
                            // description from msg.obj; any other code leads to showErrorView.
                            if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN
                                    || msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE
                                    || msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_IP_ERROR) {
                                goToErrorFragment(msg.obj, msg.arg1);
                            } else {
                                mHandler.obtainMessage(ADD_DEVICE_FAILED).sendToTarget();
                            }
                        }
                    }
                };
        mHandler.postDelayed(addDeviceRun, TIMER_TIMEOUT);
    }

    /**
     * Hands the error to a new security error fragment inside the parent step fragment. This
     * fragment's own argument bundle is reused, so error_des and error_code are written into it
     * too. errorDesObj must be a String or null, or the cast throws ClassCastException.
     */
    private void goToErrorFragment(Object errorDesObj, int errorCode) {
        String errorDes = (String) errorDesObj;
        stopConfig();
        AddStepsSecurityErrorFragment fragment = new AddStepsSecurityErrorFragment();
        Bundle bundle = getArguments();
        bundle.putString("error_des", errorDes);
        bundle.putInt("error_code", errorCode);
        fragment.setArguments(bundle);
        // The child is replaced only when the STEP fragment is an AddStepsForApFragment; otherwise
        // the ticks are stopped and nothing new is shown.
        Fragment stepFragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (stepFragment != null && stepFragment instanceof AddStepsForApFragment) {
            ((AddStepsForApFragment) stepFragment).replaceChildFragment(fragment);
        }
    }

    /**
     * Announces success with a broadcast, then swaps the whole step container for the end fragment
     * carrying the device ids.
     */
    private void goToRenameAp() {
        SendBroadcastActionUtil.sendAddSuccessBoardcast(getContext());

        AddStep3EndFragment fragment = new AddStep3EndFragment();
        Bundle bundle = getArguments();
        bundle.putString("DEVICE_UUID", mDeviceeUuid);
        bundle.putString("SNCODE", mDeviceSnCode);
        bundle.putString("ap_id", mDeviceApCode);
        fragment.setArguments(bundle);
        // Pops the back stack, then replaces R.id.comment under the tag STEP, so later STEP
        // lookups find the end fragment; commitAllowingStateLoss lets this run even after the
        // activity state was saved.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment, "STEP").commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Cancels and clears the business handler and drops every pending tick, timeout and
        // delayed check on mHandler, then stops the animation and closes any dialog.
        if (mAddDeviceParamHandler != null) {
            mAddDeviceParamHandler.cancle();
            mAddDeviceParamHandler = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        stopConfig();
        dismissLCAlertDialog();
    }

    /**
     * AnimationDrawable.start() does nothing while the animation is running, so stop() first makes
     * it restart from the first frame.
     */
    private void startAnimation() {
        mLoadingIv.setBackgroundResource(R.drawable.smarconfig_loading);
        AnimationDrawable mAnimation = (AnimationDrawable) mLoadingIv.getBackground();
        mAnimation.stop();
        mAnimation.start();
    }

    private void stopAnimation() {
        mLoadingIv.setBackgroundResource(R.drawable.smarconfig_loading);
        AnimationDrawable mAnimation = (AnimationDrawable) mLoadingIv.getBackground();
        mAnimation.stop();
    }

    private void startConfig() {
        startAnimation();
        // First tick after one second; run() then reschedules itself.
        mHandler.postDelayed(this, 1 * 1000);
    }

    /**
     * Shows the connecting text; the logo URL loads into the device-type image and the mode
     * picture into the router image.
     */
    private void initDeviceTipView() {
        mLoadingIv.setBackgroundResource(R.drawable.smarconfig_loading);
        mLoadingStrTv.setText(
                getResources().getString(R.string.add_step2_for_ap_connecting_to_tplink));
        mAdddeviceIconRouterIv.setVisibility(View.VISIBLE);
        mAdddeviceIconDeviceTypeIv.setVisibility(View.VISIBLE);
        mConnectedOrFailedIv.setVisibility(View.GONE);
        ImageLoader.getInstance()
                .displayImage(
                        mApLogo,
                        mAdddeviceIconDeviceTypeIv,
                        Utils4AddDevice.getDeviceModeOptions());
        ImageLoader.getInstance()
                .displayImage(
                        mDeviceModePic,
                        mAdddeviceIconRouterIv,
                        Utils4AddDevice.getDeviceModeOptions());
    }

    /**
     * Marks step 2 in the parent's step indicator when the STEP fragment is an
     * AddStepsForApFragment.
     */
    private void setUIStep2() {
        Fragment stepFragment =
                getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (stepFragment != null && stepFragment instanceof AddStepsForApFragment) {
            ((AddStepsForApFragment) stepFragment).setStep(2);
        }
    }

    @Override
    public void run() {
        // The progress bar tag holds the tick count, and null counts as 1. Trace: the first tick
        // reads 1 and stores 2, the 59th stores 60, and the 60th, about 60 s after startConfig,
        // sees 60 and shows the timeout instead of rescheduling.
        int progress = 1;
        if (mProgressBar.getTag() != null) {
            progress = (Integer) mProgressBar.getTag();
        }
        if (progress == TIME_OUT) {
            errorForConnectingToRouter();
        } else {
            progress++;
            mRingView.updateProgress();
            mProgressBar.setTag(progress);
            mProgressBar.setProgress(progress);
            mHandler.postDelayed(this, 1 * 1000);
        }
    }

    /**
     * Timeout state: ring hidden with Back home and Wait continue shown, which is also what makes
     * onBackPressed finish the activity directly.
     */
    private void errorForConnectingToRouter() {
        mRingView.showCenterErrorTipText(true);
        mRingView.finishCountProgress();
        mRingView.setVisibility(View.GONE);
        mBackHomeTv.setVisibility(View.VISIBLE);
        mWaitContinueTv.setVisibility(View.VISIBLE);
        mLoadingStrTv.setText(
                getResources()
                        .getString(R.string.add_step2_for_ap_connecting_to_tplink_time_out));
        stopConfig();
        if (mLCAlertDialog != null
                && mLCAlertDialog.isVisible()
                && STOP_CONFIG_DIALOG.equals(mLCAlertDialog.getTag())) {
            mLCAlertDialog.dismissAllowingStateLoss();
            mLCAlertDialog = null;
        }
    }

    /**
     * Cancels mHandler unless isCanceled() already says so, then drops its pending callbacks and
     * messages, which ends the tick loop and the timeout; reStartCount undoes the cancel with
     * work().
     */
    private void stopConfig() {
        stopAnimation();
        if (mHandler!=null) {
            if (!mHandler.isCanceled()) {
                mHandler.cancle();
            }
        }
        if (mHandler!=null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void continueWait() {
        // The failed text marks the state from showErrorView, where the ring button goes back to
        // step 1; otherwise the press counts as one more wait.
        if (mLoadingStrTv.getText().equals(getString(R.string.add_step2_for_ap_connecting_to_tplink_failed))) {
            gobackToStep1ForAp();
        } else {
            waitContinue();
        }
    }

    private void reStartCount() {
        // work() is needed because stopConfig left the handler cancelled; after it the views, tick
        // count, ticks and an online check with a fresh timeout all start over.
        if (mHandler!=null) {
            if (mHandler.isCanceled()) {
                mHandler.work();
            }
        }

        // hide views, start count
        mWaitContinueTv.setVisibility(View.GONE);
        mBackHomeTv.setVisibility(View.GONE);
        mLoadingStrTv.setText(
                getResources().getString(R.string.add_step2_for_ap_connecting_to_tplink));
        String coudown = getString(R.string.add_step2_error_by_wlan_waiting);
        if (coudown != null) {
            mRingView.setCenterErrorTipText(
                    coudown.substring(0, coudown.length() / 2),
                    coudown.substring(coudown.length() / 2, coudown.length()));
        }
        mRingView.setVisibility(View.VISIBLE);
        mRingView.reStartCount();
        startConfig();
        // Tag 1 makes the next tick count from 1 again, as in the first round.
        mProgressBar.setTag(1);
        mProgressBar.setProgress(1);

        // check whether the ap is online
        getDeviceInfoCheckIsApOnline();
    }

    /**
     * Does nothing without a STEP fragment; otherwise replaces the parent's child with step 1,
     * passing the device ids in the reused argument bundle.
     */
    private void gobackToStep1ForAp() {
        Fragment stepFragment =
                getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (stepFragment == null) {
            return;
        }
        AddStep1ForApFragment fragment = new AddStep1ForApFragment();
        Bundle bundle = getArguments();
        bundle.putString("DEVICE_UUID", mDeviceeUuid);
        bundle.putString("SNCODE", mDeviceSnCode);
        bundle.putString("ap_id", mDeviceApCode);
        fragment.setArguments(bundle);
        ((AddStepsForApFragment) stepFragment).replaceChildFragment(fragment);
    }

    /**
     * A reply with what 1 ends in AP_ONLINE_SUCCESS; any other reply schedules another check one
     * second later.
     */
    private void getDeviceInfoCheckIsApOnline() {
        if (mAddDeviceParamHandler != null && !mAddDeviceParamHandler.canRun()) {
            mAddDeviceParamHandler.cancle();
        }
        mAddDeviceParamHandler =
                new LCBusinessHandler() {
                    @Override
                    public void handleBusiness(Message msg) {
                        if (msg.what == 1) {
                            mHandler.sendEmptyMessage(AP_ONLINE_SUCCESS);
                        } else {
                            waitToSendMessage();
                        }
                    }
                };
        // Each poll replaces the pending timeout instead of adding another.
        mHandler.removeCallbacks(addDeviceRun);
        mHandler.postDelayed(addDeviceRun, TIMER_TIMEOUT);
    }

    private void waitToSendMessage() {
        // AP_ONLINE_FAILED makes handleUIMessage call getDeviceInfoCheckIsApOnline again, so each
        // failed reply schedules another check one second later.
        mHandler.sendEmptyMessageDelayed(AP_ONLINE_FAILED, 1 * 1000);
    }

    /**
     * Timeout for the current request: cancels and clears the business handler, then sends
     * ASYN_TIME_OUT.
     */
    private Runnable addDeviceRun =
            new Runnable() {
                @Override
                public void run() {
                    if (mAddDeviceParamHandler != null) {
                        mAddDeviceParamHandler.cancle();
                        mAddDeviceParamHandler = null;
                    }
                    mHandler.sendEmptyMessage(ASYN_TIME_OUT);
                }
            };

    @Override
    public boolean onBackPressed() {
        // Ring hidden and Back home showing means the error or timeout state, where back finishes
        // the activity; while running, a confirm dialog appears and returning true consumes the
        // press.
        if (!mRingView.isShown() && mBackHomeTv.isShown()) {
            getActivity().finish();
            return super.onBackPressed();
        } else {
            showStopWifiConfigDialog();
            return true;
        }
    }

    private void showStopWifiConfigDialog() {
        if (getActivity()==null){
            return;
        }
        // One tracked dialog at a time: a visible one is dismissed before the new one is stored.
        dismissLCAlertDialog();
        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_step2_stop_config_wifi);
        builder.setCancelButton(
                R.string.common_cancel,
                new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean checked) {
                    }
                });

        builder.setConfirmButton(
                R.string.add_step2_stop_confirm,
                new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean checked) {
                        getActivity().finish();
                    }
                });

        mLCAlertDialog = builder.create();
        // The STOP_CONFIG_DIALOG tag is what showErrorView and errorForConnectingToRouter check
        // before dismissing it.
        mLCAlertDialog.show(getActivity().getSupportFragmentManager(), STOP_CONFIG_DIALOG);
    }

    /**
     * Shown when the waits are used up; confirming sets the count back to WAIT_TOTAL_COUNT in the
     * field and preferences and starts a new round.
     */
    private void showAletrDialog() {
        if (getActivity()==null){
            return;
        }
        dismissLCAlertDialog();
        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_title);
        builder.setMessage(R.string.add_step2_error_for_ap_dialog_tip);
        builder.setConfirmButton(
                R.string.add_step2_error_for_ap_dialog_confirm,
                new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean checked) {
                        if (mPreferencesHelper != null) {
                            mCountDownLatch = mPreferencesHelper.getInt(WAIT_COUNT);
                            mCountDownLatch = WAIT_TOTAL_COUNT;
                            mPreferencesHelper.set(WAIT_COUNT, mCountDownLatch);
                        } else {
                            mCountDownLatch = WAIT_TOTAL_COUNT;
                        }
                        reStartCount();
                    }
                });
        mLCAlertDialog = builder.create();
        mLCAlertDialog.show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    /**
     * The field is cleared only when the dialog was visible; a dialog that is not visible stays
     * referenced.
     */
    private void dismissLCAlertDialog() {
        if (mLCAlertDialog != null && mLCAlertDialog.isVisible()) {
            mLCAlertDialog.dismissAllowingStateLoss();
            mLCAlertDialog = null;
        }
    }
}
