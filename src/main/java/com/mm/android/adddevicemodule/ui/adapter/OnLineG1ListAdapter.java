/*
 * Lists DeviceInfo entries with single selection. getView draws each row's name and its checked
 * state and checkbox image from mSelectedItemPosition. It also shows an upgrade tip for devices
 * that isNeedUpgrade flags. The selection is set from outside through setSelectedItemPosition and
 * read back with getSelectedItem. Setting the position does not notify the adapter, so rows redraw
 * only when the list is refreshed.
 */
package com.mm.android.adddevicemodule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talberel.entitydefine.DeviceInfo;
import com.mm.android.lc.adddevicemodule.R;

import java.util.List;

public class OnLineG1ListAdapter extends ArrayAdapter<DeviceInfo> {
    private static final String SPECIAL_VERSION = "20161128";
    /**
     * The same list given to ArrayAdapter; count and items are read from this reference directly.
     */
    private List<DeviceInfo> mlist;
    private int mlayout;
    private Context mContext;
    /**
     * -1 means nothing is selected, and getSelectedItem then returns null.
     */
    private int mSelectedItemPosition = -1;

    public OnLineG1ListAdapter(int layout, List<DeviceInfo> list, Context context) {
        super(context, layout, list);
        mlist = list;
        mlayout = layout;
        mContext = context;
        notifyDataSetChanged();
    }

    public DeviceInfo getSelectedItem() {
        if (mSelectedItemPosition == -1) {
            return null;
        }
        // Any other stored position must lie within the list, or mlist.get throws
        // IndexOutOfBoundsException.
        return getItem(mSelectedItemPosition);
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        mSelectedItemPosition = selectedItemPosition;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public DeviceInfo getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.getViewHolder(mlayout, convertView, mContext, parent);
        DeviceInfo deviceInfo = getItem(position);
        CheckedTextView tv = (CheckedTextView) viewHolder.findViewById(R.id.tv_device_g1_name);
        TextView versionTip = (TextView) viewHolder.findViewById(R.id.tv_device_upgrade_tip);
        versionTip.setVisibility(isNeedUpgrade(deviceInfo) ? View.VISIBLE : View.GONE);
        ImageView imageView = (ImageView) viewHolder.findViewById(R.id.iv_device_g1_checked);
        tv.setText(deviceInfo.getName());
        int resource;
        boolean itemCheck;
        // Only the row at the selected position is checked, so at most one row shows the checked
        // drawable.
        if (position == mSelectedItemPosition) {
            resource = R.drawable.common_checkbox_small_checked;
            itemCheck = true;
        } else {
            resource = R.drawable.common_checkbox_small_default;
            itemCheck = false;
        }
        tv.setChecked(itemCheck);
        imageView.setImageResource(resource);
        return viewHolder.getView();
    }

    public boolean isNeedUpgrade(DeviceInfo info) {
        final String version = info.getVersion();
        // Only single-channel devices of the ARC catalog can be flagged for upgrade.
        final boolean isSingleChannelArc = info.getCatalog() == DeviceInfo.DeviceCatalog.ARC && info.getChannelNum() == 1;
        // the version string ends with an 8-digit build date
        String dateStr = "";
        if (null != version && version.length() >= 8) {
            // Takes the last 8 characters, e.g. version "2.0.20160101" gives "20160101".
            dateStr = version.substring(version.length() - 8, version.length());
        }
        // Plain string comparison gives date order here because both strings are 8 digits:
        // "20161128".compareTo("20160101") > 0, so that version counts as older.
        boolean olderArcVersion = SPECIAL_VERSION.compareTo(dateStr) > 0;
        return olderArcVersion && isSingleChannelArc;
    }
}
