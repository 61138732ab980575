/*
 * Shows the media in two app folders on external storage, under Movies and DCIM, as a grid of
 * thumbnails. Tapping an item opens it in SphericalPlayerActivity, and a long press starts a
 * selection that can be deleted after a confirmation popup. getGalleryItems rebuilds the list from
 * disk on every resume, sort toggle and deletion: it merges both folders, sorts them by modified
 * time and hands the shared AlbumModel list to the inner adapter. checkDeleteMode derives delete
 * mode from that list. With the no_plugin flag, a USBMonitor also watches for a device and the
 * screen closes once one connects.
 */
package com.taldarel.lyfieview.legacy.usbcamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.model.AlbumModel;
import com.taldarel.lyfieview.ui.screens.SplashActivity;
import com.esp.android.usb.camera.core.USBMonitor;
import com.esp.android.usb.camera.core.UVCCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * setHeader must run before anything calls checkDeleteMode, because deleteBtn is only assigned
 * there; onCreate keeps that order and getGalleryItems runs later, from onResume.
 */
public class AlbumViewActivity extends AppCompatActivity {

    private static final String TAG = "AlbumViewActivity";
    /**
     * Gates the verbose Log calls marked with DEBUG; other Log calls run regardless.
     */
    private boolean DEBUG = true;
    GridView albumViewGrid;
    AlbumViewAdapter adapter;
    /**
     * Holds the merged, sorted files from both folders; it is rebuilt on each getGalleryItems
     * call.
     */
    File[] mediaList;
    /**
     * albumFolder is the folder under Movies and albumFolder_cam the one under DCIM; either may
     * hold photos or videos, since the type is decided by file extension alone.
     */
    File albumFolder, albumFolder_cam;
    /**
     * This same list object is passed to each new AlbumViewAdapter, so the adapter and the click
     * handlers read and change the same AlbumModel entries.
     */
    ArrayList<AlbumModel> imageArrayList;
    /**
     * Kept equal to "at least one item is selected" by checkDeleteMode; while true, a tap toggles
     * selection instead of opening the item.
     */
    boolean isMultiDeletionEnabled = false;
    ImageView deleteBtn;
    ImageView sortBtn;
    RelativeLayout deletepopup;
    public AlbumViewActivity.ShowCheckbox_Interface showCheckbox_interface;
    private static int mAccessNum = 0;
    private static Activity mActivity;
    /**
     * Read from preferences in readData, with a default of true; when true the screen is locked to
     * reverse portrait.
     */
    private boolean mReverse = true;
    /**
     * Starts newest-first; sort() switches it between the two commons-io comparators by reference
     * comparison.
     */
    Comparator mSortingComparator = LastModifiedFileComparator.LASTMODIFIED_REVERSE;
    /**
     * Only created in no-plugin mode; every lifecycle method checks it for null before use.
     */
    private USBMonitor mUSBMonitor = null;
    private UVCCamera mUVCCamera = null;
    private UsbDevice mUsbDevice = null;
    private Context mContext = null;
    private Dialog mDialogNoPlugin;
    private boolean mNoPlugin = false;
    /**
     * readData overwrites this with the stored value, using false as the default, before onCreate
     * tests it, so the initializer only matters if readData is skipped.
     */
    private boolean mNeverShowAgain = true;


    //////////////////////////////////////////////////////////////////////////////////////////
    private static final int CORE_POOL_SIZE = 1;        // initial/minimum threads
    private static final int MAX_POOL_SIZE = 4;            // maximum threads
    private static final int KEEP_ALIVE_TIME = 10;        // time periods while keep the idle thread
    /**
     * With one core thread and an unbounded LinkedBlockingQueue, a ThreadPoolExecutor queues extra
     * tasks behind the core thread rather than growing toward MAX_POOL_SIZE.
     */
    private static ThreadPoolExecutor EXECUTER
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate:");
        // The static mActivity must be set before readData and before any getVideoContentUri call,
        // since both read preferences or the content resolver through it.
        mActivity = this;

        setContentView(R.layout.activity_album_view);
        readData();
        // mReverse has just been loaded by readData, so the orientation follows the stored
        // setting.
        if (mReverse)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        setHeader("Album");

        // The list starts empty here and is filled by getGalleryItems from onResume, which runs
        // after onCreate.
        imageArrayList = new ArrayList<AlbumModel>();    //the arraylist for storing the images


        // album folder under Movies
        albumFolder = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MOVIES, "lyfieview");

        // album folder under DCIM
        albumFolder_cam = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM, "lyfieview");


        albumViewGrid = (GridView) findViewById(R.id.albumViewGrid);
        deletepopup = (RelativeLayout) findViewById(R.id.deletepopup);

        // A tap either toggles selection (delete mode) or opens the item in the player and
        // finishes this screen.
        albumViewGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (isMultiDeletionEnabled) {
                    if (imageArrayList.get(pos).getSelected()) {
                        imageArrayList.get(pos).setSelected(false);
                    } else if (!imageArrayList.get(pos).getSelected()) {
                        imageArrayList.get(pos).setSelected(true);
                    }

                    // Recomputes delete mode after the toggle, so deselecting the last item leaves
                    // delete mode and hides the delete button.
                    checkDeleteMode();

                    adapter.notifyDataSetChanged();
                } else {
                    // Videos and photos both go to SphericalPlayerActivity under the extra key
                    // "bundle_video"; only photos add a "type" of MEDIA_PHOTO.
                    if (imageArrayList.get(pos).getIsvideo()) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mActivity, SphericalPlayerActivity.class);
                        Bundle bundle_video = new Bundle();
                        bundle_video.putString("path", imageArrayList.get(pos).getFile().getAbsolutePath().toString());
                        intent.putExtra("bundle_video", bundle_video);
                        startActivity(intent);
                        // Finishing here also runs the overridden finish(), which unregisters the
                        // USB monitor before leaving.
                        finish();

                    } else {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mActivity, SphericalPlayerActivity.class);
                        Bundle bundle_pic = new Bundle();
                        bundle_pic.putString("path", imageArrayList.get(pos).getFile().getAbsolutePath().toString());
                        bundle_pic.putInt("type", SphericalPlayerActivity.MEDIA_PHOTO);
                        intent.putExtra("bundle_video", bundle_pic);
                        startActivity(intent);
                        finish();
                    }

                }
            }
        });

        // A long press turns on delete mode and toggles the item. For example, a long press on the
        // only selected item deselects it, and checkDeleteMode then turns the mode off again and
        // hides the button shown just above.
        albumViewGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemLongClick position:" + position);
                isMultiDeletionEnabled = true;

                deleteBtn.setVisibility(View.VISIBLE);

                if (imageArrayList.get(position).getSelected()) {
                    imageArrayList.get(position).setSelected(false);
                } else if (!imageArrayList.get(position).getSelected()) {
                    imageArrayList.get(position).setSelected(true);
                }

                checkDeleteMode();

                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        // The caller may pass a bundle named "bundle" whose "no_plugin" flag puts the screen into
        // USB-watching mode; with no bundle the flag stays false.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mNoPlugin = bundle.getBoolean("no_plugin");
            if (DEBUG) Log.i(TAG, "onCreate mNoPlugin:" + mNoPlugin);
        }
        // In no-plugin mode mContext is set here; writeData depends on it, and the dialog that
        // calls writeData is only shown inside this branch.
        if (mNoPlugin) {
            Log.i(TAG, "start no plugin Mode");
            mContext = getApplicationContext();
            mUSBMonitor = new USBMonitor(mContext, mOnDeviceConnectListener);
            if (!mNeverShowAgain)
                showNoPlugindiDialog();
        }
        SplashActivity.setInductionMode(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume:");

        // Registration is paired with unregister in onPause and finish, so the monitor only
        // reports devices while the screen is in front.
        if (mUSBMonitor != null)
            mUSBMonitor.register();
        if (mUVCCamera != null) {
            mUVCCamera.destroy();
            mUVCCamera = null;
        }
        // Reloading on every resume picks up files added or removed while the screen was away; it
        // also resets every selection, because fresh AlbumModel objects start unselected.
        getGalleryItems();    //retrieving the images from sd card
    }


    @Override
    public void onPause() {
        if (mUVCCamera != null) {
            mUVCCamera.destroy();
            mUVCCamera = null;
        }
        if (mUSBMonitor != null) {
            mUSBMonitor.unregister();
        }
        super.onPause();
    }

    /**
     * onDestroy releases the monitor entirely, whereas onPause and finish only unregister it.
     */
    @Override
    public void onDestroy() {
        if (mUVCCamera != null) {
            mUVCCamera.destroy();
            mUVCCamera = null;
        }
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
        super.onDestroy();
    }

    /**
     * finish is overridden so the camera is destroyed and the monitor unregistered whenever the
     * screen closes itself, including from the USB onConnect callback.
     */
    @Override
    public void finish() {
        if (mUVCCamera != null) {
            mUVCCamera.destroy();
            mUVCCamera = null;
        }
        if (mUSBMonitor != null) {
            mUSBMonitor.unregister();
        }
        super.finish();
    }

    public void getGalleryItems() {
        Log.i(TAG, "getGalleryItems +:");
        int totalMedia, imageNum, videoNum;
        File[] imageList = null, videoList = null;
        // Clears the shared list in place, so the old adapter sees an empty list until the new
        // adapter replaces it below.
        imageArrayList.clear();

        // A missing folder counts as zero files, and listFiles returning null is also treated as
        // zero, so mediaList can be an empty array.
        if (albumFolder.exists()) {
            imageList = albumFolder.listFiles();
            // listFiles() is null when the folder cannot be listed.
            imageNum = imageList != null ? imageList.length : 0;
        } else {
            imageNum = 0;
        }
        if (albumFolder_cam.exists()) {
            videoList = albumFolder_cam.listFiles();
            videoNum = videoList != null ? videoList.length : 0;
        } else {
            videoNum = 0;
        }


        // + merge all the files of two folders for sorting them or listing them as the media order by modified date .
        totalMedia = imageNum + videoNum;
        // Sized to exactly imageNum + videoNum. Files from the Movies folder are copied first,
        // then those from DCIM, and the sort below then interleaves them by time.
        mediaList = new File[totalMedia];
        int counter = 0;

        if (imageNum >= 0 && imageList != null) {
            for (int i = 0; i < imageNum; i++) {
                mediaList[counter] = imageList[i];
                counter++;
            }
        }
        if (videoNum >= 0 && videoList != null) {
            for (int i = 0; i < videoNum; i++) {
                mediaList[counter] = videoList[i];
                counter++;
            }
        }
        // - merge all the files of two folders for sorting them or listing them as the media order by modified date .

        //sorting images on the basis of last modified date...
        Arrays.sort(mediaList, mSortingComparator);

        // Only files with a matching extension become grid items; other files in mediaList,
        // including subfolders, are skipped. The extension check is case-sensitive, so "MP4" or
        // "JPG" do not match.
        if (mediaList != null && mediaList.length > 0) {
            for (int i = 0; i < mediaList.length; i++) {
                String ext = getFileExt(mediaList[i].getAbsolutePath());
                if (ext.equals("mp4") || ext.equals("avi")) {
                    // A video is listed only when MediaStore returns an id for its path; a file
                    // not yet indexed by MediaStore is left out of the grid.
                    Uri require_uri = getVideoContentUri(getApplicationContext(), mediaList[i]);
                    if (require_uri != null)
                        imageArrayList.add(new AlbumModel(mediaList[i], false, true, getDuration(getApplicationContext(), require_uri)));
                }
                if (ext.equals("jpg") || ext.equals("png")) {
                    // Photos get an empty duration string, which the adapter uses to hide the
                    // duration badge.
                    imageArrayList.add(new AlbumModel(mediaList[i], false, false, ""));
                }
            }
        }

        // A new adapter is built on each reload rather than notifying the old one, so any state
        // kept in the old adapter, such as mSelectedItemsIds, is dropped.
        adapter = new AlbumViewAdapter(this, imageArrayList);
        albumViewGrid.setAdapter(adapter);

        // Because every reloaded item starts unselected, this always leaves delete mode and hides
        // the delete button after a reload.
        checkDeleteMode();

        Log.i(TAG, "getGalleryItems - :");
    }

    /**
     * Takes the text after the last dot: "/x/clip.mp4" gives "mp4". With no dot, lastIndexOf is
     * -1, so the whole path is returned.
     */
    public static String getFileExt(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Flips between newest-first and oldest-first and rebuilds the grid, which also clears any
     * selection.
     */
    public void sort(View v) {
        if (mSortingComparator == LastModifiedFileComparator.LASTMODIFIED_REVERSE) {
            Log.i(TAG, "Album sorting:LASTMODIFIED_COMPARATOR");
            mSortingComparator = LastModifiedFileComparator.LASTMODIFIED_COMPARATOR;
        } else {
            Log.i(TAG, "Album sorting:LASTMODIFIED_REVERSE");
            mSortingComparator = LastModifiedFileComparator.LASTMODIFIED_REVERSE;
        }
        getGalleryItems();
    }

    public void back(View v) {
        Log.i(TAG, "back:");
        backToMain();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "KEYCODE_BACK ");
                backToMain();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToMain() {
        Log.i(TAG, "backToMain");
        finish();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed action");
        finish();
    }

    // method to delete the selected items ( images or videos )...

    public void delete(View v) {
        // Only shows the confirmation popup; files are removed in okDelete and nothing changes in
        // cancelDelete.
        deletepopup.setVisibility(View.VISIBLE);

    }

    public void okDelete(View v) {
        deletepopup.setVisibility(View.GONE);

        ArrayList<Integer> positionstodelete = new ArrayList<>();
        int arraysize = imageArrayList.size();
        // Each selected file is deleted on its own. A failed delete shows a toast but does not
        // stop the loop, so the other selected files are still attempted.
        for (int i = 0; i < arraysize; i++) {
            if (imageArrayList.get(i).getSelected()) {

                File file = new File(imageArrayList.get(i).getFile().getAbsolutePath().toString());

                boolean deleted = file.delete();
                if (deleted) {
                    positionstodelete.add(i);

                } else {
                    Toast.makeText(getApplicationContext(), "File is unable to delete", Toast.LENGTH_SHORT).show();
                }
            }


        }
        // Rebuilding from disk drops the deleted files from the grid and clears all selection,
        // including on files that failed to delete.
        getGalleryItems();
    }

    public void cancelDelete(View v) {
        deletepopup.setVisibility(View.GONE);
        // Clearing every flag lets checkDeleteMode below switch delete mode off and hide the
        // delete button.
        for (int i = 0; i < imageArrayList.size(); i++) {
            imageArrayList.get(i).setSelected(false);
        }

        checkDeleteMode();

        adapter.notifyDataSetChanged();
    }

    // method for the header layout....
    public void setHeader(String header_title) {
        // Replaces the default action bar content with custom_actionbar, which holds the title and
        // the delete and sort icons used elsewhere in this class.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

        // These are the only assignments of deleteBtn and sortBtn; checkDeleteMode and the
        // long-click handler use deleteBtn directly.
        deleteBtn = (ImageView) mCustomView.findViewById(R.id.deleteBtn);
        sortBtn = (ImageView) mCustomView.findViewById(R.id.sortBtn);

        TextView title = (TextView) mCustomView.findViewById(R.id.textTitle);
        title.setText(header_title);


        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(mCustomView, layout);

    }

    // method to return the content uri of video ...

    public static Uri getVideoContentUri(Context context, File imageFile) {
        Uri require_uri = null;
        String filePath = imageFile.getAbsolutePath();
        Log.i(TAG, "getVideoContentUri filePath:" + filePath);
        // The lookup uses the static mActivity's content resolver, not the context argument, so it
        // works only after an instance has run onCreate.
        int videoId = getVideoIdFromFilePath(filePath, mActivity.getContentResolver());
        Log.i(TAG, "getVideoContentUri videoId:" + videoId);
        // Any id of 0 or less, including the -1 failure value, yields a null URI; getGalleryItems
        // skips videos with a null URI.
        if (videoId > 0) {
            try {
                require_uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        Integer.toString(videoId));
                Log.i(TAG, "require video uri:" + require_uri);
                return require_uri;
            } catch (Exception e) {
                Log.e(TAG, "getVideoContentUri video Exception:" + e.toString());
            }
        }
        Log.i(TAG, "require_uri:" + require_uri);
        return require_uri;
    }

    // method to get the id of specific video to get the uri

    private static int getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {
        int videoId = -1;
        Cursor cursor = null;
        // Matches the file path against MediaStore's DATA column with LIKE and the path as the
        // pattern, and reads the _ID of the first row.
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        Log.i(TAG, "videosUri = " + videosUri.toString());
        String[] projection = {MediaStore.Video.Media._ID};
        try {
            cursor = contentResolver.query(videosUri, projection, MediaStore.Video.Media.DATA
                            + " LIKE ?",
                    new String[]{filePath}, null);
            // When nothing matches, moveToFirst returns false and reading the column throws; the
            // catch below turns that into a return of -1.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            videoId = cursor.getInt(columnIndex);
        } catch (Exception e) {
            Log.e(TAG, "getVideoIdFromFilePath Exception:" + e.toString());
        } finally {
            // Closing in finally releases the cursor on both the success and the exception path.
            if (cursor != null)
                cursor.close();
        }
        Log.i(TAG, "Video ID is " + videoId);
        return videoId;
    }

    // method to get the id of specific image to get the uri

    private static int getImageIdFromFilePath(String filePath, ContentResolver contentResolver) {
        // Works the same way as getVideoIdFromFilePath but against the images table, returning -1
        // when no row matches or the query fails.
        int imagesId = -1;
        Cursor cursor = null;
        Uri imagesUri = MediaStore.Images.Media.getContentUri("external");
        Log.i(TAG, "imagesUri = " + imagesUri.toString());
        String[] projection = {MediaStore.Images.Media._ID};
        try {
            cursor = contentResolver.query(imagesUri, projection, MediaStore.Images.Media.DATA
                            + " LIKE ?",
                    new String[]{filePath}, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            imagesId = cursor.getInt(columnIndex);
        } catch (Exception e) {
            Log.e(TAG, "getImageIdFromFilePath Exception:" + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Log.i(TAG, "images ID is " + imagesId);
        return imagesId;
    }

    //method to get the duration of video

    public String getDuration(Context context, Uri uri) {
        String durationofVideo = null;
        final String[] projection = new String[]{
                MediaStore.Video.Media.DURATION};
        // Queries the single video URI for its DURATION column in milliseconds. Returns null when
        // the query gives no cursor or no rows.
        Cursor c = context.getContentResolver().query(uri,
                projection, null, null, null);
        if (c != null) {

            c.getCount();
            // The string is rebuilt for each row, so with several rows the last one is returned.
            while (c.moveToNext()) {
                String duration = c.getString(0);
                String minutesString = "", secondsString = "";
                if (duration != null) {

                    // For example, "125000" ms gives 2 minutes and 125 % 60 = 5 seconds, formatted
                    // below as "02:05". Minutes are not wrapped at 60, so a 75-minute video shows
                    // "75:00".
                    minutesString = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)));
                    secondsString = String.valueOf((TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration)) % 60));
                    // Seconds are always padded to two digits after the colon. Minutes are padded
                    // only when they are a single digit, so 100 minutes or more shows three
                    // digits.
                    if (secondsString.length() == 1) {
                        secondsString = ":0" + secondsString;
                    } else {
                        secondsString = ":" + secondsString;
                    }
                    if (minutesString.length() == 1) {
                        minutesString = "0" + minutesString;
                    } else {
                        minutesString = "" + minutesString;
                    }
                } else {
                    // A null DURATION value is shown as "00:00" rather than skipped.
                    minutesString = "00";
                    secondsString = ":00";
                }
                durationofVideo = minutesString + secondsString;
            }
            c.close();
        }
        return durationofVideo;
    }


    /**
     * Selection state lives in each AlbumModel's selected; getView shows the check mark from that
     * flag.
     */
    public class AlbumViewAdapter extends BaseAdapter {
        Boolean[] boolarray;
        ArrayList<AlbumModel> imageArrayList;
        /**
         * Keeps a position-keyed record updated only by selectView, toggleSelection and
         * removeSelection. The activity's click handlers set AlbumModel flags directly and never
         * touch it, so getSelectedCount counts only selectView calls.
         */
        private SparseBooleanArray mSelectedItemsIds;
        LayoutInflater inflater;
        private int visibleFlag = 0;
        boolean showCheckbox = false;
        ViewHolder holder1 = null;
        Context context;

        public AlbumViewAdapter(Context context, ArrayList<AlbumModel> imageArrayList) {
            // Keeps the caller's list by reference, so remove() here also removes the item from
            // the activity's imageArrayList.
            this.imageArrayList = imageArrayList;
            this.context = context;
            mSelectedItemsIds = new SparseBooleanArray();

            try {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object getItem(int i) {
            return imageArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return imageArrayList.size();
        }

        @Override
        public int getCount() {
            return imageArrayList.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in their tag; a row without a tag is
            // inflated fresh, so every row reaching the lines below has a holder.
            if (view == null || view.getTag() == null) {
                view = inflater.inflate(R.layout.grid_view_row, viewGroup, false);
                holder = new ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.checkbox = (ImageView) view.findViewById(R.id.checkbox);
                holder.playbtn = (ImageView) view.findViewById(R.id.playbtn);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.duration = (TextView) view.findViewById(R.id.duration);
                holder.durationLayout = (RelativeLayout) view.findViewById(R.id.duration_layout);
                view.setTag(holder);
            }

            // The holder is read back into the holder1 field and not the local, so each bind
            // overwrites holder1 with the row just bound.
            holder1 = (ViewHolder) view.getTag();

            // Each visibility is set in both branches because rows are recycled; setting only the
            // visible case would leave stale check marks or play icons on reused rows.
            if (imageArrayList.get(position).getSelected()) {
                holder1.checkbox.setVisibility(View.VISIBLE);

            } else {
                holder1.checkbox.setVisibility(View.INVISIBLE);

            }

            if (imageArrayList.get(position).getIsvideo()) {
                holder1.playbtn.setVisibility(View.VISIBLE);
            } else {
                holder1.playbtn.setVisibility(View.INVISIBLE);
            }
            // The shown name is the last "/" segment of the absolute path, for example "clip.mp4"
            // from "/storage/.../lyfieview/clip.mp4".
            String filePath = imageArrayList.get(position).getFile().getAbsolutePath();
            String fn[] = imageArrayList.get(position).getFile().getAbsolutePath().toString().split("/");
            String filename = fn[fn.length - 1];

            if (filename != null) {
                holder1.name.setText(filename);
            } else {
                holder1.name.setText("file name not found");
            }

            // An empty duration, which getGalleryItems stores for photos, hides the badge; any
            // other text is shown as is.
            if (imageArrayList.get(position).getVideoduration().equals("")) {
                holder1.durationLayout.setVisibility(View.INVISIBLE);
            } else {
                holder1.durationLayout.setVisibility(View.VISIBLE);
                holder1.duration.setText(imageArrayList.get(position).getVideoduration());
            }

            // Glide decodes a 200×200 center-cropped thumbnail from the file, showing noimagefound
            // while loading and when decoding fails.
            Glide.with(context)
                    .load(Uri.fromFile(new File(filePath)))
                    .centerCrop()
                    .placeholder(R.drawable.noimagefound)
                    .error(R.drawable.noimagefound)
                    .override(200, 200)
                    .into(holder1.image);

            return view;
        }


        private class ViewHolder {
            private ImageView image;
            private ImageView checkbox;
            private ImageView playbtn;
            private TextView name;
            private TextView duration;
            private RelativeLayout durationLayout;

        }


        /**
         * Stores the flag and forces a redraw; getView does not read visibleFlag.
         */
        public void updateView(int flag) {
            visibleFlag = flag;
            Log.e("notify", "notify");
            notifyDataSetChanged();
        }


        public void showAllcheckbox() {
            for (int i = 0; i < imageArrayList.size(); i++) {

            }
            Log.i("notify", "notify");
            notifyDataSetChanged();
        }


        public boolean isShowCheckbox() {
            return showCheckbox;
        }


        public void setShowCheckbox(boolean showCheckbox) {
            this.showCheckbox = showCheckbox;
        }


        public void remove(AlbumModel object) {

            imageArrayList.remove(object);

            notifyDataSetChanged();
        }

        public List<AlbumModel> getItems() {
            return imageArrayList;
        }


        /**
         * Flips the selection recorded in mSelectedItemsIds. A position never put there reads as
         * false, so its first toggle selects it.
         */
        public void toggleSelection(int position) {
            selectView(position, !mSelectedItemsIds.get(position));
        }


        // Remove selection after unchecked
        public void removeSelection() {
            // Only replaces the sparse record; the AlbumModel selected flags, which getView draws
            // from, keep their values.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        // Item checked on selection
        public void selectView(int position, boolean value) {


            // Keeps the sparse record and the AlbumModel flag in step for this position.
            // Deselecting deletes the key, so getSelectedCount counts only selected positions.
            if (value) {
                mSelectedItemsIds.put(position, value);
                imageArrayList.get(position).setSelected(true);
            } else {
                mSelectedItemsIds.delete(position);
                imageArrayList.get(position).setSelected(false);
            }


            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }


    }


    public interface ShowCheckbox_Interface {
        public void showCheckbox(int position);
    }


    /**
     * Scans every item and sets both isMultiDeletionEnabled and the delete button from whether any
     * item is selected. This makes it the one place that decides delete mode after a change to
     * selection.
     */
    private boolean checkDeleteMode() {
        boolean isDeleteMode = false;
        int selectedItemNum = 0;
        for (int i = 0; i < imageArrayList.size(); i++) {
            if (imageArrayList.get(i).getSelected()) {
                isDeleteMode = true;
                selectedItemNum++;
            }
        }
        if (isDeleteMode) {
            deleteBtn.setVisibility(View.VISIBLE);
            isMultiDeletionEnabled = isDeleteMode;
        } else {
            deleteBtn.setVisibility(View.INVISIBLE);
            isMultiDeletionEnabled = isDeleteMode;
        }
        if (DEBUG)
            Log.i(TAG, "CheckDeleteMode :" + isDeleteMode + "     Selected Item:" + selectedItemNum);
        return isDeleteMode;
    }

    /**
     * Both keys are read from "settings_prf". mNeverShowAgain defaults to false here, so the
     * no-plugin dialog is shown until the user ticks its checkbox.
     */
    private void readData() {
        // The same "settings_prf" file is written by writeData().
        SharedPreferences read = mActivity.getSharedPreferences("settings_prf", Context.MODE_PRIVATE);
        mReverse = read.getBoolean("mReverse", true);
        mNeverShowAgain = read.getBoolean("mNeverShowAgain", false);
        if (DEBUG) Log.i(TAG, "readData mReverse:" + mReverse);
        if (DEBUG) Log.i(TAG, "readData mNeverShowAgain:" + mNeverShowAgain);

    }

    public void showNoPlugindiDialog() {
        mDialogNoPlugin = new Dialog(mActivity);
        mDialogNoPlugin.setContentView(R.layout.dialog_no_plugin);
        final Window window = mDialogNoPlugin.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (DEBUG) Log.i(TAG, "showNoPlugindiDialog width:" + width);
        if (DEBUG) Log.i(TAG, "showNoPlugindiDialog height:" + height);

        // The dialog sits at the bottom, spans the full display width and does not dim the screen
        // behind it.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = width;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        final CheckBox chx = (CheckBox) mDialogNoPlugin.findViewById(R.id.never_show_again);
        // The checkbox starts from the stored value, and pressing OK writes back whatever state it
        // has then.
        chx.setChecked(mNeverShowAgain);
        ImageView btn = (ImageView) mDialogNoPlugin.findViewById(R.id.dialog_button_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chx.isChecked()) {
                    mNeverShowAgain = true;
                } else {
                    mNeverShowAgain = false;
                }
                // The preference is saved before dismissing, so the next onCreate in no-plugin
                // mode skips the dialog if the box was ticked.
                writeData();
                mDialogNoPlugin.dismiss();
            }
        });

        mDialogNoPlugin.show();
    }

    public void writeData() {
        // Uses mContext, which is only set in onCreate's no-plugin branch.
        SharedPreferences settings = mContext.getSharedPreferences("settings_prf", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        if (DEBUG) Log.v(TAG, "writeData mNeverShowAgain:" + mNeverShowAgain);
        ed.putBoolean("mNeverShowAgain", mNeverShowAgain);
        ed.commit();
    }


    /**
     * Reports USB events from mUSBMonitor: attaching requests permission for a device, connecting
     * closes this screen, and disconnecting releases a camera bound to that device.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            if (DEBUG) Log.i(TAG, "onAttach UsbDevice:");

            // A non-null device is used directly. For null, the monitor's device list decides:
            // more than one opens the CameraDialog chooser, exactly one is taken, and zero keeps
            // the previous mUsbDevice.
            if (device != null) {
                mUsbDevice = device;
            } else {
                int n = mUSBMonitor.getDeviceCount();
                if (DEBUG) Log.i(TAG, ">>>> onAttach getDeviceCount:" + n);
                if (n > 1)
                    CameraDialog.showDialog(mActivity, mUSBMonitor);
                if (n == 1)
                    mUsbDevice = mUSBMonitor.getDeviceList().get(0);
            }
            if (DEBUG) Log.i(TAG, ">>>> onAttach UsbDevice:" + mUsbDevice);
            // Requesting permission leads to onConnect once it is granted; the no-plugin dialog is
            // dismissed because a device is now present.
            if (mUsbDevice != null) {
                mUSBMonitor.requestPermission(mUsbDevice);
                if (mDialogNoPlugin != null)
                    mDialogNoPlugin.dismiss();
            }
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            if (DEBUG) Log.i(TAG, "onConnect UsbDevice:" + device);
            // Any successful connection closes the album through finish, which also unregisters
            // the monitor.
            backToMain();
        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
            if (DEBUG) Log.i(TAG, "onDisconnect");
            // Only a disconnect of the device held by mUVCCamera releases it; other devices are
            // ignored.
            if ((mUVCCamera != null) && device.equals(mUVCCamera.getDevice())) {
                mUVCCamera.close();
                mUVCCamera.destroy();
                mUVCCamera = null;
            }
        }

        @Override
        public void onDettach(final UsbDevice device) {

        }

        @Override
        public void onCancel() {
            if (DEBUG) Log.i(TAG, "onCancel:");
        }
    };
}
