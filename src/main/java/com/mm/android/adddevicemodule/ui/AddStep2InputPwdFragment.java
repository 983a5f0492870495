/*
 * Sets the initial password on a newly found device that has not been set up yet, then moves the
 * add-device flow to its next step. The user types a new password and a confirmation; the init
 * button is enabled only for an 8 to 32 character password that passes CipherUtil.checkPassword.
 * On click it tries a service-level account init first; if that fails, it starts an SDK device
 * search, matches the device by serial number and IPv4, and retries the init by IP. Search start,
 * match and timeout are all routed through mHandler. mLRet holds the search handle, and 0 means no
 * search is running. Both outcomes replace the child of the "STEP" fragment with a WLAN or LAN
 * page.
 */
package com.mm.android.adddevicemodule.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.talberel.base.BaseFragment;
import com.talberel.base.LCBusinessHandler;
import com.talberel.businesslogic.deviceservice.DeviceServiceProxy;
import com.talberel.utils.CipherUtil;
import com.example.dhcommonlib.log.LogHelper;
import com.mm.android.commonlib.widget.ClearPasswordEditText;
import com.mm.android.commonlib.widget.PasswordStrengthLayout;
import com.mm.android.commonlib.widget.SimpleTextChangedListener;
import com.mm.android.lc.adddevicemodule.R;

public class AddStep2InputPwdFragment extends BaseFragment {
    private static final String TAG = "AddStep2InputPwdFragment";

    /**
     * Message codes handled by mHandler; they drive the fallback search from start to either a
     * match or a timeout.
     */
    private static final int START_SEARCH_DEVICE = 1;
    private static final int SUCCESS_SEARCH_DEVICE = 2;
    private static final int TIME_OUT_SEARCH_DEVICE = 3;

    private ClearPasswordEditText mPasswordNewEdt;
    private ClearPasswordEditText mPasswordConfirmEdt;
    private TextView mInitTv;

    private PasswordStrengthLayout mPasswordStrength;

    /**
     * Passed on as CONTINUE_WAIT_TIME, and only to the WLAN smart-config step.
     */
    private int WAIT_TIME = 20;

    /**
     * Search timeout in milliseconds: 5 * 1000 = 5000, so an unmatched search gives up after five
     * seconds.
     */
    private int SEARCH_DEVICE_WAIT_TIME = 5 * 1000;

    /**
     * Serial number the search results are matched against; it is set to "" when the arguments
     * have none.
     */
    private String mDeviceSnCode = "";
    /**
     * Handle returned by INetSDK.StartSearchDevices; cancelSearchDevices resets it to 0, which
     * also marks the search as finished for searchDevicesSuccess.
     */
    private long mLRet;
    /**
     * Comes from the arguments at first and is replaced by the matching search result before the
     * init by IP.
     */
    private DEVICE_NET_INFO_EX mDeviceNetInfoEx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_step2_input_pwd, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        mPasswordNewEdt = view.findViewById(R.id.et_pwd_new);
        mPasswordConfirmEdt = view.findViewById(R.id.et_pwd_confirm);
        mInitTv = view.findViewById(R.id.tv_init);
        mPasswordStrength = view.findViewById(R.id.password_strength);
        // Stays disabled until one of the text listeners sees a valid password.
        mInitTv.setEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListener();

        initData();
    }

    private void setListener() {
        mInitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without device info from the arguments, a click does nothing.
                if (mDeviceNetInfoEx == null) {
                    return;
                }

                // The two fields must match exactly. If they differ, only the toast is shown and
                // nothing is sent to the device.
                if (mPasswordNewEdt.getText().toString().equals(mPasswordConfirmEdt.getText().toString())) {
                    initDevAccount(mDeviceNetInfoEx, mPasswordNewEdt.getText().toString());
                    return;
                }

                Toast.makeText(getActivity(), R.string.add_step2_init_pwd_tip_new_confirm, Toast.LENGTH_SHORT).show();

            }
        });

        mPasswordNewEdt.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-applies a 32-character length limit on every change, then strips the text
                // through CipherUtil's password filter and writes the filtered text back to the
                // field.
                mPasswordNewEdt.getFilters()[0] = null;
                mPasswordNewEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                String filtered = CipherUtil.strPsswordFilter(s.toString());
                CipherUtil.filterNameString(s.length(), filtered, mPasswordNewEdt, 32);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                // An emptied field leaves the button in its last state. Otherwise, for example,
                // "abc" (3 chars) disables it and "abcd1234" enables it only if checkPassword
                // accepts it.
                if (!TextUtils.isEmpty(pwd)) {
                    mPasswordStrength.setInputPwdStrength(pwd);
                    if (pwd.length() >= 8 && pwd.length() <= 32 && CipherUtil.checkPassword(pwd)) {
                        mInitTv.setEnabled(true);
                    } else {
                        mInitTv.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        mPasswordConfirmEdt.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPasswordConfirmEdt.getFilters()[0] = null;
                mPasswordConfirmEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                String filtered = CipherUtil.strPsswordFilter(s.toString());
                CipherUtil.filterNameString(s.length(), filtered, mPasswordConfirmEdt, 32);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                if (!TextUtils.isEmpty(pwd)) {
                    // Only this field's own text decides the button here; whether the two fields
                    // are equal is checked on click.
                    if (pwd.length() >= 8 && pwd.length() <= 32 && CipherUtil.checkPassword(pwd)) {
                        mInitTv.setEnabled(true);
                    } else {
                        mInitTv.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Argument keys shared with the screens that open this fragment.
            mDeviceNetInfoEx = (DEVICE_NET_INFO_EX) bundle.getSerializable("DEVICE_NET_INFO_EX");
            mDeviceSnCode = bundle.getString("SNCODE");
            mDeviceSnCode = (mDeviceSnCode == null) ? "" : mDeviceSnCode;
        }
    }

    private void initDevAccount(final DEVICE_NET_INFO_EX deviceNetInfoEx, final String strPwd) {
        // The dialog stays up through the fallback search; it is closed on service success, after
        // the init by IP, or on timeout.
        showProgressDialog(R.layout.common_progressdialog_layout);

        DeviceServiceProxy.getInstance().asyncInitDevAccount(deviceNetInfoEx, strPwd, new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                // Success needs both what == 1 and a true Boolean in obj; anything else falls back
                // to the search.
                if (msg.what == 1 && (boolean) msg.obj) {
                    dissmissProgressDialog();
                    goToStartConfig(strPwd);
                } else {
                    // fall back to searching the device and initializing it by IP
                    mHandler.obtainMessage(START_SEARCH_DEVICE).sendToTarget();
                }
            }
        });
    }


    private void startSearchDevices() {
        // Each device found is reported to the callback; only a match is handed to mHandler, so
        // the follow-up work runs in the handler rather than inside the SDK callback.
        mLRet = INetSDK.StartSearchDevices(new CB_fSearchDevicesCB() {
            public void invoke(DEVICE_NET_INFO_EX pDevNetInfoEx) {

                if (pDevNetInfoEx == null) {
                    return;
                }
                String strSnCode = new String(pDevNetInfoEx.szSerialNo).trim();
                LogHelper.d(TAG, "StartSearchDevices:" + strSnCode);
                // A device matches when its trimmed serial equals mDeviceSnCode and it reports IP
                // version 4; other devices are ignored.
                if (pDevNetInfoEx != null && strSnCode.equals(mDeviceSnCode) && pDevNetInfoEx.iIPVersion == 4) {

                    LogHelper.d(TAG, "StartSearchDevices success:" + strSnCode);
                    mDeviceNetInfoEx = pDevNetInfoEx;

                    mHandler.obtainMessage(SUCCESS_SEARCH_DEVICE).sendToTarget();
                }
            }
        });

        // Starts the five-second timeout. A match removes it in searchDevicesSuccess; otherwise it
        // leads to the error page.
        mHandler.postDelayed(timeOutRunnable, SEARCH_DEVICE_WAIT_TIME);
    }

    private void searchDevicesSuccess() {
        // Answers that come in after the search was stopped were already handled by the first.
        if (mLRet == 0) {
            return;
        }
        // Stops the search and removes the pending timeout, so no error page follows a found
        // device.
        cancelSearchDevices();
        mHandler.removeCallbacks(timeOutRunnable);
        if (mDeviceNetInfoEx == null) {
            return;
        }

        // Uses the new-password text, which matched the confirmation when the init button was
        // clicked.
        initDevAccountByIp(mDeviceNetInfoEx, mPasswordNewEdt.getText().toString());
    }

    private void initDevAccountByIp(final DEVICE_NET_INFO_EX deviceNetInfoEx, final String password) {
        LogHelper.d(TAG, "initDevAccountByIp");

        DeviceServiceProxy.getInstance().asyncInitDevAccountByIp(deviceNetInfoEx, password, new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {

                // Closes the dialog before either going on or showing the error page.
                dissmissProgressDialog();
                if (msg.what == 1 && (boolean) msg.obj) {
                    LogHelper.d(TAG, "initDevAccountByIp success");
                    goToStartConfig(password);
                } else {
                    error();
                }
            }
        });
    }

    private void cancelSearchDevices() {
        LogHelper.d(TAG, "stopSearchDevices");
        LCBusinessHandler lcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {

            }
        };

        // Stops the search only while a handle is held. Setting it to 0 makes repeated calls do
        // nothing and makes later matches return early.
        if (mLRet != 0) {
            DeviceServiceProxy.getInstance().asyncStopSearchDevices(mLRet, lcBusinessHandler);
            mLRet = 0;
        }
    }

    private void error() {
        // The host step fragment is found by the "STEP" tag. Its WLAN or LAN subtype picks which
        // error page replaces this one, and that page gets the same arguments.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment != null && fragment instanceof AddStepsBaseFragment) {
            Fragment subFragment = null;
            if (fragment instanceof AddStepsByWlanFragment) {
                subFragment = new AddStep2ErrorByWlanFragment();
            } else if (fragment instanceof AddStepsByLanFragment) {
                subFragment = new AddStep2ErrorByLanFragment();
            }

            subFragment.setArguments(getArguments());
            ((AddStepsBaseFragment) fragment).replaceChildFragment(subFragment);
        }

    }

    private void goToStartConfig(String strPwd) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment != null && fragment instanceof AddStepsBaseFragment) {
            Fragment subFragment = null;
            // Adds keys to this fragment's own argument bundle and hands that same bundle to the
            // next page.
            Bundle b = getArguments();
            if (fragment instanceof AddStepsByWlanFragment) {
                subFragment = new AddStep2SmartConfigFragment();
                // Only the WLAN smart-config page gets the wait time; the LAN page gets the shared
                // keys alone.
                b.putInt("CONTINUE_WAIT_TIME", WAIT_TIME);
            } else if (fragment instanceof AddStepsByLanFragment) {
                subFragment = new AddStep2ByLanFragment();
            }

            // Tells the next page the device no longer needs init and passes along the password
            // just set.
            b.putBoolean("ADD_DEVICE_INIT", false);
            b.putString("ADD_DEVICE_INIT_PWD", strPwd);
            subFragment.setArguments(b);
            ((AddStepsBaseFragment) fragment).replaceChildFragment(subFragment);
        }
    }

    /**
     * Posts a message instead of acting directly, so the timeout goes through the same
     * detached-fragment check as the other messages.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(TIME_OUT_SEARCH_DEVICE);
        }
    };

    /**
     * Handles the three search messages in order: start searching, handle a match, or give up on
     * timeout and show the error page.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached. The handlers below call
            // getActivity(), so they are skipped then; a timeout still stops the search.
            if (!isAdded() || getActivity() == null) {
                if (msg.what == TIME_OUT_SEARCH_DEVICE) {
                    cancelSearchDevices();
                }
                return;
            }

            switch (msg.what) {
                case START_SEARCH_DEVICE:
                    LogHelper.d(TAG, "START_SEARCH_DEVICE");
                    startSearchDevices();
                    break;
                case SUCCESS_SEARCH_DEVICE:
                    LogHelper.d(TAG, "SUCCESS_SEARCH_DEVICE");
                    searchDevicesSuccess();
                    break;
                case TIME_OUT_SEARCH_DEVICE:
                    LogHelper.d(TAG, "TIME_OUT_SEARCH_DEVICE");
                    cancelSearchDevices();
                    // Closes the dialog shown by initDevAccount before the error step.
                    dissmissProgressDialog();
                    error();
                    break;

                default:
                    break;
            }
        }
    };
}
