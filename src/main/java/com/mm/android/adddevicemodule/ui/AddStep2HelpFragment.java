/*
 * Troubleshooting screen in the add-device flow: it shows the model's logo and, depending on the
 * model name, one of three groups of indicator-light choices or a retry/LAN button row, then
 * routes each tap onward. onViewCreated reads the logourl and MODEL_NAME arguments, initUI uses
 * them to pick what is visible, and setListener wires every choice to onClick. onClick dispatches
 * by view id; most branches post a HeaderEvent to reset the title. It then swaps fragments under
 * the STEP tag, stacks the solution page, or posts a RetryEvent. Every fragment it opens receives
 * this fragment's own argument bundle.
 */
package com.mm.android.adddevicemodule.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talberel.base.BaseFragment;
import com.talberel.event.HeaderEvent;
import com.talberel.event.RetryEvent;
import com.talberel.utils.NoDoubleClickUtil;
import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class AddStep2HelpFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mIconDeviceTypeIv;
    private TextView mTplinkTipv;
    /**
     * Retry and add-by-LAN buttons; visible only in the fallback branch of initUI, for model names
     * no other branch matches.
     */
    private LinearLayout mAddBtnLayout;
    private TextView mTryAgainTv;
    private TextView mAddByLanTv;
    /**
     * Four light choices; visible only when the name is neither TP1S nor G1 and
     * Utils4AddDevice.isTp1And accepts it.
     */
    private LinearLayout mTipBtnTP1Layout;
    private TextView mLightRedFlashTv;
    private TextView mLightRedAlwaysTv;
    private TextView mLightGreenFlashTv;
    private TextView mLightGreenAlwaysTv;
    /**
     * Three light choices, visible only when the model name equals TP1S.
     */
    private LinearLayout mTipBtnTP1SLayout;
    private TextView mLightYellowFlashTv;
    private TextView mLightRedRotateTv;
    private TextView mLightBlueAlwaysTv;
    /**
     * Single light choice, visible only for model G1.
     */
    private LinearLayout mTipBtnG1Layout;
    private TextView mLightG1RedFlashTv;
    private TextView mHelpPhoneTv;
    private TextView mHelpDocTv;

    /**
     * Comes from the logourl argument; initUI replaces null with an empty string before loading.
     */
    private String mDeviceModelLogo;
    /**
     * Comes from MODEL_NAME; null or an unmatched name falls through to the fallback branch of
     * initUI.
     */
    private String mDeviceModelName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_step2_help, container, false);

        initView(view);

        return view;
    }

    /**
     * Only caches view references; visibility and listeners are set later in onViewCreated, once
     * the arguments have been read.
     */
    private void initView(View view) {

        mIconDeviceTypeIv = view.findViewById(R.id.iv_adddevice_icon_device_type);
        mTplinkTipv = view.findViewById(R.id.tv_tplink_tip);
        mAddBtnLayout = view.findViewById(R.id.ll_add_btn);
        mTryAgainTv = view.findViewById(R.id.tv_try_again);
        mAddByLanTv = view.findViewById(R.id.tv_add_by_lan);

        mTipBtnTP1Layout = view.findViewById(R.id.ll_tip_btn_tp1);
        mLightRedFlashTv = view.findViewById(R.id.tv_light_red_flash);
        mLightRedAlwaysTv = view.findViewById(R.id.tv_light_red_always);
        mLightGreenFlashTv = view.findViewById(R.id.tv_light_green_flash);
        mLightGreenAlwaysTv = view.findViewById(R.id.tv_light_green_always);

        mTipBtnTP1SLayout = view.findViewById(R.id.ll_tip_btn_tp1s);
        mLightYellowFlashTv = view.findViewById(R.id.tv_light_yellow_flash);
        mLightRedRotateTv = view.findViewById(R.id.tv_light_red_rotate);
        mLightBlueAlwaysTv = view.findViewById(R.id.tv_light_blue_always);

        mTipBtnG1Layout = view.findViewById(R.id.ll_tip_btn_g1);
        mLightG1RedFlashTv = view.findViewById(R.id.tv_light_g1_red_flash);

        mHelpPhoneTv = view.findViewById(R.id.tv_help_phone);
        mHelpDocTv = view.findViewById(R.id.tv_help_doc);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments both fields stay null, so the screen shows an empty logo and the
        // fallback layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDeviceModelLogo = bundle.getString("logourl");
            mDeviceModelName = bundle.getString("MODEL_NAME");
        }

        initUI();
        setListener();
    }

    private void initUI() {

        // Null becomes an empty string so displayImage always receives a non-null location.
        mDeviceModelLogo = (mDeviceModelLogo == null ? "" : mDeviceModelLogo);
        ImageLoader.getInstance().displayImage(mDeviceModelLogo, mIconDeviceTypeIv, Utils4AddDevice.getDeviceModeOptions());

        // Each branch shows exactly one of the three light groups or the button row and hides the
        // rest. TP1S and G1 are tested before isTp1And, so those exact names take their own branch
        // even if the helper would also accept them. Example: MODEL_NAME "G1" shows only
        // mTipBtnG1Layout with the first tip text.
        if ("TP1S".equals(mDeviceModelName)) {
            mTipBtnTP1Layout.setVisibility(View.GONE);
            mTipBtnG1Layout.setVisibility(View.GONE);
            mTipBtnTP1SLayout.setVisibility(View.VISIBLE);
            mAddBtnLayout.setVisibility(View.GONE);
            mTplinkTipv.setText(R.string.add_step2_help_to_tplink_tip);

        } else if ("G1".equals(mDeviceModelName)) {
            mTipBtnTP1Layout.setVisibility(View.GONE);
            mTipBtnG1Layout.setVisibility(View.VISIBLE);
            mTipBtnTP1SLayout.setVisibility(View.GONE);
            mAddBtnLayout.setVisibility(View.GONE);
            mTplinkTipv.setText(R.string.add_step2_help_to_tplink_tip);

        } else if (Utils4AddDevice.isTp1And(mDeviceModelName)) {
            mTipBtnTP1Layout.setVisibility(View.VISIBLE);
            mTipBtnG1Layout.setVisibility(View.GONE);
            mTipBtnTP1SLayout.setVisibility(View.GONE);
            mAddBtnLayout.setVisibility(View.GONE);
            mTplinkTipv.setText(R.string.add_step2_help_to_tplink_tip);

        } else {
            // Any other name, null included: no light choices, only the retry and LAN buttons,
            // with the second tip text.
            mTipBtnTP1Layout.setVisibility(View.GONE);
            mTipBtnG1Layout.setVisibility(View.GONE);
            mTipBtnTP1SLayout.setVisibility(View.GONE);
            mAddBtnLayout.setVisibility(View.VISIBLE);
            mTplinkTipv.setText(R.string.add_step2_help_to_tplink_tip2);
        }

    }

    /**
     * Every light view gets this fragment as listener, even in hidden groups; GONE views take no
     * taps, so only the visible group can act.
     */
    private void setListener() {
        /**
         * 公共部分
         */
        mLightRedFlashTv.setOnClickListener(this);
        mLightRedAlwaysTv.setOnClickListener(this);
        mLightGreenFlashTv.setOnClickListener(this);
        mLightGreenAlwaysTv.setOnClickListener(this);

        mLightG1RedFlashTv.setOnClickListener(this);
        mLightYellowFlashTv.setOnClickListener(this);
        mLightRedRotateTv.setOnClickListener(this);
        mLightBlueAlwaysTv.setOnClickListener(this);

        mTryAgainTv.setOnClickListener(this);
        mAddByLanTv.setOnClickListener(this);

        // Phone and document lines become clickable spans. Each callback returns early once the
        // fragment is detached, because getActivity() would then be null.
        Utils4AddDevice.setSpannableString(0, R.string.add_step2_help_phone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                showCustomServiceCall();
            }
        }, mHelpPhoneTv);

        Utils4AddDevice.setSpannableString(0, R.string.add_step2_help_doc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                Utils4AddDevice.gotoAddDeviceHelpPage(getActivity());
            }
        }, mHelpDocTv);


    }

    @Override
    public void onClick(View v) {
        // Taps the helper reports as rapid repeats are dropped, so one gesture cannot start two
        // fragment transactions.
        if (NoDoubleClickUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Flashing red, green or yellow lights continue to the wifi input step after the title is
        // reset to add_devices.
        if (id == R.id.tv_light_red_flash
                || id == R.id.tv_light_green_flash
                || id == R.id.tv_light_yellow_flash) {
            HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_init_title_center);
            headerEvent.putExtra("HEADER_CENTER_TEXT_CHANGE", R.string.add_devices);
            EventBus.getDefault().post(headerEvent);
            goToWifiInput();

        } else if (id == R.id.tv_light_red_always) {
            // Red steady, G1 red flash and red rotate all open the same solution page. That page
            // picks its text from MODEL_NAME, not from which light was tapped.
            goToHelpSolution();

        } else if (id == R.id.tv_light_g1_red_flash) {
            goToHelpSolution();

        } else if (id == R.id.tv_light_green_always
                || id == R.id.tv_light_blue_always) {
            // Steady green or blue: this fragment removes itself, resets the title, then posts a
            // RetryEvent with add_device_help_solution_start_connect_platform for whichever
            // subscriber resumes connecting.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            HeaderEvent headerEventStart = new HeaderEvent(R.id.add_device_init_title_center);
            headerEventStart.putExtra("HEADER_CENTER_TEXT_CHANGE", R.string.add_devices);
            EventBus.getDefault().post(headerEventStart);
            RetryEvent retryEvent = new RetryEvent(R.id.add_device_help_solution_start_connect_platform);
            EventBus.getDefault().post(retryEvent);

        } else if (id == R.id.tv_light_red_rotate) {
            goToHelpSolution();

        } else if (id == R.id.tv_try_again) {
            // Same removal and title reset as above, but the RetryEvent id is
            // add_device_help_solution_try_again, so subscribers can tell the two requests apart.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            HeaderEvent headerEventTry = new HeaderEvent(R.id.add_device_init_title_center);
            headerEventTry.putExtra("HEADER_CENTER_TEXT_CHANGE", R.string.add_devices);
            EventBus.getDefault().post(headerEventTry);
            RetryEvent retryEvent = new RetryEvent(R.id.add_device_help_solution_try_again);
            EventBus.getDefault().post(retryEvent);

        } else if (id == R.id.tv_add_by_lan) {
            // Title is reset before leaving, since goToLan itself posts no header event.
            HeaderEvent event = new HeaderEvent(R.id.add_device_init_title_center);
            event.putExtra("HEADER_CENTER_TEXT_CHANGE", R.string.add_devices);
            EventBus.getDefault().post(event);
            goToLan();
        }
    }

    private void sendEvent(String name, int code, int steps, String from) {
    }

    /**
     * Cancel has no listener and only closes the dialog. Confirm dials about_custom_service_phone1
     * with ACTION_CALL, which places the call without the dialer and requires the CALL_PHONE
     * permission; without that permission the dialer opens with the number instead.
     */
    private void showCustomServiceCall() {
        LCAlertDialog callDialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.about_custom_service_phone_call)
                .setCancelButton(R.string.common_cancel, null)
                .setConfirmButton(R.string.common_confirm, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean checked) {
                        String phone = getString(R.string.about_custom_service_phone1);
                        Intent intent = new Intent(Utils4AddDevice.callAction(getActivity()), Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                })
                .create();
        callDialog.show(getFragmentManager(), callDialog.getClass().getName());
    }

    /**
     * 进入局域网
     */
    private void goToLan() {
        // Pops the top back-stack entry, then replaces whatever is in R.id.comment with a new
        // AddStepsByLanFragment tagged STEP that receives these arguments. commitAllowingStateLoss
        // lets the switch go through even after state has been saved.
        AddStepsBaseFragment baseLanFragment = new AddStepsByLanFragment();
        baseLanFragment.setArguments(getArguments());
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.comment, baseLanFragment, "STEP")
                .commitAllowingStateLoss();
    }

    /**
     * 进入配网输入页面请输入wifi名称和密码页
     */
    private void goToWifiInput() {
        // Acts only when the STEP-tagged fragment is an AddStepsByWlanFragment; otherwise the tap
        // ends after the title event already posted. That same fragment is put back into
        // R.id.comment under STEP, then asked to show a new AddStep1ByWlanFragment carrying these
        // arguments as its child.
        AddStep1ByWlanFragment fragment = new AddStep1ByWlanFragment();
        fragment.setArguments(getArguments());
        Fragment parentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (parentFragment == null || !(parentFragment instanceof AddStepsByWlanFragment)) {
            return;
        }
        AddStepsByWlanFragment baseWlanFragment = (AddStepsByWlanFragment) parentFragment;
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.comment, baseWlanFragment, "STEP")
                .commitAllowingStateLoss();
        baseWlanFragment.replaceChildFragment(fragment);
    }

    /**
     * 帮助解决方案页面
     */
    private void goToHelpSolution() {
        // add rather than replace keeps this help page underneath, and addToBackStack lets Back or
        // popBackStack return to it.
        AddStep2HelpSolutionFragment addStep2HelpSolutionFragment = new AddStep2HelpSolutionFragment();
        addStep2HelpSolutionFragment.setArguments(getArguments());
        getFragmentManager().beginTransaction().add(R.id.comment, addStep2HelpSolutionFragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }


}
