/*
 * Tests the player's sharing paths and YouTubeAccountUtils under Robolectric. Before each test,
 * the app state is reset, storage read permission is granted, any Facebook token is cleared, and a
 * photo and a video file are placed in the media folders. Player tests open the player through
 * PlayerJobsTest and click through the share dialog. Answers from outside are supplied by the
 * test: Facebook login results are built with the SDK's own factory and fed back through
 * receiveResult, accounts and installed apps are registered on the host, and Data API calls are
 * redirected to a local HTTP server. Services that cannot be reached end in their error paths,
 * which the tests check through toasts, dialogs and callbacks.
 */
package com.taldarel.lyfieview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;
import com.taldarel.lyfieview.util.YouTubeAccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Sharing from the player to Facebook (login, Firebase sign-in, Graph upload) and YouTube
 * (account choice, the YouTube app), and YouTubeAccountUtils' Data API calls up to the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SocialJobsTest {
    /**
     * Recreated before every test and handed to the player intents.
     */
    private File photo;
    private File video;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears any token left from an earlier test in the same JVM. Only tests that set a token
        // themselves post without logging in.
        AccessToken.setCurrentAccessToken(null);
        photo = Device.file("DCIM/lyfieview/pic.jpg");
        video = Device.video("Movies/lyfieview/clip.mp4", 5000);
    }

    static AccessToken token(String... permissions) {
        return new AccessToken("token-4711", FacebookSdk.getApplicationId(), "4711", Arrays.asList(permissions),
                null, AccessTokenSource.WEB_VIEW, null, null, null);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Share, the Facebook button, a message, then Share in the message dialog. */
    static SphericalPlayerActivity shareToFacebook(File file, int type) {
        SphericalPlayerActivity player = PlayerJobsTest.open(PlayerJobsTest.playerIntent(file, type));
        shareDialog(player).findViewById(R.id.facebook_layout).performClick();
        PlayerJobsTest.idle(0);
        // The message dialog opened by the Facebook row is the latest dialog. Its positive button
        // sends the share.
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.message)).setText("Our trip");
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PlayerJobsTest.idle(0);
        return player;
    }

    static android.app.Dialog shareDialog(SphericalPlayerActivity player) {
        PlayerJobsTest.click(player, R.id.share_button);
        // The sharing dialog fragment is found by its tag, and its Dialog is returned so that rows
        // can be clicked.
        return ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("Full Sharing Dialog")).getDialog();
    }

    /** The last Facebook login the player started, or null. */
    static Intent facebookLogin(Activity activity) {
        Intent login = null;
        // Drains the whole queue of started activities and keeps the last FacebookActivity intent.
        // The queue is then empty, so a second call returns null unless more activities were
        // started.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(FacebookActivity.class.getName())) {
                login = next;
            }
        }
        return login;
    }

    /** What the Facebook login screen returns when the user grants the token. */
    static Intent grant(Intent login, AccessToken token) throws Exception {
        // The request comes back out of the login intent, and the result is built by the SDK's
        // factory through reflection. That way the result refers to the same request the login was
        // started with.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // Invoked with null because the factory is static.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
    }

    static Object read(String path) {
        // A one-element array lets the listener set the value. The method returns null if nothing
        // arrived during the idle or if the read was cancelled.
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        PlayerJobsTest.idle(0);
        return value[0];
    }

    @Test
    public void facebookShareLogsInSignsInToFirebaseThenPostsThePhoto() throws Exception {
        Device.installPlayServices();
        SphericalPlayerActivity player = shareToFacebook(photo, SphericalPlayerActivity.MEDIA_PHOTO);
        Intent login = facebookLogin(player);
        // The login is answered with RESULT_OK and a token that grants email, public_profile and
        // publish_actions.
        shadowOf(player).receiveResult(login, Activity.RESULT_OK, grant(login, token("email", "public_profile", "publish_actions")));
        PlayerJobsTest.idle(1000);

        // The signed-in Firebase user's uid selects the database paths checked next.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("http://graph.facebook.com/4711/picture", read("users/" + uid + "/profileUrl"));
        assertNotNull(read("users/" + uid + "/pushToken"));
        // A progress dialog is showing while the upload runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Graph is not reachable from here: the upload ends in its error path.
        Device.waitFor(() -> text(R.string.custom_sharing_dialog_shared_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text(R.string.custom_sharing_dialog_shared_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledFacebookLoginUploadsNothing() throws Exception {
        Device.installPlayServices();
        SphericalPlayerActivity player = shareToFacebook(photo, SphericalPlayerActivity.MEDIA_PHOTO);
        // A cancelled login comes back with no data. No Firebase user may exist afterwards, and no
        // progress dialog may be showing.
        shadowOf(player).receiveResult(facebookLogin(player), Activity.RESULT_CANCELED, null);
        PlayerJobsTest.idle(1000);
        assertEquals(text(R.string.login_activity_auth_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void withoutPlayServicesFacebookLoginFailsAtOnce() {
        // No Play services were installed, so no Facebook login activity is started and the
        // auth-failed toast appears.
        SphericalPlayerActivity player = shareToFacebook(photo, SphericalPlayerActivity.MEDIA_PHOTO);
        PlayerJobsTest.idle(1000);
        assertNull(facebookLogin(player));
        assertEquals(text(R.string.login_activity_auth_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withPublishPermissionTheVideoIsPostedWithoutLogin() throws Exception {
        // A token with publish_actions is set before opening, so the video goes straight to
        // upload. The progress dialog's maximum is 100.
        AccessToken.setCurrentAccessToken(token("publish_actions"));
        SphericalPlayerActivity player = shareToFacebook(video, SphericalPlayerActivity.MEDIA_VIDEO);
        assertNull(facebookLogin(player));
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
        Device.waitFor(() -> text(R.string.custom_sharing_dialog_shared_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text(R.string.custom_sharing_dialog_shared_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void youTubeShareChoosesAnAccountThenHandsTheVideoToTheYouTubeApp() throws Exception {
        Device.installPlayServices();
        Device.installYouTube();
        // The video is added to the media store. The URI of its row is what the YouTube intent
        // must carry in EXTRA_STREAM, with read permission granted.
        Uri row = Device.mediaStore().add("video", video, 5000);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@gmail.com", "com.google"));
        SphericalPlayerActivity player = PlayerJobsTest.open(PlayerJobsTest.playerIntent(video, SphericalPlayerActivity.MEDIA_VIDEO));
        shareDialog(player).findViewById(R.id.youtube_layout).performClick();
        PlayerJobsTest.idle(0);

        Intent picker = shadowOf(player).getNextStartedActivity();
        // The account picker is started in the Play services package. It is answered with the
        // account name, which the player then saves in its preferences file.
        assertEquals("com.google.android.gms", picker.getPackage());
        shadowOf(player).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));
        PlayerJobsTest.idle(0);

        Intent upload = shadowOf(player).getNextStartedActivity();
        assertEquals("com.google.android.youtube", upload.getPackage());
        assertEquals(row, upload.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((upload.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("me@gmail.com", new AppPreferences(player.getSharedPreferences("com.taldarel.lyfieview", 0)).getYouTubeAccountName());
    }

    @Test
    public void youTubeShareWithoutTheYouTubeAppAsksToInstallIt() {
        // With an account already saved and no YouTube app installed, no activity is started and
        // the install toast is shown.
        new AppPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("com.taldarel.lyfieview", 0)).setYouTubeAccountName("me@gmail.com");
        SphericalPlayerActivity player = PlayerJobsTest.open(PlayerJobsTest.playerIntent(video, SphericalPlayerActivity.MEDIA_VIDEO));
        shareDialog(player).findViewById(R.id.youtube_layout).performClick();
        PlayerJobsTest.idle(0);
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals(text(R.string.notification_install_youtube_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToAnotherAppPutsTheFileInTheBucketForTheLink() throws Exception {
        Device.mediaStore().add("images", photo, 0);
        Device.installSendTarget("org.example.messenger", "text/plain");
        // Shared files land under storage-bucket/shares in the app's files directory.
        File shares = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage-bucket/shares");

        SphericalPlayerActivity player = PlayerJobsTest.open(PlayerJobsTest.playerIntent(photo, SphericalPlayerActivity.MEDIA_PHOTO));
        RecyclerView apps = shareDialog(player).findViewById(R.id.third_party_apps);
        PlayerJobsTest.idle(0);
        apps.getChildAt(0).performClick();
        // Waits until the directory exists, because list() returns null before that.
        Device.waitFor(() -> shares.list() != null);
        // The link service (Branch) is not reachable from here; the flow waits for it.
        assertTrue(shares.list()[0].matches("[0-9a-f-]{36}\\.jpg"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void youTubeUploadThatFailsIsReportedAsFailure() throws Exception {
        Activity activity = PlayerJobsTest.open(PlayerJobsTest.playerIntent(video, SphericalPlayerActivity.MEDIA_VIDEO));
        YouTubeAccountUtils youTube = new YouTubeAccountUtils(activity);
        // Two slots for success and message. Null means the callback has not run yet.
        Object[] outcome = {null, null};
        // No account was chosen, so no token can be had for the Data API.
        youTube.upload(activity, youTube.getCredentialsForAccount(null), Uri.fromFile(video), "Trip", "360", (success, message) -> {
            outcome[0] = success;
            outcome[1] = message;
        });
        Device.waitFor(() -> outcome[0] != null);
        assertEquals(false, outcome[0]);
        assertNotNull(outcome[1]);
    }

    @Test
    public void youTubeUploadIsRetriedOffTheMainThreadOnceTheUserConsents() throws Exception {
        Activity activity = PlayerJobsTest.open(PlayerJobsTest.playerIntent(video, SphericalPlayerActivity.MEDIA_VIDEO));
        YouTubeAccountUtils youTube = new YouTubeAccountUtils(activity);
        // Arrays let the anonymous credential count calls and record the thread of each one.
        int[] asked = {0};
        boolean[] askedOnMainThread = {false};
        // Google's token call refuses the main thread; the first call needs the user's consent.
        GoogleAccountCredential credential = new GoogleAccountCredential(activity, "oauth2:" + YouTubeScopes.YOUTUBE_UPLOAD) {
            @Override
            public String getToken() throws GoogleAuthException {
                // The |= makes the flag stay true if any call ran on the main looper.
                askedOnMainThread[0] |= Looper.myLooper() == Looper.getMainLooper();
                // The first call asks for consent through a recoverable exception. Every later
                // call fails plainly, so the retry ends in the callback.
                if (asked[0]++ == 0) {
                    throw new UserRecoverableAuthException("NeedPermission", new Intent("consent"));
                }
                throw new GoogleAuthException("No token on this machine");
            }
        };
        Object[] outcome = {null};
        youTube.upload(activity, credential, Uri.fromFile(video), "Trip", "360", (success, message) -> outcome[0] = success);
        // Waits until the consent activity has been started for a result, then answers with its
        // own request code and RESULT_OK.
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        youTube.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
        Device.waitFor(() -> outcome[0] != null);
        // Exactly two token calls are expected: the refused first call and the retry after
        // consent.
        assertEquals(2, asked[0]);
        assertFalse(askedOnMainThread[0]);
    }

    @Test
    public void liveBroadcastThatCannotGoToTestingIsReportedAsFailure() throws Exception {
        // The Data API's answers, on this machine: the stream is active, the transition is refused.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", exchange -> {
            // GET requests get a list with an active stream. Every other method gets a 403 with an
            // error body.
            boolean list = exchange.getRequestMethod().equals("GET");
            byte[] body = (list ? "{\"items\":[{\"status\":{\"streamStatus\":\"active\"}}]}"
                    : "{\"error\":{\"code\":403,\"message\":\"Invalid transition\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // The body's byte length is sent as the response length.
            exchange.sendResponseHeaders(list ? 200 : 403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        Activity activity = PlayerJobsTest.open(PlayerJobsTest.playerIntent(video, SphericalPlayerActivity.MEDIA_VIDEO));
        GoogleAccountCredential credential = new GoogleAccountCredential(activity, "oauth2:" + YouTubeScopes.YOUTUBE) {
            @Override
            public void initialize(HttpRequest request) {
                // Every request's scheme, host and port are rewritten to the local server, keeping
                // its path and query, so the client's Data API calls reach it.
                request.setInterceptor(sent -> {
                    sent.getUrl().setScheme("http");
                    sent.getUrl().setHost(api.getAddress().getHostString());
                    sent.getUrl().setPort(api.getAddress().getPort());
                });
            }
        };
        String[] message = {null};
        // The error callback stores the message. The viewers callback does nothing.
        new YouTubeAccountUtils(activity).publishLiveStream(activity, new LiveBroadcast().setId("b1"), new LiveStream().setId("s1"),
                credential, viewers -> { }, (broadcast, stream, error) -> message[0] = error);
        Device.waitFor(() -> message[0] != null);
        // Stops the server at once after the answer has arrived.
        api.stop(0);
        assertNotNull(message[0]);
        // The message must carry the server's error text.
        assertTrue(message[0].contains("Invalid transition"));
    }
}
