package com.taldarel.lyfieview.ui.screens.fullsharing;

import android.content.Context;

import com.taldarel.lyfieview.R;

/**
 * The share apps of ShareIntentsGridAdapter as list rows, icon beside label. Its
 * OnItemClickListener is the grid adapter's.
 */
public class ShareIntentListAdapter extends ShareIntentsGridAdapter {

    public ShareIntentListAdapter(Context context) {
        super(context, R.layout.item_share_intent_list);
    }
}
