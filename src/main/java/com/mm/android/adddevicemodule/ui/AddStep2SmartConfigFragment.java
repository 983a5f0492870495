/*
 * Runs the Wi-Fi pairing step for adding a device. It sends the router SSID and password to the
 * device both as sound and through LinkIPC, and once the device signals that it received them it
 * either searches the LAN for the device through INetSDK or goes straight to platform
 * configuration. A one-second tick advances the progress bar and resends LinkIPC data while
 * pairing lasts; when the count runs out it picks an error path from mCurrentStage. Cloud calls
 * through DeviceServiceProxy answer into LCBusinessHandler callbacks, which turn results into
 * message codes on mHandler, and handleMessageBySelf chooses the next call: bind check, wait
 * online, auth lookup, bind, and finally the end page. Most calls arm timeOutRunnable and their
 * callbacks remove it, and screens change by replacing the child of the fragment tagged "STEP".
 */
package com.mm.android.adddevicemodule.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.business.common.ThreadPool;
import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.talberel.base.BaseDialogFragment.BusinessErrorCode;
import com.talberel.base.BaseFragment;
import com.talberel.base.LCBusinessHandler;
import com.talberel.base.LCConfiguration;
import com.talberel.businesslogic.deviceservice.DeviceServiceProxy;
import com.talberel.entitydefine.DeviceInfo;
import com.talberel.entitydefine.RouterInfo;
import com.talberel.event.HeaderEvent;
import com.talberel.event.RetryEvent;
import com.example.dhcommonlib.audiopair.AudioPairProxy;
import com.example.dhcommonlib.log.LogHelper;
import com.example.dhcommonlib.smartConfig.LinkIPC;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.mm.android.adddevicemodule.ui.customview.CustomProgressBar;
import com.mm.android.adddevicemodule.ui.customview.RingView;
import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.adddevicemodule.ui.util.AddDeviceUIHandler;
import com.mm.android.adddevicemodule.ui.util.SendBroadcastActionUtil;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class is its own one-second tick: `this` is posted on mHandler, and removeCallbacks(this) in
 * stopConfig, finishConfig, stop and showErrorCallDialog is what halts it.
 */
public class AddStep2SmartConfigFragment extends BaseFragment implements Runnable, View.OnClickListener {

    private final String TAG = "AddStep2SmartConfigFragment";
    private ImageView mAdddeviceIconDeviceTypeIv;
    private ImageView mAdddeviceIconRouterIv;
    /**
     * Dialog tag used to tell whether the error dialog is the one showing; run() and the
     * ASYN_TIME_OUT case both test it before acting.
     */
    private final String ERROR_CALL_DIALOG = "call400";
    /**
     * Tag of the stop-confirmation dialog; error() and errorForConnectingToRouter dismiss a
     * visible dialog with this tag before showing the failure state.
     */
    private final String STOP_CONFIG_DIALOG = "stop_config_dialog";
    private TextView mKeepDistanceTipTv;
    private TextView mFaidHelpTipTv;
    private TextView mFaidTipTv;
    private ImageView mLoadingIv;
    /**
     * Receives every message code of this flow and also carries the tick and timeOutRunnable;
     * stopConfig cancels it, and continueWait, startConnectPlatform and
     * continueWaitForConnectingToPlatform call work() when isCanceled() reports true.
     */
    private AddDeviceUIHandler mHandler;
    private TextView mAlreadyHearTipTv;
    private CustomProgressBar mProgressView;
    /**
     * Length in seconds of the current progress count: 120 for sound and LinkIPC pairing, switched
     * to TIME_OUT_FOR_CONNECTING_PLATFORM by startConfig and continueWaitForConnectingToPlatform.
     */
    private int TIME_OUT = 120;
    /**
     * Millisecond form of TIME_OUT, used for timeOutRunnable delays; it is computed once here, so
     * every change to TIME_OUT must recompute it, as in 45 * 1000 = 45000.
     */
    private int TIMER_TIMEOUT = TIME_OUT * 1000;
    private TextView mReturnBackToPwdInputTv;
    private TextView mWaitContinueTv;
    private AudioManager mAudioManager;
    /**
     * Music stream volume saved just before setSystemVolumeMax raises it, restored by
     * resumeVolume.
     */
    private int mCurrentVolume;
    private TextView mAgainTv;
    private TextView mBackHomeTv;
    /**
     * Message codes handled in handleMessageBySelf; they share mHandler with the AudioPairProxy
     * message codes, so every value must stay distinct from those.
     */
    private static final int SUCCESS_ADD = 7;
    private static final int FAILED_ADD_DEVICE = 9;
    private static final int QUERY_TIME_OUT = 17;
    private static final int ASYN_TIME_OUT = 16;
    private static final int FAILED_CHECK_DEVICE_BIND_OR_NOT = 4;
    private static final int SUCCESS_CHECK_DEVICE_BIND_OR_NOT = 3;
    private static final int SUCCESS_ONLINE = 5;
    private static final int SUCCESS_GET_AUTH = 35;
    private static final int SUCCESS_GET_NO_AUTH = 36;
    private String mDeviceSnCode = "";
    private String mDeviceRegCode = "";
    private String mDeviceType = "";
    private String mDevicePwd = "";
    /**
     * Callback of the cloud call in progress; each new call runs cancelTheHandler first and then
     * replaces it, and cancelSearchDevices also overwrites it with an empty callback.
     */
    private LCBusinessHandler mAsynLcBusinessHandler = null;
    private AudioPairProxy mAudioPairProxy;
    /**
     * Search handle returned by INetSDK.StartSearchDevices; zero means no search was started, and
     * cancelSearchDevices then skips the stop request.
     */
    private long mLRet;
    /**
     * False while the sound and LinkIPC pairing runs, true once the flow has moved on; run() uses
     * it both to decide whether to resend LinkIPC data and to choose which failure to show when
     * the count ends.
     */
    private boolean mIsConnectingToRouter = false;
    /**
     * Device found by the LAN search, kept only when its serial matches mDeviceSnCode and it
     * reports IPv4.
     */
    private DEVICE_NET_INFO_EX mDeviceNetInfoEx;
    private static final int SUCCESS_ENABLE_DHCP = 20;
    private static final int SUCCESS_MODIDY_IP = 19;
    private static final int FAILED_INIT = 21;
    private static final int SUCCESS_QUERY_STATUS = 22;
    /**
     * From the ADD_DEVICE_INIT argument; isNeedInit uses it to pick a LAN search before
     * configuration or configuration alone.
     */
    private boolean mIsNeedInit;
    private LinkIPC mLinkIPC;
    /**
     * Re-poll code for getDeviceInfo, sent one second after a reply that does not show the device
     * online.
     */
    private static final int CONTINUE_WAIT = 265;
    private static final int WIFI_CONFIG_ONLINE = 272;
    private static final String WIFI_AUTO_PAIR_INFO_INDEX = "WIFI_AUTO_PAIR_INFO_INDEX";
    /**
     * Picks the failure text in error(); true selects the network-connect timeout message.
     */
    private boolean mIsConnectNetTimeOut = true;
    /**
     * Seconds allowed for reaching the platform, giving 45000 ms once copied into TIMER_TIMEOUT.
     */
    private static final int TIME_OUT_FOR_CONNECTING_PLATFORM = 45;
    private LCAlertDialog mLCAlertDialog;
    /**
     * Stage of the flow (QUERY_STATUS, MODEFY_IP, ENABLE_DHCP or CONFIG), null until the first
     * stage starts; timeOutRunnable and run() read it to choose a failure path.
     */
    private LCConfiguration.AddDeviceStage mCurrentStage;
    private RouterInfo mRouterInfo;
    /**
     * Becomes true once getUnBindDeviceInfo returns a device; after that, SUCCESS_ONLINE queries
     * bind info directly instead of repeating the auth lookup.
     */
    private boolean mIsGetAuthFinish = false;
    /**
     * Whether the device reported the Auth ability; SUCCESS_ONLINE passes it to addDevice, where
     * it decides whether the password is also sent as the auth value.
     */
    private boolean mIsGetAuth = false;
    private ScrollView mScrollView;
    private RingView.ContinueWaitingClick mlistener;
    private String mDeviceModelLogo;
    private int mDeviceModelType = 0;
    private View.OnClickListener mHelpTextOnClickListener;

    /**
     * Builds the timeout runnable and help-link listener once, so the same instances can be posted
     * and removed throughout the fragment's life.
     */
    public AddStep2SmartConfigFragment() {
        // Posted with TIMER_TIMEOUT by each cloud step; during the LAN search it leads to the
        // query-failed page, otherwise to ASYN_TIME_OUT handling.
        this.timeOutRunnable = new Runnable() {

            @Override
            public void run() {
                if (mCurrentStage == LCConfiguration.AddDeviceStage.QUERY_STATUS) {
                    mHandler.sendEmptyMessage(QUERY_TIME_OUT);
                } else {
                    // The pending callback is cancelled first so that a reply arriving after the
                    // timeout is not handled as well.
                    cancelTheHandler();
                    mHandler.sendEmptyMessage(ASYN_TIME_OUT);
                }
            }
        };

        this.mHelpTextOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link can be clicked after the fragment has left its activity, so the help
                // page opens only while an activity is attached.
                if (getActivity() == null) {
                    return;
                }

                Utils4AddDevice.gotoAddDeviceHelpPage(getActivity());
            }
        };
    }

    /**
     * For example, 10 dp on a screen with density 2.0 gives 20 px.
     */
    private int getDpValue(int dpsValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpsValue, getResources().getDisplayMetrics());
    }


    /**
     * Called from onCreate, while TIMER_TIMEOUT still holds its initial 120000 ms, so LinkIPC is
     * built with that value; mHandler exists only after this runs.
     */
    private void initData() {
        mAudioPairProxy = new AudioPairProxy();
        mLinkIPC = new LinkIPC(TIMER_TIMEOUT);
        initHandler();
    }

    /**
     * Retry events come from the help page added by goToHelp: one skips the remaining pairing and
     * goes to the platform step, the other restarts pairing from the start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RetryEvent retryEvent) {
        if (retryEvent == null)
            return;
        if (retryEvent.getEventId() == R.id.add_device_help_solution_start_connect_platform) {
            startConnectPlatform();
        } else if (retryEvent.getEventId() == R.id.add_device_help_solution_try_again) {
            continueWait();
        }
    }

    /**
     * Routes every message, including those posted by AudioPairProxy and LinkIPC, into
     * handleMessageBySelf on the UI thread.
     */
    private void initHandler() {
        mHandler = new AddDeviceUIHandler() {
            @Override
            protected void handleUIMessage(Message msg) {
                handleMessageBySelf(msg);
            }
        };
    }

    /**
     * Messages can arrive after the fragment is detached, and every branch touches views or
     * getActivity(), so those messages are dropped.
     */
    protected void handleMessageBySelf(Message msg) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        switch (msg.what) {
            // Device reported online. On the first pass the auth lookup runs and answers with
            // SUCCESS_GET_AUTH or SUCCESS_GET_NO_AUTH; later passes query bind info, where an
            // online device means success and a failed reply leads to binding or to valid-code
            // input.
            case SUCCESS_ONLINE:
                if (!mIsGetAuthFinish) {
                    getUnBindDeviceInfo();
                } else {
                    DeviceServiceProxy.getInstance().asynBindDeviceInfo(mDeviceSnCode, mDevicePwd, new LCBusinessHandler() {
                        @Override
                        public void handleBusiness(Message msg) {
                            // In these callbacks what == 1 is the success reply, with the
                            // DeviceInfo in obj.
                            if (msg.what == 1) {
                                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                                if (deviceInfo != null && deviceInfo.getState() == DeviceInfo.DeviceState.Online) {//判断是否上线，否则不进行添加操作;
                                    success();
                                }
                            } else {
                                // Both codes present leads to a bind. With an empty reg code, an
                                // empty password leads to the valid-code page and a set password
                                // to a bind; for example reg "" and pwd "" reach
                                // goToStep2InputValidCode(CONFIG, null).
                                if (!TextUtils.isEmpty(mDeviceRegCode) && !TextUtils.isEmpty(mDevicePwd)) {
                                    addDevice(mIsGetAuth);
                                } else {
                                    if (TextUtils.isEmpty(mDevicePwd)) {
                                        goToStep2InputValidCode(LCConfiguration.AddDeviceStage.CONFIG, null);
                                    } else {
                                        addDevice(mIsGetAuth);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            // Both outcomes are handled together: a success reply with obj true counts as already
            // done, and anything else, including the failure message whose obj is null, moves on
            // to waiting for the device to come online.
            case SUCCESS_CHECK_DEVICE_BIND_OR_NOT:
            case FAILED_CHECK_DEVICE_BIND_OR_NOT:
                // The null check comes before the unboxing cast because
                // FAILED_CHECK_DEVICE_BIND_OR_NOT is sent without an obj.
                if (msg.obj != null && (Boolean) msg.obj) {
                    success();
                } else {
                    waitDeviceOnline();
                }
                break;
            case SUCCESS_ADD:
                success();
                break;
            // A bind failure not singled out in addDevice goes back to waiting online, so the flow
            // loops until a timeout ends it.
            case FAILED_ADD_DEVICE:
                waitDeviceOnline();
                break;
            case CONTINUE_WAIT:
                getDeviceInfo();
                break;
            // While the error dialog is visible, only the flow is stopped; its dismiss listener
            // calls error() later, so the failure UI is not drawn twice.
            case ASYN_TIME_OUT:
                if (mLCAlertDialog != null) {
                    if (mLCAlertDialog.isVisible() && ERROR_CALL_DIALOG.equals(mLCAlertDialog.getTag())) {
                        stopConfig();
                    } else {
                        error();
                    }
                } else {
                    error();
                }
                break;
            case QUERY_TIME_OUT:
                queryFailed();
                break;
            // Last init step done, so platform configuration starts.
            case SUCCESS_ENABLE_DHCP:
                startConfig();
                break;
            // IP change done, so the DHCP/net-access step comes next.
            case SUCCESS_MODIDY_IP:
                enable(mDeviceRegCode);
                break;
            // Either init step failed or timed out, so the init error page replaces this one.
            case FAILED_INIT:
                goToerror();
                break;
            // Posted from the SDK search callback thread; handled here on the UI thread.
            case SUCCESS_QUERY_STATUS:
                searchDevicesSuccess();
                break;
            // Ends the pairing transmission. It moves the header to step 2, stops the audio and
            // LinkIPC, restores the volume, detaches both receivers, and then either searches the
            // LAN or goes to platform config.
            // LinkIPC posts the same value, LinkIPCProxy.LINKIPC_RECEIVE_SUCCESS_MSG.
            case AudioPairProxy.AUDIO_RECEIVE_SUCCESS_MSG:
                setUIStep2();
                resumeVolume();
                mLinkIPC.stop();
                mLinkIPC.hasReceiveSign(mDeviceSnCode, null);
                mAudioPairProxy.hasReceiveSign(null);
                isNeedInit();
                break;
            // The sound clip finished playing, so audio output is released.
            case AudioPairProxy.AUDIO_PLAY_END_MSG:
                mAudioPairProxy.stopAudioData();
                break;
            // In wifi_config mode an online device goes straight to the end page, with no bind
            // call.
            case WIFI_CONFIG_ONLINE:
                goToStepReName();
                break;
            // Auth-capable device: a failed bind-info reply with a reg code binds with the
            // password as the auth value; without a reg code, an empty password leads to
            // valid-code input.
            case SUCCESS_GET_AUTH:
                DeviceServiceProxy.getInstance().asynBindDeviceInfo(mDeviceSnCode, mDevicePwd, new LCBusinessHandler() {
                    @Override
                    public void handleBusiness(Message msg) {
                        if (msg.what == 1) {
                            DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                            if (deviceInfo != null && deviceInfo.getState() == DeviceInfo.DeviceState.Online) {//加网判断是否上线;
                                success();
                            }
                        } else {
                            if (TextUtils.isEmpty(mDeviceRegCode)) {
                                if (TextUtils.isEmpty(mDevicePwd)) {
                                    goToStep2InputValidCode(LCConfiguration.AddDeviceStage.CONFIG, null);
                                } else {
                                    addDevice(mIsGetAuth);
                                }
                            } else {
                                // Uses the literal true rather than mIsGetAuth, matching this
                                // branch's auth result.
                                addDevice(true);
                            }

                        }
                    }
                });
                break;
            // Same as the auth case, except that with a reg code the bind is sent with an empty
            // auth value.
            case SUCCESS_GET_NO_AUTH:
                DeviceServiceProxy.getInstance().asynBindDeviceInfo(mDeviceSnCode, mDevicePwd, new LCBusinessHandler() {
                    @Override
                    public void handleBusiness(Message msg) {
                        if (msg.what == 1) {
                            DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                            if (deviceInfo != null && deviceInfo.getState() == DeviceInfo.DeviceState.Online) {//加网判断是否上线;
                                success();
                            }
                        } else {
                            if (TextUtils.isEmpty(mDeviceRegCode)) {
                                if (TextUtils.isEmpty(mDevicePwd)) {
                                    goToStep2InputValidCode(LCConfiguration.AddDeviceStage.CONFIG, null);
                                } else {
                                    addDevice(mIsGetAuth);
                                }

                            } else {
                                addDevice(false);

                            }
                        }
                    }
                });
                break;
        }
    }


    /**
     * The progress bar starts counting TIME_OUT seconds here, before any argument is read.
     */
    private void initView(View view) {
        mLoadingIv = view.findViewById(R.id.loading_anim);
        mAdddeviceIconRouterIv = view.findViewById(R.id.iv_adddevice_icon_router);
        mAdddeviceIconDeviceTypeIv = view.findViewById(R.id.iv_adddevice_icon_device_type);
        mKeepDistanceTipTv = view.findViewById(R.id.step3_keep_distance);
        mReturnBackToPwdInputTv = view.findViewById(R.id.tv_return_back_to_pwd_input);
        mProgressView = view.findViewById(R.id.progress_view);
        mAlreadyHearTipTv = view.findViewById(R.id.tv_next);
        mAlreadyHearTipTv.setVisibility(View.GONE);
        mScrollView = view.findViewById(R.id.sv_adddevice_icon_router);
        mProgressView.setMaxSecondAndReStart(TIME_OUT);
        mFaidHelpTipTv = view.findViewById(R.id.tv_faid_help_tip);
        mFaidTipTv = view.findViewById(R.id.tv_faid_tip);
        mWaitContinueTv = view.findViewById(R.id.tv_waiting_continue);
        mAgainTv = view.findViewById(R.id.tv_again);
        mBackHomeTv = view.findViewById(R.id.tv_step2_error_by_wlan_back_home);
        String text = "";

        // getArguments() must be non-null here; the wifi_config flag picks the text of the
        // back-home button.
        if(getArguments().getBoolean("wifi_config")){
            text = getString(R.string.add_step2_error_by_wlan_exit_config);
        }else {
            text = getString(R.string.add_step2_error_by_wlan_back_home);
        }

        mBackHomeTv.setText(text);

        setListener();
    }

    /**
     * Moves the host step header to step 1; the cast assumes the fragment tagged "STEP" is an
     * AddStepsBaseFragment.
     */
    private void setUIStep1() {
        if (getActivity() == null) {
            return;
        }
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment == null) {
            return;
        }

        AddStepsBaseFragment addStepsBaseFragment = (AddStepsBaseFragment) fragment;
        addStepsBaseFragment.setTitleUIRightByAbility();
        addStepsBaseFragment.setStep(1);
    }

    /**
     * Moves the host step header to step 2; it runs when pairing ends or is skipped.
     */
    private void setUIStep2() {
        if (getActivity() == null) {
            return;
        }
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment == null) {
            return;
        }

        AddStepsBaseFragment addStepsBaseFragment = (AddStepsBaseFragment) fragment;
        addStepsBaseFragment.setTitleUIRightByAbility();
        addStepsBaseFragment.setStep(2);
    }

    /**
     * The "again" button resumes only the platform phase, while the continue-waiting button
     * restarts the whole pairing.
     */
    private void setListener() {
        mAlreadyHearTipTv.setOnClickListener(this);
        Utils4AddDevice.setSpannableString(0, R.string.add_step2_error_by_wlan_help, mHelpTextOnClickListener, mFaidHelpTipTv);
        // The host handles going back home; this fragment is attached to the event as its source.
        mBackHomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeaderEvent event = new HeaderEvent(R.id.add_device_back_home);
                event.setObject(AddStep2SmartConfigFragment.this);
                EventBus.getDefault().post(event);
            }
        });
        mAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWaitForConnectingToPlatform();
            }
        });

        mWaitContinueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWait();
            }
        });
    }

    /**
     * Registers for RetryEvent and starts INetSDK, with an empty disconnect callback, before any
     * LAN search can run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        INetSDK.Init(new CB_fDisConnect() {
            @Override
            public void invoke(long lOperateHandle, String pchDVRIP, int nDVRPort) {

            }
        });
        if (getActivity() == null) {
            return;
        }
        // The IsIpVisable preference, defaulting to false, is passed to asyncLogOpen; the reply is
        // ignored.
        boolean show = PreferencesHelper.getInstance(getActivity().getApplicationContext())
                .getBoolean("IsIpVisable", false);
        DeviceServiceProxy.getInstance().asyncLogOpen(show, new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {

            }
        });
        // Runs only when an activity is attached, so without one mHandler, mLinkIPC and
        // mAudioPairProxy stay null.
        initData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoyut = inflater.inflate(R.layout.fragment_adddevice_step2_connecting, container, false);
        initView(layoyut);
        return layoyut;
    }

    /**
     * Reads the flow arguments, turning missing strings into "". With CONTINUE_WAIT_TIME present,
     * sound pairing is skipped and the flow goes on to search or configuration; otherwise full
     * pairing starts at step 1.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDeviceModelLogo = bundle.getString("logourl");
            mDeviceModelLogo = mDeviceModelLogo == null ? "" : mDeviceModelLogo;
            ImageLoader.getInstance().displayImage(mDeviceModelLogo, mAdddeviceIconDeviceTypeIv, Utils4AddDevice.getDeviceModeOptions());
            mIsNeedInit = bundle.getBoolean("ADD_DEVICE_INIT");
            mDeviceSnCode = bundle.getString("SNCODE");
            mDeviceModelType = bundle.getInt("deviceType",0);
            mDeviceSnCode = mDeviceSnCode == null ? "" : mDeviceSnCode;
            mDeviceRegCode = bundle.getString("REGCODE");
            mDeviceRegCode = mDeviceRegCode == null ? "" : mDeviceRegCode;
            mDeviceType = bundle.getString("TYPE");
            mDeviceType = mDeviceType == null ? "" : mDeviceType;
            mDevicePwd = bundle.getString("ADD_DEVICE_INIT_PWD");
            mDevicePwd = mDevicePwd == null ? "" : mDevicePwd;

            if (bundle.containsKey("CONTINUE_WAIT_TIME")) {
                startAnimation();
                // First tick one second from now; each tick reposts itself while the count lasts.
                mHandler.postDelayed(this, 1000);
                setUIStep2();
                isNeedInit();
                HeaderEvent event = new HeaderEvent(R.id.add_device_config_right_title_enable_false);
                EventBus.getDefault().post(event);
            } else {
                setUIStep1();
                startLinKIPC(bundle);
                showDevicePicByType(bundle);
                // Registers mHandler so that LinkIPC's receive message arrives in the same case as
                // the audio one.
                mLinkIPC.hasReceiveSign(mDeviceSnCode, mHandler);
                startAnimation();
                mHandler.postDelayed(this, 1000);
                HeaderEvent event = new HeaderEvent(R.id.add_device_config_right_title_enable_false);
                EventBus.getDefault().post(event);
            }
        }
        // The back-to-password link stops everything and puts the step 1 Wi-Fi fragment, with the
        // same arguments, in this fragment's place, but only when the host is an
        // AddStepsByWlanFragment.
        Utils4AddDevice.setSpannableString(R.string.add_step1_by_wlan_back_to_pwd_input1, R.string.add_step1_by_wlan_back_to_pwd_input2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopConfig();
                AddStep1ByWlanFragment addStep1ByWlanFragment = new AddStep1ByWlanFragment();
                addStep1ByWlanFragment.setArguments(getArguments());
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("STEP");
                if (fragment == null) {
                    return;
                } else if (fragment instanceof AddStepsByWlanFragment) {
                    AddStepsByWlanFragment addStepsByWlanFragment = (AddStepsByWlanFragment) fragment;
                    addStepsByWlanFragment.replaceChildFragment(addStep1ByWlanFragment);
                }
            }
        }, mReturnBackToPwdInputTv);
    }


    private Runnable timeOutRunnable;

    /**
     * One-second tick. While the error dialog is visible it returns without reposting, which ends
     * the tick; otherwise it either advances the count or, once the count is done, picks the
     * failure screen.
     */
    @Override
    public void run() {
        if (mLCAlertDialog != null && mLCAlertDialog.isVisible()) {
            if (ERROR_CALL_DIALOG.equals(mLCAlertDialog.getTag())) {
                return;
            }
        }
        // When the count ends during pairing (mIsConnectingToRouter false) the help page opens;
        // after pairing, the stage decides: QUERY_STATUS goes to query-failed, MODEFY_IP or
        // ENABLE_DHCP to the init error, anything else to the config failure UI.
        if (mProgressView.isFinishCount()) {
            if (!mIsConnectingToRouter) {
                errorForConnectingToRouter();
            } else {
                if (mCurrentStage == LCConfiguration.AddDeviceStage.QUERY_STATUS) {//查询失败
                    queryFailed();
                } else if (mCurrentStage == LCConfiguration.AddDeviceStage.MODEFY_IP || mCurrentStage == LCConfiguration.AddDeviceStage.ENABLE_DHCP) {//初始化失败
                    goToerror();
                } else {//config失败
                    mProgressView.finishCountProgress();
                    error();
                }
            }
        } else {
            if (!mIsConnectingToRouter) {
                // LinkIPC data goes out once per second while pairing lasts, on a pool thread so
                // network work stays off the UI thread.
                ThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (mLinkIPC != null) {
                            mLinkIPC.sendData();
                        }
                    }
                });
            }

            mProgressView.updateProgress();
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Restarts pairing from scratch: it re-enables the handler, restarts LinkIPC and the audio,
     * re-registers for the receive signal, restarts the count and clears mIsConnectingToRouter so
     * that ticks send data again.
     */
    public void continueWait() {
        if (mHandler != null && mHandler.isCanceled()) {
            mHandler.work();
        }
        mProgressView.setLoadingText(getResources().getString(R.string.add_step1_by_wlan_connecting_to_tplink));
        Bundle bundle = getArguments();
        if (bundle != null) {
            showDevicePicByType(bundle);
            reStartLinKIPC(bundle);
        }
        mWaitContinueTv.setVisibility(View.GONE);
        mFaidHelpTipTv.setVisibility(View.GONE);
        mFaidTipTv.setVisibility(View.GONE);
        mFaidTipTv.setText(R.string.add_step2_error_by_wlan_net_connect_time_out);
        mKeepDistanceTipTv.setVisibility(View.VISIBLE);
        mAlreadyHearTipTv.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mLinkIPC.hasReceiveSign(mDeviceSnCode, mHandler);
        startAnimation();
        mProgressView.reStartCount();
        mIsConnectingToRouter = false;
        if (mHandler != null) {
            mHandler.postDelayed(this, 1000);
        }
        HeaderEvent event = new HeaderEvent(R.id.add_device_config_right_title_enable_false);
        EventBus.getDefault().post(event);

        // The scroll is posted so that it runs after the visibility changes above have been laid
        // out.
        if (mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
    }

    @Override
    public void onClick(View view) {
        // Only the tv_next view uses this listener; it skips the remaining pairing.
        if (view.getId() == R.id.tv_next) {
            startConnectPlatform();
        }
    }

    @Override
    public boolean onBackPressed() {
        // A visible progress bar means the flow is running, so the user is asked to confirm before
        // it stops; otherwise the activity simply finishes.
        if (mProgressView.isShown()) {
            showStopWifiConfigDialog();
            return true;
        } else {
            getActivity().finish();
            return super.onBackPressed();
        }

    }

    /**
     * finishConfig, unlike stopConfig, also calls mLinkIPC.stop(); the final
     * removeCallbacksAndMessages drops anything still queued.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        finishConfig();
        dismissLCAlertDialog();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Pairing ran out of time: a stop dialog is closed if open, the flow is stopped, the header
     * title is enabled again, the view scrolls down, and the help page opens.
     */
    private void errorForConnectingToRouter() {
        if (mLCAlertDialog != null && mLCAlertDialog.isVisible() && STOP_CONFIG_DIALOG.equals(mLCAlertDialog.getTag())) {
            mLCAlertDialog.dismissAllowingStateLoss();
            mLCAlertDialog = null;
        }
        stopConfig();
        mKeepDistanceTipTv.setVisibility(View.GONE);
        mProgressView.finishCountProgress();
        HeaderEvent event = new HeaderEvent(R.id.add_device_right_title_enable_true);
        event.putExtra("lan", false);
        EventBus.getDefault().post(event);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        goToHelp();
    }

    /**
     * Adds the help page into R.id.comment instead of replacing this fragment, so this fragment
     * stays registered and can receive its RetryEvent.
     */
    private void goToHelp() {
        AddStep2HelpFragment addStep2HelpFragment = new AddStep2HelpFragment();
        addStep2HelpFragment.setArguments(getArguments());
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.comment, addStep2HelpFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Skips the rest of pairing and starts platform configuration at once, restarting the tick and
     * moving the header to step 2.
     */
    private void startConnectPlatform() {
        if (mHandler != null && mHandler.isCanceled()) {
            mHandler.work();
        }
        mFaidHelpTipTv.setVisibility(View.GONE);
        mFaidTipTv.setVisibility(View.GONE);
        mWaitContinueTv.setVisibility(View.GONE);
        startAnimation();
        if (mHandler != null) {
            mHandler.postDelayed(this, 1000);
        }
        setUIStep2();
        startConfig();
        HeaderEvent event = new HeaderEvent(R.id.add_device_config_right_title_enable_false);
        EventBus.getDefault().post(event);
    }

    private void isNeedInit() {
        if (mIsNeedInit) {
            startSearchDevices();
        } else {
            startConfig();
        }
    }

    /**
     * LAN search for the device. The SDK callback runs off the UI thread and forwards only an IPv4
     * entry whose serial matches; if none arrives in TIMER_TIMEOUT ms, timeOutRunnable sees
     * QUERY_STATUS and sends QUERY_TIME_OUT.
     */
    private void startSearchDevices() {
        mIsConnectingToRouter = true;
        mCurrentStage = LCConfiguration.AddDeviceStage.QUERY_STATUS;
        mProgressView.setLoadingText(getResources().getString(R.string.add_step2_init_query));
        HeaderEvent event = new HeaderEvent(R.id.add_device_config_right_title_enable_false);
        EventBus.getDefault().post(event);
        mLRet = INetSDK.StartSearchDevices(new CB_fSearchDevicesCB() {
            @Override
            public void invoke(DEVICE_NET_INFO_EX deviceNetInfoEx) {
                if (deviceNetInfoEx == null) {
                    return;
                }
                // szSerialNo is a fixed-size byte buffer, and trim() drops the trailing NUL
                // padding (all chars at or below U+0020) so that equals() can match.
                String snCode = new String(deviceNetInfoEx.szSerialNo).trim();
                if (deviceNetInfoEx != null && snCode.equals(mDeviceSnCode)) {
                    if (deviceNetInfoEx.iIPVersion == 4) {
                        mDeviceNetInfoEx = deviceNetInfoEx;
                        mHandler.obtainMessage(SUCCESS_QUERY_STATUS).sendToTarget();
                    }

                }
            }
        });
        mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
    }

    /**
     * byInitStatus is a signed byte, so 256 is added to read it unsigned: -127 becomes 129, whose
     * bit 0 is set and leads to password input, while 2 has bit 0 clear and leads to
     * configuration.
     */
    private void searchDevicesSuccess() {
        cancelSearchDevices();
        if (mDeviceNetInfoEx == null) {
            return;
        }
        int initStatus = 0;
        if (mDeviceNetInfoEx.byInitStatus < 0) {
            initStatus = mDeviceNetInfoEx.byInitStatus + 256;
        } else {
            initStatus = mDeviceNetInfoEx.byInitStatus;
        }
        if ((initStatus & 0x1) == 1) {
            goToInputPwd(mDeviceNetInfoEx);
        } else {
            startConfig();
        }
    }

    /**
     * Init failure: the flow is stopped and the init error page, with the same arguments, takes
     * this fragment's place.
     */
    private void goToerror() {
        stopConfig();
        AddStep2ErrorByWlanFragment addStep2ErrorByWlanFragment = new AddStep2ErrorByWlanFragment();
        addStep2ErrorByWlanFragment.setArguments(getArguments());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("STEP");
        if (fragment != null) {
            AddStepsByWlanFragment addStepsByWlanFragment = (AddStepsByWlanFragment) fragment;
            addStepsByWlanFragment.replaceChildFragment(addStep2ErrorByWlanFragment);
        }
    }


    /**
     * ENABLE_DHCP stage: a true reply leads to configuration and any other reply to the init
     * error. The timeout is armed before the request, so even a quick reply finds it and removes
     * it.
     */
    private void enable(String devicePwd) {
        cancelTheHandler();
        mCurrentStage = LCConfiguration.AddDeviceStage.ENABLE_DHCP;
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                mHandler.removeCallbacks(timeOutRunnable);
                if (msg.what == 1) {
                    // obj is expected to be a Boolean whenever what == 1.
                    if ((Boolean) msg.obj) {
                        mHandler.obtainMessage(SUCCESS_ENABLE_DHCP).sendToTarget();
                    } else {
                        mHandler.obtainMessage(FAILED_INIT).sendToTarget();
                    }
                } else {
                    mHandler.obtainMessage(FAILED_INIT).sendToTarget();
                }
            }
        };
        mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        DeviceServiceProxy.getInstance().asyncSetNetAccess(mDeviceNetInfoEx, devicePwd, mAsynLcBusinessHandler);
    }

    private boolean isGotoInputValidCode() {
        if (mDeviceNetInfoEx == null) {
            return false;
        }
        mDeviceNetInfoEx.bySpecialAbility = 1;
        return TextUtils.isEmpty(mDeviceRegCode)
                && (mDeviceNetInfoEx.bySpecialAbility & 0x1) == 1;
    }


    /**
     * MODEFY_IP stage: asks the service to give the found device the IP passed in, and a true
     * reply continues with SUCCESS_MODIDY_IP.
     */
    private void modifyDevice(DEVICE_NET_INFO_EX deviceNetInfoEx, String ip) {
        cancelTheHandler();
        mCurrentStage = LCConfiguration.AddDeviceStage.MODEFY_IP;
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                mHandler.removeCallbacks(timeOutRunnable);
                if (msg.what == 1) {
                    if ((Boolean) msg.obj) {
                        mHandler.obtainMessage(SUCCESS_MODIDY_IP).sendToTarget();
                    } else {
                        mHandler.obtainMessage(FAILED_INIT).sendToTarget();
                    }
                } else {
                    mHandler.obtainMessage(FAILED_INIT).sendToTarget();
                }
            }
        };
        mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        DeviceServiceProxy.getInstance().asyncModifyDevice(deviceNetInfoEx, ip, mAsynLcBusinessHandler);
    }

    /**
     * Writes the serial and found device into the bundle returned by getArguments() and hands that
     * same bundle to the password page.
     */
    private void goToInputPwd(DEVICE_NET_INFO_EX deviceNetInfoEx) {
        AddStep2InputPwdFragment addStep2InputPwdFragment = new AddStep2InputPwdFragment();
        Bundle bundle = getArguments();
        bundle.putString("SNCODE", mDeviceSnCode);
        bundle.putSerializable("DEVICE_NET_INFO_EX", deviceNetInfoEx);
        addStep2InputPwdFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("STEP");
        if (fragment != null) {
            AddStepsByWlanFragment addStepsByWlanFragment = (AddStepsByWlanFragment) fragment;
            addStepsByWlanFragment.replaceChildFragment(addStep2InputPwdFragment);
        }
    }


    /**
     * Switches to the platform phase: the count becomes 45 seconds, and mIsConnectingToRouter set
     * to true stops LinkIPC resends and sends a later expiry to the stage branch. The cloud icon
     * takes the device slot and the device logo the router slot; wifi_config polls for online,
     * other flows check binding.
     */
    private void startConfig() {
        mCurrentStage = LCConfiguration.AddDeviceStage.CONFIG;
        TIME_OUT = TIME_OUT_FOR_CONNECTING_PLATFORM;
        TIMER_TIMEOUT = TIME_OUT * 1000;
        mProgressView.setMaxSecondAndReStart(TIME_OUT);
        mIsConnectingToRouter = true;
        mReturnBackToPwdInputTv.setVisibility(View.GONE);
        mKeepDistanceTipTv.setVisibility(View.GONE);
        mAlreadyHearTipTv.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.setLoadingText(getResources().getString(R.string.add_step2_by_wlan_conecting_to_lorreno_platform));
        mAdddeviceIconDeviceTypeIv.setImageResource(R.drawable.adddevice_icon_cloud);
        ImageLoader.getInstance().displayImage(mDeviceModelLogo, mAdddeviceIconRouterIv, Utils4AddDevice.getDeviceModeOptions());
        if (getArguments().getBoolean("wifi_config")) {
            getDeviceInfo();
        } else {
            checkDeviceBindOrNot();
        }
    }

    /**
     * Shows the config failure state: retry, back-home, return-to-password and help controls
     * appear, the progress bar hides, and the loading image becomes the failure icon.
     */
    private void error() {
        if (mLCAlertDialog != null && mLCAlertDialog.isVisible() && STOP_CONFIG_DIALOG.equals(mLCAlertDialog.getTag())) {
            mLCAlertDialog.dismissAllowingStateLoss();
            mLCAlertDialog = null;
        }
        stopConfig();
        mWaitContinueTv.setVisibility(View.GONE);
        mReturnBackToPwdInputTv.setVisibility(View.VISIBLE);
        mFaidHelpTipTv.setVisibility(View.VISIBLE);
        mFaidTipTv.setVisibility(View.VISIBLE);
        mBackHomeTv.setVisibility(View.VISIBLE);
        mAgainTv.setVisibility(View.VISIBLE);
        Utils4AddDevice.setSpannableString(0, R.string.add_step2_error_by_wlan_help, mHelpTextOnClickListener, mFaidHelpTipTv);
        if (mIsConnectNetTimeOut) {
            mFaidTipTv.setText(R.string.add_step2_error_by_wlan_net_connect_time_out);
        } else {
            mFaidTipTv.setText(R.string.add_step2_error_by_wlan_tip);
        }
        mLoadingIv.setBackgroundResource(R.drawable.adddevice_icon_fail);
        mProgressView.setVisibility(View.GONE);
        mKeepDistanceTipTv.setVisibility(View.GONE);
        mAlreadyHearTipTv.setVisibility(View.GONE);
    }

    /**
     * Backs the "again" button: the same platform-phase setup as startConfig, plus restarting the
     * tick and hiding the failure controls; pairing itself is not repeated.
     */
    private void continueWaitForConnectingToPlatform() {
        if (mHandler != null && mHandler.isCanceled()) {
            mHandler.work();
        }
        mCurrentStage = LCConfiguration.AddDeviceStage.CONFIG;
        TIME_OUT = TIME_OUT_FOR_CONNECTING_PLATFORM;
        TIMER_TIMEOUT = TIME_OUT * 1000;
        mProgressView.setMaxSecondAndReStart(TIME_OUT);
        startAnimation();
        if (mHandler != null) {
            mHandler.postDelayed(this, 1000);
        }
        setUIStep2();
        mIsConnectingToRouter = true;
        mReturnBackToPwdInputTv.setVisibility(View.GONE);
        mFaidHelpTipTv.setVisibility(View.GONE);
        mFaidTipTv.setVisibility(View.GONE);
        mBackHomeTv.setVisibility(View.GONE);
        mAgainTv.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.setLoadingText(getResources().getString(R.string.add_step2_by_wlan_conecting_to_lorreno_platform));
        mAdddeviceIconDeviceTypeIv.setImageResource(R.drawable.adddevice_icon_cloud);
        ImageLoader.getInstance().displayImage(mDeviceModelLogo, mAdddeviceIconRouterIv, Utils4AddDevice.getDeviceModeOptions());
        if (getArguments().getBoolean("wifi_config")) {
            getDeviceInfo();
        } else {
            checkDeviceBindOrNot();
        }
        HeaderEvent event = new HeaderEvent(R.id.add_device_config_right_title_enable_false);
        EventBus.getDefault().post(event);
    }

    /**
     * Starts both pairing channels with the same SSID, password and raw capabilities string; the
     * latter is "" when no scan entry is found. The volume is raised before the audio plays.
     */
    private void startLinKIPC(Bundle bundle) {
        String ssid = bundle.getString("SSID");
        ssid = ssid == null ? "" : ssid;
        String password = bundle.getString("SSID_PWD");
        password = password == null ? "" : password;
        // mRouterInfo must exist before getScanResult, which records the phone's Wi-Fi MAC address
        // in it.
        mRouterInfo = new RouterInfo();
        ScanResult scanResult = getScanResult(ssid, null);
        if (scanResult != null)
            getWifiEncryption(scanResult.capabilities);
        String encrypType = scanResult == null ? "" : scanResult.capabilities;
        mRouterInfo.setSsid(ssid);
        mRouterInfo.setKey(password);
        mLinkIPC.start(ssid, password, encrypType, mDeviceSnCode);
        setSystemVolumeMax();
        mAudioPairProxy.playAudioData(ssid, password, encrypType, mDeviceSnCode, getActivity().getApplicationContext(), mHandler);
    }

    /**
     * Same as startLinKIPC, but reuses the existing mRouterInfo.
     */
    private void reStartLinKIPC(Bundle bundle) {
        String ssid = bundle.getString("SSID");
        ssid = ssid == null ? "" : ssid;
        String password = bundle.getString("SSID_PWD");
        password = password == null ? "" : password;
        ScanResult scanResult = getScanResult(ssid, null);
        if (scanResult != null)
            getWifiEncryption(scanResult.capabilities);
        String encrypType = scanResult == null ? "" : scanResult.capabilities;
        mLinkIPC.start(ssid, password, encrypType, mDeviceSnCode);
        setSystemVolumeMax();
        mAudioPairProxy.playAudioData(ssid, password, encrypType, mDeviceSnCode, getActivity().getApplicationContext(), mHandler);
    }

    /**
     * Shows both icons and loads the model logo into the device slot.
     */
    private void showDevicePicByType(Bundle bundle) {
        mAdddeviceIconRouterIv.setVisibility(View.VISIBLE);
        mAdddeviceIconDeviceTypeIv.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(mDeviceModelLogo, mAdddeviceIconDeviceTypeIv, Utils4AddDevice.getDeviceModeOptions());

    }

    /**
     * Finds the scan entry for the SSID the phone is connected to. If the phone is on a different
     * network, defaultResult is returned; a missing activity, service or connection info, or any
     * exception while scanning, returns null.
     */
    private ScanResult getScanResult(String ssid, ScanResult defaultResult) {
        if (getActivity() == null || getActivity().getApplicationContext() == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }

        ScanResult result = defaultResult;
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        if (mRouterInfo != null) {
            mRouterInfo.setMac(wifiInfo.getMacAddress());
        }
        // getSSID() may return the name wrapped in quotes, so quotes are stripped before
        // comparing: "\"Home\"" becomes "Home".
        if (wifiInfo.getSSID() == null || !(wifiInfo.getSSID().replaceAll("\"", "")).equals(ssid)) {
            return result;
        }
        List<ScanResult> wifiScanResults = null;
        try {
            wifiScanResults = wifiManager.getScanResults();
            if (wifiScanResults == null) {
                // A scan is started only when no results are cached, and the results are then read
                // again straight away.
                wifiManager.startScan();
                wifiScanResults = wifiManager.getScanResults();
            }
            if (wifiScanResults == null) {
                return null;
            } else {
                for (final ScanResult r : wifiScanResults) {
                    if (r.SSID.replaceAll("\"", "").equals(ssid)) {
                        result = r;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Maps a capabilities string to an encryption code, with 0xff for anything unmatched. WPA2 is
     * tested before WPA because "WPA" also matches inside "WPA2": "[WPA2-PSK-CCMP][ESS]" gives 12,
     * and an open "[ESS]" gives 0xff.
     */
    private int getWifiEncryption(String encrypType) {
        encrypType = encrypType.toUpperCase(Locale.US);
        int encryption = 0xff;
        if (encrypType.indexOf("WPA2") != -1) {
            if (encrypType.indexOf("WPA2-PSK-TKIP") != -1) {
                encryption = 6;
            } else if (encrypType.indexOf("WPA2-PSK-AES") != -1) {
                encryption = 7;
            } else if (encrypType.indexOf("WPA2-TKIP") != -1) {
                encryption = 10;
            } else if (encrypType.indexOf("WPA2-AES") != -1) {
                encryption = 11;
            } else if (encrypType.indexOf("WPA2-PSK-CCMP") != -1) {
                encryption = 12;

            } else {
                encryption = 0xff;
            }
        } else if (encrypType.indexOf("WPA") != -1) {
            if (encrypType.indexOf("WPA-PSK-TKIP") != -1) {
                encryption = 4;
            } else if (encrypType.indexOf("WPA-PSK-CCMP") != -1) {
                encryption = 5;
            } else if (encrypType.indexOf("WPA-TKIP") != -1) {
                encryption = 8;
            } else if (encrypType.indexOf("WPA-CCMP") != -1) {
                encryption = 9;
            } else {

                encryption = 0xff;
            }

        } else {
            if (encrypType.indexOf("WEP") != -1) {
                if (encrypType.indexOf("WEP_OPEN") != -1) {
                    encryption = 2;
                } else if (encrypType.indexOf("WEP_SHARED") != -1) {
                    encryption = 3;

                } else {
                    encryption = 0xff;
                }
            }
        }
        return encryption;
    }

    /**
     * Saves the current music volume, then sets the maximum with flags 0 so that no volume UI
     * appears; any failure is logged and pairing goes on.
     */
    private void setSystemVolumeMax() {
        try {
            mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        } catch (Exception e) {
            LogHelper.e("Exception", "init audio error.\n" + e);
        }
    }

    /**
     * Stops the audio and restores the saved volume. If the volume was never raised, mAudioManager
     * is null and the exception is caught and logged.
     */
    private void resumeVolume() {
        mAudioPairProxy.stopAudioData();
        try {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
        } catch (Exception e) {
            LogHelper.e("Exception", "uninit init audio error.\n" + e);
        }
    }

    /**
     * The background is set again because error() replaces it with a non-animated icon; stop()
     * before start() makes an animation that is already running replay from its first frame.
     */
    private void startAnimation() {
        mLoadingIv.setBackgroundResource(R.drawable.smarconfig_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getBackground();
        animationDrawable.stop();
        animationDrawable.start();
    }

    /**
     * Sets the animation background again before stopping, so the cast still holds after error()
     * has swapped in the failure icon.
     */
    private void stopAnimation() {
        mLoadingIv.setBackgroundResource(R.drawable.smarconfig_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getBackground();
        animationDrawable.stop();
    }

    /**
     * wifi_config polling: this call arms no timeout of its own. An online reply goes to the end
     * page, and anything else polls again one second later through CONTINUE_WAIT until the count
     * in run() or stopConfig ends it.
     */
    private void getDeviceInfo() {
        cancelTheHandler();
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                    if (deviceInfo != null) {
                        if (deviceInfo.getState() == DeviceInfo.DeviceState.Online) {
                            mProgressView.setLoadingText(getResources().getString(R.string.add_step2_by_wlan_config));
                            mHandler.removeCallbacks(timeOutRunnable);
                            mHandler.sendEmptyMessage(WIFI_CONFIG_ONLINE);
                        } else {
                            waitToSendMessage();
                        }
                    } else {
                        waitToSendMessage();
                    }
                } else {
                    waitToSendMessage();
                }
            }
        };
        DeviceServiceProxy.getInstance().asynBindDeviceInfo(mDeviceSnCode, mDevicePwd, mAsynLcBusinessHandler);
    }

    private void waitToSendMessage() {
        mHandler.sendEmptyMessageDelayed(CONTINUE_WAIT, 1000);
    }

    /**
     * Asks whether the device is bound. A serial conflict opens the error dialog, and any other
     * failure sends FAILED_CHECK_DEVICE_BIND_OR_NOT, which leads to waiting for the device to come
     * online.
     */
    private void checkDeviceBindOrNot() {
        cancelTheHandler();
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                mHandler.removeCallbacks(timeOutRunnable);
                if (msg.what == 1) {
                    mHandler.obtainMessage(SUCCESS_CHECK_DEVICE_BIND_OR_NOT, msg.obj).sendToTarget();
                } else {
                    if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_SN_CODE_CONFLICT) {
                        showErrorCallDialog();
                    } else {
                        mHandler.obtainMessage(FAILED_CHECK_DEVICE_BIND_OR_NOT).sendToTarget();
                    }
                }
            }
        };
        mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        DeviceServiceProxy.getInstance().asynCheckDeviceBind(mDeviceSnCode, mAsynLcBusinessHandler);
    }

    /**
     * Waits for the device to report online; success forwards the reply's obj with SUCCESS_ONLINE,
     * and a serial conflict opens the error dialog.
     */
    private void waitDeviceOnline() {
        cancelTheHandler();
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    mHandler.removeCallbacks(timeOutRunnable);
                    mHandler.obtainMessage(SUCCESS_ONLINE, msg.obj).sendToTarget();
                } else if (msg.what == 2) {
                    mHandler.removeCallbacks(timeOutRunnable);
                    if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_SN_CODE_CONFLICT) {
                        showErrorCallDialog();
                    }
                }
            }
        };
        mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        DeviceServiceProxy.getInstance().asyncWaitOnline(mDeviceSnCode, mAsynLcBusinessHandler);
    }

    /**
     * Looks up the device with the stored token. A returned device sets mIsGetAuthFinish and, from
     * its Auth ability, mIsGetAuth, then sends SUCCESS_GET_AUTH or SUCCESS_GET_NO_AUTH; a null
     * device or a failure leaves mIsGetAuthFinish false.
     */
    private void getUnBindDeviceInfo() {
        cancelTheHandler();
        String accesslechangeToken = PreferencesHelper.getInstance(getActivity()).getString("accesslechangeToken");
        DeviceServiceProxy.getInstance().asynUnBindDeviceInfo(mDeviceSnCode, accesslechangeToken, new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                mHandler.removeCallbacks(timeOutRunnable);
                if (msg.what == 1) {
                    DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                    if (deviceInfo != null) {
                        mIsGetAuthFinish = true;
                        if (deviceInfo.hasAbility(DeviceInfo.Abilitys.Auth)) {
                            mIsGetAuth = true;
                            mHandler.sendEmptyMessage(SUCCESS_GET_AUTH);
                        } else {
                            mIsGetAuth = false;
                            mHandler.sendEmptyMessage(SUCCESS_GET_NO_AUTH);
                        }
                    } else {
                        mIsGetAuthFinish = false;
                    }
                } else {
                    mIsGetAuthFinish = false;
                }
            }
        });
        if (mHandler != null) {
            mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        }
    }

    /**
     * Binds the device under the stored store id; the password goes in the auth slot only when
     * isGetAuth is true, and "" otherwise. Reg-code errors and serial conflicts open the error
     * dialog, bind-limit and IP errors open the security error page, and other failures return to
     * waiting online.
     */
    private void addDevice(boolean isGetAuth) {
        cancelTheHandler();
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    mHandler.removeCallbacks(timeOutRunnable);
                    mHandler.sendEmptyMessage(SUCCESS_ADD);
                } else if (msg.what == 2) {
                    mHandler.removeCallbacks(timeOutRunnable);
                    if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_RC_CODE_ERROR
                            || msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_SN_CODE_CONFLICT) {
                        showErrorCallDialog();
                    } else if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN
                            || msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE
                            || msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_IP_ERROR) {
                        goToErrorFragment(msg.obj, msg.arg1);
                    } else {
                        mHandler.sendEmptyMessage(FAILED_ADD_DEVICE);
                    }
                }
            }
        };
        mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        String storeId = PreferencesHelper.getInstance(getContext()).getString("store_id");
        // The password is passed twice: once as the auth value when isGetAuth is true, and once on
        // its own.
        DeviceServiceProxy.getInstance().asynBindDevice(storeId, mDeviceSnCode, mDeviceRegCode, isGetAuth ? mDevicePwd : "", mDevicePwd, mDeviceModelType, mAsynLcBusinessHandler);
    }

    /**
     * Runs before every new cloud call so that the callback it replaces is cancelled first.
     */
    private void cancelTheHandler() {
        if (mAsynLcBusinessHandler != null && !mAsynLcBusinessHandler.canRun()) {//取消未执行
            mAsynLcBusinessHandler.cancle();
            mAsynLcBusinessHandler = null;
        }
    }

    /**
     * The LAN search timed out: the search and the flow stop, and the query-failed page, with the
     * same arguments, takes this fragment's place.
     */
    private void queryFailed() {
        stopSearchDevices();
        stopConfig();
        AddStep2InitQueryFailedFragment addStep2InitQueryFailedFragment = new AddStep2InitQueryFailedFragment();
        addStep2InitQueryFailedFragment.setArguments(getArguments());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("STEP");
        if (fragment != null) {
            AddStepsByWlanFragment addStepsByWlanFragment = (AddStepsByWlanFragment) fragment;
            addStepsByWlanFragment.replaceChildFragment(addStep2InitQueryFailedFragment);
        }
    }

    /**
     * Halts the flow in order: pending callback and search, the handler, the tick with every
     * queued message (timeouts and CONTINUE_WAIT included), volume, animation and the LinkIPC
     * receiver. LinkIPC itself is left to finishConfig to stop.
     */
    private void stopConfig() {
        cancelTheHandler();
        cancelSearchDevices();
        if (mHandler != null && !mHandler.isCanceled()) {
            mHandler.cancle();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(this);
            mHandler.removeCallbacksAndMessages(null);
        }
        resumeVolume();
        stopAnimation();
        mLinkIPC.hasReceiveSign(mDeviceSnCode, null);
        HeaderEvent event = new HeaderEvent(R.id.add_device_right_title_enable_true);
        event.putExtra("lan", false);
        EventBus.getDefault().post(event);
    }

    /**
     * Teardown from onDestroy: unlike stopConfig it stops LinkIPC but neither cancels the handler
     * nor clears its message queue, which onDestroy does afterwards.
     */
    private void finishConfig() {
        cancelTheHandler();
        cancelSearchDevices();
        mHandler.removeCallbacks(this);
        resumeVolume();
        mLinkIPC.stop();
        mLinkIPC.hasReceiveSign(mDeviceSnCode, null);
        HeaderEvent event = new HeaderEvent(R.id.add_device_right_title_enable_true);
        event.putExtra("lan", false);
        EventBus.getDefault().post(event);
    }

    /**
     * Sends the stop request for the LAN search when a handle exists; its reply goes to an empty
     * callback, which also becomes mAsynLcBusinessHandler.
     */
    private void cancelSearchDevices() {
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
            }
        };

        if (mLRet != 0) {
            DeviceServiceProxy.getInstance().asyncStopSearchDevices(mLRet, mAsynLcBusinessHandler);
        }
    }

    private void stopSearchDevices() {
        cancelSearchDevices();
        stop();
    }

    /**
     * Enables the header title again and ends the tick, but leaves queued messages in place.
     */
    private void stop() {
        HeaderEvent event = new HeaderEvent(R.id.add_device_right_title_enable_true);
        event.putExtra("lan", false);
        EventBus.getDefault().post(event);
        mHandler.removeCallbacks(this);
    }

    /**
     * Stops the flow and passes the reg code, device info, password, originating stage and found
     * device to the valid-code page through the shared arguments bundle.
     */
    private void goToStep2InputValidCode(LCConfiguration.AddDeviceStage fromStage, DeviceInfo deviceInfo) {
        stopConfig();
        AddStep2InputValidCodeFragment addStep2InputValidCodeFragment = new AddStep2InputValidCodeFragment();
        Bundle bundle = getArguments();
        bundle.putString("REGCODE", mDeviceRegCode);
        bundle.putSerializable("DEVICE_INFO", deviceInfo);
        bundle.putString("ADD_DEVICE_INIT_PWD", getArguments().getString("ADD_DEVICE_INIT_PWD"));
        bundle.putSerializable("ADD_DEVICE_STAGE", fromStage);
        bundle.putSerializable("DEVICE_NET_INFO_EX", mDeviceNetInfoEx);
        addStep2InputValidCodeFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("STEP");
        if (fragment == null) {
            return;
        }
        if (fragment instanceof AddStepsByWlanFragment) {
            AddStepsByWlanFragment addStepsByWlanFragment = (AddStepsByWlanFragment) fragment;
            addStepsByWlanFragment.replaceChildFragment(addStep2InputValidCodeFragment);
        }
    }

    /**
     * obj of the bind error reply is taken as the description text and passed, with its code, to
     * the security error page.
     */
    private void goToErrorFragment(Object errorDesObj, int errorID) {
        String errorDes = (String) errorDesObj;
        stopConfig();
        AddStepsSecurityErrorFragment addStepsSecurityErrorFragment = new AddStepsSecurityErrorFragment();
        Bundle bundle = getArguments();
        bundle.putString("error_des", errorDes);
        bundle.putInt("error_code", errorID);
        addStepsSecurityErrorFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("STEP");
        if (fragment == null) {
            return;
        }
        if (fragment instanceof AddStepsByWlanFragment) {
            AddStepsByWlanFragment addStepsByWlanFragment = (AddStepsByWlanFragment) fragment;
            addStepsByWlanFragment.replaceChildFragment(addStepsSecurityErrorFragment);
        }
    }

    /**
     * The add-success broadcast is sent before the flow is stopped and the end page shown.
     */
    private void success() {
        SendBroadcastActionUtil.sendAddSuccessBoardcast(getContext());
        stopConfig();
        goToStepReName();
    }

    /**
     * Puts the serial into the shared arguments and replaces this fragment with the end page when
     * the host is an AddStepsByWlanFragment.
     */
    private void goToStepReName() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("STEP");
        AddStep3EndFragment addStep3EndFragment = new AddStep3EndFragment();
        Bundle bundle = getArguments();
        bundle.putString("SNCODE", mDeviceSnCode);
        addStep3EndFragment.setArguments(bundle);
        if (fragment != null && fragment instanceof AddStepsByWlanFragment) {
            AddStepsByWlanFragment addStepsByWlanFragment = (AddStepsByWlanFragment) fragment;
            addStepsByWlanFragment.replaceChildFragment(addStep3EndFragment);
        }
    }

    /**
     * Any earlier dialog is closed first, and confirming stops the flow and finishes the activity;
     * the tag lets the error paths find and close this dialog.
     */
    private void showStopWifiConfigDialog() {
        if (getActivity() == null) {
            return;
        }
        dismissLCAlertDialog();
        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_step2_stop_config_wifi);
        builder.setCancelButton(R.string.common_cancel, null);
        builder.setConfirmButton(R.string.add_step2_stop_confirm, new LCAlertDialog.OnClickListener() {
            @Override
            public void onClick(LCAlertDialog dialog, int which, boolean isCheck) {
                stopConfig();
                getActivity().finish();
            }
        });
        mLCAlertDialog = builder.create();
        mLCAlertDialog.show(getActivity().getSupportFragmentManager(), STOP_CONFIG_DIALOG);
    }

    private void showErrorCallDialog() {
        if (getActivity() == null) {
            return;
        }
        // 取消查询、停止配网、停止声波、隐藏异常警告，直接显示拨打400电话
        cancelTheHandler();
        if (mHandler != null && !mHandler.isCanceled()) {
            mHandler.cancle();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
            mHandler.removeCallbacksAndMessages(null);
        }
        stopAnimation();
        dissmissProgressDialog();
        dismissLCAlertDialog();
        if (getActivity() == null) {
            return;
        }
        // Dismissing the dialog, by cancel or after the call button, runs error(), so the failure
        // screen follows either way.
        mLCAlertDialog = new LCAlertDialog.Builder(getActivity().getApplicationContext())
                .setTitle(R.string.common_title)
                .setMessage(Utils4AddDevice.setSpannableString(getActivity().getApplicationContext(), R.string.add_device_error_tip, R.string.add_device_error_help_number))
                .setConfirmButton(R.string.add_device_error_help_call, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean isCheck) {
                        String serverPhone = getString(R.string.about_custom_service_phone1);
                        // ACTION_CALL places the call directly and needs the CALL_PHONE
                        // permission; without it the dialer opens with the number instead.
                        Intent intent = new Intent(Utils4AddDevice.callAction(getActivity()), Uri.parse("tel:" + serverPhone));
                        startActivity(intent);
                    }
                })
                .setCancelButton(R.string.common_cancel, null)
                .setOnDismissLisenter(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        error();
                    }
                })
                .create();
        // The tag is what run() and the ASYN_TIME_OUT case test to tell that this dialog is up.
        mLCAlertDialog.show(getActivity().getSupportFragmentManager(), ERROR_CALL_DIALOG);
    }


    /**
     * The reference is cleared only when a visible dialog is dismissed; a dialog that is not
     * visible stays referenced.
     */
    private void dismissLCAlertDialog() {
        if (mLCAlertDialog != null && mLCAlertDialog.isVisible()) {
            mLCAlertDialog.dismissAllowingStateLoss();
            mLCAlertDialog = null;
        }
    }

}
