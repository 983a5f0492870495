/*
 * Container for adding a device in AP mode. It uses the shared step header with an AP-specific
 * first-step label, hides the right action through a header event and loads AddStep1ForApFragment.
 */
package com.mm.android.adddevicemodule.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talberel.event.HeaderEvent;
import com.mm.android.lc.adddevicemodule.R;

import org.greenrobot.eventbus.EventBus;

public class AddStepsForApFragment extends AddStepsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_steps, container, false);
        initView(view);
        // Runs after initView, because setStep1TipText writes to the label that initView binds.
        setStep1TipText(getResources().getString(R.string.add_step1_for_ap_add));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HeaderEvent event = new HeaderEvent(R.id.add_device_right_title_visibilty);
        // The visibility extra is false, so the right action is hidden for the AP path.
        event.putExtra("right_action_visibility", false);
        EventBus.getDefault().post(event);
        // Runs on every view creation with no savedInstanceState check, so a recreated container
        // starts again at step 1.
        goToStep1();
    }

    private void goToStep1() {
        AddStep1ForApFragment firstStepFragment = new AddStep1ForApFragment();
        firstStepFragment.setArguments(getArguments());
        replaceChildFragment(firstStepFragment);
    }
}
