/*
 * Gives fragments hosted by a BaseFragmentActivity shared behaviour. While attached, the fragment
 * is in the host's fragment registry, progress-dialog calls are forwarded to the host, and toasts
 * go through one Toast that is reused. A subclass whose createBroadCast returns an IntentFilter
 * with at least one action gets its onReceive called for matching broadcasts from onCreate until
 * onDestroy. Hosts of other types are tolerated, and registration and dialog calls are then
 * skipped.
 */
package com.talberel.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.dhcommonlib.log.LogHelper;

/**
 * Fragment base that registers itself with a BaseFragmentActivity host while attached, shows the
 * host's progress dialog, keeps one reused Toast and registers a broadcast receiver when a
 * subclass asks for one.
 */
public class BaseFragment extends Fragment {
    private Toast mToast;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseFragmentActivity host keeps the registry; the same type check guards removal
        // in onDetach.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).addBaseFragment(this);
        }
    }

    @Override
    public void onDetach() {
        // Removal happens before super.onDetach, while getActivity still returns the host; after
        // it getActivity gives null and the removal would be skipped.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).removeBaseFragment(this);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = createBroadCast();
        // No receiver is created for a null filter or one with no actions, so the default
        // createBroadCast registers nothing.
        if (filter != null && filter.countActions() > 0) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BaseFragment.this.onReceive(context, intent);
                }
            };
            getActivity().registerReceiver(mBroadcastReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver was registered on the activity, so it is unregistered there; clearing the
        // field stops a second onDestroy from unregistering it again.
        if (mBroadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Override to receive broadcasts in onReceive. This is called once, from onCreate.
     */
    protected IntentFilter createBroadCast() {
        return null;
    }

    //广播接收方法--重写
    protected void onReceive(Context context, Intent intent) {
    }

    /**
     * The host hands Back to the fragment; true means it was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void showProgressDialog(int layoutId) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showProgressDialog(layoutId);
        }
    }

    protected void dissmissProgressDialog() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).dissmissProgressDialog();
        }
    }

    protected void toast(int resId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // If the id does not resolve, the toast is still shown, with this empty message.
        String msg = "";
        try {
            msg = getActivity().getString(resId);
        } catch (Resources.NotFoundException e) {
            LogHelper.d("toast", "resource id not found!!!");
        }
        toast(msg);
    }

    protected void toast(String msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // One Toast is reused, so a new message replaces the text on screen instead of queueing
        // another toast.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
