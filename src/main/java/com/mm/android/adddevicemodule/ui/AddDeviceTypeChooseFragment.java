/*
 * Shows a grid of device models and reports the chosen model to the rest of the add-device flow
 * through EventBus AddModeEvent posts. onCreateView builds the grid, posts this screen's title
 * settings, and calls queryDeviceType, whose handler expects a success message (what == 1)
 * carrying the model list that setAdapter binds. Grid taps come back through onItemClick, which
 * posts the selected model, and the refresh link calls queryDeviceType again. On back, exit either
 * pops the activity's fragment back stack and posts the previous titles again, or finishes the
 * activity when the stack holds one entry or none.
 */
package com.mm.android.adddevicemodule.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talberel.base.BaseFragment;
import com.talberel.base.LCBusinessHandler;
import com.talberel.entitydefine.ModelInfo;
import com.talberel.event.AddModeEvent;
import com.talberel.utils.NoDoubleClickUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mm.android.adddevicemodule.ui.adapter.AddDeviceTypeChooseAdapter;
import com.mm.android.lc.adddevicemodule.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备类型选择
 */
public class AddDeviceTypeChooseFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener, AddDeviceTypeChooseAdapter.IItemClickListener {
    private final String TAG = "AddDeviceTypeChooseFragment";
    private PullToRefreshGridView mPullToRefreshGridView;
    private TextView mNullTv;
    private View mFailedLayout;
    private TextView mRefreshTv;
    private GridView mListView;

    private AddDeviceTypeChooseAdapter mAdapter;
    /**
     * Models backing the grid; onItemClick treats its argument as an index into this list, so the
     * adapter and this field must hold the same order.
     */
    private List<ModelInfo> mModelInfoList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.setOnTouchListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_add_device_type_choose, container, false);

        initViewElement(view);
        initData();
        return view;
    }

    private void initViewElement(View view) {
        mPullToRefreshGridView = view.findViewById(R.id.device_type_listview);
        mListView = mPullToRefreshGridView.getRefreshableView();
        // Pull gestures are disabled, so the pull-to-refresh widget only hosts the GridView and
        // never starts a refresh itself.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setStretchMode(GridView.STRETCH_SPACING);

        float density = getResources().getDisplayMetrics().density;
        // Four columns per screen width; with STRETCH_SPACING, leftover pixels go into the gaps.
        // Example: 1080 px wide at density 3 gives 270 px columns and spacing of (int) 1.5 = 1 px.
        int width = getResources().getDisplayMetrics().widthPixels / 4;
        mListView.setColumnWidth(width);
        mListView.setHorizontalSpacing((int) (0.5 * density));
        mListView.setVerticalSpacing((int) (0.5 * density));

        mNullTv = view.findViewById(R.id.tv_device_type_null);
        mFailedLayout = view.findViewById(R.id.ll_device_type_failed);
        mRefreshTv = view.findViewById(R.id.tv_device_type_refresh);
        mRefreshTv.setOnClickListener(this);

        // One event object is posted twice: first with the right-title flag false, then, after
        // setEventId, with the center-title string resource added. exit posts the same pair with
        // true and a different title.
        AddModeEvent addModeEvent = new AddModeEvent(R.id.add_device_type_choose_right_title_visibilty);
        addModeEvent.putExtra("ADD_DEVICE_TYPE_CHOOSE_RIGHT_TITLE_VISIBILTY", false);
        EventBus.getDefault().post(addModeEvent);

        addModeEvent.setEventId(R.id.add_device_type_choose_set_center_title);
        addModeEvent.putExtra("ADD_DEVICE_TYPE_CHOOSE_SET_CENTER_TITLE", R.string.add_device_type_choose);
        EventBus.getDefault().post(addModeEvent);
    }

    private void initData() {
        queryDeviceType();
    }

    private void queryDeviceType() {
        LCBusinessHandler handler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                // The dialog is dismissed before the attachment check so it closes even when the
                // reply arrives after the fragment has left its activity.
                dissmissProgressDialog();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Only what == 1 counts as success, and msg.obj is then cast unchecked to a
                // ModelInfo list; any other code shows a failure toast.
                if (msg.what == 1) {
                    mModelInfoList = (List<ModelInfo>) msg.obj;
                    setAdapter();
                } else {
                    toast(R.string.add_device_query_type_failed);
                }
            }
        };
    }

    private void setAdapter() {
        if (mModelInfoList == null) {
            mModelInfoList = new ArrayList<>();
        }
        // A blank ModelInfo is appended after the fetched models on every call, so each call grows
        // the list by one extra trailing entry.
        mModelInfoList.add(new ModelInfo());

        // The adapter is created and wired to this fragment's click callback once; later calls
        // hand it the list again and refresh the grid.
        if (mAdapter == null) {
            mAdapter = new AddDeviceTypeChooseAdapter(R.layout.list_item_add_device_type_choose, mModelInfoList, getActivity());
            mListView.setAdapter(mAdapter);
            mAdapter.setItemClickListener(this);
        } else {
            mAdapter.replaceData(mModelInfoList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showEmptyView() {
        if (mModelInfoList == null || mModelInfoList.size() == 0) {
            mNullTv.setVisibility(View.VISIBLE);
            mPullToRefreshGridView.setVisibility(View.GONE);
            mFailedLayout.setVisibility(View.GONE);
            return;
        }
        mNullTv.setVisibility(View.GONE);
        mPullToRefreshGridView.setVisibility(View.VISIBLE);
        mFailedLayout.setVisibility(View.GONE);
    }

    private void showFailedView() {
        mFailedLayout.setVisibility(View.VISIBLE);
        mNullTv.setVisibility(View.GONE);
        mPullToRefreshGridView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int deviceTypeValue) {
        // Taps that NoDoubleClickUtil judges too fast after the previous one are dropped, so one
        // selection posts one event.
        if (NoDoubleClickUtil.isFastDoubleClick()) {
            return;
        }

        // Out-of-range positions, a missing list and null entries are ignored instead of throwing.
        if (mModelInfoList == null
                || deviceTypeValue < 0
                || deviceTypeValue >= mModelInfoList.size()
                || mModelInfoList.get(deviceTypeValue) == null) {
            return;
        }

        AddModeEvent event = new AddModeEvent(R.id.add_device_get_device_type);
        event.putExtra("ADD_DEVICE_DEVICE_TYPE", mModelInfoList.get(deviceTypeValue).getDeviceModel());
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_device_type_refresh) {
            queryDeviceType();
        }
    }

    @Override
    public boolean onBackPressed() {
        // exit runs first, so the back stack is popped, or the activity finished, before the base
        // class handles the back press.
        exit();
        return super.onBackPressed();
    }

    private void exit() {
        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        // With more than one entry, an earlier fragment is still on the stack, so this one is
        // popped and the titles it changed are put back.
        if (count > 1) {
            getActivity().getSupportFragmentManager().popBackStack();

            AddModeEvent addModeEvent = new AddModeEvent(R.id.add_device_type_choose_right_title_visibilty);
            addModeEvent.putExtra("ADD_DEVICE_TYPE_CHOOSE_RIGHT_TITLE_VISIBILTY", true);
            EventBus.getDefault().post(addModeEvent);

            addModeEvent.setEventId(R.id.add_device_type_choose_set_center_title);
            addModeEvent.putExtra("ADD_DEVICE_TYPE_CHOOSE_SET_CENTER_TITLE", R.string.add_devices);
            EventBus.getDefault().post(addModeEvent);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
