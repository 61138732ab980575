/*
 * Shows one picture file with a custom action bar and lets the user share it. onCreate first reads
 * the saved "mReverse" preference, so the orientation can be locked to reverse portrait before the
 * picture loads. It then loads the path from the "bundle_pic" extra into the ImageView with Glide
 * and keeps that path for share. share sends the file through a FileProvider content Uri and
 * grants read access to the receiving app.
 */
package com.taldarel.lyfieview.legacy.usbcamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldarel.lyfieview.R;

import java.io.File;

public class ShowPicture extends AppCompatActivity{
    private static final String TAG = "ShowPicture";
    private ImageView mShareButton;

    private String mSourceFilePath;
    private ImageView mImageViewPic;
    private boolean DEBUG = true;
    /**
     * Defaults to true and is overwritten by readData before it is used in onCreate.
     */
    private boolean  mReverse = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_show_picture);
            setHeader("Picture");
            // Must run before the orientation check below, which depends on the value it loads.
            readData();
            if(mReverse) {
                // Reverse portrait shows the screen upside down compared with normal portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
            Intent intent = getIntent();
            Bundle bundle;
            bundle=intent.getBundleExtra("bundle_pic");

            mImageViewPic = (ImageView)findViewById(R.id.pic);
            if( bundle != null) {
                // share later reads this same path; it is set only when the "bundle_pic" extra is
                // present.
                mSourceFilePath = bundle.getString("pic");
                Glide
                        .with(getApplicationContext())
                        .load(Uri.fromFile(new File(bundle.getString("pic")))).into(mImageViewPic);
            }
            initUI();

            Log.i(TAG, "onCreate");
    }

    private void initUI() {
        mShareButton = (ImageView) findViewById(R.id.shareBtn);
        mShareButton.setVisibility(View.VISIBLE);
    }



    /**
     * Delegates to onBackPressed, so it behaves exactly like the system back key.
     */
    public void back(View v) {
        onBackPressed();
    }

    public void setHeader(String header_title){
        ActionBar mActionBar = getSupportActionBar();
        // Home and title are hidden so that only the custom view below fills the action bar.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout root gets no parameters of its own; the
        // match-parent params passed to setCustomView below supply them.
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView title = (TextView)mCustomView.findViewById(R.id.textTitle);
        title.setText(header_title);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        ActionBar.LayoutParams layout=new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(mCustomView, layout);
    }
    public void share(View v) {
        if(DEBUG) Log.i(TAG, "path source:" + mSourceFilePath);

        // The authority is the package name plus ".provider". A FileProvider with that authority,
        // covering this file's directory, must exist, or getUriForFile throws
        // IllegalArgumentException.
        Uri return_uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mSourceFilePath));
        if(DEBUG) Log.i(TAG, "return_uri:" + return_uri);
        if(DEBUG) Log.i(TAG, "getPath()"+return_uri.getPath());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, return_uri);
        // Without this flag the receiving app could not open the content Uri.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if(DEBUG) Log.i(TAG, "sendIntent.getData:"+sendIntent.getData());
        Intent chooser = Intent.createChooser(sendIntent, "Share photo via");
        // Verify the intent will resolve to at least one activity
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        }

    }
    private void readData() {
        // The file name and key must match wherever "mReverse" is written.
        SharedPreferences settings = getSharedPreferences("settings_prf", Context.MODE_PRIVATE);
        // When no value has been saved, the default of true keeps the reverse-portrait lock.
        mReverse = settings.getBoolean("mReverse", true);
        if(DEBUG) Log.i(TAG, "readData mReverse:" + mReverse);

    }
}
