/*
 * Adapts a list of ModelInfo entries into device-type items. convert sizes each item to a quarter
 * of the screen width, shows the model name, and loads the logo URL through Universal Image
 * Loader. Taps are reported by position to an optional IItemClickListener. The last position is
 * drawn as a fixed "other device" entry with a local icon, whatever model data it holds.
 */
package com.mm.android.adddevicemodule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talberel.entitydefine.ModelInfo;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AddDeviceTypeChooseAdapter extends CommonAdapter<ModelInfo> {

    private static final String TAG = "28140AddDeviceTypeChooseAdapter";
    /**
     * Optional; taps are ignored while it is null. It is set through setItemClickListener.
     */
    private IItemClickListener mItemClickListener;

    public AddDeviceTypeChooseAdapter(int layout, List<ModelInfo> list, Context context) {
        super(layout, list, context);
    }

    @Override
    public void convert(final ViewHolder holder, ModelInfo modelInfo, final int position, ViewGroup parent) {
        ModelInfo deviceModel = getItem(position);
        View view = holder.getView();

        ImageView iconImageView = (ImageView) holder.findViewById(R.id.iv_icon);
        TextView textView = (TextView) holder.findViewById(R.id.tv_name);

        int width = 0;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        float density = mContext.getResources().getDisplayMetrics().density;
        // Screen width minus 1.5 dp is split four ways and truncated: at 1080 px and density 3,
        // (1080 - 4.5) / 4 = 268.875, so the width is 268 px.
        width = (int) (((mContext.getResources().getDisplayMetrics()).widthPixels - 1.5 * density) / 4.0);
        // Layout params are reassigned only when the width differs, so a recycled view that is
        // already sized causes no extra layout request.
        if (lp.width != width) {
            lp.width = width;
            view.setLayoutParams(lp);
        }
        // Sizing runs before this null check, so a null item still gets a sized view, but no click
        // listener or content is bound.
        if (deviceModel == null) {
            return;
        }
        // The listener is replaced on every bind, so the captured position always matches the item
        // now shown in this view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
        // the last item is the "other device" entry
        if (position == list.size() - 1) {
            textView.setText(mContext.getResources().getString(R.string.add_device_other_device));
            iconImageView.setImageResource(R.drawable.adddevice_more);
        } else {
            textView.setText(deviceModel.getModelName());
            String iconUrl = deviceModel.getLogoUrl();
            // Loads asynchronously into the recycled ImageView, using the placeholders and caching
            // from getOptions.
            ImageLoader.getInstance().displayImage(iconUrl, iconImageView, getOptions());
        }

    }

    /**
     * A new options object is built per call. One placeholder drawable covers loading, an empty
     * URI and failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_defaultcover_small) // resource or drawable
                .showImageForEmptyUri(R.drawable.common_defaultcover_small) // resource or drawable
                .showImageOnFail(R.drawable.common_defaultcover_small) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    public void setItemClickListener(IItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface IItemClickListener {
        void onItemClick(int position);
    }
}
