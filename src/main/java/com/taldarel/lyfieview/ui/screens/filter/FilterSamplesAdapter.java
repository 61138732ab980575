/*
 * Feeds a RecyclerView of filter previews from a list of FilterSampleItem, showing each photo and
 * title and marking the selected row. The selected position lives in mCurrentIdx and the holder
 * showing it in mCurrentSelectedView. Binding restores the marker from the index, while a tap
 * moves it directly between holders and then reports the item's filter and position to the
 * registered listener. setListSample must be called before the adapter is asked for its count or
 * rows.
 */
package com.taldarel.lyfieview.ui.screens.filter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taldarel.lyfieview.R;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.List;

class FilterSamplesAdapter extends RecyclerView.Adapter<FilterSamplesAdapter.FilterSamplesItemHolder> {

    private final static String TAG = FilterSamplesAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Position of the selected sample. Starting at 0 means the first row shows as selected before
     * any tap.
     */
    private int mCurrentIdx = 0;
    /**
     * Holder last bound or tapped at the selected position, kept so a tap can unmark it without
     * rebinding.
     */
    private FilterSamplesItemHolder mCurrentSelectedView;
    private OnFilterSampleItemClickListener mListener;
    private List<FilterSampleItem> mListSample;

    FilterSamplesAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public FilterSamplesItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_filter_sample_item, parent, false);
        return new FilterSamplesItemHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterSamplesItemHolder holder, final int pos) {
        // Holders are reused for other positions, so the marker is set or cleared on every bind
        // rather than only turned on.
        makeSelected(holder, pos == mCurrentIdx);
        if (pos == mCurrentIdx) {
            mCurrentSelectedView = holder;
        }

        final FilterSampleItem item = mListSample.get(pos);
        if (item.getSamplePhoto() != null) {
            holder.imgSamplePhoto.setImageBitmap(item.getSamplePhoto());
        }
        holder.txtSampleTitle.setText(item.getTitle());

        // The lambda captures pos and item from this bind. The marker is swapped by hand instead
        // of through notifyItemChanged. The filter passed on is null if the item never had one
        // set.
        holder.view.setOnClickListener(v -> {

            Log.d(TAG, "Touched on sample item. Position: " + pos);
            mCurrentIdx = pos;
            makeSelectedEffect(holder, mCurrentSelectedView);
            mCurrentSelectedView = holder;
            if (mListener != null) {
                mListener.onClick(item.getFilter(), pos);
            }
        });
    }

    public void setOnItemClickListener(OnFilterSampleItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Throws a NullPointerException until setListSample has supplied a list.
        return mListSample.size();
    }

    public List<FilterSampleItem> getListSample() {
        return mListSample;
    }

    /**
     * Stores the list by reference and does not notify the view, so the caller must refresh it
     * after changing the data.
     */
    void setListSample(List<FilterSampleItem> listSample) {
        mListSample = listSample;
    }

    static class FilterSamplesItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_sample_photo)
        ImageView imgSamplePhoto;
        @BindView(R.id.txt_sample_title)
        TextView txtSampleTitle;
        @BindView(R.id.bg_filter_photo_selected)
        View mBgSelected;
        @BindView(R.id.img_photo_filter_with_checked)
        ImageView imgChecked;

        /**
         * Row root, kept so onBindViewHolder can attach the tap listener to the whole row.
         */
        final View view;

        public FilterSamplesItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.view = view;
        }
    }

    public interface OnFilterSampleItemClickListener {
        void onClick(Filter filter, int pos);
    }

    /**==============================================================================================
     *=================================PRIVATE FUNCTIONS=====================================
     *===============================================================================================
     */

    private void makeSelectedEffect(FilterSamplesItemHolder currentView, FilterSamplesItemHolder previousView) {
        // Clears the old holder's marker before setting the new one, so when both are the same
        // holder it ends up selected; either argument may be null.
        if (previousView != null) {
            makeSelected(previousView, false);
        }
        if (currentView != null) {
            makeSelected(currentView, true);
        }
    }

    private void makeSelected(FilterSamplesItemHolder view, boolean isSelected) {
        if (isSelected) {
            // show the selection frame
            view.mBgSelected.setVisibility(View.VISIBLE);
            // show checked icon
            view.imgChecked.setVisibility(View.VISIBLE);
            // set text background transparent
            view.txtSampleTitle.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // hide the selection frame
            view.mBgSelected.setVisibility(View.GONE);
            // hide checked icon
            view.imgChecked.setVisibility(View.GONE);
            // set text background semi-transparent black
            view.txtSampleTitle.setBackgroundColor(Color.parseColor("#8a000000"));
        }
    }
}
