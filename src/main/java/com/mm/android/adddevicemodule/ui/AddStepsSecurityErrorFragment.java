/*
 * Shows an error screen for a failed add-device step. onCreate reads an error code and a
 * description from the fragment arguments. onCreateView then inflates the layout, picks an
 * illustration for the code, binds a tappable help line that starts a call intent, and adjusts the
 * step header. The arguments must be read in onCreate, before initView uses them. Once the
 * activity exists, a HeaderEvent is posted on the default EventBus with right_action_visibility
 * set to false.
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

import com.talberel.base.BaseDialogFragment.BusinessErrorCode;
import com.talberel.base.BaseFragment;
import com.talberel.event.HeaderEvent;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;

import org.greenrobot.eventbus.EventBus;

public class AddStepsSecurityErrorFragment extends BaseFragment {
    private ImageView mErrorIv;
    private TextView mErrorTv;
    private TextView mHelpPhoneTv;
    private int mErrorCode;
    private String mErrorDes;
    private ImageView mTopViewIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // getArguments() must be non-null. A missing key yields 0 for the code, which takes the
        // switch's default branch, and null for the description.
        mErrorCode = getArguments().getInt("error_code");
        mErrorDes = getArguments().getString("error_des");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_error_security, container, false);
        // initView must run first, because initTitleView uses mTopViewIv and only initView binds
        // it.
        initView(view);
        initTitleView();
        return view;
    }

    private void initTitleView() {
        // When the host holds an AddStepsBaseFragment tagged "STEP", that fragment is moved to
        // step 2 and this screen's own top image is hidden. Otherwise the top image is shown in
        // its place.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment != null && fragment instanceof AddStepsBaseFragment) {
            ((AddStepsBaseFragment) fragment).setStep(2);
            mTopViewIv.setVisibility(View.GONE);
        } else {
            mTopViewIv.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        mErrorIv = view.findViewById(R.id.iv_error);
        mErrorTv = view.findViewById(R.id.tv_error);
        mHelpPhoneTv = view.findViewById(R.id.tv_help_phone);
        mTopViewIv = view.findViewById(R.id.iv_top_view);

        mErrorTv.setText(mErrorDes);
        // Only the listed codes replace the image. Any other code leaves the error image as
        // inflated from the layout.
        switch (mErrorCode) {

            case BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN:
            case BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE:
                mErrorIv.setImageResource(R.drawable.adddevice_over10times);
                break;

            case BusinessErrorCode.BEC_ADD_DEVICE_IP_ERROR:
                mErrorIv.setImageResource(R.drawable.adddevice_samenet);
                break;

            default:
                break;

        }
        // The help text is built from two string resources into mHelpPhoneTv by
        // Utils4AddDevice.setSpannableString. A tap through the listener calls the
        // customer-service number stored in resources.
        Utils4AddDevice.setSpannableString(R.string.add_device_error, R.string.add_device_error_help_number, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getString(R.string.about_custom_service_phone1);
                // ACTION_CALL dials at once and needs the CALL_PHONE permission; without it the
                // dialer opens with the number instead. The URI is the prefix string followed by
                // the number.
                Intent it = new Intent(Utils4AddDevice.callAction(getActivity()), Uri.parse(getString(R.string.string_piece_tel) + phone));
                startActivity(it);
            }
        }, mHelpPhoneTv);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted from onActivityCreated, once the host activity exists, so whatever handles header
        // events can act on the visibility extra.
        HeaderEvent headerEvent = new HeaderEvent(R.id.add_device_right_title_visibilty);
        headerEvent.putExtra("right_action_visibility", false);
        EventBus.getDefault().post(headerEvent);
    }
}
