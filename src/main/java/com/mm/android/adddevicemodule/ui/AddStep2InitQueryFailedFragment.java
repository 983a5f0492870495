/*
 * Failure page whose restart button reruns device search inside whichever flow holds the STEP tag.
 * The tap looks up that fragment and picks AddStep2SmartConfigFragment for the wlan flow, with an
 * added CONTINUE_WAIT_TIME, or AddStep2ByLanFragment for the LAN flow. It then asks the parent to
 * swap in that child with this page's arguments.
 */
package com.mm.android.adddevicemodule.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talberel.base.BaseFragment;
import com.mm.android.lc.adddevicemodule.R;

public class AddStep2InitQueryFailedFragment extends BaseFragment {

    private TextView mRestartTv;
    /**
     * Evaluates to 30 and is written under CONTINUE_WAIT_TIME for the smart-config step.
     */
    private int WAIT_TIME = 10 * 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_step2_init_query_failed, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        mRestartTv = view.findViewById(R.id.tv_restart);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListener();
    }

    private void setListener() {
        mRestartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStartSearchDevicesAgain();
            }
        });
    }

    /**
     * 重新启动搜索页
     */
    private void goToStartSearchDevicesAgain() {
        // Nothing happens unless the STEP fragment is an AddStepsBaseFragment. The bundle is this
        // fragment's own arguments, changed in place and handed to the new child, so in the wlan
        // case the child gets everything this page received plus CONTINUE_WAIT_TIME 30.
        Fragment parentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (parentFragment != null && parentFragment instanceof AddStepsBaseFragment) {
            Fragment fragment = null;
            Bundle bundle = getArguments();
            if (parentFragment instanceof AddStepsByWlanFragment) {
                fragment = new AddStep2SmartConfigFragment();
                bundle.putInt("CONTINUE_WAIT_TIME", WAIT_TIME);
            } else if (parentFragment instanceof AddStepsByLanFragment) {
                fragment = new AddStep2ByLanFragment();
            }
            fragment.setArguments(bundle);
            ((AddStepsBaseFragment) parentFragment).replaceChildFragment(fragment);
        }
    }

}
