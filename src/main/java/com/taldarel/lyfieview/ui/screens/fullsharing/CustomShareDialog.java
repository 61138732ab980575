/*
 * Shows a dialog that lists every activity able to handle a plain-text ACTION_SEND intent, with
 * start-streaming and cancel buttons, and reports each choice to an optional EventListener.
 * onViewCreated binds the views through ButterKnife, attaches a vertical list adapter whose click
 * listener is the appItemClickListener field, and then queries the package manager to fill it. The
 * two buttons dismiss the dialog before they notify the listener, while a list tap only notifies.
 * Each callback checks the listener for null, so the listener can be left unset or cleared.
 */
package com.taldarel.lyfieview.ui.screens.fullsharing;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taldarel.lyfieview.R;

import java.util.List;

/**
 * Custom dialog for displaying all the app share options to the user and provides
 * necessary event listener for the implementing classes.
 *
 */

public class CustomShareDialog extends DialogFragment {

    @BindView(R.id.recycler_view_share)
    RecyclerView recyclerViewShare;

    /**
     * Created in onViewCreated; fetchThirdPartyApps writes into it, so it must exist before the
     * query runs.
     */
    private ShareIntentListAdapter mAdapter;
    /**
     * Returned by ButterKnife.bind and used in onDestroyView to clear the bound list and the
     * button listeners; unbinding a second time throws IllegalStateException.
     */
    private Unbinder unbinder;
    @Nullable
    private EventListener eventListener = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_youtube_stream, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewShare.setLayoutManager(linearLayoutManager);

        mAdapter = new ShareIntentListAdapter(getContext());
        mAdapter.setOnItemClickListener(appItemClickListener);
        recyclerViewShare.setAdapter(mAdapter);

        // Runs only after the adapter is attached, because fetchThirdPartyApps pushes results
        // straight into mAdapter.
        fetchThirdPartyApps();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_start_streaming)
    public void startStreamingButton() {
        // The dialog closes first whether or not a listener is set, so with no listener a tap only
        // dismisses.
        dismiss();
        if (eventListener != null) {
            eventListener.onStartStreamButtonClick();
        }
    }

    @OnClick(R.id.btn_cancel_sharing)
    public void cancelSharing() {
        dismiss();
        if (eventListener != null) {
            eventListener.onCancelShareClick();
        }
    }

    /**
     * Listener for reporting the various dialog events that occurs.
     *
     * @param eventListener
     */
    public void setEventListener(@Nullable EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Fetch the list of all the share options user wants to share to as beyond Youtube.
     */
    @SuppressWarnings("unchecked")
    private void fetchThirdPartyApps() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Flags of 0 add no extra match options; an empty result never reaches setItems, so the
        // adapter keeps whatever items it already had.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            mAdapter.setItems(resInfo);
        }
    }

    /**
     * A field initializer, so it already exists when onViewCreated hands it to the adapter; unlike
     * the buttons, a list tap leaves the dialog open.
     */
    private final ShareIntentListAdapter.OnItemClickListener appItemClickListener
            = (resolveInfo) -> {
                if (eventListener != null) {
                    eventListener.onShareItemClick(resolveInfo);
                }
    };

    /**
     * Listener to the share dialog events.
     */
    public interface EventListener {

        void onCancelShareClick();

        void onStartStreamButtonClick();

        void onShareItemClick(ResolveInfo resolveInfo);
    }

}
