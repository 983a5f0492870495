/*
 * Gives subclass activities shared plumbing: lists of attached fragments and dialog fragments, one
 * reusable progress dialog, one reusable toast, a 500 ms click debounce, and an optional broadcast
 * receiver. A subclass supplies the receiver's filter by overriding createBroadCast and handles
 * broadcasts by overriding onReceive. onCreate builds the dialog and registers the receiver, and
 * onDestroy unregisters it and dismisses the dialog, so subclasses must call through to both.
 * getResources and onConfigurationChanged hold the font scale at its default.
 */
package com.talberel.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.dhcommonlib.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = "BaseFragmentActivity";
    protected Context mContext;
    private ProgressDialog mProgressDialog;
    private Toast mToast;
    /**
     * Time of the last click isWindowLocked let through, in elapsedRealtime milliseconds; starting
     * at 0 lets the first check through.
     */
    private long mLastOnClickTime=0;
    private boolean onDetachedFromWindow=false;

    /**
     * The getters return these live lists rather than copies, so a list a caller holds changes as
     * fragments are added or removed.
     */
    private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    private List<BaseDialogFragment> mDialogFragments = new ArrayList<BaseDialogFragment>();


    public synchronized List<BaseFragment> getBaseFragments() {
        return mFragments;
    }

    /**
     * A fragment the list already contains, judged by equals, is ignored, so each appears at most
     * once; both remove methods likewise do nothing when it is absent.
     */
    protected synchronized void addBaseFragment(BaseFragment fragment) {
        if (mFragments.contains(fragment)) {
            return;
        }
        mFragments.add(fragment);
    }

    protected synchronized void removeBaseFragment(BaseFragment fragment) {
        if (mFragments.contains(fragment)) {
            mFragments.remove(fragment);
        }
    }

    public synchronized List<BaseDialogFragment> getDialogFragments() {
        return mDialogFragments;
    }

    protected synchronized void addBaseDialogFragment(BaseDialogFragment fragment) {
        if (mDialogFragments.contains(fragment)) {
            return;
        }
        mDialogFragments.add(fragment);
    }

    protected synchronized void removeBaseDialogFragment(BaseDialogFragment fragment) {
        if (mDialogFragments.contains(fragment)) {
            mDialogFragments.remove(fragment);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Built once per activity, so the show, dismiss and cancel helpers do nothing if called
        // before onCreate; touching outside does not close it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // createBroadCast runs inside this onCreate, so an override cannot rely on fields a
        // subclass sets after its own super.onCreate call.
        registerBroadCast();
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetachedFromWindow=true;
    }

    public boolean isDetachedFromWindow(){
        return onDetachedFromWindow;
    }

    private boolean isDestroyed = false;

    public boolean isActivityDestory() {
        return isDestroyed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after the framework's onDestroy and never reset; isActivityDestory reports it.
        isDestroyed = true;
        unRegisterBroadCast();

        dissmissProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private BroadcastReceiver broadcastReceiver = null;

    private void registerBroadCast() {
        IntentFilter intentFilter = createBroadCast();
        // With no override createBroadCast returns null, so no receiver is made and
        // unRegisterBroadCast has nothing to undo; a filter with zero actions is treated the same
        // way.
        if (intentFilter != null && intentFilter.countActions() > 0) {
            broadcastReceiver = new BaseBroadcast();
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void unRegisterBroadCast() {
        if (null != broadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private class BaseBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards each broadcast to the activity's onReceive, which does nothing unless a
            // subclass overrides it.
            BaseFragmentActivity.this.onReceive(context, intent);
        }
    }

    public  Boolean isWindowLocked() {
        // Returns false and records the time when more than 500 ms have passed since the last
        // accepted click; otherwise returns true without updating it. Example: accepted at 1000, a
        // call at 1300 sees 300 and returns true, and one at 1600 sees 600, returns false and
        // records 1600.
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - mLastOnClickTime > 500) {
            mLastOnClickTime = currentTime;
            return false;
        }
        return true;
    }

    protected void showProgressDialog(int layoutId) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            // show() comes first because the dialog builds its own content when first shown;
            // setting the layout afterwards replaces that content.
            mProgressDialog.show();
            mProgressDialog.setContentView(layoutId);
        }
    }

    protected void dissmissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void cancleProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Unlike dismiss, cancel also runs any cancel listener set on the dialog.
            mProgressDialog.cancel();
        }
    }

    protected void setProgressDialogCancle(boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
        }
    }

    //广播接收方法--重写
    protected void onReceive(Context context, Intent intent) {
    }

    protected IntentFilter createBroadCast() {
        return null;
    }

    protected void toast(int resId) {
        String tip = "";
        try {
            // A missing resource is logged and an empty toast is still shown.
            tip = getString(resId);
        } catch (Resources.NotFoundException exNf) {
            LogHelper.e("toast", "resource id not found!!!");
        }
        toast(tip);
    }

    protected void toast(String tip) {
        // One toast per activity is reused, so a new message replaces the one on screen instead of
        // queueing behind it.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, tip, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(tip);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        mToast.show();
    }

    protected void toastInCenter(int resId){
        String tip = "";
        try {
            tip = getString(resId);
        } catch (Resources.NotFoundException exNf) {
            LogHelper.e("toast", "resource id not found!!!");
        }
        toastInCenter(tip);
    }

    protected void toastInCenter(String tip) {
        // Gravity is set only when the toast is first made, and toast(String) shares the same
        // object, so whichever method creates it fixes the position for both afterwards.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, tip, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);

            // Text toasts have no view when the app targets Android 11 or later.
            if (mToast.getView() != null) {
                ((TextView)mToast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            }
        } else {
            mToast.setText(tip);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        mToast.show();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Behaves the same as startActivity; these paired variants all call the framework method
     * directly.
     */
    public void startActivityNoAnimation(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResultWithAnimation(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }


    @Override
    public void finish() {
        super.finish();
    }

    public void finishNoAnimation() {
        super.finish();
    }

    /**
     * The return type follows whatever the caller assigns to, with no runtime check here; the
     * result is null when no view has that id.
     */
    protected final <E extends View> E getView(int id) {
        try {
            return (E) this.findViewById(id);
        } catch (ClassCastException ex) {
            LogHelper.e("getView", "Cloud not cast view to concrete class.\n" + ex);
            throw ex;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here resets a non-default font scale before the framework handles
        // the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // When the font scale differs from 1, the configuration is replaced with defaults, whose
        // font scale is 1, so text ignores the system font size setting.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                createConfigurationContext(newConfig);
            } else {
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            }
        }
        return res;
    }
}
