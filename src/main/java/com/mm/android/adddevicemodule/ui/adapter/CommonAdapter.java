/*
 * Adapts a list to rows of one layout: getView takes a reused or new holder from ViewHolder, lets
 * the subclass fill it in convert, and returns the holder's view.
 */
package com.mm.android.adddevicemodule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over one row layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected List<T> list;
    protected Context mContext;
    private final int mLayout;

    public CommonAdapter(int layout, List<T> list, Context context) {
        mLayout = layout;
        this.list = list;
        mContext = context;
    }

    /**
     * Callers must call notifyDataSetChanged afterwards for the list to redraw.
     */
    public void replaceData(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getViewHolder(mLayout, convertView, mContext, parent);
        convert(holder, getItem(position), position, parent);
        return holder.getView();
    }

    public abstract void convert(ViewHolder holder, T item, int position, ViewGroup parent);
}
