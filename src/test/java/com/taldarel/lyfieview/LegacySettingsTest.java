/*
 * Robolectric tests for the legacy camera settings screens: the Settings row dialogs, the settings
 * menu, the debug screen and the record video screen. Each test clicks controls and then reads
 * back the values written to the "settings_prf" preferences through stored(). tapRow opens a
 * Settings row by its child index and returns the newest dialog. firmware() reuses tapRow on the
 * about row. Tests that need a camera plug one in with CoreJobsTest.plugIn before starting the
 * screen, and poll the about dialog because the firmware arrives asynchronously.
 */
package com.taldarel.lyfieview;

import static com.taldarel.lyfieview.CoreJobsTest.app;
import static com.taldarel.lyfieview.CoreJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldarel.lyfieview.legacy.settings.DebugSettings;
import com.taldarel.lyfieview.legacy.settings.RecordVideoSettings;
import com.taldarel.lyfieview.legacy.settings.Settings;
import com.taldarel.lyfieview.legacy.settings.SettingsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/** The legacy camera settings screens and what they store in "settings_prf". */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LegacySettingsTest {

    @Before
    public void setUp() {
        Device.freshProcess();
    }

    /**
     * The same preferences file the screens write. Reading it after a click checks what was
     * persisted, not just what a view shows.
     */
    static SharedPreferences stored() {
        return app().getSharedPreferences("settings_prf", 0);
    }

    /** Taps a row of the Settings screen: 0 record time, 1 time lapse, 2 display angle, 3 about. */
    static Dialog tapRow(Activity settings, int row) {
        ((ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(row).performClick();
        // Idles so the row's dialog is shown before lookup. If a tap opened no dialog,
        // getLatestDialog returns an earlier dialog or null.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the about row on every call, so each poll in waitFor opens a new about dialog and reads
     * its firmware text.
     */
    static String firmware(Activity settings) {
        return ((TextView) tapRow(settings, 3).findViewById(R.id.firmware_ver)).getText().toString();
    }

    @Test
    public void recordTimeChoiceIsStored() {
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        Dialog dialog = tapRow(settings, 0);
        dialog.findViewById(R.id.radio5sec).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, stored().getInt("mRealTimePosition", 0));
    }

    @Test
    public void recordAndLapseModesExcludeEachOther() {
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        tapRow(settings, 0).findViewById(R.id.toggle_record).performClick();
        assertTrue(stored().getBoolean("mRecordMode", false));
        tapRow(settings, 1).findViewById(R.id.toggle).performClick();
        assertTrue(stored().getBoolean("mLapseMode", false));
        assertFalse(stored().getBoolean("mRecordMode", true));
    }

    @Test
    public void displayAngleIsStoredOnlyOnOk() {
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        AlertDialog angles = (AlertDialog) tapRow(settings, 2);
        angles.getListView().performItemClick(null, 3, 3);
        angles.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(270, stored().getInt("mDisplayMode", 0));

        angles = (AlertDialog) tapRow(settings, 2);
        angles.getListView().performItemClick(null, 1, 1);
        angles.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(270, stored().getInt("mDisplayMode", 0));
    }

    @Test
    public void aboutShowsTheCameraFirmware() throws Exception {
        CoreJobsTest.plugIn(true);
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        Device.waitFor(() -> firmware(settings).equals("1.0.0"));
        assertEquals("1.0.0", firmware(settings));
    }

    @Test
    public void aCameraOpenFinishingAfterPauseIsNotKept() throws Exception {
        CoreJobsTest.plugIn(true);
        ThreadPoolExecutor opens = ReflectionHelpers.getStaticField(Settings.class, "EXECUTER");
        long done = opens.getCompletedTaskCount();
        CountDownLatch busy = new CountDownLatch(1);
        // The latch holds this task until the screen is paused. An interrupt only restores the
        // thread's flag.
        opens.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Device.waitFor(() -> opens.getQueue().size() == 1);
        // Pausing while the open is still queued, then releasing the latch, makes the open finish
        // after pause. done + 2 counts the blocker and the open.
        controller.pause();
        busy.countDown();
        Device.waitFor(() -> opens.getCompletedTaskCount() == done + 2);
        idle();
        // The camera opened after pause must not stay in mUVCCamera. Resume then opens it again
        // and the firmware reads as normal.
        assertNull(ReflectionHelpers.getField(controller.get(), "mUVCCamera"));
        controller.resume();
        Device.waitFor(() -> firmware(controller.get()).equals("1.0.0"));
        assertEquals("1.0.0", firmware(controller.get()));
    }

    @Test
    public void aboutWithoutACamera() {
        // With no camera plugged in, the about dialog shows the fw_not_find text.
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(app().getString(R.string.fw_not_find), firmware(settings));
    }

    /**
     * Builds a new menu activity on each call, so a preference changed between calls is picked up.
     */
    static PreferenceFragment settingsMenu() {
        Activity menu = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        idle();
        return (PreferenceFragment) menu.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void engineeringEntriesShowOnlyInEngineeringMode() {
        assertNull(settingsMenu().findPreference("debug_settings"));
        // commit() writes at once, so the next menu sees engineering mode. Its debug entry then
        // opens DebugSettings.
        stored().edit().putBoolean("mEngMode", true).commit();
        assertEquals(DebugSettings.class.getName(),
                settingsMenu().findPreference("debug_settings").getIntent().getComponent().getClassName());
    }

    @Test
    public void debugSwitchesAreStored() {
        Activity debug = Robolectric.buildActivity(DebugSettings.class).setup().get();
        idle();
        // Each click writes its preference at once. The set-tag click leaves mNeedSetTAG false,
        // and the true default in the read means the key must have been written.
        debug.findViewById(R.id.chkbox_monitor).performClick();
        debug.findViewById(R.id.chkbox_setfishtag).performClick();
        assertTrue(stored().getBoolean("mMonitor", false));
        assertFalse(stored().getBoolean("mNeedSetTAG", true));
        // The keep-temporary-file checkbox is disabled.
        assertFalse(debug.findViewById(R.id.chkbox_keep_tmp_file).isEnabled());
    }

    @Test
    public void vrNeedsTheFisheyeMode() {
        Activity debug = Robolectric.buildActivity(DebugSettings.class).setup().get();
        idle();
        // Turning on 360 VR also stores display mode 0. The -1 default proves the key was written.
        debug.findViewById(R.id.chkbox_360vr).performClick();
        assertTrue(stored().getBoolean("m360VR", false));
        assertEquals(0, stored().getInt("mDisplayMode", -1));
        // Picking the left-at-middle angle turns VR off in both the store and the checkbox, and
        // stores 270.
        debug.findViewById(R.id.radiobtn_display_mode_left_at_middle).performClick();
        assertFalse(stored().getBoolean("m360VR", true));
        assertFalse(((CheckBox) debug.findViewById(R.id.chkbox_360vr)).isChecked());
        assertEquals(270, stored().getInt("mDisplayMode", -1));
    }

    @Test
    public void reopenedDebugSettingsKeepFisheyeWithVr() {
        // A first debug screen turns VR on. A second, new screen then shows the fisheye angle
        // selected.
        Robolectric.buildActivity(DebugSettings.class).setup().get().findViewById(R.id.chkbox_360vr).performClick();
        Activity debug = Robolectric.buildActivity(DebugSettings.class).setup().get();
        idle();
        assertTrue(((RadioButton) debug.findViewById(R.id.radiobtn_display_mode_fisheye)).isChecked());
        // Saving another switch on the reopened screen must not clear m360VR.
        debug.findViewById(R.id.chkbox_monitor).performClick();
        assertTrue(stored().getBoolean("m360VR", false));
    }

    @Test
    public void recordSettingsAreStored() {
        Activity record = Robolectric.buildActivity(RecordVideoSettings.class).setup().get();
        idle();
        // Lapse mode on enables the lapse spinner and disables the real-time spinner, so only one
        // of the two is editable.
        record.findViewById(R.id.chkbox_lapse_mode).performClick();
        assertTrue(stored().getBoolean("mLapseMode", false));
        assertTrue(record.findViewById(R.id.spinner_lapse_mode).isEnabled());
        assertFalse(record.findViewById(R.id.spinner_real_time).isEnabled());
        ((Spinner) record.findViewById(R.id.spinner_lapse_mode)).setSelection(2);
        // The selection listener runs from the main looper, so idling is needed before
        // mLapseModePosition reads 2.
        idle();
        assertEquals(2, stored().getInt("mLapseModePosition", 0));
        // This click leaves mReverse stored as false. The true default means the key must exist.
        record.findViewById(R.id.chkbox_reverse_mode).performClick();
        assertFalse(stored().getBoolean("mReverse", true));
    }
}
