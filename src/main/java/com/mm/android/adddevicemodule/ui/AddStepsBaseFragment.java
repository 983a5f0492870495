/*
 * Shared base for the three step containers. It binds a three-step progress header, colours it for
 * the current step, swaps step content into a child container and posts the right-title enable
 * event. Subclasses must call initView from onCreateView before setStep or setStep1TipText, since
 * both use the bound views.
 */
package com.mm.android.adddevicemodule.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talberel.base.BaseFragment;
import com.talberel.event.HeaderEvent;
import com.mm.android.lc.adddevicemodule.R;

import org.greenrobot.eventbus.EventBus;

public abstract class AddStepsBaseFragment extends BaseFragment {
    private ImageView mStep1Iv, mStep2Iv, mStep3Iv;
    private TextView mStep1Tv, mStep2Tv, mStep3Tv;
    private ImageView mStep1LineIv, mStep2LineIv;
    private final int FIRST_STEP = 1;
    private final int SECOND_STEP = 2;
    private final int THIRD_STEP = 3;

    protected void initView(View view) {
        mStep1Iv = view.findViewById(R.id.step1_img);
        mStep2Iv = view.findViewById(R.id.step2_img);
        mStep3Iv = view.findViewById(R.id.step3_img);
        mStep1Tv = view.findViewById(R.id.step1_tx);
        mStep2Tv = view.findViewById(R.id.step2_tx);
        mStep3Tv = view.findViewById(R.id.step3_tx);
        mStep1LineIv = view.findViewById(R.id.step1_line);
        mStep2LineIv = view.findViewById(R.id.step2_line);
    }

    /**
     * Only the current step's icon and label use the active look, and both connecting lines keep
     * dividerColor; setUIStep2 and setUIStep3 turn each earlier line and icon to the accent
     * colour.
     */
    private void setUIStep1() {
        mStep1Iv.setImageResource(R.drawable.adddevice_step1_active);
        mStep1LineIv.setBackgroundColor(getResources().getColor(R.color.dividerColor));
        mStep2Iv.setImageResource(R.drawable.adddevice_step2_normal);
        mStep2LineIv.setBackgroundColor(getResources().getColor(R.color.dividerColor));
        mStep3Iv.setImageResource(R.drawable.adddevice_step3_normal);
        mStep1Tv.setTextColor(getResources().getColor(R.color.textColorAccent));
        mStep2Tv.setTextColor(getResources().getColor(R.color.textColorSecondary));
        mStep3Tv.setTextColor(getResources().getColor(R.color.textColorSecondary));
    }

    private void setUIStep2() {
        mStep1Iv.setImageResource(R.drawable.adddevice_step1_active);
        mStep1LineIv.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        mStep2Iv.setImageResource(R.drawable.adddevice_step2_active);
        mStep2LineIv.setBackgroundColor(getResources().getColor(R.color.dividerColor));
        mStep3Iv.setImageResource(R.drawable.adddevice_step3_normal);
        mStep1Tv.setTextColor(getResources().getColor(R.color.textColorAccent));
        mStep2Tv.setTextColor(getResources().getColor(R.color.textColorAccent));
        mStep3Tv.setTextColor(getResources().getColor(R.color.textColorSecondary));
    }

    private void setUIStep3() {
        mStep1Iv.setImageResource(R.drawable.adddevice_step1_active);
        mStep1LineIv.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        mStep2Iv.setImageResource(R.drawable.adddevice_step2_active);
        mStep2LineIv.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        mStep3Iv.setImageResource(R.drawable.adddevice_step3_active);
        mStep1Tv.setTextColor(getResources().getColor(R.color.textColorAccent));
        mStep2Tv.setTextColor(getResources().getColor(R.color.textColorAccent));
        mStep3Tv.setTextColor(getResources().getColor(R.color.textColorAccent));
    }

    /**
     * Any value other than 1, 2 or 3 leaves the header unchanged.
     */
    public void setStep(int step) {
        switch (step) {
            case FIRST_STEP:
                setUIStep1();
                break;
            case SECOND_STEP:
                setUIStep2();
                break;
            case THIRD_STEP:
                setUIStep3();
                break;
        }
    }

    /**
     * Replaces only the first label, so mStep1Tv must be bound by initView first.
     */
    protected void setStep1TipText(String text) {
        mStep1Tv.setText(text);
    }

    /**
     * Skips the call when the fragment is not added, since the child fragment manager needs an
     * attached fragment. commitAllowingStateLoss lets the swap run after state is saved, but then
     * it may be lost on restore.
     */
    void replaceChildFragment(Fragment fragment) {
        if (!isAdded() || fragment == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_comment, fragment).commitAllowingStateLoss();
    }

    /**
     * Package-private; AddStep3EndFragment calls it on the container tagged STEP when its step is
     * shown.
     */
    void setTitleUIRightByAbility() {
        HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_init_right_title_enable);
        EventBus.getDefault().post(headerEvent);
    }
}
