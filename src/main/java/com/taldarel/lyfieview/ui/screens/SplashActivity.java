package com.taldarel.lyfieview.ui.screens;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.taldarel.lyfieview.LyfieApplication;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.taldarel.lyfieview.ui.screens.home.HomeActivity;
import com.taldarel.lyfieview.util.BranchHelper;
import com.google.firebase.auth.FirebaseAuth;

import io.branch.referral.Branch;

import javax.inject.Inject;

/**
 * The launcher. Sends a first start with nobody signed in to the login screen; otherwise it waits
 * for the Branch session and opens Home with the id of the shared item the link carried, if any.
 */
public class SplashActivity extends AppCompatActivity implements OrientationManager.AutoRotation {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /** Branch link metadata key holding the id of a shared item (its name under "shares"). */
    public static final String DEEPLINK_KEY_SHARE_ID = "shareId";

    /** Whether the app was brought up by plugging in the camera. The legacy album clears it. */
    private static boolean inductionMode = false;

    @Inject AppPreferences appPreferences;

    public static void setInductionMode(boolean isInductionMode) {
        inductionMode = isInductionMode;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        LyfieApplication.getComponent(this).inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (FirebaseAuth.getInstance().getCurrentUser() == null && !appPreferences.isSkipLoginScreen()) {
            // The login screen goes on to Home by itself.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Branch.getInstance().initSession((referringParams, error) -> {
            // Branch may report the session more than once; only the first report opens Home.
            if (isFinishing()) {
                return;
            }
            String sharedMediaId = null;
            if (error == null) {
                sharedMediaId = BranchHelper.getDeeplinkedValue(DEEPLINK_KEY_SHARE_ID, referringParams);
            } else {
                Log.d(TAG, "Branch session failed: " + error.getMessage());
            }

            Intent intent = new Intent(this, HomeActivity.class);
            if (sharedMediaId != null) {
                intent.putExtra(HomeActivity.INTENT_EXTRA_SHARED_MEDIA_ID, sharedMediaId);
            }
            startActivity(intent);
            finish();
        }, getIntent().getData(), this);
    }

    @Override
    public int desiredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
