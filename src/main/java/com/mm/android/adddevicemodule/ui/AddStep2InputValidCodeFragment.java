/*
 * Runs one step of adding a device: it shows either a reg code field or a device password field,
 * filters the typed input, and submits it to DeviceServiceProxy. onCreate reads the arguments and
 * device abilities to decide which field is shown, and onCreateView and onViewCreated then build
 * the views and attach the listeners. A click routes by AddDeviceStage: it either binds the device
 * through asynBindDevice, or runs asyncModifyDevice followed by asyncSetNetAccess, with mHandler
 * messages moving that chain forward. Results arrive in LCBusinessHandler callbacks that mark
 * error tips or move to the next step. To move on, the code finds the fragment tagged "STEP" and
 * either swaps a child inside an AddStepsBaseFragment or replaces the whole activity container.
 */
package com.mm.android.adddevicemodule.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.talberel.base.BaseDialogFragment.BusinessErrorCode;
import com.talberel.base.BaseFragment;
import com.talberel.base.LCBusinessHandler;
import com.talberel.base.LCConfiguration;
import com.talberel.businesslogic.base.BusinessErrorTip;
import com.talberel.businesslogic.deviceservice.DeviceServiceProxy;
import com.talberel.entitydefine.DeviceInfo;
import com.talberel.event.HeaderEvent;
import com.talberel.utils.CipherUtil;
import com.example.dhcommonlib.util.DisplayUtil;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.example.dhcommonlib.util.StringHelper;
import com.mm.android.adddevicemodule.ui.util.SendBroadcastActionUtil;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;

import org.greenrobot.eventbus.EventBus;

public class AddStep2InputValidCodeFragment extends BaseFragment {
    private EditText mRegCodeEt;
    private EditText mDevicePwdEt;
    private TextView mClickViewTv;
    private DEVICE_NET_INFO_EX mDeviceNetInfoEx;
    private TextView mConfirm;
    private LinearLayout mRegCodeLayout;
    private LinearLayout mDevicePwdLayout;
    private LinearLayout  mDevicePwdContent;
    private String mDeviceSNCode;
    private DeviceInfo mDeviceInfo;
    private TextView      mRegCodeErrorTipTv;
    private TextView      mDevicePwdErrorTipTv;
    /**
     * Starts empty and is overwritten from the "REGCODE" argument. The MODEFY_IP and ENABLE_DHCP
     * paths and mHandler send this field as it stands; only the mClickViewTv click refreshes it
     * from mRegCodeEt.
     */
    private String mDeviceRegCode = "";
    private LCConfiguration.AddDeviceStage mAddDevieceStage;
    /**
     * Values for msg.what on mHandler: a successful modify posts SUCCESS_MODIDY_IP, which triggers
     * enable, and a successful enable posts SUCCESS_ENABLE_DHCP, which moves to the config step.
     */
    private static final int SUCCESS_MODIDY_IP  = 1;
    private static final int SUCCESS_ENABLE_DHCP  = 2;
    /**
     * Both flags start true, but initData sets mIsNeedInputRegCode to the opposite of
     * mIsNeedInputDevicePwd, so exactly one input section is visible.
     */
    private boolean mIsNeedInputRegCode = true;
    private boolean mIsNeedInputDevicePwd = true;
    private String mDevicePwd = "";
    private int mDeviceModelType = 0;
    /**
     * Seconds-style wait value handed to the WLAN smart-config step as "CONTINUE_WAIT_TIME"; the
     * LAN path does not pass it.
     */
    private int WAIT_TIME = 20;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }
    /**
     * Reads the arguments and derives which input is needed. For example, a device with the Auth
     * ability and no "ADD_DEVICE_INIT_PWD" argument needs a password, so the reg code field is
     * hidden. If a password was supplied, the password field is hidden and the reg code field is
     * shown, whatever the RegCode ability says. With no arguments and no DeviceInfo, the password
     * field is the one shown.
     */
    private void initData()
    {
        if(getArguments()!=null)
        {
            mDeviceSNCode = getArguments().getString("SNCODE");
            mDeviceRegCode = getArguments().getString("REGCODE");
            mDeviceModelType = getArguments().getInt("deviceType",0);
            mDeviceInfo = (DeviceInfo) getArguments().getSerializable("DEVICE_INFO");
            mDevicePwd = getArguments().getString("ADD_DEVICE_INIT_PWD","");

            mAddDevieceStage = (LCConfiguration.AddDeviceStage)getArguments().getSerializable("ADD_DEVICE_STAGE");
            mDeviceNetInfoEx = (DEVICE_NET_INFO_EX)getArguments().getSerializable("DEVICE_NET_INFO_EX");
        }
        if(mDeviceInfo != null)
        {
            mIsNeedInputRegCode = TextUtils.isEmpty(mDeviceRegCode)&&mDeviceInfo.hasAbility(DeviceInfo.Abilitys.RegCode);
            mIsNeedInputDevicePwd= TextUtils.isEmpty(mDevicePwd)&&mDeviceInfo.hasAbility(DeviceInfo.Abilitys.Auth);
        }
        // This branch overrides the RegCode-ability result computed above; only the password flag
        // decides the reg code flag.
        if (!mIsNeedInputDevicePwd)
        {
            mIsNeedInputRegCode = true;
        }
        else
        {
            mIsNeedInputRegCode = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_step2_input_regcode, container, false);
        // initView must run before setListener (called in onViewCreated), because the listeners
        // dereference the views it looks up.
        initView(view);
        initTitleView();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener();
    }

    /**
     * Watches the reg code field and runs filterNameString on every change.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            filterNameString(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    // Removes invalid characters and trims the registration code to 6 characters, keeping the cursor position.
    private void filterNameString(CharSequence charSequence)
    {
        // The watcher is detached because setText below would fire onTextChanged again and
        // re-enter this method; it is reattached at the end.
        mRegCodeEt.removeTextChangedListener(mTextWatcher);
        String str = Utils4AddDevice.strRegCodeFilter(charSequence.toString());
        // extCount is how many characters the filter dropped. If 1 of 4 characters is dropped and
        // the cursor was at 3, the field is reset to the 3 kept characters and the cursor moves to
        // 2, as long as that stays within the new text.
        int extCount = charSequence.length() - str.length();
        int pos = mRegCodeEt.getSelectionStart();
        if(extCount > 0 && !str.equals(mRegCodeEt.getText().toString())) {
            mRegCodeEt.setText(str);
            if(pos - extCount >= 0 && pos - extCount <= str.length()) {
                pos = pos - extCount;
                mRegCodeEt.setSelection(pos);
            }
        }
        // needChange records whether trimming is needed, so setText runs only when the loop below
        // shortens the text.
        boolean needChange = false;
        if(StringHelper.calcultateLength(str) > 6) {
            needChange = true;
        }

        // Each pass removes the character just before the cursor, or the last one if the cursor is
        // out of range, until calcultateLength is at most 6. For "ABCDEFG" with the cursor at 4,
        // one pass drops "D", leaving "ABCEFG" with the cursor at 3.
        while(StringHelper.calcultateLength(str) > 6 && str.length() > 0) {
            if(pos <= 0 || pos > str.length()) {
                str = str.substring(0, str.length() - 1);
            } else {
                str = str.substring(0, pos - 1) + str.substring(pos, str.length());
            }

            --pos;
        }
        if(needChange) {
            mRegCodeEt.setText(str);
            if(pos >= 0 && pos <= str.length()) {
                mRegCodeEt.setSelection(pos);
            }
        }

        setClickEnable();
        mRegCodeEt.addTextChangedListener(mTextWatcher);
    }

    private void initTitleView()
    {
        // Asks the step container, when present, to set its right title from the device ability
        // and to mark step 2.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f!=null&& f instanceof AddStepsBaseFragment)
        {
            AddStepsBaseFragment addStepsBaseFragment = (AddStepsBaseFragment) f;
            addStepsBaseFragment.setTitleUIRightByAbility();
            addStepsBaseFragment.setStep(2);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This only applies when this fragment is itself the one tagged "STEP", that is, it is
        // hosted directly and not inside a step container. In that case it posts a HeaderEvent on
        // EventBus carrying the right-title visibility id.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f!=null&& f instanceof AddStep2InputValidCodeFragment)
        {
            HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_right_title_visibilty);
            EventBus.getDefault().post(headerEvent);
        }
    }
    private void initView(View view) {
        mClickViewTv = view.findViewById(R.id.tv_input_ok);
        mConfirm = view.findViewById(R.id.common_confirm);
        mRegCodeEt = view.findViewById(R.id.et_reg_code);
        mDevicePwdEt = view.findViewById(R.id.et_device_pwd);
        mRegCodeLayout = view.findViewById(R.id.ll_reg_code_layout);
        mDevicePwdLayout = view.findViewById(R.id.ll_device_pwd_layout);
        mDevicePwdContent = view.findViewById(R.id.ll_et_device_pwd_out);
        mRegCodeErrorTipTv = view.findViewById(R.id.tv_reg_code_error_tip);
        mDevicePwdErrorTipTv = view.findViewById(R.id.tv_device_pwd_error_tip);
        // The two flags are complementary, so mClickViewTv is shown together with the reg code
        // section, and the password section relies on mConfirm.
        mRegCodeLayout.setVisibility(mIsNeedInputRegCode?View.VISIBLE:View.GONE);
        mDevicePwdLayout.setVisibility(mIsNeedInputDevicePwd?View.VISIBLE:View.GONE);
        mClickViewTv.setVisibility(mIsNeedInputDevicePwd?View.GONE:View.VISIBLE);
        // The layouts are measured with UNSPECIFIED specs so their heights are known before any
        // layout pass has happened.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mRegCodeLayout.measure(widthSpec, heightSpec);
        mDevicePwdLayout.measure(widthSpec, heightSpec);
        int withinLayoutHeight = mRegCodeLayout.getMeasuredHeight() ;
        int outlayoutHeight = mDevicePwdLayout.getMeasuredHeight();
        if (!mIsNeedInputRegCode)
        {
            // When the reg code section is hidden, the button's top margin becomes 20dp plus the
            // reg code layout's height, keeping it at the same vertical spot.
            DisplayUtil.setMargins(mClickViewTv, 0, DisplayUtil.dip2px(getActivity(), 20) + withinLayoutHeight, 0, 0);
        }

        setClickEnable();
    }

    private void setListener() {
        mClickViewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reg code is read from the field only when that field is shown; otherwise the
                // value from the arguments is sent.
                if (mIsNeedInputRegCode)
                {
                    mDeviceRegCode = mRegCodeEt.getText().toString();
                }
                // In MODEFY_IP the click does nothing without network info. ENABLE_DHCP passes
                // mDeviceNetInfoEx as is, and any other stage binds the device.
                if(mAddDevieceStage == LCConfiguration.AddDeviceStage.MODEFY_IP) {
                    if(mDeviceNetInfoEx == null) {
                        return;
                    }
                    modifyDevice(mDeviceNetInfoEx, mDeviceRegCode);
                } else if(mAddDevieceStage == LCConfiguration.AddDeviceStage.ENABLE_DHCP) {
                    enable(mDeviceNetInfoEx, mDeviceRegCode);
                } else {
                    addDevice(mDeviceRegCode, mDeviceSNCode,mDevicePwd,mDeviceModelType);
                }
                // The keyboard is hidden only for the reg code field, the one this button submits.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (mIsNeedInputRegCode) {
                    imm.hideSoftInputFromWindow(mRegCodeEt.getWindowToken(), 0);
                }
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password stops the submit with a toast before any service call is made.
                // The password is stored in mDevicePwd, so later binds reuse it.
                if (mIsNeedInputDevicePwd)
                {
                    mDevicePwd = mDevicePwdEt.getText().toString();
                    if (TextUtils.isEmpty(mDevicePwd)){
                        Toast.makeText(getActivity(),R.string.add_device_input_device_pwd_no_null,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Same stage routing as mClickViewTv, but the reg code here is whatever
                // mDeviceRegCode already holds.
                if(mAddDevieceStage == LCConfiguration.AddDeviceStage.MODEFY_IP) {
                    if(mDeviceNetInfoEx == null) {
                        return;
                    }
                    modifyDevice(mDeviceNetInfoEx, mDeviceRegCode);
                } else if(mAddDevieceStage == LCConfiguration.AddDeviceStage.ENABLE_DHCP) {
                    enable(mDeviceNetInfoEx, mDeviceRegCode);
                } else {
                    addDevice(mDeviceRegCode, mDeviceSNCode,mDevicePwd,mDeviceModelType);
                }
            }
        });

        mRegCodeEt.addTextChangedListener(mTextWatcher);
        mDevicePwdEt.addTextChangedListener(mTextWatcher4Pwd);
    }

    /**
     * The password is valid when it is at most 32 characters and passes CipherUtil.checkPassword.
     */
    private boolean checkDevicePwd()
    {
        String pwd = mDevicePwdEt.getText().toString();
        return pwd!=null&&pwd.length()>=0&&pwd.length()<=32&&CipherUtil.checkPassword(pwd);
    }
    /**
     * A reg code counts as valid from 6 characters on; the filter keeps the field at a
     * calcultateLength of 6 or less.
     */
    private boolean checkRegCode()
    {
        String code = mRegCodeEt.getText().toString();
        return !TextUtils.isEmpty(code)&&code.length()>=6;
    }
    /**
     * Picks which checks run from the visible fields; when both fields are needed, checkRegCode
     * runs only if checkDevicePwd passes.
     */
    private void setClickEnable()
    {
        if (mIsNeedInputDevicePwd&&mIsNeedInputRegCode)
        {
            if (checkDevicePwd())
            {
                checkRegCode();
            }
        }else {
            if (mIsNeedInputDevicePwd)
            {
                checkDevicePwd();
            }
            else if(mIsNeedInputRegCode)
            {
                checkRegCode();
            }
        }


    }
    /**
     * Filters the password field on each change, then re-evaluates setClickEnable once the edit
     * settles.
     */
    private final TextWatcher mTextWatcher4Pwd = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            mDevicePwdEt.removeTextChangedListener(mTextWatcher4Pwd);
            mDevicePwdEt.getFilters()[0] = null;
            // Replaces the field's filters with a single 32-character LengthFilter, matching the
            // limit in checkDevicePwd.
            mDevicePwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
            String str = CipherUtil.strPsswordFilter(charSequence.toString());

            // Hands the original length, the text after strPsswordFilter and the 32 limit to
            // CipherUtil, which updates mDevicePwdEt while this watcher is detached.
            CipherUtil.filterNameString(charSequence.length(), str, mDevicePwdEt, 32);
            mDevicePwdEt.addTextChangedListener(mTextWatcher4Pwd);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            setClickEnable();
        }
    };

    /**
     * A no-argument Handler built during field setup, so its messages run on the looper of the
     * thread that created the fragment. It drives the modify, then enable, then start-config
     * chain.
     */
    private Handler mHandler = new  Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case SUCCESS_ENABLE_DHCP:

                    goToStartConfig(mDeviceRegCode);
                    break;
                case SUCCESS_MODIDY_IP:
                    enable(mDeviceNetInfoEx, mDeviceRegCode);
                    break;
            }
        }
    };

    /**
     * Calls asyncSetNetAccess for the network info and reg code. On success the start-config step
     * runs through mHandler; otherwise a reg code error is shown inline, or error() navigates
     * away.
     */
    private void enable(DEVICE_NET_INFO_EX netInfo, String regCode) {
        DeviceServiceProxy.getInstance().asyncSetNetAccess(netInfo, regCode, new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {

                // Success requires both msg.what == 1 and a true Boolean in msg.obj.
                if(msg.what == 1 && (boolean) msg.obj) {
                    mHandler.sendEmptyMessage(SUCCESS_ENABLE_DHCP);
                } else {
                    // A reg code error marks the whole reg code layout red, while addDevice marks
                    // only the edit text.
                    if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_RC_CODE_ERROR) {
                        mRegCodeErrorTipTv.setVisibility(View.VISIBLE);
                        mRegCodeLayout.setBackgroundResource(R.drawable.common_btn_bg_shape_red);
                    } else {
                        error();
                    }
                }
            }
        });
    }

    /**
     * Calls asyncModifyDevice; success posts SUCCESS_MODIDY_IP so that enable runs next with the
     * same network info and reg code.
     */
    private void modifyDevice(DEVICE_NET_INFO_EX netInfo, String regCode) {
        DeviceServiceProxy.getInstance().asyncModifyDevice(netInfo, regCode, new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                if(msg.what == 1 && (boolean) msg.obj) {
                    mHandler.sendEmptyMessage(SUCCESS_MODIDY_IP);
                } else {
                    if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_RC_CODE_ERROR) {
                        mRegCodeErrorTipTv.setVisibility(View.VISIBLE);
                        mRegCodeLayout.setBackgroundResource(R.drawable.common_btn_bg_shape_red);
                    } else {
                        error();
                    }
                }
            }
        });
    }

    /**
     * Chooses the WLAN or LAN error fragment from the type of the step container and passes this
     * fragment's arguments on unchanged.
     */
    private void error() {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f != null && f instanceof AddStepsBaseFragment) {
            Fragment nextFragment = null;
            if (f instanceof AddStepsByWlanFragment) {
                nextFragment = new AddStep2ErrorByWlanFragment();
            } else if (f instanceof AddStepsByLanFragment) {
                nextFragment = new AddStep2ErrorByLanFragment();
            }

            nextFragment.setArguments(getArguments());
            ((AddStepsBaseFragment) f).replaceChildFragment(nextFragment);
        }
    }

    private void goToStartConfig(String regCode) {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f != null && f instanceof AddStepsBaseFragment) {
            Fragment nextFragment = null;
            // getArguments returns this fragment's own Bundle, so the puts below also change this
            // fragment's arguments, and the next fragment shares them.
            Bundle bundle = getArguments();
            bundle.putBoolean("ADD_DEVICE_INIT", false);
            bundle.putString("REGCODE", regCode);
            if (f instanceof AddStepsByWlanFragment) {
                nextFragment = new AddStep2SmartConfigFragment();
                bundle.putInt("CONTINUE_WAIT_TIME", WAIT_TIME);
            } else if (f instanceof AddStepsByLanFragment) {
                nextFragment = new AddStep2ByLanFragment();
            }
            // The WLAN container leads to smart config with the wait time, and the LAN container
            // leads to the LAN step.
            nextFragment.setArguments(bundle);
            ((AddStepsBaseFragment) f).replaceChildFragment(nextFragment);

        }
    }

    /**
     * Binds the device to the store id saved in preferences, sending the password in both password
     * positions. A progress dialog shows until the callback.
     */
    private void addDevice(String regCode, String snCode,String pwd ,int deviceType) {
        // Error tips and red backgrounds from an earlier attempt are cleared before each new bind.
        mRegCodeErrorTipTv.setVisibility(View.GONE);
        mDevicePwdErrorTipTv.setVisibility(View.GONE);
        mRegCodeEt.setBackgroundResource(R.drawable.common_btn_bg_shape_gray);
        mDevicePwdContent.setBackgroundResource(R.drawable.common_btn_bg_shape_gray);
        showProgressDialog(R.layout.common_progressdialog_layout);
        String storeId = PreferencesHelper.getInstance(getContext()).getString("store_id");
        DeviceServiceProxy.getInstance().asynBindDevice(storeId, snCode, regCode, pwd, pwd,deviceType, new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                dissmissProgressDialog();
                // msg.what 1 means bound, and 2 carries an error code in arg1. Any other value
                // only dismisses the dialog.
                if (msg.what == 1) {
                    goToStepReName();
                } else if (msg.what == 2) {
                    // Reg code and RTSP auth errors are shown inline on the matching field, so the
                    // user can retry on the same screen.
                    if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_RC_CODE_ERROR) {
                        mRegCodeErrorTipTv.setVisibility(View.VISIBLE);
                        mRegCodeEt.setBackgroundResource(R.drawable.common_btn_bg_shape_red);
                    } else if (msg.arg1 == BusinessErrorCode.BEC_DEVICE_RTSP_AUTH_FAILED) {
                        mDevicePwdErrorTipTv.setVisibility(View.VISIBLE);
                        mDevicePwdContent.setBackgroundResource(R.drawable.common_btn_bg_shape_red);
                    } else if ((msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN ||
                            msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE ||
                            msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_IP_ERROR)
                            ) {
                       // Bind-limit and IP errors leave this step for the error fragment, with the
                       // description taken from msg.obj.
                       goToErrorFragment(msg.obj,msg.arg1);
                    } else {
                        Log.e("3084766666", "" + msg.arg1);
                        // Other codes show a toast with the text from BusinessErrorTip, built from
                        // the code and the message object.
                        toast(BusinessErrorTip.getErrorTip(getContext(), msg.arg1, (String) msg.obj));
                    }
                }

            }
        });
    }

    /**
     * Puts the error description and code into this fragment's own arguments Bundle, which the
     * error fragment then receives. Navigation then depends on how this step is hosted.
     */
    private void goToErrorFragment( Object errorDesObj, int errorCode) {
        String error = (String) errorDesObj;
        Fragment nextFragment = new AddStepsSecurityErrorFragment();
        Bundle bundle = getArguments();
        bundle.putString("error_des",error);
        bundle.putInt("error_code",errorCode);
        nextFragment.setArguments(bundle);
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f != null) {
            // When this fragment is itself tagged "STEP", the back stack is popped and the
            // activity container is replaced, keeping the "STEP" tag for the new fragment.
            if(f instanceof AddStep2InputValidCodeFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.comment, nextFragment, "STEP").commitAllowingStateLoss();
            } else if (f instanceof AddStepsBaseFragment) {
                ((AddStepsBaseFragment) f).replaceChildFragment(nextFragment);
            }
        }
    }
    /**
     * Broadcasts the add success first, then moves to the end step with the same hosting rules as
     * goToErrorFragment.
     */
    private void goToStepReName()
    {
        SendBroadcastActionUtil.sendAddSuccessBoardcast(getContext());
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        Fragment nextFragment = new AddStep3EndFragment();
        nextFragment.setArguments(getArguments());
        if(f != null) {
            if(f instanceof AddStep2InputValidCodeFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.comment, nextFragment, "STEP").commitAllowingStateLoss();
            } else {
                ((AddStepsBaseFragment) f).replaceChildFragment(nextFragment);
            }
        }
    }
}
