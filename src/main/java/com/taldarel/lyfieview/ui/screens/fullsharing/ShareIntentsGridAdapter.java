package com.taldarel.lyfieview.ui.screens.fullsharing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldarel.lyfieview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the apps that can receive a share, each showing the app's icon and label. A tap hands
 * the app's ResolveInfo to the listener.
 */
public class ShareIntentsGridAdapter extends RecyclerView.Adapter<ShareIntentsGridAdapter.ShareIntentHolder> {

    private final Context context;
    @LayoutRes
    private final int itemLayout;
    private List<ResolveInfo> items = new ArrayList<>();
    @Nullable
    private OnItemClickListener onItemClickListener;

    public ShareIntentsGridAdapter(Context context) {
        this(context, R.layout.item_share_intent_grid);
    }

    /**
     * For subclasses that show the same items in another item layout, which must hold
     * share_intent_icon and share_intent_label.
     */
    protected ShareIntentsGridAdapter(Context context, @LayoutRes int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItems(List<ResolveInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ShareIntentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareIntentHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ShareIntentHolder holder, int position) {
        final ResolveInfo resolveInfo = items.get(position);
        PackageManager packageManager = context.getPackageManager();
        holder.icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
        holder.label.setText(resolveInfo.loadLabel(packageManager));
        // The listener is read at click time, so one set after binding still gets the tap.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(resolveInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ShareIntentHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ShareIntentHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.share_intent_icon);
            label = view.findViewById(R.id.share_intent_label);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ResolveInfo resolveInfo);
    }
}
