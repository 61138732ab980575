/*
 * Stand-in for Firebase Auth (Google sign-in service, not served here). Where the service would
 * ask Facebook who owns a token, this asks the Facebook SDK: a credential whose token is the
 * current Facebook access token signs in that Facebook user, under a Firebase uid derived from the
 * Facebook id. The session lives in memory. State listeners are called on the main thread, once
 * when added and after every sign-in and sign-out.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        if (facebookToken == null || !facebookToken.getToken().equals(credential.accessToken)) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        String facebookUid = facebookToken.getUserId();
        Profile profile = Profile.getCurrentProfile();
        String displayName = profile != null && facebookUid.equals(profile.getId()) ? profile.getName() : null;
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + facebookUid).getBytes()).toString().replace("-", "");
        // The email address would come from Facebook's Graph API, which is not reached from here.
        final FirebaseUser user = new FirebaseUser(uid, null, displayName, facebookUid);
        currentUser = user;
        notifyListeners();
        return Tasks.<AuthResult>forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }
}
