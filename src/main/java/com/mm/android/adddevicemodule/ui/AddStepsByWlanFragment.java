/*
 * Container for adding a device over a wireless network. It inflates the shared step header and
 * posts a right-title event flagged lan=false. On a fresh start, it loads AddStep1ByWlanFragment
 * with this fragment's own arguments.
 */
package com.mm.android.adddevicemodule.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talberel.event.HeaderEvent;
import com.mm.android.lc.adddevicemodule.R;

import org.greenrobot.eventbus.EventBus;

public class AddStepsByWlanFragment extends AddStepsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_steps, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HeaderEvent event = new HeaderEvent(R.id.add_device_init_right_title);
        // false marks the wireless path; AddStepsByLanFragment sends true for the same event.
        event.putExtra("lan", false);
        EventBus.getDefault().post(event);
        // On recreation the child fragment manager restores the step the user was on.
        if (savedInstanceState == null) {
            goToStep1();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_right_title_text_change);
        // The right-title text is set to the wired option, the other add method.
        headerEvent.putExtra("right_title_resid", R.string.add_device_by_wired);
        EventBus.getDefault().post(headerEvent);
    }

    private void goToStep1() {
        AddStep1ByWlanFragment firstStepFragment = new AddStep1ByWlanFragment();
        // The first step gets the same arguments bundle, so the values passed to this container
        // reach every later step.
        firstStepFragment.setArguments(getArguments());
        replaceChildFragment(firstStepFragment);

    }

}
