/*
 * Shows the remedy for one indicator-light problem, chosen by the MODEL_NAME argument, with one
 * action button plus phone and document help links. onViewCreated reads the argument. initUI posts
 * a HeaderEvent switching the title to add_device_help and fills the image and texts, and
 * setListener wires the button, whose action also depends on the model. For TP1S or isTp1And
 * models the button asks for a new scan and finishes the activity; for G1 it restores the title,
 * pops this page and opens wifi input. For any other name the button does nothing, and the image
 * and texts stay as the layout defines them.
 */
package com.mm.android.adddevicemodule.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talberel.base.BaseFragment;
import com.talberel.event.AddModeEvent;
import com.talberel.event.HeaderEvent;
import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 配置遇到问题查看配置指示页面(指示灯状况)
 */
public class AddStep2HelpSolutionFragment extends BaseFragment {

    private ImageView mIconDeviceTypeIv;
    private TextView mAgainTv;
    private TextView mLightTipTv;
    private TextView mOperateTipTv;
    private TextView mHelpPhoneTv;
    private TextView mHelpDocTv;

    /**
     * Set only from MODEL_NAME; without arguments it stays null and matches no branch.
     */
    private String mDeviceModelName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_step2_help_solution, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {

        mIconDeviceTypeIv = view.findViewById(R.id.iv_adddevice_icon_device_type);
        mAgainTv = view.findViewById(R.id.tv_again);
        mLightTipTv = view.findViewById(R.id.tv_light_tip);
        mOperateTipTv = view.findViewById(R.id.tv_operate_tip);
        mHelpPhoneTv = view.findViewById(R.id.tv_help_phone);
        mHelpDocTv = view.findViewById(R.id.tv_help_doc);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mDeviceModelName = bundle.getString("MODEL_NAME");
        }

        initUI();
        setListener();
    }

    private void initUI() {
        // The title changes as soon as this page appears; the G1 path on the button sets it back
        // to add_devices before leaving.
        HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_init_title_center);
        headerEvent.putExtra("HEADER_CENTER_TEXT_CHANGE", R.string.add_device_help);
        EventBus.getDefault().post(headerEvent);

        // TP1S and the isTp1And models share the power image, operate_tip1 and the restart label,
        // differing only in the light text (red rotate vs red always). G1 gets its own image,
        // operate_tip2 and the try-again label.
        if ("TP1S".equals(mDeviceModelName)) {
            mIconDeviceTypeIv.setImageResource(R.drawable.adddevice_netsetting_power);
            mLightTipTv.setText(R.string.add_step2_help_solution_light_redrotate);
            mOperateTipTv.setText(R.string.add_step2_help_solution_operate_tip1);
            mAgainTv.setText(R.string.add_step2_help_solution_restart);

        } else if ("G1".equals(mDeviceModelName)) {
            mIconDeviceTypeIv.setImageResource(R.drawable.adddevice_failhrlp_g1);
            mLightTipTv.setText(R.string.add_step2_help_solution_light_redflash);
            mOperateTipTv.setText(R.string.add_step2_help_solution_operate_tip2);
            mAgainTv.setText(R.string.add_step2_help_solution_try_again);

        } else if (Utils4AddDevice.isTp1And(mDeviceModelName)) {
            mIconDeviceTypeIv.setImageResource(R.drawable.adddevice_netsetting_power);
            mLightTipTv.setText(R.string.add_step2_help_solution_light_redalways);
            mOperateTipTv.setText(R.string.add_step2_help_solution_operate_tip1);
            mAgainTv.setText(R.string.add_step2_help_solution_restart);
        }
    }

    private void setListener() {
        /**
         * 公共部分
         */
        mAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TP1S is named explicitly because initUI handles it before isTp1And. This path
                // posts AddModeEvent with add_device_restart_scan, then closes the whole hosting
                // activity rather than only this page.
                if ("TP1S".equals(mDeviceModelName) || Utils4AddDevice.isTp1And(mDeviceModelName)) {
                    AddModeEvent event = new AddModeEvent(R.id.add_device_restart_scan);
                    EventBus.getDefault().post(event);
                    getActivity().finish();
                } else if ("G1".equals(mDeviceModelName)) {
                    HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_init_title_center);
                    headerEvent.putExtra("HEADER_CENTER_TEXT_CHANGE", R.string.add_devices);
                    EventBus.getDefault().post(headerEvent);
                    // popBackStack removes this page, which the help page added with
                    // addToBackStack. It is queued, not immediate, and runs before the STEP
                    // fragment is shown with its wifi input child.
                    getActivity().getSupportFragmentManager().popBackStack();
                    goToWifiInput();
                }
            }
        });

        // Each span callback returns early once the fragment is detached, since getActivity()
        // would be null.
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

    /**
     * 进入配网输入页面请输入wifi名称和密码页
     */
    private void goToWifiInput() {
        // Same routine as on the help page: it does nothing unless the STEP fragment is an
        // AddStepsByWlanFragment. That fragment is placed back in R.id.comment and given a new
        // AddStep1ByWlanFragment child with these arguments.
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

    private void showCustomServiceCall() {
        // Cancel passes no listener, so it only closes the dialog. Confirm builds a tel: URI from
        // about_custom_service_phone1 using the action Utils4AddDevice.callAction returns.
        LCAlertDialog callDialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.about_custom_service_phone_call)
                .setCancelButton(R.string.common_cancel, null)
                .setConfirmButton(R.string.common_confirm, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean checked) {
                        String phone = getString(R.string.about_custom_service_phone1);
                        // ACTION_CALL dials straight away and requires the CALL_PHONE permission;
                        // without it the dialer opens with the number instead.
                        Intent intent = new Intent(Utils4AddDevice.callAction(getActivity()), Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                })
                .create();
        // The class name serves as the fragment tag for the dialog.
        callDialog.show(getFragmentManager(), callDialog.getClass().getName());
    }

}
