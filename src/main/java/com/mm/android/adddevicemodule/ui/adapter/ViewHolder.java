/*
 * Caches a list row's inflated view and its child lookups. With no view to reuse, getViewHolder
 * inflates a new row and stores the holder in the view's tag. Otherwise it recovers the holder
 * from the reused view's tag. Any convertView passed in must have been created here, or the cast
 * of its tag fails.
 */
package com.mm.android.adddevicemodule.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    private SparseArray<View> sparseArray;
    private View mContent;

    public static ViewHolder getViewHolder(int res, View convertView, Context context, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(res, parent, false);
            view.setTag(viewHolder);
            viewHolder.mContent = view;
            viewHolder.sparseArray = new SparseArray<>();
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        return viewHolder;
    }

    /**
     * The first lookup for an id searches the view tree and stores the result. Later calls for
     * that id are served from the SparseArray.
     */
    public View findViewById(int viewId) {
        View childView = sparseArray.get(viewId);
        if (childView == null) {
            childView = mContent.findViewById(viewId);
            sparseArray.put(viewId, childView);
        }
        return childView;
    }

    public View getView() {
        return mContent;
    }
}
