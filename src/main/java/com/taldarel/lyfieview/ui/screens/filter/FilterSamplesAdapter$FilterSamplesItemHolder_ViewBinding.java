/*
 * ButterKnife view binding for a sample-list row holder. The constructor looks up the row's four
 * views by id and writes them into the holder's fields. unbind clears those fields and the stored
 * target.
 */
package com.taldarel.lyfieview.ui.screens.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taldarel.lyfieview.R;

public class FilterSamplesAdapter$FilterSamplesItemHolder_ViewBinding<T extends FilterSamplesAdapter.FilterSamplesItemHolder>
        implements Unbinder {
    protected T target;

    @UiThread
    public FilterSamplesAdapter$FilterSamplesItemHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row layout, putting the quoted field
        // name in the message. The typed lookups also check the view's class.
        target.imgSamplePhoto = Utils.findRequiredViewAsType(source, R.id.img_sample_photo, "field 'imgSamplePhoto'", ImageView.class);
        target.txtSampleTitle = Utils.findRequiredViewAsType(source, R.id.txt_sample_title, "field 'txtSampleTitle'", TextView.class);
        target.mBgSelected = Utils.findRequiredView(source, R.id.bg_filter_photo_selected, "field 'mBgSelected'");
        target.imgChecked = Utils.findRequiredViewAsType(source, R.id.img_photo_filter_with_checked, "field 'imgChecked'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because the target is nulled at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imgSamplePhoto = null;
        target.txtSampleTitle = null;
        target.mBgSelected = null;
        target.imgChecked = null;

        // Nulling the target is what lets a repeated unbind be detected by the check above.
        this.target = null;
    }
}
