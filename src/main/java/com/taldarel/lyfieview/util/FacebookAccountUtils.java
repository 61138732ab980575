/*
 * Signs a user in with Facebook, then into Firebase with the resulting token, writes the user's
 * profile to the realtime database and reports the outcome to one caller-supplied callback. The
 * constructor wires a Facebook result handler to this instance's CallbackManager. login stores the
 * callback, checks Google Play services, logs out of any earlier Facebook session and launches the
 * Facebook login flow. The host activity must forward onActivityResult so that result reaches
 * facebookCallback. On success, handleFacebookAccessToken signs into Firebase, derives a profile
 * picture URL, updates /users/<uid>, then identifies the user to Segment and Crashlytics. Each
 * handled outcome ends in completeLogin, which detaches the auth listener and delivers the result
 * once on the main thread.
 */
package com.taldarel.lyfieview.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FacebookAccountUtils {
    private static final String TAG = FacebookAccountUtils.class.getSimpleName();

    /**
     * Registers facebookCallback on this instance's own CallbackManager, which only receives login
     * results passed in through onActivityResult below.
     */
    public FacebookAccountUtils(Context context) {
        this.context = context;
        this.firebaseAuth = FirebaseAuth.getInstance();
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(this.callbackManager, this.facebookCallback);
    }

    public interface LoginCallback {
        void onCompleted(boolean isSuccess, String error);
    }

    /**
     * The callback is stored first so that completeLogin can report to it even on the early Play
     * services failure. When withPublishPermission is true, a second publish-permission request is
     * started right after the read-permission request.
     */
    public void login(Activity activity, boolean withPublishPermission, LoginCallback callback) {
        this.loginCallback = callback;

        if (!this.isGooglePlayServicesAvailable(activity)) {
            this.completeLogin(false, "Google Play Services are not available");
            return;
        }

        // Clears the current Facebook access token so that the login flow below starts from a
        // signed-out state.
        LoginManager.getInstance().logOut();

        // The auth listener only logs sign-in changes; completeLogin removes it again.
        this.startListeningAuthEvents();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        if (withPublishPermission) {
            LoginManager.getInstance().logInWithPublishPermissions(activity,
                    Collections.singletonList("publish_actions"));
        }
    }

    /**
     * True only when a current access token exists, its permission set is non-null and that set
     * contains publish_actions; false in every other case.
     */
    public boolean hasPublishPermissions() {
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions() != null ? AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions") : false;
    }

    /**
     * Must be called from the hosting activity's onActivityResult; without it facebookCallback
     * never fires and a Facebook login never reaches loginCallback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs after facebookCallback.onSuccess: it exchanges the Facebook token for a Firebase
     * credential, signs in, and then chains into the database write and the analytics setup.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        final AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        this.firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // A failed Firebase sign-in reports the exception's localized message as
                        // the error.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            completeLogin(false, task.getException().getLocalizedMessage());
                        } else {
                            AuthResult result = (AuthResult) task.getResult();
                            FirebaseUser user = result.getUser();

                            // Get User Data
                            for (UserInfo profile : user.getProviderData()) {
                                // Id of the provider (ex: facebook.com)
                                if (profile.getProviderId().equals("facebook.com")) {
                                    // UID specific to the provider
                                    String facebookUid = profile.getUid();
                                    profileUrl = "http://graph.facebook.com/" + facebookUid + "/picture";
                                }
                            }

                            Log.d(TAG, "handleFacebookAccessToken: " + profileUrl);

                            final String userId = user.getUid();
                            final String userPath = "/users/" + user.getUid();
                            // keepSynced(true) keeps this user's node cached locally and synced
                            // with the server.
                            FirebaseDatabase.getInstance().getReference(userPath).keepSynced(true);
                            final String email = user.getEmail();
                            final String displayName = user.getDisplayName();
                            // The push token can be null if none has been generated yet;
                            // updateUserData then leaves pushToken out of the update.
                            final String pushToken = FirebaseInstanceId.getInstance().getToken();

                            updateUserData(userId, email, displayName, profileUrl, pushToken, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            // A failed profile write reports the database error
                                            // and then signs out of Firebase, so the failed login
                                            // leaves no Firebase session behind.
                                            if (databaseError != null) {
                                                Log.w(TAG, "Sign in failed: " + databaseError.getMessage());
                                                completeLogin(false, databaseError.getMessage());

                                                FirebaseAuth.getInstance().signOut();
                                            } else {
                                                // alias links the current Segment identity to userId
                                                // before identify attaches the profile traits.
                                                Analytics.with(context).alias(userId);
                                                Traits traits = new Traits();
                                                traits.putAvatar(profileUrl);
                                                traits.putUsername(displayName);
                                                traits.putEmail(email);
                                                Analytics.with(context).identify(userId, traits, null);

                                                Crashlytics.setUserEmail(email);
                                                Crashlytics.setUserIdentifier(userId);
                                                Crashlytics.setUserName(displayName);

                                                // Success is posted 500 ms later, and completeLogin
                                                // adds another 100 ms, so the callback fires about
                                                // 600 ms after the profile write completes.
                                                mainHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        completeLogin(true, null);
                                                    }
                                                }, 500);
                                            }
                                        }
                                    }
                            );
                        }
                    }
                });
    }

    /**
     * Builds a partial update of /users/<userId> that contains only the non-null fields, so absent
     * values leave existing children as they are. For example, with email and displayName set and
     * pushToken null, only those two keys are written.
     */
    private void updateUserData(@NonNull String userId,
                                @Nullable String email, @Nullable String displayName, @Nullable String profileUrl, @Nullable String pushToken,
                                @Nullable DatabaseReference.CompletionListener completionListener) {
        final DatabaseReference userReference = FirebaseDatabase.getInstance().getReference("/users/" + userId);
        Map<String, Object> updates = new HashMap<>();
        if (email != null) {
            updates.put("email", email);
        }
        if (displayName != null) {
            updates.put("displayName", displayName);
        }
        if (profileUrl != null) {
            updates.put("profileUrl", profileUrl);
        }
        if (pushToken != null) { //Note: this will override any previously set push token if the user is connected on multiple devices
            updates.put("pushToken", pushToken);
        }

        userReference.updateChildren(updates, completionListener);
    }

    /**
     * Removes the auth listener at once, then after 100 ms on the main thread calls the stored
     * callback and clears it. If completeLogin is called twice before the next login, only the
     * first call reaches the callback.
     */
    private void completeLogin(final boolean isSuccess, final String error) {
        this.stopListeningAuthEvents();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    loginCallback.onCompleted(isSuccess, error);
                    loginCallback = null;
                }
            }
        }, 100);
    }

    private void startListeningAuthEvents() {
        this.firebaseAuth.addAuthStateListener(this.firebaseAuthListener);
    }

    private void stopListeningAuthEvents() {
        this.firebaseAuth.removeAuthStateListener(this.firebaseAuthListener);
    }

    /**
     * Shared across logins and set only when a facebook.com provider entry is found; otherwise the
     * previous value is written to the database again.
     */
    private String profileUrl = "";
    private final Context context;
    /**
     * Main-thread handler used for the delayed success report.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by login and cleared after a single delivery; null means no caller is waiting.
     */
    @Nullable
    private LoginCallback loginCallback = null;
    private FirebaseAuth firebaseAuth;
    private CallbackManager callbackManager;
    /**
     * Receives the Facebook login outcome through callbackManager. A cancel is reported as a
     * failure with a null error, and an error is reported with its localized message.
     */
    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleFacebookAccessToken(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            completeLogin(false, null);
        }

        @Override
        public void onError(FacebookException error) {
            completeLogin(false, error.getLocalizedMessage());
            Log.w(TAG, "facebook sign in error: " + error.getLocalizedMessage());
        }
    };
    /**
     * Only logs whether a Firebase user is signed in; the login result never depends on it.
     */
    private final FirebaseAuth.AuthStateListener firebaseAuthListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                // User is signed in
                Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
            } else {
                // User is signed out
                Log.d(TAG, "onAuthStateChanged:signed_out");
            }
        }
    };

    /**
     * Any status other than SUCCESS counts as unavailable, including statuses the user could
     * resolve by updating or enabling Play services.
     */
    private boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }
}
