/*
 * Stand-in for Firebase Remote Config (a Google server, not reachable here): values come from the
 * defaults XML (<defaultsMap><entry><key>..</key><value>..</value></entry></defaultsMap>). A fetch
 * succeeds at once with nothing new, so there is never anything to activate.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Replaces the defaults with the entries of the XML resource; an unreadable resource leaves
     * them as they were.
     */
    public void setDefaults(int resourceId) {
        Map<String, String> entries = new HashMap<>();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("key".equals(parser.getName())) {
                    key = parser.nextText().trim();
                } else if ("value".equals(parser.getName())) {
                    entries.put(key, parser.nextText().trim());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Cannot read the defaults XML, keeping the previous defaults", e);
            return;
        } finally {
            parser.close();
        }
        defaults = entries;
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return false;
    }

    /** 0 for a key without a default. */
    public long getLong(String key) {
        String value = defaults.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }
}
