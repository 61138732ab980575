/*
 * Robolectric tests of the capture settings activities and of RecorderActivity. Each test starts
 * from RecorderJobsTest.startApp. Screens are opened through open, which builds, sets up and idles
 * each one, and state is read from views, shadows and the application's appPreferences field,
 * reached by reflection. Preferences written during a test are stored before the RecorderActivity
 * that reads them is opened.
 */
package com.taldarel.lyfieview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.ui.screens.FpsSettingActivity;
import com.taldarel.lyfieview.ui.screens.LoadingScreenSettingActivity;
import com.taldarel.lyfieview.ui.screens.RecorderActivity;
import com.taldarel.lyfieview.ui.screens.TimerSettingActivity;
import com.taldarel.lyfieview.ui.screens.ViewfinderSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The capture settings screens as HomeActivity starts them (the round trips through the settings
 * tab are HomeJobsTest's), and the recorder using what was stored.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CaptureSettingsTest {
    /**
     * The application that startApp returns; preferences() and the directory for the loading
     * picture both come from it.
     */
    private Application app;

    @Before
    public void startApp() {
        app = RecorderJobsTest.startApp();
    }

    @Test
    public void settingsScreensShowTheChoiceTheyAreStartedWith() {
        // With preselectedValue 3, the flat-preview checkbox is the only one left VISIBLE, and
        // standard and flat-fullscreen are GONE.
        Activity viewfinder = open(ViewfinderSettingsActivity.class, new Intent().putExtra("preselectedValue", 3));
        assertOnlyVisible(viewfinder, R.id.flatpreview_checkbox, R.id.standard_checkbox, R.id.flatfullscreen_checkbox);

        // With persistentTime 30000L, the minimum-timer checkbox is the visible one, and it must
        // also be checked.
        Activity timer = open(TimerSettingActivity.class, new Intent().putExtra("persistentTime", 30000L));
        assertOnlyVisible(timer, R.id.min_timer_checkbox, R.id.default_timer_checkbox, R.id.max_timer_checkbox);
        assertTrue(((CheckBox) timer.findViewById(R.id.min_timer_checkbox)).isChecked());

        // preselectedValue 15 leaves only the minimum-fps checkbox visible.
        Activity fps = open(FpsSettingActivity.class, new Intent().putExtra("preselectedValue", 15));
        assertOnlyVisible(fps, R.id.min_fps_checkbox, R.id.default_fps_checkbox);

        // Given a customBackgroundUri, the custom-picture checkbox is the visible one; the path
        // given here has no file behind it.
        Activity loading = open(LoadingScreenSettingActivity.class, new Intent().putExtra("customBackgroundUri", "/a/picture"));
        assertOnlyVisible(loading, R.id.custom_loading_screen_checkbox, R.id.default_loading_screen_checkbox);
    }

    @Test
    public void upLeavesEachSettingsScreenWithoutAChoice() {
        // A raw Class array, which makes the element type unchecked for the loop variable.
        for (Class<? extends Activity> screen : new Class[]{ViewfinderSettingsActivity.class, TimerSettingActivity.class,
                FpsSettingActivity.class, LoadingScreenSettingActivity.class}) {
            // An intent with no extras, so no screen is started with a preselected value.
            Activity activity = open(screen, new Intent());
            // The Up item must be consumed and must finish the screen. Its result must stay
            // RESULT_CANCELED, which an activity returns when setResult is never called.
            assertTrue(screen.getSimpleName(), activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void recorderTurnsTheFlatFullscreenViewfinderAndCropsOnlyTheStandardOne() {
        // FLAT_FULLSCREEN rotates the camera view by 90 degrees. Its layout width must therefore
        // equal the container's height, and its height the container's width, with cropping turned
        // off.
        preferences().setViewfinderType(RecorderActivity.ViewfinderType.FLAT_FULLSCREEN);
        RecorderActivity recorder = open(RecorderActivity.class, new Intent());
        View container = recorder.findViewById(R.id.camera_view_container);
        View cameraView = recorder.findViewById(R.id.camera_view);
        assertEquals(90f, cameraView.getRotation(), 0f);
        assertEquals(container.getHeight(), cameraView.getLayoutParams().width);
        assertEquals(container.getWidth(), cameraView.getLayoutParams().height);
        // The crop flag is read by its field name, so renaming shouldCropCameraView on the camera
        // view breaks this check.
        assertEquals(false, ReflectionHelpers.getField(cameraView, "shouldCropCameraView"));

        // A second recorder, opened after the switch to STANDARD_360, must show the view
        // unrotated, with cropping turned on.
        preferences().setViewfinderType(RecorderActivity.ViewfinderType.STANDARD_360);
        cameraView = open(RecorderActivity.class, new Intent()).findViewById(R.id.camera_view);
        assertEquals(0f, cameraView.getRotation(), 0f);
        assertEquals(true, ReflectionHelpers.getField(cameraView, "shouldCropCameraView"));
    }

    @Test
    public void recorderLoadingScreenShowsTheChosenPicture() throws Exception {
        // A 64x32 PNG in the app's files directory. The width of 64 checked later is what ties the
        // drawable shown to this file.
        File picture = new File(app.getFilesDir(), "camera_loading_picture");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is stored as the custom loading picture before the recorder is opened, so the
        // recorder reads it during setup.
        preferences().setCustomCameraLoadingPicture(picture);
        RecorderActivity recorder = open(RecorderActivity.class, new Intent());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) recorder.findViewById(R.id.img_bg_camera_init)).getDrawable();
        assertEquals(64, shown.getBitmap().getWidth());
        // The animation on the spinner must be set to repeat indefinitely.
        assertEquals(Animation.INFINITE, recorder.findViewById(R.id.camera_initializing_spinner).getAnimation().getRepeatCount());
    }

    private AppPreferences preferences() {
        // Read by field name from the application object; renaming appPreferences there breaks
        // every test that calls this.
        return ReflectionHelpers.getField(app, "appPreferences");
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass fills in the component, so callers pass only extras. setup drives the activity
        // through create, start, resume and visible, and the idle afterwards runs whatever those
        // steps posted to the main looper.
        T activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The first id must be VISIBLE and each id after it GONE; a view that is INVISIBLE fails the
     * check.
     */
    private static void assertOnlyVisible(Activity screen, int visible, int... gone) {
        assertEquals(View.VISIBLE, screen.findViewById(visible).getVisibility());
        for (int id : gone) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
    }
}
