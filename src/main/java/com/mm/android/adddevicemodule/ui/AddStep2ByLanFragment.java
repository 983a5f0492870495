/*
 * Runs the second step of adding a device over the local network: when the arguments ask for
 * initialization, it first searches the LAN for the device whose serial matches, then either opens
 * the password page or goes on to the cloud checks. The cloud sequence checks whether the device
 * is bound, waits for it to come online, fetches its unbound info to learn whether it has the Auth
 * ability, asks for bind info and finally binds it, ending on the end, error, valid-code or
 * security-error page. Most asynchronous results become Messages on mHandler and are dispatched in
 * handleMessageBySelf. Two timers share that handler: run() ticks the progress ring every second,
 * and timeOutRunnable fires 45 seconds after each request. mCurrentStage decides whether either
 * timer ends on the query-failed page or the error page.
 */
package com.mm.android.adddevicemodule.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.talberel.event.HeaderEvent;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.mm.android.adddevicemodule.ui.customview.CustomProgressBar;
import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.adddevicemodule.ui.util.SendBroadcastActionUtil;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class AddStep2ByLanFragment extends BaseFragment implements Runnable {

	/**
	 * Filled by the LAN search callback for the device whose serial matches; it is handed to the
	 * password, valid-code and DHCP/IP requests that follow.
	 */
	private DEVICE_NET_INFO_EX mDeviceNetInfoEx;

	/**
	 * Holds at most one dialog at a time; its tag tells the error-call dialog apart from the
	 * stop-config dialog.
	 */
	private LCAlertDialog mLCAlertDialog;

	/**
	 * TIME_OUT is a compile-time constant, so the forward reference already reads 45 here and this
	 * is 45000 ms.
	 */
	private final int TIMER_TIMEOUT = TIME_OUT * 1000;

	/**
	 * Message codes for mHandler; each value is distinct, because handleMessageBySelf switches on
	 * them.
	 */
	private final static int SUCCESS_QUERY_STATUS = 33;

	private final static int FAILED_INIT = 32;

	private final static int SUCCESS_ENABLE_DHCP = 25;

	private static final int SUCCESS_MODIDY_IP = 24;

	private static final int TIME_OUT = 45;

	private static final int QUERY_TIME_OUT = 23;

	private Handler mHandler;

	private static final int SUCCESS_CHECK_DEVICE_BIND_OR_NOT = 9;

	private static final int FAILED_CHECK_DEVICE_BIND_OR_NOT = 16;

	private ImageView mConnectedOrFailedIv;

	private ImageView mAdddeviceIconRouterIv;

	private CustomProgressBar mRingView;

	private ImageView mLoadingIv;

	private TextView mKeepDistanceTipTv;

	private View mAlreadyHearTipTv;

	private TextView mAlreadyTv;

	private ImageView mAdddeviceIconDeviceTypeIv;

	private String mDeviceSnCode = "";

	/**
	 * Read from ADD_DEVICE_INIT; true makes the step start with a LAN search instead of going
	 * straight to the bind check.
	 */
	private boolean mIsNeedInit;

	private String mDeviceRegCode = "";

	private String mDevicePwd = "";

	private static final int SUCCESS_ONLINE = 17;

	private final static int FAILED_ADD_DEVICE = 21;

	private static final int SUCCESS_ADD_DEVICE = 19;

	private static final int ASYN_TIME_OUT = 18;

	private int mDeviceModelType = 0;

	/**
	 * Set only after the unbound-info request returns a device; later online reports then skip
	 * that request and ask for bind info directly.
	 */
	private boolean mIsGetAuthFinish = false;

	/**
	 * Remembers whether that device reported the Auth ability; it chooses whether addDevice sends
	 * the password as its fourth argument.
	 */
	private boolean mIsGetAuth = false;

	private static final int SUCCESS_GET_AUTH = 35;

	private static final int SUCCESS_GET_NO_AUTH = 36;

	private String mDeviceModelLogo;

	/**
	 * The one business callback currently being tracked; each new request replaces it after
	 * cancelTheHandler, and the timeout cancels through it.
	 */
	private LCBusinessHandler mAsynLcBusinessHandler = null;

	/**
	 * Search handle from StartSearchDevices; 0 means no search is running and makes late search
	 * answers return early.
	 */
	private long mLRet;

	/**
	 * Read by run() and timeOutRunnable: QUERY_STATUS leads to the query-failed page, and every
	 * other stage leads to the error page.
	 */
	private LCConfiguration.AddDeviceStage mCurrentStage;

	private final String TAG = "AddStep2ByLanFragment";

	/**
	 * Handler() binds to the looper of the thread running onCreate, so handleMessage and the
	 * posted runnables run there; it must exist before any request is started.
	 */
	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handleMessageBySelf(msg);
			}
		};
	}

	private void handleMessageBySelf(Message msg) {
		// Messages and delayed runnables can arrive after the fragment is detached, and every
		// branch below needs the activity to swap pages.
		if (!this.isAdded()) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		switch (msg.what) {
		case ASYN_TIME_OUT:
			// While the customer-service dialog is up, a timeout only stops the work, so the error
			// page does not replace the dialog.
			if (mLCAlertDialog != null && mLCAlertDialog.isVisible()&& ERROR_CALL_DIALOG.equals(mLCAlertDialog.getTag())) {
				stopConfig();
			} else {
				error();
			}
			break;
		case SUCCESS_ONLINE:
			// The first online report fetches the unbound info, which then sends SUCCESS_GET_AUTH
			// or SUCCESS_GET_NO_AUTH. Later reports reuse the saved auth result.
			if (!mIsGetAuthFinish) {
				getUnBindDeviceInfo();
			} else {
				DeviceServiceProxy.getInstance().asynBindDeviceInfo(mDeviceSnCode, mDevicePwd, new LCBusinessHandler(){
					@Override
					public void handleBusiness(Message message) {
						// A failed bind-info request means the device still needs binding: without
						// a registration code the user must enter one, otherwise binding starts.
						// When the request succeeds but the device is not Online, no branch acts,
						// and the ring countdown ends the step.
						if(message.what!= 1){
							if(TextUtils.isEmpty(mDeviceRegCode)){
								goToStep2InputValidCode(LCConfiguration.AddDeviceStage.CONFIG, null);
							}else{
								addDevice(mIsGetAuth);
							}
						}else{
							DeviceInfo info = (DeviceInfo)message.obj;
							if(info != null && info.getState() == DeviceInfo.DeviceState.Online){
								success();
							}
						}
					}
				});
			}
			break;
		case SUCCESS_ADD_DEVICE:
			success();
			break;
		case FAILED_ADD_DEVICE:
			waitDeviceOnline();
			break;
		// Both codes share one path: the check succeeds with Boolean true only in the first; the
		// failure message carries no object and so waits for the device to come online.
		case SUCCESS_CHECK_DEVICE_BIND_OR_NOT:
		case FAILED_CHECK_DEVICE_BIND_OR_NOT:
			if (msg.obj != null && (Boolean) msg.obj) {
				success();
			} else {
				waitDeviceOnline();
			}
			break;
		case SUCCESS_MODIDY_IP:
			enable(mDeviceRegCode);
			break;
		case FAILED_INIT:
			error();
			break;
		case SUCCESS_ENABLE_DHCP:
			startConfig();
			break;
		case SUCCESS_QUERY_STATUS:
			searchDevicesSuccess();
			break;
		case QUERY_TIME_OUT:
			queryFailed();
			break;
		// The same bind-info flow as the repeated online report, with the auth result fixed to
		// true here and false in the next case.
		case SUCCESS_GET_AUTH:
			DeviceServiceProxy.getInstance().asynBindDeviceInfo(mDeviceSnCode, mDevicePwd, new LCBusinessHandler(){
				@Override
				public void handleBusiness(Message message) {
					if(message.what!= 1){
						if(TextUtils.isEmpty(mDeviceRegCode)){
							goToStep2InputValidCode(LCConfiguration.AddDeviceStage.CONFIG, null);
						}else{
							addDevice(true);
						}
					}else{
						DeviceInfo info = (DeviceInfo)message.obj;
						if(info != null && info.getState() == DeviceInfo.DeviceState.Online){
							success();
						}
					}
				}
			});
			break;
		case SUCCESS_GET_NO_AUTH:
			DeviceServiceProxy.getInstance().asynBindDeviceInfo(mDeviceSnCode, mDevicePwd, new LCBusinessHandler(){
				@Override
				public void handleBusiness(Message message) {
					if(message.what!= 1){
						if(TextUtils.isEmpty(mDeviceRegCode)){
							goToStep2InputValidCode(LCConfiguration.AddDeviceStage.CONFIG, null);
						}else{
							addDevice(false);
						}
					}else{
						DeviceInfo info = (DeviceInfo)message.obj;
						if(info != null && info.getState() == DeviceInfo.DeviceState.Online){
							success();
						}
					}
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before any LAN search, with a disconnect callback that does
		// nothing.
		INetSDK.Init(new CB_fDisConnect(){
			@Override
			public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
			}
		});
		if (getActivity() == null) {
			return;
		}
		// The stored IsIpVisable flag, defaulting to false, is passed to asyncLogOpen; its answer
		// is ignored.
		boolean testIP = PreferencesHelper.getInstance(getActivity()).getBoolean("IsIpVisable", false);
		DeviceServiceProxy.getInstance().asyncLogOpen(testIP, new LCBusinessHandler(){
			@Override
			public void handleBusiness(Message message) {

			}
		});
		initHandler();
	}

	/**
	 * Runs from onCreateView, before onViewCreated starts any request. Missing strings become ""
	 * so equals and TextUtils checks never meet null, and the device type defaults to 0.
	 */
	private void initData() {
		Bundle extras = getArguments();
		if (extras != null) {
			mDeviceSnCode = extras.getString("SNCODE");
			mDeviceSnCode = mDeviceSnCode == null ? "" : mDeviceSnCode;
			mDeviceModelType = extras.getInt("deviceType",0);
			mDeviceRegCode = extras.getString("REGCODE");
			mDeviceRegCode = mDeviceRegCode == null ? "" : mDeviceRegCode;
			mDeviceModelLogo = extras.getString("logourl");
			mDeviceModelLogo = mDeviceModelLogo == null ? "" : mDeviceModelLogo;
			mIsNeedInit = extras.getBoolean("ADD_DEVICE_INIT");
			mDevicePwd = extras.getString("ADD_DEVICE_INIT_PWD");
			mDevicePwd = mDevicePwd == null ? "" : mDevicePwd;
		}
	}

	/**
	 * 停止配置然后跳转到步骤2: 输入验证码查询界面
	 */
	private void goToStep2InputValidCode(LCConfiguration.AddDeviceStage fromStage, DeviceInfo info) {
		// Stops the ticker, the timeout and the pending callback before the page is swapped, so
		// none of them can open another page afterwards.
		stopConfig();
		AddStep2InputValidCodeFragment fragment = new AddStep2InputValidCodeFragment();
		// The same arguments bundle is extended and handed on, so the next page also sees the
		// serial, type and other keys already in it.
		Bundle extras = getArguments();
		extras.putString("REGCODE",
				mDeviceRegCode);
		extras.putSerializable(
				"DEVICE_INFO",
				info);
		extras.putString("ADD_DEVICE_INIT_PWD", getArguments()
				.getString("ADD_DEVICE_INIT_PWD"));
		extras.putSerializable("ADD_DEVICE_STAGE",
				fromStage);
		extras.putSerializable("DEVICE_NET_INFO_EX", mDeviceNetInfoEx);
		fragment.setArguments(extras);
		Fragment containFragment = getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"STEP");
		// Pages are swapped through the container fragment tagged STEP; without it this call does
		// nothing.
		if (containFragment != null && containFragment instanceof AddStepsByLanFragment) {
			((AddStepsByLanFragment) containFragment)
					.replaceChildFragment(fragment);
		}
	}

	private void goToErrorFragment(Object errorDesObj, int errorid) {
		// errorDesObj must be a String; for errors 3030 to 3032 it carries the description shown on
		// the error page.
		String des = (String) errorDesObj;
		// Stops the ticker, timeout and pending request first, so none of them opens the error
		// page over this one.
		stopConfig();
		AddStepsSecurityErrorFragment fragment = new AddStepsSecurityErrorFragment();
		Bundle extras = getArguments();
		extras.putString("error_des", des);
		extras.putInt("error_code", errorid);
		fragment.setArguments(extras);
		Fragment containFragment = getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"STEP");
		if (containFragment != null && containFragment instanceof AddStepsByLanFragment) {
			((AddStepsByLanFragment) containFragment).replaceChildFragment(fragment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_adddevice_step2_connecting_by_lan, container, false);
		initView(convertView);
		// initView runs before initData, but neither needs the other; both must finish before
		// onViewCreated starts the flow.
		initData();
		return convertView;
	}

	private void initView(View view) {
		mLoadingIv = view.findViewById(R.id.loading_anim);
		mKeepDistanceTipTv = view.findViewById(R.id.step3_keep_distance);
		mAdddeviceIconRouterIv = view.findViewById(R.id.iv_adddevice_icon_router);
		mAdddeviceIconDeviceTypeIv = view.findViewById(R.id.iv_adddevice_icon_device_type);
		mConnectedOrFailedIv = view.findViewById(R.id.iv_connected_or_failed);
		mAlreadyTv = view.findViewById(R.id.tv_return_back_to_pwd_input);
		mAlreadyTv.setVisibility(View.GONE);
		mRingView = view.findViewById(R.id.progress_view);
		mAlreadyHearTipTv = (TextView) view.findViewById(R.id.tv_next);
		mAlreadyHearTipTv.setVisibility(View.GONE);
		// The ring counts 45 seconds, one step per run() tick, matching the 45000 ms request
		// timeout.
		mRingView.setMaxSecondAndReStart(TIME_OUT);
		mRingView.setLoadingText(R.string.add_step2_by_lan_connecting_to_network);
		mAdddeviceIconRouterIv.setImageResource(R.drawable.adddevice_icon_router);
	}

	/**
	 * Converts density-independent pixels to pixels; for example 10 dp at a density of 2.0 gives
	 * 20 px, with the fraction cut off by the int cast.
	 */
	private int getDpValue(int size) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setUIStep2();
		// This must come before isNeedInit, because it gives mLoadingIv the animation background
		// that the start methods cast to AnimationDrawable.
		initDeviceTipView();
		isNeedInit();
	}

	private void isNeedInit(){
		if (mIsNeedInit) {
			startSearchDevices();
		} else {
			startConfig();
		}
	}

	private void startSearchDevices() {
		// Setting the stage first makes both the ring countdown and the timeout end on the
		// query-failed page during the search.
		mCurrentStage = LCConfiguration.AddDeviceStage.QUERY_STATUS;
		mRingView.setLoadingText(R.string.add_step2_init_query);
		mAdddeviceIconRouterIv.setImageResource(R.drawable.adddevice_icon_cloud);
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getBackground();
		animationDrawable.stop();
		animationDrawable.start();
		// Starts the one-second ticker chain that run() keeps posting until the ring finishes.
		mHandler.postDelayed(this, 1000);
		HeaderEvent endGifEvent = new HeaderEvent(R.id.add_device_config_right_title_enable_false);
		EventBus.getDefault().post(endGifEvent);
		mLRet = INetSDK.StartSearchDevices(new CB_fSearchDevicesCB() {
			@Override
			public void invoke (DEVICE_NET_INFO_EX deviceNetInfo){
				if(deviceNetInfo == null){
					return ;
				}
				// The serial arrives as a byte array. trim also strips the padding NUL characters,
				// because they fall below the space character, before the match against the serial
				// taken from the arguments.
				String deviceSn = (new String(deviceNetInfo.szSerialNo)).trim();
				// Only IPv4 answers for this serial are kept. The callback only posts a message,
				// so the result is handled on mHandler's thread.
				if(deviceSn.equals(mDeviceSnCode) && deviceNetInfo.iIPVersion == 4){
					mDeviceNetInfoEx = deviceNetInfo;
					mHandler.obtainMessage(SUCCESS_QUERY_STATUS).sendToTarget();
				}
			}
		});
		// If no matching device answers within 45 seconds, timeOutRunnable sends QUERY_TIME_OUT.
		mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);

	}

	private void searchDevicesSuccess() {
		// Answers that come in after the search was stopped were already handled by the first.
		if (mLRet == 0) {
			return;
		}
		cancelSearchDevices();
		if (mDeviceNetInfoEx == null) {
			return;
		}
		// byInitStatus is a signed byte, so negative values get 256 added; for example -127
		// becomes 129, whose lowest bit is 1, which opens the password page.
		int byInitStatus = mDeviceNetInfoEx.byInitStatus < 0 ? mDeviceNetInfoEx.byInitStatus + 256
				: (int) mDeviceNetInfoEx.byInitStatus;
		if ((byInitStatus & 1) == 1) {
			goToInputPwd(mDeviceNetInfoEx);
		} else {
			startConfig();
		}
	}

	/**
	 * Tag for the customer-service dialog; run() and the ASYN_TIME_OUT branch check it to stop
	 * acting while it is shown.
	 */
	private static final String ERROR_CALL_DIALOG = "call400";

	private void enable(String regCode) {
		// Reached when SUCCESS_MODIDY_IP is handled: it sends the registration code to the device,
		// and a true result moves on to startConfig.
		cancelTheHandler();
		mCurrentStage = LCConfiguration.AddDeviceStage.ENABLE_DHCP;
		mAsynLcBusinessHandler = new LCBusinessHandler() {

			@Override
			public void handleBusiness(Message message) {
				mHandler.removeCallbacks(timeOutRunnable);
				// Success needs both result code 1 and a Boolean true object; anything else goes
				// to the error page through FAILED_INIT.
				if (message.what == 1 && (boolean) message.obj) {
					mHandler.obtainMessage(SUCCESS_ENABLE_DHCP).sendToTarget();
				} else {
					mHandler.obtainMessage(FAILED_INIT).sendToTarget();
				}
			}
		};
		mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
		DeviceServiceProxy.getInstance().asyncSetNetAccess(mDeviceNetInfoEx, regCode, mAsynLcBusinessHandler);
	}

	/**
	 * True only when the device info is known, no registration code was given and the lowest bit
	 * of bySpecialAbility is set.
	 */
	private boolean isGotoInputValidCode() {
		if (mDeviceNetInfoEx == null) {
			return false;
		}
		if (TextUtils.isEmpty(mDeviceRegCode) && (mDeviceNetInfoEx.bySpecialAbility & 1) == 1) {
			return true;
		}
		return false;
	}

	private void modifyDevice(DEVICE_NET_INFO_EX deviceInfo, String newIP) {
		cancelTheHandler();
		mCurrentStage = LCConfiguration.AddDeviceStage.MODEFY_IP;
		mAsynLcBusinessHandler = new LCBusinessHandler() {

			@Override
			public void handleBusiness(Message msg) {
				mHandler.removeCallbacks(timeOutRunnable);
				// A confirmed change leads to enable with the stored registration code; any other
				// answer ends on the error page.
				if (msg.what == 1 && (boolean) msg.obj) {
					mHandler.obtainMessage(SUCCESS_MODIDY_IP).sendToTarget();
				}else{
					mHandler.obtainMessage(FAILED_INIT).sendToTarget();
				}
			}
		};
		mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
		DeviceServiceProxy.getInstance().asyncModifyDevice(deviceInfo, newIP, mAsynLcBusinessHandler);
	}

	/**
	 * 跳转到输入密码的界面
	 * @param  ex  设备信息
     */
	private void goToInputPwd(DEVICE_NET_INFO_EX ex) {
		AddStep2InputPwdFragment fragment = new AddStep2InputPwdFragment();
		// Passes the serial, type and found device info on, so the password page can act on that
		// device.
		Bundle extras = getArguments();
		extras.putString("SNCODE",
				mDeviceSnCode);
		extras.putInt("deviceType",mDeviceModelType);
		extras.putSerializable("DEVICE_NET_INFO_EX", ex);
		fragment.setArguments(extras);
		AddStepsByLanFragment containFragment = (AddStepsByLanFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"STEP");
		if (containFragment != null) {
			containFragment.replaceChildFragment(fragment);
		}
	}

	/**
	 * 开始判断设备的绑定情况
	 */
	private void startConfig() {
		mCurrentStage = LCConfiguration.AddDeviceStage.CONFIG;
		mRingView.setLoadingText(R.string.add_step2_by_lan_connecting_to_network);
		mAdddeviceIconRouterIv.setImageResource(R.drawable.adddevice_icon_router);
		AnimationDrawable aniDrawable = (AnimationDrawable) mLoadingIv.getBackground();
		aniDrawable.stop();
		aniDrawable.start();
		// Removing first keeps a single ticker chain when coming from the search, which has
		// already started one; two chains would advance the ring twice a second.
		mHandler.removeCallbacks(this);
		mHandler.postDelayed(this, 1000);
		checkDeviceBindOrNot();
		HeaderEvent endGifEvent = new HeaderEvent(R.id.add_device_config_right_title_enable_false);
		EventBus.getDefault().post(endGifEvent);
	}

	private void initDeviceTipView() {
		Fragment containFragment = getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"STEP");
		if (containFragment == null) {
			return;
		}
		mKeepDistanceTipTv.setVisibility(View.GONE);
		// Sets the animation background that later casts to AnimationDrawable depend on, and shows
		// the model logo from the arguments.
		mLoadingIv.setBackgroundResource(R.drawable.smarconfig_loading);
		mAdddeviceIconRouterIv.setVisibility(View.VISIBLE);
		mAdddeviceIconDeviceTypeIv.setVisibility(View.VISIBLE);
		mConnectedOrFailedIv.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(mDeviceModelLogo, mAdddeviceIconDeviceTypeIv, Utils4AddDevice.getDeviceModeOptions());
	}

	private void setUIStep2() {
		Fragment fragment = getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"STEP");
		// Without the STEP container of the expected type the header is left as it is.
		if (fragment == null || !(fragment instanceof AddStepsByLanFragment)) {
			return;
		}

		((AddStepsByLanFragment) fragment).setTitleUIRightByAbility();
		((AddStepsByLanFragment) fragment).setStep(2);
	}

	@Override
	public void run() {
		// While the customer-service dialog is visible, the tick returns without reposting, so the
		// countdown stops.
		if (mLCAlertDialog != null && mLCAlertDialog.isVisible()
				&& ERROR_CALL_DIALOG.equals(mLCAlertDialog.getTag())) {
			return;
		}
		if (mRingView.isFinishCount()) {
			mRingView.finishCountProgress();
			// When the 45 ticks are used up, the stage chooses the page: query-failed during the
			// search, the error page otherwise.
			if (mCurrentStage == LCConfiguration.AddDeviceStage.QUERY_STATUS) {
				queryFailed();
			} else {
				error();
			}
		} else {
			mRingView.updateProgress();
			// Reposting each second keeps the chain alive; stop() and showErrorCallDialog break it
			// by removing the callbacks.
			mHandler.postDelayed(this, 1000);
		}
	}

	/**
	 * 判断设备是否为绑定
	 */
	private void checkDeviceBindOrNot() {
		cancelTheHandler();
		mAsynLcBusinessHandler = new LCBusinessHandler() {

			@Override
			public void handleBusiness(Message msg) {
				mHandler.removeCallbacks(timeOutRunnable);
				// Code 1 forwards the service's object, and the handler treats a Boolean true in
				// it as already bound.
				if (msg.what == 1) {
					mHandler.obtainMessage(SUCCESS_CHECK_DEVICE_BIND_OR_NOT, msg.obj).sendToTarget();
					return;
				}
				// A serial conflict stops the flow with the customer-service dialog instead of
				// waiting for the device.
				if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_SN_CODE_CONFLICT) {
					showErrorCallDialog();
				} else {
					mHandler.obtainMessage(FAILED_CHECK_DEVICE_BIND_OR_NOT).sendToTarget();
				}
			}

		};
		mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
		DeviceServiceProxy.getInstance().asynCheckDeviceBind(mDeviceSnCode, mAsynLcBusinessHandler);
	}

	/**
	 * 判断设备是否在线
	 */
	private void waitDeviceOnline() {
		cancelTheHandler();
		mAsynLcBusinessHandler = new LCBusinessHandler() {
			@Override
			public void handleBusiness(Message message) {
				// Code 1 reports the device online; code 2 opens the dialog only for a serial
				// conflict. Other code-2 errors clear the timeout without a message, leaving the
				// ring countdown to end the step.
				if (message.what == 1) {
					mHandler.removeCallbacks(timeOutRunnable);
					mHandler.obtainMessage(SUCCESS_ONLINE, message.obj).sendToTarget();
				} else if(message.what == 2){
					mHandler.removeCallbacks(timeOutRunnable);
					if (BusinessErrorCode.BEC_ADD_DEVICE_SN_CODE_CONFLICT == message.arg1) {
						showErrorCallDialog();
					}
				}
			}
		};
		mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
		DeviceServiceProxy.getInstance().asyncWaitOnline(mDeviceSnCode, mAsynLcBusinessHandler);
	}

	/**
	 * 查询未绑定设备的信息
	 */
	private void getUnBindDeviceInfo() {
		cancelTheHandler();
		// The access token stored in preferences is sent with the serial to look up the unbound
		// device.
		String token = PreferencesHelper.getInstance(getActivity()).getString("accesslechangeToken");
		DeviceServiceProxy.getInstance().asynUnBindDeviceInfo(mDeviceSnCode, token, new LCBusinessHandler(){
			@Override
			public void handleBusiness(Message message) {
				mHandler.removeCallbacks(timeOutRunnable);
				if(message.what == 1){
					DeviceInfo deviceInfo = (DeviceInfo)message.obj;
					if(deviceInfo != null){
						// Marking the lookup finished stops later online reports from repeating
						// it; the ability decides which message, and so which bind flag, follows.
						mIsGetAuthFinish = true;
						if (deviceInfo.hasAbility(DeviceInfo.Abilitys.Auth)){
							mIsGetAuth = true;
							mHandler.sendEmptyMessage(SUCCESS_GET_AUTH);
						}else{
							mIsGetAuth = false;
							mHandler.sendEmptyMessage(SUCCESS_GET_NO_AUTH);
						}
					}else{
						// With no device or a failed answer, no message is sent, and the next
						// online report repeats the lookup.
						mIsGetAuthFinish = false;
					}
				}else{
					mIsGetAuthFinish = false;
				}
			}
		});
		// The timeout is posted after the request is sent; on a timeout, ASYN_TIME_OUT leads to
		// the error page.
		if (mHandler != null) {
			mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);

		}
	}

	/**
	 * 绑定设备
	 * @param  isDeviceNoBindInfo 是否携带设备密码
     */
	private void addDevice(boolean isDeviceNoBindInfo) {
		cancelTheHandler();

		mAsynLcBusinessHandler = new LCBusinessHandler() {

			@Override
			public void handleBusiness(Message msg) {
				// Code 1 ends as success. Conflict or registration-code errors open the
				// customer-service dialog, IP and bind-limit errors open the security error page
				// with the message object, and other errors go back to waiting for the device
				// online.
				if (msg.what == 1) {
					mHandler.removeCallbacks(timeOutRunnable);
					mHandler.sendEmptyMessage(SUCCESS_ADD_DEVICE);
				} else if(msg.what == 2){
					mHandler.removeCallbacks(timeOutRunnable);
					if (BusinessErrorCode.BEC_ADD_DEVICE_SN_CODE_CONFLICT == msg.arg1
							|| BusinessErrorCode.BEC_ADD_DEVICE_RC_CODE_ERROR == msg.arg1) {
						showErrorCallDialog();
					} else if (BusinessErrorCode.BEC_ADD_DEVICE_IP_ERROR == msg.arg1
							|| BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN == msg.arg1
							|| BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE == msg.arg1) {
						goToErrorFragment(msg.obj, msg.arg1);
					} else {
						mHandler.sendEmptyMessage(FAILED_ADD_DEVICE);
					}
				}
			}
		};
		// The timeout is posted before the activity check, so a missing activity ends on the
		// timeout path instead of a bind request.
		mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
		if (getActivity() == null) {
			return;
		}
		String storeId = PreferencesHelper.getInstance(getActivity()).getString("store_id");
		// The fourth argument carries the password only when the device has the Auth ability, and
		// is "" otherwise; the fifth always carries it.
		DeviceServiceProxy.getInstance().asynBindDevice(storeId, mDeviceSnCode, mDeviceRegCode, isDeviceNoBindInfo?mDevicePwd:"", mDevicePwd, mDeviceModelType, mAsynLcBusinessHandler);
	}

	private void cancelTheHandler() {
		// cancle is called only when canRun() reports false, and the reference is then dropped so
		// the next request starts clean.
		if (mAsynLcBusinessHandler != null && !mAsynLcBusinessHandler.canRun()) {
			mAsynLcBusinessHandler.cancle();
			mAsynLcBusinessHandler = null;
		}
	}

	private void cancelSearchDevices() {
		// Takes the tracked slot with a no-op callback, so the stop request's answer is ignored.
		mAsynLcBusinessHandler = new LCBusinessHandler() {
			@Override
			public void handleBusiness(Message msg) {

			}
		};
		// An mLRet of 0 means no search is running, so there is nothing to stop.
		if (mLRet != 0) {
			DeviceServiceProxy.getInstance().asyncStopSearchDevices(mLRet, mAsynLcBusinessHandler);
			mLRet = 0;
		}
	}

	private void stopSearchDevices() {
		cancelSearchDevices();
		stop();
	}

	/**
	 * One runnable serves every request, and each request removes it in its answer callback;
	 * stop() and showErrorCallDialog clear it with the other tasks.
	 */
	private Runnable timeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCurrentStage == LCConfiguration.AddDeviceStage.QUERY_STATUS) {
				mHandler.sendEmptyMessage(QUERY_TIME_OUT);
			} else {
				// The pending callback is cancelled first, so an answer arriving after the timeout
				// cannot start another step.
				cancelTheHandler();
				mHandler.sendEmptyMessage(ASYN_TIME_OUT);
			}
		}
	};

	private void stop() {
		HeaderEvent endGifEvent = new HeaderEvent(R.id.add_device_right_title_enable_true);
		endGifEvent.putExtra("lan", true);
		EventBus.getDefault().post(endGifEvent);
		AnimationDrawable aniDrawable = (AnimationDrawable) mLoadingIv.getBackground();
		aniDrawable.stop();
		mHandler.removeCallbacks(this);
		// Clears every pending task and message, the ticker, the timeout and any queued result, so
		// nothing from this step runs after it.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void queryFailed() {
		// Ends the search and the timers before the query-failed page takes over with the same
		// arguments.
		stopSearchDevices();
		AddStep2InitQueryFailedFragment fragment = new AddStep2InitQueryFailedFragment();
		Bundle extras = getArguments();
		fragment.setArguments(extras);
		AddStepsByLanFragment containFragment = (AddStepsByLanFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"STEP");
		if (containFragment != null) {
			containFragment.replaceChildFragment(fragment);
		}
	}

	private void stopConfig() {
		cancelTheHandler();
		stop();
	}

	private void error() {
		// The error page receives the unchanged arguments, so it sees the same device keys this
		// page was opened with.
		stopConfig();
		AddStep2ErrorByLanFragment fragment = new AddStep2ErrorByLanFragment();
		Bundle extras = getArguments();
		fragment.setArguments(extras);
		AddStepsByLanFragment containFragment = (AddStepsByLanFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"STEP");
		if (containFragment != null) {
			containFragment.replaceChildFragment(fragment);
		}
	}

	/**
	 * 第二步结束的时候，添加设备成功
	 */
	private void success() {
		// The success broadcast goes out first; the timers are then stopped and the end page gets
		// the serial and type.
		SendBroadcastActionUtil.sendAddSuccessBoardcast(getContext());
		stopConfig();
		AddStep3EndFragment fragment = new AddStep3EndFragment();
		Bundle extras = getArguments();
		extras.putString("SNCODE",
				mDeviceSnCode);
		extras.putInt("deviceType",mDeviceModelType);

		fragment.setArguments(extras);
		AddStepsByLanFragment containFragment = (AddStepsByLanFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"STEP");
		if (containFragment != null) {
			containFragment.replaceChildFragment(fragment);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping here removes the ticker and timeout so they cannot fire after destroy, and ends
		// a LAN search still running.
		stopConfig();
		cancelSearchDevices();
		dismissLCAlertDialog();
	}

	@Override
	public boolean onBackPressed() {
		// While the progress ring is shown, back asks for confirmation instead of leaving.
		if (mRingView.isShown()) {
			showStopWifiConfigDialog();
			return true;
		}
		return super.onBackPressed();
	}

	private void showStopWifiConfigDialog() {
		if (getActivity() == null) {
			return;
		}
		// Any earlier dialog is closed, because only one is tracked. This one's tag is not
		// ERROR_CALL_DIALOG, so the ticker keeps running while it is shown.
		dismissLCAlertDialog();
		LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
		builder.setTitle(R.string.add_step2_stop_config_wifi);
		builder.setCancelButton(R.string.common_cancel, new LCAlertDialog.OnClickListener() {
			@Override
			public void onClick(LCAlertDialog lcAlertDialog, int value, boolean data) {

			}
		});
		builder.setConfirmButton(R.string.add_step2_stop_confirm,
				new LCAlertDialog.OnClickListener() {
					@Override
					public void onClick(LCAlertDialog lcAlertDialog, int value, boolean data) {
						// Confirming leaves the whole add-device activity; cancelling only closes
						// the dialog.
						getActivity().finish();
					}
				});
		mLCAlertDialog = builder.create();
		mLCAlertDialog.show(getActivity().getSupportFragmentManager(),"LCAlertDialog");
	}

	private void dismissLCAlertDialog() {
		// Only a visible dialog is dismissed and cleared; the state-loss variant still works after
		// the state has been saved.
		if(mLCAlertDialog != null && mLCAlertDialog.isVisible()){
			mLCAlertDialog.dismissAllowingStateLoss();
			mLCAlertDialog = null;
		}
	}

	private void showErrorCallDialog() {
		if (getActivity() == null) {
			return;
		}
		// All pending work is halted so no timeout, tick or result can replace the dialog with
		// another page.
		cancelTheHandler();
		((AnimationDrawable) mLoadingIv.getBackground()).stop();
		mHandler.removeCallbacksAndMessages(null);
		dissmissProgressDialog();
		dismissLCAlertDialog();

		// The dialog is built with the application context, and its message combines the error tip
		// with the help number.
		mLCAlertDialog = new LCAlertDialog.Builder(getActivity().getApplicationContext())
		.setTitle(R.string.common_title)
		.setMessage(Utils4AddDevice
				.setSpannableString(
						getActivity().getApplicationContext(),
						R.string.add_device_error_tip,
						R.string.add_device_error_help_number))
		.setConfirmButton(R.string.add_device_error_help_call,
				new LCAlertDialog.OnClickListener() {
					@Override
					public void onClick(LCAlertDialog lcAlertDialog, int value, boolean data) {
						String customServicePhone = getString(R.string.about_custom_service_phone1);
						// ACTION_CALL places the call directly and needs the CALL_PHONE
						// permission; without it the dialer opens with the number instead.
						Intent intent = new Intent(
								Utils4AddDevice.callAction(getActivity()),
								Uri.parse(getString(R.string.string_piece_tel)
										+ customServicePhone));
						startActivity(intent);
					}
				}).setCancelButton(R.string.common_cancel, null)
		.setOnDismissLisenter(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A dismiss while the page is torn down (onDestroy, or the dialog's own
				// teardown) only closes the dialog.
				if (isResumed()) {
					// Closing the dialog while the page is resumed moves on to the error page.
					error();
				}
			}
		}).create();

		// This tag is what run() and the ASYN_TIME_OUT branch look for.
		mLCAlertDialog.show(getActivity().getSupportFragmentManager(), ERROR_CALL_DIALOG);

	}

}
