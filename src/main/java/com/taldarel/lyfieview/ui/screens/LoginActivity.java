package com.taldarel.lyfieview.ui.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.taldarel.lyfieview.LyfieApplication;
import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.taldarel.lyfieview.ui.screens.home.HomeActivity;
import com.taldarel.lyfieview.util.FacebookAccountUtils;

import javax.inject.Inject;

/**
 * Signs the user in with Facebook, or lets them skip signing in. Both lead to Home.
 */
public class LoginActivity extends AppCompatActivity implements OrientationManager.AutoRotation {

    @Inject AppPreferences appPreferences;

    private FacebookAccountUtils facebookAccountUtils;
    private ProgressDialog loadingIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        LyfieApplication.getComponent(this).inject(this);
        facebookAccountUtils = new FacebookAccountUtils(this);

        findViewById(R.id.login_facebook_button).setOnClickListener(view -> onFacebookLoginClick());
        findViewById(R.id.login_skip_button).setOnClickListener(view -> {
            // Home then no longer sends the user back here while nobody is signed in.
            appPreferences.setSkipLoginScreen(true);
            openHome();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login result reaches FacebookAccountUtils only through here.
        facebookAccountUtils.onActivityResult(requestCode, resultCode, data);
    }

    private void onFacebookLoginClick() {
        loadingIndicator = ProgressDialog.show(this, getString(R.string.dialogs_title_in_progress),
                getString(R.string.dialogs_message_please_wait), true, false);

        facebookAccountUtils.login(this, false, (isSuccess, error) -> {
            loadingIndicator.dismiss();

            if (isSuccess && error == null) {
                appPreferences.setSkipLoginScreen(false);
                openHome();
            } else {
                Toast.makeText(this, R.string.login_activity_auth_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public int desiredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
