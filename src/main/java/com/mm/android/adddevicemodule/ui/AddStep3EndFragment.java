/*
 * Final screen of the add-device flow. It proposes a name for the new device, lets the user edit
 * it under a character filter and a 20-character cap, and on Done sends a rename request guarded
 * by a 30-second timeout. onCreate builds mHandler, onCreateView binds the views, and
 * onViewCreated updates the parent step header, wires listeners and calls initData. initData
 * either fills the view from AP arguments at once or waits for the asynchronous bind-info reply.
 * Rename replies and the timeout all funnel into mHandler, which dismisses the progress dialog and
 * then either posts the back-home event or shows a failure toast.
 */
package com.mm.android.adddevicemodule.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talberel.base.BaseFragment;
import com.talberel.base.LCBusinessHandler;
import com.talberel.businesslogic.deviceservice.DeviceServiceProxy;
import com.talberel.entitydefine.AlarmPeripheralInfo;
import com.talberel.entitydefine.ChannelInfo;
import com.talberel.entitydefine.DeviceInfo;
import com.talberel.event.HeaderEvent;
import com.example.dhcommonlib.util.StringHelper;
import com.mm.android.lc.adddevicemodule.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddStep3EndFragment extends BaseFragment {
    private View mDoneView;
    private TextView mMotionDetectEnableTv;
    // 设备名称max字数限制
    private static final int DEVICE_NAME_MAX_LENGTH = 20;
    //多通道设备设备序列号
    private String mDeviceSnCode;
    //设备信息
    private DeviceInfo mDeviceInfo;
    private EditText mDeviceNameEt;
    private String mDeviceModelCover;
    private ImageView mTopViewIv;
    //ap配网名
    private String mApToDeviceName = "";
    //ap alarm
    private AlarmPeripheralInfo mAlarmPeripheralInfo;
    private ChannelInfo mChannelInfo;
    /**
     * Main-thread handler that receives every rename outcome, including the timeout, so the
     * progress dialog is dismissed in one place; onDestroy clears its queue.
     */
    private Handler mHandler;
    private static final int SUCCESS_RENAME_DEVICE = 1;//重命名成功
    private static final int RENAME_DEVICE_TIME_OUT = 2;//重命名超时
    private static final int RENAME_DEVICE_FAILED = 3;//重命名失败
    /**
     * Proposed name, taken from the bind info or the AP name and trimmed by deviceNameFilter
     * before it is shown.
     */
    private String mDeviceName = "";
    /**
     * Initial password from the arguments; a null value becomes empty before it is sent with the
     * bind-info query.
     */
    private String mDevicePwd = "";
    /**
     * Rename timeout in seconds; it is multiplied by 1000 for postDelayed, so 30 gives 30000 ms.
     */
    private static final int TIME_OUT = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so it is ready when renameDevice posts the
        // timeout.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A message that arrives after the fragment is detached is dropped, because the
                // toasts and finishActivity need a live activity.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // The progress dialog is dismissed first for every outcome: success, failure or
                // timeout.
                dissmissProgressDialog();
                switch (msg.what) {
                    case SUCCESS_RENAME_DEVICE:
                        finishActivity();
                        break;
                    // A timeout and a service failure show the same toast and leave the screen
                    // open for another try.
                    case RENAME_DEVICE_TIME_OUT:
                        Toast.makeText(getActivity(), R.string.common_rename_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case RENAME_DEVICE_FAILED:
                        Toast.makeText(getActivity(), R.string.common_rename_fail, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initData() {
        // getArguments() must not be null, since every key below is read from it without a check.
        mDeviceSnCode = getArguments().getString("SNCODE");
        mDevicePwd = getArguments().getString("ADD_DEVICE_INIT_PWD");
        mDevicePwd = mDevicePwd == null ? "" : mDevicePwd;
        // A non-empty ap_id selects the AP path, which sets the name and layout straight away;
        // otherwise the name waits on the asynchronous bind-info query.
        if (!TextUtils.isEmpty(getArguments().getString("ap_id"))) { // ap alarm 配网
            if (mAlarmPeripheralInfo != null) {
                mDeviceName = mAlarmPeripheralInfo.getApName();
                deviceNameFilter();
            }
            updateApView();
        } else {
            getBindDeviceInfo();
        }
    }

    private void getBindDeviceInfo() {
        // Without a serial number no query is made, and the name field stays as inflated.
        if (mDeviceSnCode == null) {
            return;
        }
        LCBusinessHandler bindInfoHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                // A reply after the fragment is detached is dropped, as in mHandler.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Only what == 1 is handled; any other reply leaves the view as inflated and
                // mDeviceInfo unchanged.
                if (msg.what == 1) {
                    mDeviceInfo = (DeviceInfo) msg.obj;
                    if (mDeviceInfo != null) {
                        List<ChannelInfo> channelList = mDeviceInfo.getChannelList();
                        // A channel is recorded only for a single-channel device; with zero or
                        // several channels mChannelInfo stays null.
                        if (channelList != null && channelList.size() == 1) {
                            mChannelInfo = channelList.get(0);
                        }
                        // The default name is the serial number, cut to 20 characters by
                        // deviceNameFilter before it is shown.
                        mDeviceName = mDeviceInfo.getSnCode();
                        deviceNameFilter();
                        updateDeviceView();
                    }
                }
            }
        };
        // The reply arrives later through bindInfoHandler, so nothing after this line can rely on
        // mDeviceInfo.
        DeviceServiceProxy.getInstance().asynBindDeviceInfo(mDeviceSnCode, mDevicePwd, bindInfoHandler);
    }

    private void updateApView() {
        setDeviceName(mDeviceName);
        mDeviceModelCover = getArguments().getString("coverurl");
        // A missing cover URL is stored as empty rather than null.
        mDeviceModelCover = mDeviceModelCover == null ? "" : mDeviceModelCover;
        setLayoutView();
    }

    private void updateDeviceView() {
        setDeviceName(mDeviceName);
        // The motion detection checkbox appears only for devices whose brand is not "lorreno" and
        // that have at least one channel.
        if (!"lorreno".equals(mDeviceInfo.getBrand()) && mDeviceInfo.getChannelNum() > 0) {
            mMotionDetectEnableTv.setVisibility(View.VISIBLE);
        } else {
            mMotionDetectEnableTv.setVisibility(View.GONE);
        }
        setLayoutView();
    }

    /**
     * deviceName must not be null, because its length places the cursor. On the first call no
     * watcher is attached yet, so the preset name skips filterNameString. Removing the watcher
     * before adding it keeps exactly one attached, however many times this runs.
     */
    public void setDeviceName(String deviceName) {
        mDeviceNameEt.setText(deviceName);
        mDeviceNameEt.setSelection(deviceName.length());// 将光标移至文字末尾
        mDeviceNameEt.removeTextChangedListener(mTextWatcher);
        mDeviceNameEt.addTextChangedListener(mTextWatcher);
    }

    /**
     * Trims mDeviceName for display. It is cut to 20 characters, then its last character is
     * dropped if it equals the string_piece_verticalline resource, and an empty name falls back to
     * the serial number. Example: a 25-character serial keeps its first 20 characters.
     */
    private void deviceNameFilter() {
        if (mDeviceName.length() > DEVICE_NAME_MAX_LENGTH) {
            mDeviceName = mDeviceName.substring(0, DEVICE_NAME_MAX_LENGTH);
        }
        if (mDeviceName.length() > 0) {
            String lastChar = mDeviceName.substring(mDeviceName.length() - 1);
            if (lastChar.equals(getString(R.string.string_piece_verticalline))) {
                mDeviceName = mDeviceName.substring(0, mDeviceName.length() - 1);
            }
        } else {
            mDeviceName = mDeviceSnCode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_step3_cloud_storage, container, false);
        initView(view);
        return view;
    }

    private void setDefaultView(String name) {
        setDeviceName(name);
        setLayoutView();
    }

    /**
     * Hides the top image when the fragment tagged STEP is one of the three step containers and
     * shows it for any other tagged fragment. When no fragment has that tag, the visibility is
     * left alone. getActivity() must not be null here.
     */
    private void setLayoutView() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment != null) {
            if (fragment instanceof AddStepsByWlanFragment ||
                    fragment instanceof AddStepsByLanFragment ||
                    fragment instanceof AddStepsForApFragment) {
                mTopViewIv.setVisibility(View.GONE);

            } else {
                mTopViewIv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView(View view) {
        mDoneView = view.findViewById(R.id.done);
        mDeviceNameEt = view.findViewById(R.id.et_device_name);
        mTopViewIv = view.findViewById(R.id.iv_top_view);
        mMotionDetectEnableTv = view.findViewById(R.id.tv_motion_detect_tip);
        // The tag starts as true; the click listener flips it and swaps the checkbox drawable to
        // match.
        mMotionDetectEnableTv.setTag(true);
        String cotentText = "";
        // The AP success text has the AP device name appended; without one, the plain success tip
        // is used.
        if (!TextUtils.isEmpty(mApToDeviceName)) {
            cotentText = getResources().getString(R.string.add_alarm_connect_to_device_success_tip) + mApToDeviceName;
        } else {
            cotentText = getResources().getString(R.string.add_device_success_tip);
        }
        TextView successAddedTextTv = view.findViewById(R.id.tv_success_added_tip);
        successAddedTextTv.setText(cotentText);
        boolean isConfigWifi = getArguments().getBoolean("wifi_config");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header and listeners are set before initData, because initData may fill the name
        // field at once on the AP path, and it relies on the views bound in onCreateView.
        initTitleView();
        setListener();
        initData();

    }

    private void initTitleView() {
        // Asks whichever step container holds the STEP tag to post its right-title enable event
        // and to mark step 3. The three branches differ only in the cast.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment != null && fragment instanceof AddStepsByWlanFragment) {
            AddStepsByWlanFragment fragContainer = (AddStepsByWlanFragment) fragment;
            fragContainer.setTitleUIRightByAbility();
            fragContainer.setStep(3);
        } else if (fragment != null && fragment instanceof AddStepsByLanFragment) {
            AddStepsByLanFragment fragContainer = (AddStepsByLanFragment) fragment;
            fragContainer.setTitleUIRightByAbility();
            fragContainer.setStep(3);
        } else if (fragment != null && fragment instanceof AddStepsForApFragment) {
            AddStepsForApFragment fragContainer = (AddStepsForApFragment) fragment;
            fragContainer.setTitleUIRightByAbility();
            fragContainer.setStep(3);
        } else if (fragment != null && fragment instanceof AddStep3EndFragment) {
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_right_title_visibilty);
        EventBus.getDefault().post(headerEvent);
    }

    private void setListener() {
        mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name stops here with a toast, and no progress dialog or request is
                // started.
                if (!checkName()) {
                    return;
                }
                if (null != mAlarmPeripheralInfo) {
                    renameAp();
                } else {
                    renameDevice();
                }
            }
        });
        if (mMotionDetectEnableTv != null) {
            mMotionDetectEnableTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing tag counts as false. Example: with tag true, a click shows the
                    // default drawable and stores false; the next click shows the checked drawable
                    // and stores true.
                    boolean oldTagValue = false;
                    if (v.getTag() != null) {
                        oldTagValue = (Boolean) v.getTag();
                    }
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(oldTagValue ? R.drawable.common_checkbox_small_default : R.drawable.common_checkbox_small_checked, 0, 0, 0);
                    v.setTag(!oldTagValue);
                }
            });
        }
    }

    private boolean checkName() {
        // Only an empty string is rejected; a name made only of spaces passes this check.
        if (TextUtils.isEmpty(mDeviceNameEt.getText().toString())) {
            Toast.makeText(getActivity(), R.string.dev_msg_name_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void renameDevice() {
        // mDeviceInfo is null until a successful bind-info reply, so the rename fails with a toast
        // and no dialog is shown.
        if (mDeviceInfo == null) {
            toast(R.string.common_rename_fail);
            return;
        }
        // The order is dialog, then timeout, then request: whichever of the reply or the timeout
        // comes first dismisses the dialog through mHandler.
        showProgressDialog(R.layout.common_progressdialog_layout);
        mHandler.postDelayed(reNameDeviceRun, TIME_OUT * 1000);
        // An empty string is passed in the channel slot, together with the text currently in the
        // field.
        DeviceServiceProxy.getInstance().asyncModifyDeviceName(mDeviceSnCode, "", mDeviceNameEt.getText().toString(), reNameDeviceHandler);
    }

    /**
     * Runs 30 s after the request unless a reply removed it. It only queues the timeout message,
     * so all UI handling stays in mHandler.
     */
    private final Runnable reNameDeviceRun = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(RENAME_DEVICE_TIME_OUT);
        }
    };
    /**
     * Both outcomes cancel the pending timeout before forwarding, so a result is not followed by a
     * timeout toast. If the timeout has already fired, a later reply still sends its own message.
     * mHandler does not read msg.obj.
     */
    private final LCBusinessHandler reNameDeviceHandler = new LCBusinessHandler() {
        @Override
        public void handleBusiness(Message msg) {
            if (msg.what == 1) {
                mHandler.removeCallbacks(reNameDeviceRun);
                mHandler.obtainMessage(SUCCESS_RENAME_DEVICE, msg.obj).sendToTarget();
            } else {
                mHandler.removeCallbacks(reNameDeviceRun);
                mHandler.obtainMessage(RENAME_DEVICE_FAILED, msg.obj).sendToTarget();
            }
        }
    };

    private void renameChannelDevice() {
        if (mChannelInfo == null) {
            toast(R.string.common_rename_fail);
            return;
        }
        showProgressDialog(R.layout.common_progressdialog_layout);
        mHandler.postDelayed(reNameDeviceRun, TIME_OUT * 1000);
        DeviceServiceProxy.getInstance().asyncModifyDeviceName(mDeviceSnCode, String.valueOf(mChannelInfo.getIndex()), mDeviceNameEt.getText().toString(), reNameDeviceHandler);
    }

    private void renameAp() {
        if (mAlarmPeripheralInfo == null) {
            toast(R.string.common_rename_fail);
            return;
        }
        showProgressDialog(R.layout.common_progressdialog_layout);
        mHandler.postDelayed(reNameDeviceRun, TIME_OUT * 1000);
    }

    /**
     * Hides the soft keyboard from the name field, then every branch below ends in onBackHome.
     */
    private void finishActivity() {
        if (getActivity() != null) {
            if (mDeviceNameEt != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDeviceNameEt.getWindowToken(), 0);
            }
        }
        if (mMotionDetectEnableTv != null && mMotionDetectEnableTv.getVisibility() == View.VISIBLE) {
            boolean isSetAlarm = false;
            if (mMotionDetectEnableTv.getTag() == null) {
                onBackHome();
                return;
            } else {
                isSetAlarm = (Boolean) mMotionDetectEnableTv.getTag();
            }
            onBackHome();

        } else {
            onBackHome();
        }
    }

    /**
     * Filters on every text change; filterNameString detaches this watcher while it edits, so its
     * own setText calls do not re-enter it.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterNameString(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Removes the characters rejected by StringHelper.strDeviceNameFilter, then cuts the text to
     * 20 characters by deleting just before the cursor. The cursor stays where the edit happened.
     */
    private void filterNameString(CharSequence s) {
        mDeviceNameEt.removeTextChangedListener(mTextWatcher);
        // 特殊字符过滤
        String nameString = StringHelper.strDeviceNameFilter(s.toString());
        // count is the number of characters the filter dropped. Example: if 2 of 5 characters are
        // dropped with the cursor at 5, count is 2 and the cursor moves to 3.
        int count = s.length() - nameString.length();
        int index = mDeviceNameEt.getSelectionStart();// 特殊字符删除时，停留在删除处
        // The second test skips setText when the field already shows the filtered text.
        if (count > 0 && !nameString.equals(mDeviceNameEt.getText().toString())) {
            mDeviceNameEt.setText(nameString);
            if (index - count >= 0 && index - count <= nameString.length()) {
                index -= count;
                mDeviceNameEt.setSelection(index);
            }
        }
        boolean isEdit = false;
        // Recorded before the loop, because the loop shortens nameString and the check would then
        // always be false.
        if (nameString.length() > DEVICE_NAME_MAX_LENGTH) {
            isEdit = true;
        }
        // 超长字符截取
        while (nameString.length() > DEVICE_NAME_MAX_LENGTH && nameString.length() > 0) {

            if (index > 0 && index <= nameString.length()) {
                nameString = nameString.substring(0, index - 1) + nameString.substring(index, nameString.length());
            } else {
                nameString = nameString.substring(0, nameString.length() - 1);
            }
            index--;
        }
        if (isEdit) {
            mDeviceNameEt.setText(nameString);
            // The range check matters because index can go below zero when trimming starts with
            // the cursor at 0.
            if (index >= 0 && index <= nameString.length()) {
                mDeviceNameEt.setSelection(index);
            }
        }
        // The watcher is re-attached only after all edits, so the next user change is filtered
        // again.
        mDeviceNameEt.addTextChangedListener(mTextWatcher);
    }


    /**
     * Posts the back-home header event with this fragment set as its object.
     */
    private void onBackHome() {
        HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_back_home);
        headerEvent.setObject(AddStep3EndFragment.this);
        EventBus.getDefault().post(headerEvent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout and any queued rename result, so none of them runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

}
